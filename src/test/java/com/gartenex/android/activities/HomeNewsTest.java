/*
 * Robolectric tests of the home dashboard, the paged news list and a single news item, checked
 * against rows read from the test server's tables. Expected values are worked out from those
 * tables when the test runs: upcomingAgendas counts a doctor's future agendas and campaigns orders
 * the campaigns by publish time, so the checks do not depend on fixed data. Tests that add or
 * remove server rows put them back in finally blocks, so later tests see the same tables.
 * Scrolling is driven by calling the pull-to-refresh list's scroll callbacks directly instead of
 * by real touch input.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.view.MyBannerGallery;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J8–J10: the home dashboard, the news list and one news item. */
public class HomeNewsTest extends AppTest {

    /**
     * Reads a TextView's current text as a String for equality checks.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts the doctor's agendas whose dateTimestamp, in seconds, is not before the current time
     * in seconds; an agenda due in this exact second still counts as upcoming.
     */
    private long upcomingAgendas(String uid) {
        long now = System.currentTimeMillis() / 1000;
        long n = 0;
        for (JsonElement e : server.table("agendas")) {
            JsonObject o = e.getAsJsonObject();
            if (uid.equals(o.get("doctorUid").getAsString()) && o.get("dateTimestamp").getAsLong() >= now) {
                n++;
            }
        }
        return n;
    }

    /** The stand-in's campaigns, newest first. */
    private List<JsonObject> campaigns(boolean bannersOnly) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : server.table("campaigns")) {
            if (!bannersOnly || e.getAsJsonObject().get("isBanner").getAsBoolean()) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> Long.compare(b.get("publishTime").getAsLong(), a.get("publishTime").getAsLong()));
        return out;
    }

    /**
     * The banner counts as loaded once the gallery has an adapter holding at least one item.
     */
    private MyBannerGallery bannerOnceLoaded(MainActivity main) {
        MyBannerGallery gallery = (MyBannerGallery) main.findViewById(R.id.adgallery);
        await("the banner", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
        return gallery;
    }

    /** Main → the news count on the home tab → the news list, once its first page is in. */
    private NewsActivity openNews() {
        MainActivity main = startSignedIn();
        // The banner is awaited before the news count is clicked so that the home tab's first load
        // is under way.
        bannerOnceLoaded(main);
        click(main, R.id.tv_homepage_news_number);
        NewsActivity news = follow(NewsActivity.class);
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.pull_refresh_list_news)).getRefreshableView();
        await("the first page", () -> list.getAdapter() != null && rows(list) > 0);
        return news;
    }

    private static int rows(ListView list) {
        // The pull-to-refresh list adds its own header and footer views, so they are subtracted;
        // an adapter count of 12 with one header and one footer gives 10 campaign rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the end of the list and lets it come to rest, as a fling to the bottom does. */
    private void scrollToEnd(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        int total = list.getAdapter().getCount();
        // Reports the last item as the first visible one, with one item visible out of the total,
        // and then reports the idle state, so the list behaves as if it had been scrolled to the
        // bottom and stopped.
        ptr.onScroll(list, total - 1, 1, total);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void dashboardShowsAgendaCountBannersAndNewProjectDot() {
        MainActivity main = startSignedIn();
        String uid = row("doctors", "phone", PHONE).get("uid").getAsString();
        MyBannerGallery gallery = bannerOnceLoaded(main);
        long agendas = upcomingAgendas(uid);
        // The count is capped for display: 10 upcoming agendas show "9+", while 9 show "9".
        String expected = agendas > 9 ? "9+" : String.valueOf(agendas);
        await("the agenda count", () -> text(main, R.id.tv_homepage_agenda_number).equals(expected));
        // The gallery shows at most four banners and the indicator layout has one dot for each
        // banner shown.
        assertEquals(Math.min(4, campaigns(true).size()), gallery.getAdapter().getCount());
        assertEquals(Math.min(4, campaigns(true).size()), ((android.view.ViewGroup) main.findViewById(R.id.ovalLayout)).getChildCount());
        await("the new-project dot", () -> main.findViewById(R.id.iv_home_main_medical_learning_hint).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newsCountShowsTheNewsSinceTheLastSeenAndClearsOnceTheListWasOpened() {
        // Storing the third-newest publish time as the last seen news leaves the two newer
        // campaigns to count, which gives "2" as long as the publish times are distinct.
        long third = campaigns(false).get(2).get("publishTime").getAsLong();
        app().getSharedPreferences("UserInfo", 0).edit().putLong("latestNews", third).commit();
        // The controller is kept so that the main activity can be paused and resumed around
        // leaving the news list.
        ActivityController<MainActivity> kept = startSignedInKept(PHONE, PASSWORD);
        MainActivity main = kept.get();
        await("the news count", () -> text(main, R.id.tv_homepage_news_number).equals("2"));
        click(main, R.id.tv_homepage_news_number);
        NewsActivity news = follow(NewsActivity.class);
        // Opening the list replaces the stored latestNews value, so the test waits until it
        // differs from the value written above.
        await("the list seen", () -> !pref("UserInfo", "latestNews").equals(String.valueOf(third)));
        kept.pause();
        click(news, R.id.rl_news_return);
        // Resuming the main activity makes the home tab show the count again, now measured from
        // the newest campaign, so it reads "0".
        kept.resume();
        await("the cleared count", () -> text(main, R.id.tv_homepage_news_number).equals("0"));
    }

    @Test
    public void moreThanNineUpcomingAgendasShowNinePlus() {
        // A doctor of this test's own with ten upcoming agendas, taken out of the stand-in after.
        JsonObject doctor = row("doctors", "phone", PHONE).deepCopy();
        // nanoTime makes the uid unique, so earlier runs or other rows cannot add to this doctor's
        // agenda count.
        String uid = "busy" + System.nanoTime();
        doctor.addProperty("uid", uid);
        // The copied doctor gets its own phone number, which is used to sign in below.
        doctor.addProperty("phone", "13811110009");
        server.table("doctors").add(doctor);
        List<JsonObject> added = new ArrayList<JsonObject>();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 10; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("doctorUid", uid);
            a.addProperty("patientId", "1001");
            // The agendas are spaced one day (86400 seconds) apart starting tomorrow, so all ten
            // are upcoming and the count goes past nine.
            a.addProperty("dateTimestamp", now + i * 86400);
            a.addProperty("detailedInformation", "复诊" + i);
            server.table("agendas").add(a);
            added.add(a);
        }
        try {
            MainActivity main = startSignedIn("13811110009", PASSWORD);
            await("the capped agenda count", () -> text(main, R.id.tv_homepage_agenda_number).equals("9+"));
        } finally {
            for (JsonObject a : added) {
                server.table("agendas").remove(a);
            }
            server.table("doctors").remove(doctor);
        }
    }

    @Test
    public void newProjectDotGoesOnceTheNewestProjectWasSeen() {
        MainActivity main = startSignedIn();
        View dot = main.findViewById(R.id.iv_home_main_medical_learning_hint);
        await("the new-project dot", () -> dot.getVisibility() == View.VISIBLE);
        // The first load's agenda reply, which cancels a pending load, is in before the tabs change.
        awaitReplies();
        String uid = row("doctors", "phone", PHONE).get("uid").getAsString();
        // newest ends up as the latest createdTimestamp among this doctor's projects whose status
        // is false, and stays 0 if there are none.
        long newest = 0;
        for (JsonElement e : server.table("projects")) {
            JsonObject p = e.getAsJsonObject();
            if (uid.equals(p.get("doctorUid").getAsString()) && !p.get("status").getAsBoolean()) {
                newest = Math.max(newest, p.get("createdTimestamp").getAsLong());
            }
        }
        // What the unfinished-projects tab stores once the doctor has looked at them; the home
        // tab reloads when it is shown again.
        app().getSharedPreferences("UserInfo", 0).edit().putLong("latestProjectTimeStamp", newest).commit();
        // Switching to the patient tab and back to home makes the home tab load again and read the
        // stored timestamp.
        click(main, R.id.tv_main_patient);
        click(main, R.id.tv_main_home);
        await("the dot to go", () -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void bannerTapOpensThatCampaign() {
        MainActivity main = startSignedIn();
        MyBannerGallery gallery = bannerOnceLoaded(main);
        // Position 1 is the second banner, which matches the second entry of campaigns(true).
        gallery.performItemClick(null, 1, 1);
        NewsDetailActivity detail = follow(NewsDetailActivity.class);
        JsonObject second = campaigns(true).get(1);
        await("the detail", () -> text(detail, R.id.tv_news_detail_subtitle).equals(second.get("title").getAsString()));
    }

    @Test
    public void newsListPagesThroughAllCampaignsThenSaysItIsAtTheEnd() {
        NewsActivity news = openNews();
        PullToRefreshListView ptr = (PullToRefreshListView) news.findViewById(R.id.pull_refresh_list_news);
        ListView list = ptr.getRefreshableView();
        List<JsonObject> all = campaigns(false);
        // The first page holds at most ten campaigns.
        assertEquals(Math.min(10, all.size()), rows(list));
        // Opening the list stores the newest campaign's publish time as the last news seen.
        assertEquals(String.valueOf(all.get(0).get("publishTime").getAsLong()), pref("UserInfo", "latestNews"));
        // Each pass scrolls to the end and waits for the row count to grow, repeating until every
        // campaign is listed.
        while (rows(list) < all.size()) {
            int before = rows(list);
            scrollToEnd(ptr);
            await("the next page", () -> rows(list) > before);
        }
        assertEquals(all.size(), rows(list));
        // The adapter position is shifted past the header views to get the view of the last
        // campaign row.
        View last = list.getAdapter().getView(list.getHeaderViewsCount() + all.size() - 1, null, list);
        assertTrue(texts(last).contains(all.get(all.size() - 1).get("title").getAsString()));
        // Scrolling at the end once every campaign is shown brings up the end toast and adds no
        // rows.
        scrollToEnd(ptr);
        await("the end toast", () -> "已到末尾啦~".equals(lastToast()));
        assertEquals(all.size(), rows(list));
    }

    @Test
    public void newsItemOpensItsDetailWithItsText() {
        NewsActivity news = openNews();
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.pull_refresh_list_news)).getRefreshableView();
        JsonObject third = campaigns(false).get(2);
        // The position is shifted past the header views, so index 2 is the third-newest campaign.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 2);
        NewsDetailActivity detail = follow(NewsDetailActivity.class);
        await("the detail", () -> text(detail, R.id.tv_news_detail_subtitle).equals(third.get("title").getAsString()));
        WebView web = (WebView) detail.findViewById(R.id.wv_news_detail_content);
        // The WebView shadow records the data last passed to loadDataWithBaseURL, which must
        // contain the campaign's text.
        String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains(third.get("creativeText").getAsString()));
        assertTrue(text(detail, R.id.tv_news_detail_time).length() > 0);
    }

    @Test
    public void newsItemWithdrawnSinceTheListLoadedShowsTheServersMessage() {
        NewsActivity news = openNews();
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.pull_refresh_list_news)).getRefreshableView();
        JsonObject first = campaigns(false).get(0);
        // The campaign is removed after the list has loaded, so its row is still shown but
        // fetching its detail fails.
        server.table("campaigns").remove(first);
        try {
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            NewsDetailActivity detail = follow(NewsDetailActivity.class);
            await("the error toast", () -> "campaign not found".equals(lastToast()));
            assertEquals("", text(detail, R.id.tv_news_detail_subtitle));
            // On failure no content is loaded into the WebView, so the shadow has no recorded
            // load.
            assertNull(shadowOf((WebView) detail.findViewById(R.id.wv_news_detail_content)).getLastLoadDataWithBaseURL());
        } finally {
            server.table("campaigns").add(first);
        }
    }

    @Test
    public void theHomeTabsViewMadeAgainListensOnceAndShowsTheBannerAgain() {
        MainActivity main = startSignedIn();
        bannerOnceLoaded(main);
        // Item 0 of the main pager's adapter is the home tab fragment.
        android.support.v4.app.Fragment home = ((com.gartenex.android.adapter.FragmentTabPagerAdapter)
                ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(0);
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and then attaching the fragment destroys and rebuilds its view;
        // executePendingTransactions runs each step at once so that the view exists when it is
        // read.
        fm.beginTransaction().detach(home).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(home).commit();
        fm.executePendingTransactions();
        // The gallery is looked up again in the rebuilt view, since the earlier one was destroyed
        // with the old view.
        MyBannerGallery again = (MyBannerGallery) home.getView().findViewById(R.id.adgallery);
        await("the banner on the new view", () -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
    }

    @Test
    public void theNewsListLeavesVolumeKeysToTheSystem() {
        NewsActivity news = start(NewsActivity.class, null);
        // onKeyDown returning false leaves the volume key to the system, and the activity does not
        // start finishing.
        assertTrue(!news.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(!news.isFinishing());
    }
}
