package com.gartenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.activities.MainActivity;
import com.gartenex.android.activities.WelcomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, started once in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The sign-in startSignedIn() stores unless given another.
     */
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    protected static BackendServer server;

    static {
        server = BackendServer.start(0);
        server.pointAppHere();
    }

    /**
     * FileInfoRecording's preferences and EventBus's subscribers live in statics as long as the
     * process; each test is a new start.
     */
    @Before
    public void freshProcess() throws Exception {
        // Field names must match the private statics; a rename makes every test fail here with
        // NoSuchFieldException.
        java.lang.reflect.Field instance = com.gartenex.android.tools.FileInfoRecording.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Waits until the app's requests are answered and the replies handled; after each test too, so
     * that they don't come in during the next test's start.
     */
    @After
    public void awaitReplies() {
        com.squareup.okhttp.Dispatcher calls = com.gartenex.android.mvp.model.impl.OkHttpInstance.get().getDispatcher();
        // Done only once the OkHttp dispatcher has neither running nor queued calls; idling then
        // runs the callbacks the replies posted.
        await("the app's requests answered", () -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run, and the clock move, until the condition holds. */
    protected void await(String what, BooleanSupplier condition) {
        // Wall-clock limit of 15 seconds. Each round moves the looper's clock 100 ms so delayed
        // posts fire, then sleeps so background threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity the app last asked for, waiting for the request. */
    protected <T extends Activity> T follow(Class<T> cls) {
        return followKept(cls).get();
    }

    /** Like follow, but keeps the controller, so the screen can be paused and resumed around the next one. */
    protected <T extends Activity> ActivityController<T> followKept(Class<T> cls) {
        final Intent[] next = new Intent[1];
        await("a start of " + cls.getSimpleName(), () -> {
            Intent i;
            // getNextStartedActivity consumes the queue: starts of other classes seen while
            // searching are dropped.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        // setup takes the activity up to resumed and visible.
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    /** The launcher with a stored sign-in, as a returning user: Welcome, Loading, then Main. */
    protected MainActivity startSignedIn() {
        return startSignedIn(PHONE, PASSWORD);
    }

    protected MainActivity startSignedIn(String phone, String password) {
        return startSignedInKept(phone, password).get();
    }

    /** Like startSignedIn, but keeps Main's controller, so it can be paused and resumed. */
    protected ActivityController<MainActivity> startSignedInKept(String phone, String password) {
        // Stored before Welcome starts, so the launcher finds a returning user.
        storeSignIn(phone, password);
        start(WelcomeActivity.class, null);
        follow(com.gartenex.android.activities.LoadingActivity.class);
        return followKept(MainActivity.class);
    }

    /** Onboarding was seen on an earlier start. */
    protected void onboarded() {
        app().getSharedPreferences("AppInfo", 0).edit().putBoolean("firstLogin", false).commit();
    }

    /** A returning user: onboarded, with the sign-in an earlier start stored. */
    protected void storeSignIn(String phone, String password) {
        onboarded();
        app().getSharedPreferences("UserInfo", 0).edit().putBoolean("loginSuccess", true)
                .putString("userName", phone).putString("passWord", password).commit();
    }

    /** Another device signs in as the doctor, which ends this device's session. */
    protected static void signInElsewhere(String phone, String password) throws IOException {
        call("GET", "doctor/validation?phone=" + phone + "&password=" + password, null);
    }

    protected String pref(String name, String key) {
        // A missing key gives the text "null".
        return String.valueOf(app().getSharedPreferences(name, 0).getAll().get(key));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views drop their whole subtree, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView()).toString();
    }

    protected void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("view " + id, v);
        v.performClick();
        // Runs what the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without key events; nothing posted is run.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A call to the stand-in's API, as another client would make it; returns the reply's data. */
    protected static JsonObject call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.serverUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Puts the reply in the message on failure; an HTTP error status already throws
            // IOException from getInputStream.
            assertEquals(reply.toString(), 200, reply.get("status").getAsInt());
            return reply.getAsJsonObject("data");
        }
    }

    /** A doctor of the test's own, registered through the stand-in as the app would; a new doctor is not verified. */
    protected static String registerDoctor(String phone, String password) throws IOException {
        // The captcha request must come first; registration needs the code it issued.
        call("GET", "captcha?phone=" + phone, null);
        // The code the stand-in sent by SMS: the one it issued last.
        String captcha = server.table("captchas").get(server.table("captchas").size() - 1).getAsJsonObject().get("captcha").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("password", password);
        body.addProperty("realName", "周医生");
        body.addProperty("gender", "female");
        JsonObject hospital = new JsonObject();
        hospital.addProperty("hospitalName", "测试医院");
        hospital.addProperty("address", "测试路2号");
        body.add("hospital", hospital);
        return call("POST", "doctor?captcha=" + captcha, body.toString()).get("uid").getAsString();
    }

    /** The first row of a stand-in table whose field has the value. */
    protected JsonObject row(String table, String field, String value) {
        for (JsonElement e : server.table(table)) {
            JsonObject o = e.getAsJsonObject();
            // Values compare as text, so a number 5 matches "5"; rows with the field null or
            // absent are skipped, and null is returned when none matches.
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
