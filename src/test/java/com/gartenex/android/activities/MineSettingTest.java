/*
 * Exercises the settings screen reached from the mine tab: the push switch, the phone change with
 * a captcha, the password change in two dialogs, feedback and the update check. After each action
 * it checks the server's tables and the UserInfo preferences. Tests that change the phone or
 * password first register a doctor of their own with newPhone, so the seeded doctor stays
 * unchanged. restart replays a launch from WelcomeActivity and waits for a new access token, which
 * shows that the stored credentials still sign in after a change. settle waits a fixed time so a
 * test can assert that a refused input sent nothing.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Random;

/** J38: the settings screen (push, phone, password, feedback, update check). */
public class MineSettingTest extends AppTest {
    /**
     * One shared generator for every number that newPhone makes.
     */
    private static final Random RANDOM = new Random();

    /**
     * "137" plus a random number below 100000000, padded to eight digits; for example, 4821 gives
     * 13700004821.
     */
    static String newPhone() {
        return "137" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /**
     * Signs in, opens the mine tab, waits for the card by the doctor's name, then opens settings
     * and waits until they show the phone.
     */
    private MineSettingActivity settings(String phone, String password, String name) {
        MainActivity main = startSignedIn(phone, password);
        click(main, R.id.tv_main_mine);
        await("the profile card", () -> screen(main).contains(name));
        click(main, R.id.rl_mine_setting);
        MineSettingActivity settings = follow(MineSettingActivity.class);
        await("the phone shown", () -> screen(settings).contains(phone));
        return settings;
    }

    /** The app started again from the launcher with what it stored; its sign-in must get a new session. */
    private MainActivity restart() {
        // Saved before the relaunch so that a new session can be told apart from the old one.
        String token = pref("UserInfo", "accessToken");
        start(WelcomeActivity.class, null);
        follow(LoadingActivity.class);
        MainActivity main = follow(MainActivity.class);
        await("a new session", () -> !token.equals(pref("UserInfo", "accessToken")));
        // The sign-in flag is stored as the string "true".
        assertEquals("true", pref("UserInfo", "loginSuccess"));
        return main;
    }

    /** Gives a request, if one was wrongly sent, the time to arrive. */
    private void settle() {
        // Waits 1.5 seconds of wall-clock time by waiting on a condition that only time can make
        // true.
        long end = System.currentTimeMillis() + 1500;
        await("a moment", () -> System.currentTimeMillis() > end);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void typeIn(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper after the click, so the toast or the next dialog that the click posts
     * appears before the test asserts.
     */
    private void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the view's background was created from, which shows the switch's on
     * or off state.
     */
    private int background(ImageView v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void pushIsTurnedOffAndOn() {
        MineSettingActivity settings = settings(PHONE, PASSWORD, "刘建国");
        ImageView remind = (ImageView) settings.findViewById(R.id.iv_setting_remind);
        // Push starts on, and the switch shows its on image.
        assertTrue(PushManager.getInstance().isPushTurnedOn());
        assertEquals(R.drawable.on, background(remind));

        // Each tap flips push and stores the new state as the string "true" or "false" in the
        // getNewMessageFlag preference.
        click(settings, R.id.iv_setting_remind);
        assertFalse(PushManager.getInstance().isPushTurnedOn());
        assertEquals("false", pref("UserInfo", "getNewMessageFlag"));
        assertEquals(R.drawable.off, background(remind));

        click(settings, R.id.iv_setting_remind);
        assertTrue(PushManager.getInstance().isPushTurnedOn());
        assertEquals("true", pref("UserInfo", "getNewMessageFlag"));
        assertEquals(R.drawable.on, background(remind));
        // After a relaunch, push is still on, matching the last state stored.
        restart();
        assertTrue(PushManager.getInstance().isPushTurnedOn());
    }

    @Test
    public void phoneIsChangedWithACaptchaAndTheNewOneSignsIn() throws IOException {
        String phone = newPhone();
        String uid = registerDoctor(phone, "secret1");
        MineSettingActivity settings = settings(phone, "secret1", "周医生");

        click(settings, R.id.rl_setting_telephone);
        Dialog d = dialog();
        String changed = newPhone();
        typeIn(d, R.id.et_change_phonenumber_input_phone, changed);
        // Asks the server to send a captcha to the new number.
        clickIn(d, R.id.tv_change_phonenumber_input_hint);
        await("the captcha sent", () -> "验证码已发送".equals(lastToast()));
        // Reads the code from the server's captcha row for the new number, as the doctor would
        // read the text message.
        typeIn(d, R.id.et_change_phonenumber_input_captcha, row("captchas", "phone", changed).get("captcha").getAsString());
        clickIn(d, R.id.tv_change_phonenumber_dialog_assure);
        await("the phone changed", () -> "修改成功".equals(lastToast()));

        // The server row, the settings screen and the stored user name all change to the new
        // number.
        assertEquals(changed, row("doctors", "uid", uid).get("phone").getAsString());
        assertTrue(screen(settings), screen(settings).contains(changed));
        assertEquals(changed, pref("UserInfo", "userName"));
        restart();
        assertEquals(uid, pref("UserInfo", "uid"));
    }

    @Test
    public void passwordIsChangedAfterTheOldOneAndTheNewOneSignsIn() throws IOException {
        String phone = newPhone();
        String uid = registerDoctor(phone, "secret1");
        MineSettingActivity settings = settings(phone, "secret1", "周医生");

        click(settings, R.id.rl_setting_password);
        Dialog old = dialog();
        typeIn(old, R.id.et_change_password_input_old, "wrong1");
        clickIn(old, R.id.tv_change_password_old_dialog_assure);
        // The toast is checked straight after the click, with no wait, and the dialog stays open
        // for another try.
        assertEquals("原密码输入错误", lastToast());
        assertTrue(old.isShowing());
        typeIn(old, R.id.et_change_password_input_old, "secret1");
        clickIn(old, R.id.tv_change_password_old_dialog_assure);
        // The right old password closes this dialog and opens the one for the new password.
        assertFalse(old.isShowing());

        Dialog fresh = dialog();
        typeIn(fresh, R.id.et_change_password_input_new_first, "secret2");
        typeIn(fresh, R.id.et_change_password_input_new_second, "secret2");
        clickIn(fresh, R.id.tv_change_password_input_new_dialog_assure);
        await("the password changed", () -> "修改成功".equals(lastToast()));
        // The server holds the new password exactly as typed.
        assertEquals("secret2", row("doctors", "uid", uid).get("password").getAsString());

        restart();
        assertEquals(uid, pref("UserInfo", "uid"));
        assertEquals(phone, pref("UserInfo", "userName"));
    }

    @Test
    public void newPasswordTooShortOrNotRepeatedIsRefused() throws IOException {
        String phone = newPhone();
        String uid = registerDoctor(phone, "secret1");
        MineSettingActivity settings = settings(phone, "secret1", "周医生");
        click(settings, R.id.rl_setting_password);
        Dialog old = dialog();
        typeIn(old, R.id.et_change_password_input_old, "secret1");
        clickIn(old, R.id.tv_change_password_old_dialog_assure);
        Dialog fresh = dialog();

        // Five characters is one below the six-character minimum.
        typeIn(fresh, R.id.et_change_password_input_new_first, "abc12");
        typeIn(fresh, R.id.et_change_password_input_new_second, "abc12");
        clickIn(fresh, R.id.tv_change_password_input_new_dialog_assure);
        assertEquals("密码不能小于六位", lastToast());

        // Long enough, but the two entries differ.
        typeIn(fresh, R.id.et_change_password_input_new_first, "secret2");
        typeIn(fresh, R.id.et_change_password_input_new_second, "secret3");
        clickIn(fresh, R.id.tv_change_password_input_new_dialog_assure);
        assertEquals("两次密码不一致", lastToast());
        assertTrue(fresh.isShowing());
        // Gives any wrongly sent request time to arrive before checking that the password did not
        // change.
        settle();
        assertEquals("secret1", row("doctors", "uid", uid).get("password").getAsString());

        // Another device signed in: the save is refused and the doctor is sent to sign in.
        signInElsewhere(phone, "secret1");
        // Only the second field is retyped; the first still holds "secret2", so the two entries
        // now match.
        typeIn(fresh, R.id.et_change_password_input_new_second, "secret2");
        clickIn(fresh, R.id.tv_change_password_input_new_dialog_assure);
        // The refused save sends the doctor to the sign-in screen, and the password stays as it
        // was.
        follow(LoginRegisterActivity.class);
        assertEquals("secret1", row("doctors", "uid", uid).get("password").getAsString());
    }

    @Test
    public void phoneChangeRefusesATakenNumberAndAWrongCaptcha() throws IOException {
        String phone = newPhone();
        String uid = registerDoctor(phone, "secret1");
        MineSettingActivity settings = settings(phone, "secret1", "周医生");
        click(settings, R.id.rl_setting_telephone);
        Dialog d = dialog();

        // The seeded doctor already has this number, so the server refuses it and creates no
        // captcha.
        typeIn(d, R.id.et_change_phonenumber_input_phone, PHONE);
        clickIn(d, R.id.tv_change_phonenumber_input_hint);
        await("the taken number refused", () -> "手机号已被注册".equals(lastToast()));
        assertEquals(null, row("captchas", "phone", PHONE));

        String changed = newPhone();
        typeIn(d, R.id.et_change_phonenumber_input_phone, changed);
        clickIn(d, R.id.tv_change_phonenumber_input_hint);
        await("the captcha sent", () -> "验证码已发送".equals(lastToast()));
        String captcha = row("captchas", "phone", changed).get("captcha").getAsString();
        // Picks whichever of two fixed codes differs from the real captcha, so the typed code is
        // always wrong.
        typeIn(d, R.id.et_change_phonenumber_input_captcha, captcha.equals("000000") ? "111111" : "000000");
        clickIn(d, R.id.tv_change_phonenumber_dialog_assure);
        // The server checks the code the doctor typed.
        await("the wrong captcha refused", () -> "captcha invalid".equals(lastToast()));
        // After the refusal, the server row, the screen and the stored user name all keep the old
        // number.
        assertEquals(phone, row("doctors", "uid", uid).get("phone").getAsString());
        assertTrue(screen(settings), screen(settings).contains(phone));
        assertEquals(phone, pref("UserInfo", "userName"));
    }

    @Test
    public void aNumberTypedInTheCancelledPhoneDialogIsNotSentWithAPasswordChange() throws IOException {
        String phone = newPhone();
        String uid = registerDoctor(phone, "secret1");
        MineSettingActivity settings = settings(phone, "secret1", "周医生");
        click(settings, R.id.rl_setting_telephone);
        Dialog d = dialog();
        typeIn(d, R.id.et_change_phonenumber_input_phone, newPhone());
        clickIn(d, R.id.tv_change_phonenumber_input_hint);
        await("the captcha sent", () -> "验证码已发送".equals(lastToast()));
        // Cancelled after the captcha was sent, leaving the typed number in the phone dialog.
        clickIn(d, R.id.tv_change_phonenumber_dialog_cancel);

        click(settings, R.id.rl_setting_password);
        Dialog old = dialog();
        typeIn(old, R.id.et_change_password_input_old, "secret1");
        clickIn(old, R.id.tv_change_password_old_dialog_assure);
        Dialog fresh = dialog();
        typeIn(fresh, R.id.et_change_password_input_new_first, "secret2");
        typeIn(fresh, R.id.et_change_password_input_new_second, "secret2");
        clickIn(fresh, R.id.tv_change_password_input_new_dialog_assure);
        await("the password changed", () -> "修改成功".equals(lastToast()));
        assertEquals("secret2", row("doctors", "uid", uid).get("password").getAsString());
        // The later password save leaves the phone unchanged on the server and in preferences.
        assertEquals(phone, row("doctors", "uid", uid).get("phone").getAsString());
        assertEquals(phone, pref("UserInfo", "userName"));
    }

    @Test
    public void withoutTheDoctorsDetailsPasswordAndPhoneChangesWaitForThem() {
        startSignedIn();
        // The dialog count before the screen opens, so the last assertion can show that no dialog
        // was opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MineSettingActivity settings = start(MineSettingActivity.class,
                new Intent(app(), MineSettingActivity.class).putExtra("uid", "f0f0f0f0f0f0f0f0f0f0ffff"));
        await("the details refused", () -> "not owner of the resource you requested".equals(lastToast()));
        click(settings, R.id.rl_setting_password);
        // Without loaded details, both taps give a toast immediately and open no dialog.
        assertEquals("个人信息未加载，请稍后再试", lastToast());
        click(settings, R.id.rl_setting_telephone);
        assertEquals("个人信息未加载，请稍后再试", lastToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void feedbackIsSentAndHeld() {
        MineSettingActivity settings = settings(PHONE, PASSWORD, "刘建国");
        click(settings, R.id.rl_setting_feedback);
        FeedbackActivity feedback = follow(FeedbackActivity.class);
        String text = "希望增加夜间模式 " + System.nanoTime();
        type(feedback, R.id.et_feedback_content, text);
        click(feedback, R.id.tv_feedback_submit);
        await("the feedback sent", () -> "发送成功， 谢谢你的反馈".equals(lastToast()));
        JsonObject held = row("feedback", "content", text);
        // The feedback row carries the signed-in doctor's uid.
        assertEquals(pref("UserInfo", "uid"), held.get("uid").getAsString());
        // The field is cleared after a successful send.
        assertEquals("", ((TextView) feedback.findViewById(R.id.et_feedback_content)).getText().toString());
    }

    @Test
    public void blankFeedbackIsNotSent() {
        MineSettingActivity settings = settings(PHONE, PASSWORD, "刘建国");
        click(settings, R.id.rl_setting_feedback);
        FeedbackActivity feedback = follow(FeedbackActivity.class);
        int before = server.table("feedback").size();
        // Whitespace-only text counts as blank and is refused before anything is sent.
        type(feedback, R.id.et_feedback_content, "   ");
        click(feedback, R.id.tv_feedback_submit);
        assertEquals("说点您的意见吧", lastToast());
        settle();
        // After the wait, the feedback table has the same number of rows as before.
        assertEquals(before, server.table("feedback").size());
    }

    @Test
    public void updateCheckReportsNoUpdate() {
        MineSettingActivity settings = settings(PHONE, PASSWORD, "刘建国");
        click(settings, R.id.tv_setting_update);
        assertEquals("没有更新", lastToast());
    }
}
