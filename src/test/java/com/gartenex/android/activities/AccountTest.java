package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.mvp.model.impl.OkHttpInstance;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J3–J6: log in, reset a forgotten password, register in three steps, log out. */
public class AccountTest extends AppTest {

    /** The signed-out hub, reached from the launcher once onboarding was seen. */
    private LoginRegisterActivity hub() {
        // onboarded() has to run before the launcher starts, because follow expects
        // LoadingActivity and then LoginRegisterActivity, in that order, after WelcomeActivity.
        onboarded();
        start(WelcomeActivity.class, null);
        follow(LoadingActivity.class);
        return follow(LoginRegisterActivity.class);
    }

    private LoginActivity loginScreen() {
        LoginRegisterActivity hub = hub();
        click(hub, R.id.tv_login_register_login);
        return follow(LoginActivity.class);
    }

    /**
     * Types both fields and taps login. The caller then either follows the screens that open or
     * waits for the toast that results.
     */
    private void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        // The login button ignores a second tap within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // 1100 ms instead of exactly 1000 leaves a margin past that window. Without it, the second
        // logIn on the same screen in the wrong-password test could be dropped as a double tap.
        click(login, R.id.tv_login_login);
    }

    private void awaitToast(String text) {
        // Polls until lastToast() equals text exactly. A different toast shown earlier does not
        // satisfy the wait.
        await("the toast " + text, () -> text.equals(lastToast()));
    }

    /**
     * Dialog views are not in the activity's view hierarchy, so the view is found through the
     * dialog's window. The looper is then idled so that work posted by the click, such as a new
     * dialog or a request callback, is done before the caller goes on.
     */
    private void clickIn(AlertDialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without idling the looper. The value only matters once a later clickIn reads
     * it.
     */
    private void typeIn(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.getWindow().findViewById(id)).setText(text);
    }

    /** The code the stand-in sent by SMS to the phone. */
    private String captchaSentTo(String phone) {
        JsonObject c = row("captchas", "phone", phone);
        assertNotNull("captcha for " + phone, c);
        return c.get("captcha").getAsString();
    }

    /** A photo picked from the album for the profile's head. */
    private void albumPhoto(RegisterActivity profile) throws Exception {
        click(profile, R.id.iv_register_head);
        // The head tap opens a popup window, and the application shadow hands back the most recent
        // one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The photo item starts a screen for a result. The assertion pins the exact activity class
        // the app asks for.
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.gartenex.android.testpic.TestPicActivity", album.intent.getComponent().getClassName());
        // A real 16x16 PNG is written into a fresh temp directory, so the screen has a readable
        // file at the path it receives.
        File photo = new File(Files.createTempDirectory("album").toFile(), "head.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers RESULT_OK with the file path under the url extra, back through the same request
        // intent.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("url", photo.getPath()));
    }

    /** An SMS inbox of two messages that carry no code; it counts the queries and keeps the cursors. */
    public static class Inbox extends ContentProvider {
        /**
         * Static so the test can read the count after Robolectric builds the provider itself. The
         * test resets it first, because statics outlive a single test.
         */
        static int queries;
        /**
         * Every cursor handed out is kept, so the test can check that the reader closed each one.
         */
        static final List<Cursor> cursors = new ArrayList<Cursor>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A new cursor is built on every query. Queries 1 to 49 get the two rows; from query
            // 50 on, ++queries < 50 fails and the cursor is empty.
            MatrixCursor c = new MatrixCursor(new String[] {"body", "address", "person"});
            // Past 50 reads the inbox is empty, so a reader that multiplies its reads ends.
            if (++queries < 50) {
                c.addRow(new Object[] {"【银行】您尾号1234的账户支出100元", "95588", null});
                c.addRow(new Object[] {"【快递】您的包裹已到驿站，请取件", "10690000", null});
            }
            // Empty cursors are recorded too, so the closed check covers all of them.
            cursors.add(c);
            return c;
        }

        /**
         * Only query is exercised. The remaining provider operations return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void registeredDoctorLogsInAndReachesMain() {
        LoginActivity login = loginScreen();
        logIn(login, PHONE, PASSWORD);
        follow(LoginRegisterActivity.class);
        follow(MainActivity.class);
        // The preference is compared as text, so the stored value must be the string true.
        assertEquals("true", pref("UserInfo", "loginSuccess"));
        JsonObject session = row("sessions", "accessToken", pref("UserInfo", "accessToken"));
        assertNotNull("the stored token is a live session", session);
        // The stored uid must be the uid of the doctor row that holds this phone.
        assertEquals(row("doctors", "phone", PHONE).get("uid").getAsString(), pref("UserInfo", "uid"));
    }

    @Test
    public void wrongPasswordAndUnknownPhoneEachShowTheirMessage() {
        LoginActivity login = loginScreen();
        logIn(login, PHONE, "wrong-password");
        awaitToast("登录失败，账号或密码错误");
        logIn(login, "13899999999", PASSWORD);
        awaitToast("账号不存在");
        // Compared with the string null: neither failed attempt may leave loginSuccess set.
        assertEquals("null", pref("UserInfo", "loginSuccess"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCaptchaAndTheNewOneLogsIn() {
        // A doctor of this test's own, so the shared one keeps its password.
        String phone = "13900000401";
        // deepCopy leaves the shared doctor row untouched. The copy gets its own uid, phone and
        // password before it is added to the table.
        JsonObject doctor = row("doctors", "phone", PHONE).deepCopy();
        doctor.addProperty("uid", "f0f0f0f0f0f0f0f0f0f04001");
        doctor.addProperty("phone", phone);
        doctor.addProperty("password", "old-pass-1");
        server.table("doctors").add(doctor);

        LoginActivity login = loginScreen();
        click(login, R.id.tv_login_forget_password);
        AlertDialog phoneDialog = ShadowAlertDialog.getLatestAlertDialog();
        typeIn(phoneDialog, R.id.et_change_password_input_phone, phone);
        clickIn(phoneDialog, R.id.tv_change_password_input_hint);
        awaitToast("验证码已发送");
        typeIn(phoneDialog, R.id.et_change_password_input_captcha, captchaSentTo(phone));
        clickIn(phoneDialog, R.id.tv_change_password_dialog_assure);

        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        // A correct captcha opens a second dialog. Comparing it by identity with the first shows
        // that a new dialog is showing, not the phone dialog.
        assertTrue(passwordDialog != phoneDialog && passwordDialog.isShowing());
        typeIn(passwordDialog, R.id.et_change_password_input_new_first, "new-pass-2");
        typeIn(passwordDialog, R.id.et_change_password_input_new_second, "new-pass-2");
        clickIn(passwordDialog, R.id.tv_change_password_input_new_dialog_assure);
        awaitToast("密码修改成功");

        // Signs in on the same login screen with the new password and expects the full path to
        // MainActivity.
        logIn(login, phone, "new-pass-2");
        follow(LoginRegisterActivity.class);
        follow(MainActivity.class);
        assertEquals(doctor.get("uid").getAsString(), pref("UserInfo", "uid"));
    }

    @Test
    public void newDoctorRegistersInThreeStepsWithCityAndPhotoAndCanLogIn() throws Exception {
        String phone = "13900000502";
        LoginRegisterActivity hub = hub();
        click(hub, R.id.tv_login_register_register);

        // Step 1: the phone and the SMS code.
        RegisterCaptchaActivity captcha = follow(RegisterCaptchaActivity.class);
        type(captcha, R.id.et_register_captcha_phone, phone);
        // Requests the SMS code. After this the captchas row holds the code that is typed next.
        click(captcha, R.id.tv_register_captcha_hint);
        awaitToast("验证码已发送");
        type(captcha, R.id.et_register_captcha_captcha, captchaSentTo(phone));
        click(captcha, R.id.tv_register_captcha_submit);

        // Step 2: the password twice.
        RegisterPasswordActivity password = follow(RegisterPasswordActivity.class);
        type(password, R.id.et_register_password_password_one, "reg-pass-3");
        type(password, R.id.et_register_password_password_two, "reg-pass-3");
        click(password, R.id.tv_register_password_submit);

        // Step 3: the profile, the city from the picker and a photo from the album.
        RegisterActivity profile = follow(RegisterActivity.class);
        type(profile, R.id.et_register_name, "王新医");
        type(profile, R.id.et_register_hospital_name, "西湖中医院");
        type(profile, R.id.et_register_hospital_street, "文三路1号");
        click(profile, R.id.ll_register_hospital_address);
        AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is confirmed without any change, so the address takes the picker's default
        // city, which the next line pins.
        clickIn(city, R.id.citypicker_confirm);
        assertEquals("北京 - 北京市", ((TextView) profile.findViewById(R.id.tv_register_hospital_address)).getText().toString());

        albumPhoto(profile);

        // Counting files before the submit lets the single new upload be found at index
        // filesBefore.
        int filesBefore = server.table("files").size();
        click(profile, R.id.tv_register_submit);
        awaitToast("注册成功");
        assertTrue(profile.isFinishing());

        JsonObject doctor = row("doctors", "phone", phone);
        assertNotNull("registered", doctor);
        assertEquals("reg-pass-3", doctor.get("password").getAsString());
        assertEquals("王新医", doctor.get("realName").getAsString());
        assertEquals(110100, doctor.getAsJsonObject("doctorDistrictId").get("id").getAsInt());
        JsonObject hospital = row("hospitals", "id", doctor.getAsJsonObject("hospital").get("id").getAsString());
        assertEquals("西湖中医院", hospital.get("hospitalName").getAsString());
        // The stored address only has to begin with the city text; the typed street may follow it.
        assertTrue(hospital.get("address").getAsString(), hospital.get("address").getAsString().startsWith("北京 - 北京市"));
        assertEquals(filesBefore + 1, server.table("files").size());
        JsonObject upload = server.table("files").get(filesBefore).getAsJsonObject();
        // The doctor's faviconUrl must be the URL of the file just uploaded, which ties the photo
        // to the account.
        assertEquals(upload.get("url").getAsString(), doctor.get("faviconUrl").getAsString());
        // After registration the kept captcha preference is the empty string.
        assertEquals("", pref("UserInfo", "currentCaptcha"));

        // Registration ends on the login screen, where the new account signs in and reaches main.
        LoginActivity login = follow(LoginActivity.class);
        logIn(login, phone, "reg-pass-3");
        follow(LoginRegisterActivity.class);
        follow(MainActivity.class);
        assertEquals(doctor.get("uid").getAsString(), pref("UserInfo", "uid"));
    }

    @Test
    public void registrationPasswordsThatDifferOnlyInCaseAreRefused() {
        // Starts step two directly with the phone and captcha extras that step one would pass,
        // which skips the SMS step.
        RegisterPasswordActivity password = start(RegisterPasswordActivity.class,
                new Intent(app(), RegisterPasswordActivity.class).putExtra("phone", "13900000603").putExtra("captcha", "123456"));
        type(password, R.id.et_register_password_password_one, "reg-pass-3");
        type(password, R.id.et_register_password_password_two, "REG-PASS-3");
        click(password, R.id.tv_register_password_submit);
        // The passwords differ only in letter case. The match is case-sensitive, so the screen
        // refuses them with its mismatch toast.
        assertEquals("密码不相同，请重新输入", lastToast());
        // A refused submit must not start the profile step.
        assertNull(shadowOf(password).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledPhotoKeepsTheAlbumOneAndARefusedUploadTakesTheSpinnerAway() throws Exception {
        // Starts the profile step directly with the extras that the earlier steps would pass.
        RegisterActivity profile = start(RegisterActivity.class, new Intent(app(), RegisterActivity.class)
                .putExtra("phone", "13900000704").putExtra("password", "reg-pass-4").putExtra("captcha", "000000"));
        type(profile, R.id.et_register_name, "王新医");
        type(profile, R.id.et_register_hospital_name, "西湖中医院");
        // Types the address straight into its view instead of using the city picker.
        type(profile, R.id.tv_register_hospital_address, "北京 - 北京市");
        albumPhoto(profile);
        // A second head tap takes the camera path. Cancelling it must keep the album photo, so the
        // submit below still has a file to upload.
        click(profile, R.id.iv_register_head);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        // The server answers the avatar upload with an error.
        Interceptor refused = chain -> chain.request().urlString().contains("/file?")
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"),
                                "{\"status\":500,\"msg\":\"upload failed\"}")).build()
                : chain.proceed(chain.request());
        OkHttpInstance.get().interceptors().add(refused);
        try {
            click(profile, R.id.tv_register_submit);
            awaitToast("网络错误 500");
        } finally {
            OkHttpInstance.get().interceptors().remove(refused);
        }
        // The latest dialog is the submit's progress dialog. It has to be dismissed after the
        // error, and no doctor row may exist.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(row("doctors", "phone", "13900000704"));
    }

    @Test
    public void theSmsReaderReadsOnceASecondClosesItsCursorsAndStopsWithItsScreen() {
        // Resets the provider's statics, which persist from any earlier test.
        Inbox.queries = 0;
        Inbox.cursors.clear();
        Robolectric.setupContentProvider(Inbox.class, "sms");
        // setup runs create through resume, and by then exactly one read has happened.
        ActivityController<RegisterCaptchaActivity> captcha = Robolectric.buildActivity(RegisterCaptchaActivity.class).setup();
        assertEquals(1, Inbox.queries);
        // One second of looper time brings exactly one more read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, Inbox.queries);
        // Every cursor returned so far must already be closed.
        for (Cursor c : Inbox.cursors) {
            assertTrue(c.isClosed());
        }
        // After destroy, no observer may remain on the inbox URI. Three more seconds of looper
        // time must bring no further reads.
        captcha.pause().stop().destroy();
        assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Uri.parse("content://sms/inbox")).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, Inbox.queries);
    }

    @Test
    public void loggingOutFromSettingsReturnsToTheHubAndTheNextStartDoesNotSignIn() {
        MainActivity main = startSignedIn();
        // Keeps the token so the test can check later that logging out closed this session.
        String token = pref("UserInfo", "accessToken");
        click(main, R.id.tv_main_mine);
        // The tab reloads the profile half a second after it is shown; the user looks at it first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The mine tab shows the doctor's realName once it has loaded. Waiting for it makes sure
        // the tab is ready before settings is opened.
        String name = row("doctors", "phone", PHONE).get("realName").getAsString();
        await("the mine tab", () -> name.equals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString()));
        click(main, R.id.rl_mine_setting);
        MineSettingActivity setting = follow(MineSettingActivity.class);
        click(setting, R.id.rl_setting_exit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        clickIn(confirm, R.id.tv_dialog_assure);
        await("settings to finish", setting::isFinishing);
        assertNull("the session is closed", row("sessions", "accessToken", token));

        // The result goes back to the mine tab's request, which MainActivity receives.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MineSettingActivity.class.getName(), request.intent.getComponent().getClassName());
        // Hands settings' result code and intent to main by hand, because the shadow does not pass
        // one activity's result to another.
        shadowOf(main).receiveResult(request.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        follow(LoginRegisterActivity.class);
        assertTrue(main.isFinishing());

        // A fresh start from the launcher must stop at the hub instead of signing in again.
        LoginRegisterActivity hub = hub();
        assertTrue(screen(hub), screen(hub).contains("登录"));
        // Nothing from the old sign-in may still set loginSuccess.
        assertEquals("null", pref("UserInfo", "loginSuccess"));
    }
}
