package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.time.Duration;

/** J1, J2, J7: the launcher, the stored sign-in, and the forced re-login. */
public class StartPathTest extends AppTest {

    @Test
    public void newInstallShowsOnboardingOnceThenReachesTheSignedOutHub() {
        // The first start stays on the onboarding screen and the second finishes at once, so
        // onboarding shows only on a fresh install.
        assertFalse(start(WelcomeActivity.class, null).isFinishing());
        assertTrue(start(WelcomeActivity.class, null).isFinishing());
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
        // A good sign-in leaves a non-empty token in the UserInfo settings.
        assertFalse(pref("UserInfo", "accessToken").isEmpty());
    }

    @Test
    public void storedLoginAnsweredAfterTheTwoSecondsStillOpensMain() throws Exception {
        storeSignIn(PHONE, PASSWORD);
        // A request whose body has not come yet holds the stand-in's one dispatcher thread.
        try (Socket slow = new Socket("127.0.0.1", server.port())) {
            // The headers promise one body byte and none is sent, so the server sits reading this
            // request until the byte at the end of this block arrives.
            slow.getOutputStream().write("POST /api/v0/x HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes());
            // Gives the server time to take this socket before the app's own sign-in call is sent
            // and has to wait behind it.
            Thread.sleep(200);
            start(WelcomeActivity.class, null);
            follow(LoadingActivity.class);
            // One second past the two-second wait, and still nothing may open while the reply is
            // held back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // The promised byte completes the held request, which frees the server to answer the
            // stored sign-in.
            slow.getOutputStream().write('x');
        }
        follow(MainActivity.class);
    }

    @Test
    public void storedLoginTheServerRefusesLandsOnTheHubWithItsToast() {
        storeSignIn(PHONE, "wrong");
        // An earlier start's good sign-in is left in the settings.
        app().getSharedPreferences("SystemSetting", 0).edit().putBoolean("loginStatus", true).commit();
        start(WelcomeActivity.class, null);
        follow(LoadingActivity.class);
        follow(LoginRegisterActivity.class);
        assertEquals("phone or password invalid", lastToast());
        // Three more seconds with nothing started shows the leftover flag never opens main later
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void invalidAccessTokenSendsTheUserBackToTheHubEachTime() throws Exception {
        startSignedIn();
        // Any server call made with this token is refused from here on.
        app().getSharedPreferences("UserInfo", 0).edit().putString("accessToken", "stale").commit();
        start(NewPatientActivity.class, null);
        follow(LoginRegisterActivity.class);
        assertEquals("您的账号在异地上线，请重新登录", lastToast());
        // The flag is kept as the string "false", not as a boolean.
        assertEquals("false", pref("UserInfo", "loginSuccess"));

        // Signed in again in the same process, then another device takes the session: the home
        // tab that comes back sends the doctor to sign in once more.
        startSignedIn();
        signInElsewhere(PHONE, PASSWORD);
        start(MainActivity.class, null);
        follow(LoginRegisterActivity.class);
        assertEquals("false", pref("UserInfo", "loginSuccess"));
    }
}
