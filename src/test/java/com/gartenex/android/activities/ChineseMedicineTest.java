/*
 * Robolectric UI tests walk from the signed-in main screen into the formula-learning,
 * symptom-check, drug-search and tools screens, then check the rows each list shows against fixed
 * expected lists. Each test builds its own chain of activities with helpers inherited from
 * JdtScreens, moving from one screen to the next with click and follow. List contents arrive
 * asynchronously, so most list checks go through await instead of asserting at once. One test
 * registers an unverified doctor and checks that a notice row and a toast take the place of
 * searching and navigation. The last two tests check that no loading dialog is left open and that
 * replaced or destroyed tab fragments stop their Volley request queue.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.fragment.LearnPrescriptionByDrugsFragment;
import com.gartenex.android.fragment.LearnPrescriptionBySymptom;
import com.gartenex.android.view.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J26–J29: learning by symptom and drug, symptom check, drug search, books; and the unverified doctor's notice. */
public class ChineseMedicineTest extends JdtScreens {

    /**
     * The unfiltered formula list in its expected order; the tests compare it with equals, so both
     * the order and the count of five matter.
     */
    static final List<String> CLASSICS = Arrays.asList("桂枝汤", "麻黄汤", "葛根汤", "白虎汤", "半夏泻心汤");

    @Test
    public void learnChoosesSymptomsAndDrugsFromHintsAndListsMatchingFormulas() {
        MainActivity main = startSignedIn();
        click(main, R.id.rl_home_main_learn_prescription);
        ChineseMedicalLearningActivity learn = follow(ChineseMedicalLearningActivity.class);

        View symptoms = page(learn, LearnPrescriptionBySymptom.class);
        ListView formulas = ptr(symptoms, R.id.prl_learn_prescription_result);
        // Waiting for the unfiltered list before choosing a tag keeps the first reply and the
        // filtered reply from reaching the same list in an unknown order.
        await("the formulas of the two classics", () -> rows(formulas).equals(CLASSICS));
        // The last two arguments are the text typed into the search field and the hint entry then
        // picked from the hint list, so choosing "汗出" needs only its first character typed.
        choose(learn, R.id.et_chinese_medical_learning_search, R.id.prlv_chinese_medical_learning_hint, "汗", "汗出");
        await("formulas with 汗出", () -> rows(formulas).equals(Arrays.asList("桂枝汤", "白虎汤")));
        HorizontalListView chosen = (HorizontalListView) symptoms.findViewById(R.id.hl_learn_prescription_relative_choosed);
        assertEquals(Collections.singletonList("汗出"), rows(chosen));
        // The strip holding the chosen and related tags appears once at least one tag is chosen;
        // the second test checks that it goes back to GONE when the last tag is removed.
        assertEquals(View.VISIBLE, symptoms.findViewById(R.id.ll_learn_prescription_relative_and_choosed).getVisibility());
        HorizontalListView related = (HorizontalListView) symptoms.findViewById(R.id.hl_learn_prescription_relative_relative);
        await("related symptoms", () -> rows(related).contains("口渴"));
        // Tapping a related tag adds it after the tags already chosen, so the results narrow to
        // formulas that match both tags.
        tap(related, "口渴");
        await("formulas with 汗出 and 口渴", () -> rows(formulas).equals(Collections.singletonList("白虎汤")));
        assertEquals(Arrays.asList("汗出", "口渴"), rows(chosen));

        // The search field belongs to the activity, not to a tab page, so switching to the drug
        // tab changes its hint while the drug fragment reuses the same field and hint list ids.
        click(learn, R.id.rl_chinese_medical_learning_drug);
        assertEquals("输入药名查询组方", ((android.widget.TextView) learn.findViewById(R.id.et_chinese_medical_learning_search)).getHint());
        View drugs = page(learn, LearnPrescriptionByDrugsFragment.class);
        ListView drugFormulas = ptr(drugs, R.id.prl_learn_prescription_result);
        choose(learn, R.id.et_chinese_medical_learning_search, R.id.prlv_chinese_medical_learning_hint, "麻", "麻黄");
        await("formulas with 麻黄", () -> rows(drugFormulas).equals(Arrays.asList("麻黄汤", "葛根汤")));
        // Each tab fragment keeps its own result list, so the drug search leaves the symptom tab's
        // filtered list as it was.
        assertEquals(Collections.singletonList("白虎汤"), rows(formulas));
    }

    @Test
    public void removingChosenSymptomsWidensTheFormulasBackToAll() {
        MainActivity main = startSignedIn();
        click(main, R.id.rl_home_main_learn_prescription);
        ChineseMedicalLearningActivity learn = follow(ChineseMedicalLearningActivity.class);
        View symptoms = page(learn, LearnPrescriptionBySymptom.class);
        ListView formulas = ptr(symptoms, R.id.prl_learn_prescription_result);
        HorizontalListView chosen = (HorizontalListView) symptoms.findViewById(R.id.hl_learn_prescription_relative_choosed);
        HorizontalListView related = (HorizontalListView) symptoms.findViewById(R.id.hl_learn_prescription_relative_relative);
        choose(learn, R.id.et_chinese_medical_learning_search, R.id.prlv_chinese_medical_learning_hint, "汗", "汗出");
        // A reply to an earlier tag set is appended if it comes after a newer one, so each is awaited.
        await("formulas with 汗出", () -> rows(formulas).equals(Arrays.asList("桂枝汤", "白虎汤")));
        await("related symptoms", () -> rows(related).contains("头痛"));
        tap(related, "头痛");
        await("formulas with 汗出 and 头痛", () -> rows(formulas).equals(Collections.singletonList("桂枝汤")));

        // Tapping a chosen tag removes it, which widens the results to formulas matching only the
        // tags that remain.
        tap(chosen, "汗出");
        // 银翘散 also has 头痛, but it is not from the two classics the search is limited to.
        await("formulas with 头痛", () -> rows(formulas).equals(Arrays.asList("桂枝汤", "麻黄汤")));
        assertEquals(Collections.singletonList("头痛"), rows(chosen));

        tap(chosen, "头痛");
        // With no tags left the full unfiltered list comes back, the same as the screen's first
        // load.
        await("all the formulas again", () -> rows(formulas).equals(CLASSICS));
        assertEquals(View.GONE, symptoms.findViewById(R.id.ll_learn_prescription_relative_and_choosed).getVisibility());
    }

    @Test
    public void symptomCheckListsFormulasAndOpensOneInFull() {
        MainActivity main = startSignedIn();
        click(main, R.id.rl_home_main_check_symptom);
        CheckSymptomActivity check = follow(CheckSymptomActivity.class);
        choose(check, R.id.et_learn_prescription_hint_search, R.id.prlv_learn_prescription_hint, "恶", "恶寒");
        // This screen has no tab pages, so the pull-to-refresh list is found from the window's
        // decor view instead of a fragment's view.
        ListView formulas = ptr(check.getWindow().getDecorView(), R.id.prl_prescription_learn_result);
        await("formulas for 恶寒", () -> rows(formulas).equals(Collections.singletonList("麻黄汤")));
        HorizontalListView related = (HorizontalListView) check.findViewById(R.id.hl_prescription_learn_relative_relative);
        await("related symptoms", () -> rows(related).contains("喘"));

        // Tapping a result row opens the full detail screen for that formula.
        tap(formulas, "麻黄汤");
        JDTPrescriptionMostDetailActivity detail = follow(JDTPrescriptionMostDetailActivity.class);
        // Each detail row reads as a label, a space and then its value, which is the form the
        // contains checks below match.
        List<String> fields = rows((ListView) detail.findViewById(R.id.lv_prescription_most_detail));
        assertTrue(fields.toString(), fields.contains("治法描述 发汗解表，宣肺平喘"));
        assertTrue(fields.contains("方剂 麻黄汤: 麻黄三两，桂枝二两，杏仁七十个，甘草一两"));
        assertTrue(fields.contains("辨证论治 恶寒发热无汗而喘，脉浮紧"));
        // 中成药 is empty for this formula, so it has no row.
        assertEquals(13, fields.size());
    }

    @Test
    public void drugSearchListsFormulasAndOpensOneInFull() {
        MainActivity main = startSignedIn();
        click(main, R.id.rl_home_main_search_tips);
        SearchTipsActivity search = follow(SearchTipsActivity.class);
        // The usage instructions are on screen before anything is searched.
        assertTrue(screen(search), screen(search).contains("使用说明"));
        choose(search, R.id.et_learn_prescription_hint_search, R.id.prlv_learn_prescription_hint, "桂", "桂枝");
        ListView formulas = ptr(search.getWindow().getDecorView(), R.id.prl_prescription_learn_result);
        await("formulas with 桂枝", () -> rows(formulas).equals(Arrays.asList("桂枝汤", "麻黄汤")));
        HorizontalListView related = (HorizontalListView) search.findViewById(R.id.hl_prescription_learn_relative_relative);
        await("related drugs", () -> rows(related).contains("芍药"));
        tap(related, "芍药");
        // As on the symptom screen, a related tag narrows the results to formulas containing both
        // drugs.
        await("formulas with 桂枝 and 芍药", () -> rows(formulas).equals(Collections.singletonList("桂枝汤")));

        tap(formulas, "桂枝汤");
        JDTPrescriptionMostDetailActivity detail = follow(JDTPrescriptionMostDetailActivity.class);
        List<String> fields = rows((ListView) detail.findViewById(R.id.lv_prescription_most_detail));
        assertTrue(fields.toString(), fields.contains("现代剂量 桂枝9g，芍药9g，炙甘草6g，生姜9g，大枣4枚"));
        // Unlike 麻黄汤 in the symptom-check test, this formula has a 中成药 value, so that row is
        // present here.
        assertTrue(fields.contains("中成药 桂枝合剂"));
    }

    @Test
    public void aClassicBookAndADrugMonographOpen() {
        MainActivity main = startSignedIn();
        click(main, R.id.rl_home_main_tools);
        JDTToolsActivity tools = follow(JDTToolsActivity.class);
        ListView list = (ListView) tools.findViewById(R.id.lv_jdttools);
        // The tools list first shows the two books, each of which opens in BooksDetailActivity.
        await("the classics", () -> rows(list).equals(Arrays.asList("伤寒论", "金匮要略")));
        tap(list, "伤寒论");
        BooksDetailActivity book = follow(BooksDetailActivity.class);
        // The book text loads after the screen opens, so the test waits for one known sentence
        // before checking the title.
        await("the book's text", () -> screen(book).contains("太阳之为病，脉浮，头项强痛而恶寒。"));
        assertTrue(screen(book).contains("伤寒论"));

        // The drug tile refills the same ListView with drugs, so the list reference taken earlier
        // is still the one to read.
        click(tools, R.id.rl_jdt_tools_read_medical_book);
        await("the drugs", () -> rows(list).equals(Arrays.asList("桂枝", "麻黄", "甘草")));
        tap(list, "麻黄");
        BooksDetailActivity monograph = follow(BooksDetailActivity.class);
        await("the monograph", () -> screen(monograph).contains("发汗散寒，宣肺平喘，利水消肿。"));
        String text = screen(monograph);
        assertTrue(text, text.contains("性味与归经:"));
        assertTrue(text.contains("辛、微苦，温。归肺、膀胱经。"));
    }

    @Test
    public void anUnverifiedDoctorGetsTheNoticeInsteadOfSearches() throws Exception {
        // registerUnverifiedDoctor returns the new account's phone number, which is used to sign
        // in as that doctor.
        String phone = registerUnverifiedDoctor();
        MainActivity main = startSignedIn(phone, PASSWORD);
        // The verification status is stored in the UserInfo preferences as the string "false".
        assertEquals("false", pref("UserInfo", "status"));

        click(main, R.id.rl_home_main_learn_prescription);
        ChineseMedicalLearningActivity learn = follow(ChineseMedicalLearningActivity.class);
        ListView formulas = ptr(page(learn, LearnPrescriptionBySymptom.class), R.id.prl_learn_prescription_result);
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
        // notice row is added after the five formulas.
        List<String> preview = new ArrayList<String>(CLASSICS);
        preview.add(NOT_VERIFIED);
        await("the formulas and the notice row", () -> rows(formulas).equals(preview));
        tap(formulas, NOT_VERIFIED);
        // Tapping the notice row starts no activity, unlike tapping a formula row.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(learn, R.id.et_chinese_medical_learning_search);
        assertEquals(NOT_VERIFIED, lastToast());
        // The toast record is cleared so that the next check can pass only on a toast shown by the
        // second click.
        ShadowToast.reset();
        click(learn, R.id.rl_chinese_medical_learning_search);
        assertEquals(NOT_VERIFIED, lastToast());

        // The symptom-check and drug-search tiles open screens whose search field has the same id,
        // so one loop covers both.
        for (int tile : new int[] {R.id.rl_home_main_check_symptom, R.id.rl_home_main_search_tips}) {
            ShadowToast.reset();
            click(main, tile);
            Activity search = tile == R.id.rl_home_main_check_symptom ? follow(CheckSymptomActivity.class) : follow(SearchTipsActivity.class);
            View field = search.findViewById(R.id.et_learn_prescription_hint_search);
            // The field cannot take focus, so clicking it shows the notice instead of starting a
            // search.
            assertTrue(!field.isFocusable());
            click(search, R.id.et_learn_prescription_hint_search);
            assertEquals(NOT_VERIFIED, lastToast());
        }

        click(main, R.id.rl_home_main_tools);
        JDTToolsActivity tools = follow(JDTToolsActivity.class);
        ListView list = (ListView) tools.findViewById(R.id.lv_jdttools);
        // The tools list also ends with the notice row, and tapping that row opens nothing.
        await("the classics and the notice", () -> rows(list).equals(Arrays.asList("伤寒论", "金匮要略", NOT_VERIFIED)));
        tap(list, NOT_VERIFIED);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void learnPrescriptionOpensListsEachFormulaOnceAndWidensBackToAll() {
        // The activity is started directly with no intent extras, and it opens on the symptom
        // selection.
        LearnPrescriptionActivity learn = start(LearnPrescriptionActivity.class, null);
        assertEquals("辨症状", ((android.widget.TextView) learn.findViewById(R.id.tv_learn_prescription_selection)).getText().toString());
        ListView formulas = ptr(learn.getWindow().getDecorView(), R.id.prl_prescription_learn_result);
        await("the formulas of the two classics", () -> rows(formulas).equals(CLASSICS));
        // After every pending reply has arrived, the list must still hold each formula exactly
        // once, with no rows added a second time.
        awaitReplies();
        assertEquals(CLASSICS, rows(formulas));

        choose(learn, R.id.et_learn_prescription_hint_search, R.id.prlv_learn_prescription_hint, "汗", "汗出");
        await("formulas with 汗出", () -> rows(formulas).equals(Arrays.asList("桂枝汤", "白虎汤")));
        awaitReplies();
        tap((HorizontalListView) learn.findViewById(R.id.hl_prescription_learn_relative_choosed), "汗出");
        // Removing the only chosen tag must bring back the five formulas without duplicates once
        // all replies are in.
        awaitReplies();
        assertEquals(CLASSICS, rows(formulas));
    }

    @Test
    public void aBookReadFromTheAppLeavesNoLoadingDialog() {
        // The extras choose which content the screen shows; this test checks only that the book
        // text appears.
        Intent intent = new Intent(app(), BooksDetailActivity.class).putExtra("type", 3).putExtra("title", "《伤寒论》");
        BooksDetailActivity book = start(BooksDetailActivity.class, intent);
        assertTrue(screen(book).contains("太阳之为病"));
        // getLatestDialog is null if no dialog was ever created; otherwise the loading dialog must
        // be dismissed by the time the text is shown.
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading == null || !loading.isShowing());
    }

    @Test
    public void newTabFragmentsGivenToThePagerAreShownAndDestroyedTabsStopTheirQueues() throws Exception {
        org.robolectric.android.controller.ActivityController<ChineseMedicalLearningActivity> c =
                org.robolectric.Robolectric.buildActivity(ChineseMedicalLearningActivity.class).setup();
        // The pager's adapter is cast to FragmentTabPagerAdapter so that its fragment list can be
        // read and replaced.
        FragmentTabPagerAdapter pages = (FragmentTabPagerAdapter) ((ViewPager) c.get().findViewById(R.id.vp_chinese_medical_learnings)).getAdapter();
        Fragment old = pages.getItem(0);
        LearnPrescriptionByDrugsFragment first = new LearnPrescriptionByDrugsFragment();
        // setData replaces the tab fragments; the new first fragment has not yet been added to the
        // activity.
        pages.setData(Arrays.asList(first, new LearnPrescriptionBySymptom()));
        // Idling the main looper runs the pending fragment transactions, after which the new
        // fragment has a view and the old one is removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isAdded() && first.getView() != null);
        assertTrue(!old.isAdded());

        // Volley keeps its cache dispatcher thread in a private field, so reflection reads that
        // thread from the fragment's requestQueue to watch whether it stops.
        java.lang.reflect.Field cache = com.android.volley.RequestQueue.class.getDeclaredField("mCacheDispatcher");
        cache.setAccessible(true);
        Thread queue = (Thread) cache.get(first.requestQueue);
        // Letting replies finish first keeps a request still in flight from holding up the
        // shutdown.
        awaitReplies();
        // Destroying the activity destroys its fragments, which must stop the queue's threads.
        c.pause().stop().destroy();
        // join waits up to five seconds for the dispatcher thread to end before checking that it
        // has stopped.
        queue.join(5000);
        assertTrue(!queue.isAlive());
    }
}
