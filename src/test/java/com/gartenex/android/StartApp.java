package com.gartenex.android;

import android.app.Activity;
import android.content.Intent;

import com.gartenex.android.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the backend stand-in, then the app as Android starts it (the manifest's
 * application, then the launcher), following each screen it opens; prints the screen showing and
 * the texts of its visible views. -Dstart.phone and -Dstart.password start with a stored sign-in.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Without start.phone the app starts signed out. A missing start.password is stored as an
        // empty string.
        String phone = System.getProperty("start.phone");
        if (phone != null) {
            storeSignIn(phone, System.getProperty("start.password", ""));
        }
        Activity showing = start(WelcomeActivity.class, null);
        while (true) {
            final Intent[] next = new Intent[1];
            try {
                // await throws AssertionError when no new screen is started within its wait. That
                // is read as the app having settled and ends the loop.
                await("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            } catch (AssertionError settled) {
                break;
            }
            // The started intent is handed on, so the new screen gets the extras its opener put
            // in.
            showing = start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
            System.out.println("opened " + showing.getClass().getSimpleName());
        }
        System.out.println("showing " + showing.getClass().getSimpleName() + ": " + screen(showing));
    }
}
