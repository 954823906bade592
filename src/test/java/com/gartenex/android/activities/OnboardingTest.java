/*
 * Starts the welcome screen as on a new install and walks its pager. It checks that the first-run
 * flag is cleared at once and that each of the three pages carries its own text. Only the last
 * page may carry the start text, and tapping its button must lead to LoadingActivity and finish
 * the welcome screen.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;

import org.junit.Test;

/** J2: the first-run pages, shown on a new install. */
public class OnboardingTest extends AppTest {

    @Test
    public void firstRunShowsThreePagesAndTheLastGoesOnToLoading() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        assertFalse(welcome.isFinishing());
        assertEquals("shown once", "false", pref("AppInfo", "firstLogin"));

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_welcome);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        String[] texts = { "管理您的患者", "安排您的日程", "随时与患者沟通" };
        View page = null;
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            // Idling the main looper runs the pending page switch before the page's view is read.
            shadowOf(Looper.getMainLooper()).idle();
            page = adapter.getItem(i).getView();
            assertTrue(texts(page).toString(), texts(page).contains(texts[i]));
            assertEquals(i == 2, texts(page).contains("立即体验"));
        }

        // After the loop, page holds the last page's view, which is where the start button is.
        page.findViewById(R.id.tv_welcome_start).performClick();
        follow(LoadingActivity.class);
        assertTrue(welcome.isFinishing());
    }
}
