package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;

import org.junit.Test;

/** J1, J2, J7: the launcher, the stored sign-in, and the forced re-login. */
public class StartPathTest extends AppTest {

    @Test
    public void newInstallReachesTheSignedOutHub() {
        start(WelcomeActivity.class, null);
        follow(LoadingActivity.class);
        LoginRegisterActivity hub = follow(LoginRegisterActivity.class);
        assertTrue(screen(hub), screen(hub).contains("登录"));
        assertTrue(screen(hub).contains("注册"));
    }

    @Test
    public void storedGoodLoginReachesMainWithItsTabs() {
        MainActivity main = startSignedIn();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        // home, patients, mine, and the IM conversation list
        assertEquals(4, pager.getAdapter().getCount());
        assertFalse(pref("UserInfo", "accessToken").isEmpty());
    }

    @Test
    public void storedLoginTheServerRefusesLandsOnTheHubWithItsToast() {
        app().getSharedPreferences("UserInfo", 0).edit().putBoolean("loginSuccess", true)
                .putString("userName", PHONE).putString("passWord", "wrong").commit();
        start(WelcomeActivity.class, null);
        follow(LoadingActivity.class);
        follow(LoginRegisterActivity.class);
        assertEquals("phone or password invalid", lastToast());
    }

    @Test
    public void invalidAccessTokenSendsTheUserBackToTheHub() {
        startSignedIn();
        app().getSharedPreferences("UserInfo", 0).edit().putString("accessToken", "stale").commit();
        start(NewPatientActivity.class, null);
        follow(LoginRegisterActivity.class);
        assertEquals("您的账号在异地上线，请重新登录", lastToast());
        assertEquals("false", pref("UserInfo", "loginSuccess"));
    }
}
