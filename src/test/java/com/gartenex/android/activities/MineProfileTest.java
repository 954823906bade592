/*
 * Drives the doctor's mine tab and the screens it opens under Robolectric, checking what each
 * screen shows against rows in the server's tables and against values the app stores in shared
 * preferences. Every test first calls mineTab, which copies the seeded doctor's row under a fresh
 * phone, uid and name, signs in and opens the tab. The phone and uid fields then let later
 * assertions, and helpers such as busyDays, find that same row. Some tests change server rows
 * while a screen is open, such as blanking a ticket or removing a hospital, to reach the refusal
 * and retry paths. Others recreate an activity to check what it keeps across a restart.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.testpic.TestPicActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** J34–J37: the mine tab's profile card and description, avatar, QR code and clinic days. */
public class MineProfileTest extends AppTest {
    /**
     * Set by the first mineTab call of a test and reused by later calls, so a second mineTab in
     * the same test signs in as the same doctor instead of adding another row.
     */
    private String phone;
    private String uid;

    /** A doctor of this test's own: the seeded doctor's profile under a new phone, uid and name, less the fields named. */
    private MainActivity mineTab(String name, String... without) {
        // JUnit builds a new instance for every test method, so this check adds one doctor row per
        // test and lets repeated calls within that test reuse it.
        if (phone == null) {
            // Eleven digits: "136" plus the last eight digits of nanoTime, zero padded; for
            // example, nanoTime 1234567890123 gives 67890123 and the phone 13667890123.
            phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
            uid = Long.toHexString(System.nanoTime()) + "t15";
            // The copy is deep so that the edits below leave the seeded doctor's row untouched,
            // since other tests sign in with that row.
            JsonObject d = row("doctors", "phone", PHONE).deepCopy();
            d.addProperty("uid", uid);
            d.addProperty("phone", phone);
            d.addProperty("realName", name);
            d.addProperty("desc", "中医内科，擅长脾胃病调理。");
            // The keys and values are unquoted, and Gson's JsonParser accepts them because it
            // parses leniently. These three slots are the starting grid that the clinic-day tests
            // expect: Monday morning busy, Tuesday afternoon free.
            d.add("busyDays", JsonParser.parseString("[{weekday:monday,daypart:morning},"
                    + "{weekday:wednesday,daypart:afternoon},{weekday:friday,daypart:evening}]"));
            // Fields are removed after the defaults are set, so a test can ask for a doctor
            // without, for example, a hospital or an avatar URL; a name the row lacks is simply
            // ignored.
            for (String field : without) {
                d.remove(field);
            }
            server.table("doctors").add(d);
        }
        // Signs in again on every call, even when the row already existed, so the tab loads the
        // doctor's current row from the server.
        MainActivity main = startSignedIn(phone, PASSWORD);
        click(main, R.id.tv_main_mine);
        // The card is recognised by the doctor's name, which only this test's doctor has.
        await("the profile card", () -> screen(main).contains(name));
        return main;
    }

    @Test
    public void theProfileCardShowsTheDoctorAndKeepsAnEditedDescription() {
        MainActivity main = mineTab("孙思远");
        String card = screen(main);
        // The hospital, its address and the verified mark all come from the copied seeded row.
        assertTrue(card, card.contains("示例中医院") && card.contains("北京市东城区示例路1号") && card.contains("已认证"));

        click(main, R.id.rl_mine_about);
        assertTrue(screen(main), screen(main).contains("中医内科，擅长脾胃病调理。"));
        // The first tap on this button makes the description field editable; the second tap saves
        // the text and locks the field again.
        click(main, R.id.tv_desc_edit);
        assertTrue(main.findViewById(R.id.et_rl_mine_descripe).isEnabled());
        String desc = "专治失眠" + System.nanoTime();
        type(main, R.id.et_rl_mine_descripe, desc);
        click(main, R.id.tv_desc_edit);
        assertFalse(main.findViewById(R.id.et_rl_mine_descripe).isEnabled());
        await("the description saved", () -> desc.equals(row("doctors", "uid", uid).get("desc").getAsString()));
        // Checks that saving the description sent the rest of the profile unchanged instead of
        // clearing it.
        assertEquals("孙思远", row("doctors", "uid", uid).get("realName").getAsString());

        // The same doctor signs in again, so the new description must come back from the server;
        // it is also cached in the DoctorInfoMation preferences.
        MainActivity again = mineTab("孙思远");
        click(again, R.id.rl_mine_about);
        assertTrue(screen(again), screen(again).contains(desc));
        assertEquals(desc, pref("DoctorInfoMation", "desc"));

        // Changed and then changed back on the same card: the second save is compared with the first.
        for (String text : new String[] {desc + "改", desc}) {
            // The first pass saves a changed text and the second restores the earlier one, so the
            // second save differs only from the first save and not from the loaded profile.
            click(again, R.id.tv_desc_edit);
            type(again, R.id.et_rl_mine_descripe, text);
            click(again, R.id.tv_desc_edit);
            await("the description " + text + " saved", () -> text.equals(row("doctors", "uid", uid).get("desc").getAsString()));
            // Lets this save's outstanding replies finish before the next edit starts, so the two
            // saves do not overlap.
            awaitReplies();
        }
    }

    @Test
    public void aPictureFromTheAlbumIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        MainActivity main = mineTab("周明");
        click(main, R.id.iv_mine_head);
        UpLoadHeadIconActivity upload = follow(UpLoadHeadIconActivity.class);
        // The profile that the save resends is loaded before a picture is chosen.
        awaitReplies();
        // A 16×16 PNG in the cache directory, given to the screen as the album's pick.
        File picture = new File(app().getCacheDir(), "t15-avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(upload, R.id.item_popupwindows_Photo);
        Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(TestPicActivity.class.getName(), album.getComponent().getClassName());
        // The album is asked for a single picture.
        assertTrue(album.getBooleanExtra("chooseOne", false));
        // The album's reply gives the picked file's path under "url".
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("url", picture.getPath()));
        // the album path always goes through the crop screen, which returns the cropped bitmap as "data"
        Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request asks for a 128-pixel-wide output.
        assertEquals(128, crop.getIntExtra("outputX", 0));
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));

        // The profile-save toast comes after the upload toast, so waiting for it covers both
        // steps.
        await("the profile saved", () -> "保存成功".equals(lastToast()));
        assertTrue(ShadowToast.showedToast("头像上传成功"));
        assertTrue(upload.isFinishing());
        // The uploaded file is named "cut" plus the picked file's base name with a JPEG extension:
        // "t15-avatar.png" becomes "cutt15-avatar.JPEG".
        JsonObject file = row("files", "fileName", "cutt15-avatar.JPEG");
        assertTrue(file.get("size").getAsInt() > 0);
        // The doctor's avatar URL is exactly the URL the server gave the upload.
        assertEquals(file.get("url").getAsString(), row("doctors", "uid", uid).get("faviconUrl").getAsString());
        // Uploaded files are served under the server's file/ path.
        assertTrue(file.get("url").getAsString().startsWith(server.serverUrl() + "file/"));
        // The card loads the new avatar, and caches its URL, the next time it shows.
        mineTab("周明");
        // The cached headicon preference is checked rather than the image view, since it holds the
        // URL the card loaded.
        await("the new avatar on the card", () -> file.get("url").getAsString().equals(pref("DoctorInfoMation", "headicon")));
    }

    @Test
    public void theQrCodeIsShownForTheDoctorsTicketOnceOneExists() {
        MainActivity main = mineTab("吴晓");
        // The ticket is appended to this prefix as it is.
        String qr = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=";
        // The tab asks for the doctor's ticket while it loads; this waits for the server row and
        // for the cached QR URL built from it.
        await("the mine tab's ticket", () -> row("tickets", "uid", uid) != null && pref("DoctorInfoMation", "myqrurl").startsWith(qr));
        JsonObject ticket = row("tickets", "uid", uid);
        // An empty ticket makes the QR screen report that the code is still being generated.
        ticket.addProperty("ticket", "");

        click(main, R.id.iv_mine_qrcode);
        QrCodeActivity code = follow(QrCodeActivity.class);
        await("the not-ready toast", () -> String.valueOf(lastToast()).contains("二维码正在努力生成中"));

        // The ticket contains '+', '/' and '=', so the check below shows it is appended with no
        // encoding.
        ticket.addProperty("ticket", "gQt15+A/b=");
        click(code, R.id.tv_qrcode_refresh);
        await("the QR url", () -> (qr + "gQt15+A/b=").equals(pref("DoctorInfoMation", "myqrurl")));
    }

    @Test
    public void clinicDaysAreEditedSavedAndShownAgain() {
        MainActivity main = mineTab("郑岚");
        click(main, R.id.rl_mine_workday);
        MineWorkdayActivity days = follow(MineWorkdayActivity.class);
        // Starting grid from the copied row: Monday morning busy, Tuesday afternoon free.
        await("the grid", () -> icon(days, R.id.iv_mine_workday_tab_mon_mor) == R.drawable.busy
                && icon(days, R.id.iv_mine_workday_tab_tues_noon) == R.drawable.work);

        // Edit mode lets the cells toggle: Monday morning goes from busy to free and Tuesday
        // afternoon from free to busy.
        click(days, R.id.tv_mine_workday_edit);
        click(days, R.id.rl_mine_workday_tab_mon_mor);
        click(days, R.id.rl_mine_workday_tab_tues_noon);
        click(days, R.id.tv_mine_workday_save);
        // Starting slots with Monday morning removed and Tuesday afternoon added; Wednesday
        // afternoon and Friday evening are unchanged.
        Set<String> expected = new HashSet<String>();
        expected.add("tuesday afternoon");
        expected.add("wednesday afternoon");
        expected.add("friday evening");
        await("the busy days saved", () -> expected.equals(busyDays()));
        // After a save, the screen leaves edit mode and shows the edit hint again.
        await("the edit button back", () -> screen(days).contains("*点击右上角编辑您的出诊时间"));

        // Reopened from the main tab, so the grid is built from a new load and not from the edited
        // screen.
        click(main, R.id.rl_mine_workday);
        MineWorkdayActivity reopened = follow(MineWorkdayActivity.class);
        await("the saved grid", () -> icon(reopened, R.id.iv_mine_workday_tab_tues_noon) == R.drawable.busy
                && icon(reopened, R.id.iv_mine_workday_tab_mon_mor) == R.drawable.work);
        // Friday evening was not touched and stays busy.
        assertEquals(R.drawable.busy, icon(reopened, R.id.iv_mine_workday_tab_fri_night));
    }

    @Test
    public void aDoctorWithoutAHospitalIsShownAndSavesHisDescriptionAndDays() {
        MainActivity main = mineTab("钱立", "hospital");
        // A missing hospital is shown with a placeholder and stored in preferences with the same
        // placeholder.
        await("the unknown hospital", () -> screen(main).contains("未知") && "未知".equals(pref("DoctorInfoMation", "hospital")));
        assertEquals("钱立", pref("DoctorInfoMation", "name"));

        click(main, R.id.rl_mine_about);
        click(main, R.id.tv_desc_edit);
        type(main, R.id.et_rl_mine_descripe, "专治咳嗽");
        click(main, R.id.tv_desc_edit);
        await("the description saved", () -> "专治咳嗽".equals(row("doctors", "uid", uid).get("desc").getAsString()));

        click(main, R.id.rl_mine_workday);
        MineWorkdayActivity days = follow(MineWorkdayActivity.class);
        // The spinner must be closed first, so the grid checked is the loaded one.
        await("the grid", () -> !ShadowDialog.getLatestDialog().isShowing() && icon(days, R.id.iv_mine_workday_tab_mon_mor) == R.drawable.busy);
        click(days, R.id.tv_mine_workday_edit);
        click(days, R.id.rl_mine_workday_tab_mon_mor);
        click(days, R.id.tv_mine_workday_save);
        // Only Monday morning was toggled, so two of the three starting slots remain.
        await("the busy days saved", () -> !busyDays().contains("monday morning") && busyDays().size() == 2);
        // Saving the days adds no hospital to a doctor who had none.
        assertFalse(row("doctors", "uid", uid).has("hospital"));
    }

    @Test
    public void aRefusedProfileLeavesNoSpinnerAndNothingToSave() {
        MainActivity main = mineTab("冯远");
        // The server's refusal text for a uid that is not the signed-in doctor's.
        String refused = "not owner of the resource you requested";
        // A real access token with someone else's uid, so the server refuses the load.
        Intent someoneElse = new Intent().putExtra("uid", "nobody").putExtra("accessToken", pref("UserInfo", "accessToken"));
        // new Intent(someoneElse) copies the extras; setClass points the copy at this screen.
        MineWorkdayActivity days = start(MineWorkdayActivity.class, new Intent(someoneElse).setClass(app(), MineWorkdayActivity.class));
        await("the refusal", () -> refused.equals(lastToast()));
        // The refusal closes the loading spinner, and the edit button stays hidden because there
        // is nothing to save.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, days.findViewById(R.id.tv_mine_workday_edit).getVisibility());

        // Cleared so that the next wait sees this screen's own refusal and not the previous one.
        ShadowToast.reset();
        MineAboutActivity about = start(MineAboutActivity.class, new Intent(someoneElse).setClass(app(), MineAboutActivity.class));
        await("the refusal", () -> refused.equals(lastToast()));
        // The edit and return taps after a refused load still let the screen finish.
        click(about, R.id.rl_mine_about_edit);
        click(about, R.id.rl_mine_about_return);
        assertTrue(about.isFinishing());

        // The mine tab's view built again after the uid went wrong; the other screens' replies are in first.
        awaitReplies();
        ShadowToast.reset();
        // The mine tab is item 2 of the main pager's adapter.
        Fragment mine = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(2);
        // Detaching the fragment destroys its view; the next assertion checks that it also leaves
        // the EventBus.
        main.getSupportFragmentManager().beginTransaction().detach(mine).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(EventBus.getDefault().isRegistered(mine));
        // The stored uid is changed before re-attaching, so the rebuilt view loads a profile the
        // server refuses.
        app().getSharedPreferences("UserInfo", 0).edit().putString("uid", "nobody").commit();
        main.getSupportFragmentManager().beginTransaction().attach(mine).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // A second queued load may show the button again until its own refusal arrives.
        await("the refusal hiding the edit button", () -> refused.equals(lastToast())
                && main.findViewById(R.id.tv_desc_edit).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aRefusedSaveOfClinicDaysLeavesNoSpinner() {
        MainActivity main = mineTab("蒋宁");
        // A hospital that exists only for this test: id 27000 plus the last three digits of
        // nanoTime.
        JsonObject hospital = new JsonObject();
        hospital.addProperty("id", 27000 + (int) (System.nanoTime() % 1000));
        hospital.addProperty("hospitalName", "临时医院");
        server.table("hospitals").add(hospital);
        JsonObject at = new JsonObject();
        at.add("id", hospital.get("id"));
        // The doctor's row now points at that hospital, so the clinic-day load succeeds.
        row("doctors", "uid", uid).add("hospital", at);
        click(main, R.id.rl_mine_workday);
        MineWorkdayActivity days = follow(MineWorkdayActivity.class);
        // The grid starts all busy; the load's reply closes the spinner.
        await("the grid", () -> !ShadowDialog.getLatestDialog().isShowing() && icon(days, R.id.iv_mine_workday_tab_mon_mor) == R.drawable.busy);
        // Removing the hospital after the load makes the later save fail with "hospital not
        // found".
        server.table("hospitals").remove(hospital);
        click(days, R.id.tv_mine_workday_edit);
        click(days, R.id.rl_mine_workday_tab_mon_mor);
        click(days, R.id.tv_mine_workday_save);
        await("the refusal", () -> "hospital not found".equals(lastToast()));
        // The refused save still closes its spinner.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAboutScreenWithoutAvatarOrHospitalKeepsTheCameraShotAndSendsNoLocalPathAsTheAvatar() throws Exception {
        // A doctor with neither an avatar URL nor a hospital.
        mineTab("褚青", "faviconUrl", "hospital");
        Intent open = new Intent(app(), MineAboutActivity.class).putExtra("uid", uid).putExtra("accessToken", pref("UserInfo", "accessToken"));
        // Built through a controller so the screen can be recreated later in the test.
        ActivityController<MineAboutActivity> screen = Robolectric.buildActivity(MineAboutActivity.class, open).setup();
        await("the profile", () -> "中医内科，擅长脾胃病调理。".equals(text(screen.get(), R.id.et_mine_about_content)));
        click(screen.get(), R.id.rl_mine_about_edit);
        // Starts the camera with an output URI; the test then writes a picture at that path as the
        // camera would.
        screen.get().photo();
        Uri shot = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(shot.getPath()));
        // Recreating the screen checks that it keeps the shot's URI over a restart.
        screen.recreate();
        MineAboutActivity about = screen.get();
        await("the profile again", () -> "中医内科，擅长脾胃病调理。".equals(text(about, R.id.et_mine_about_content)));
        // The text is restored with the screen; the save needs the profile's reply too.
        awaitReplies();
        // This result arrives after the recreate with no data, so the only way to find the shot is
        // the kept URI.
        shadowOf(about).callOnActivityResult(5, Activity.RESULT_OK, null);
        Intent crop = shadowOf(about).getNextStartedActivityForResult().intent;
        // The crop is started on the shot's URI.
        assertEquals(shot, crop.getData());
        // No bitmap is passed to the crop, only the file's URI.
        assertFalse(crop.hasExtra("data"));

        // A picture from the album whose crop is cancelled, then a save.
        File album = picture(new File(app().getCacheDir(), "t27-album.png"));
        // An album pick followed by a cancelled crop, so no picture is uploaded.
        shadowOf(about).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("url", album.getPath()));
        shadowOf(about).callOnActivityResult(3021, Activity.RESULT_CANCELED, null);
        click(about, R.id.tv_mine_about_save);
        await("the save", () -> "保存成功".equals(lastToast()));
        // The save sends no avatar field, so the picked file's local path never becomes the
        // avatar.
        assertFalse(row("doctors", "uid", uid).has("faviconUrl"));

        // A crop whose upload has not answered yet, then a save.
        ShadowToast.reset();
        // This time the crop returns a bitmap, which starts an upload.
        shadowOf(about).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("url", album.getPath()));
        shadowOf(about).callOnActivityResult(3021, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));
        click(about, R.id.tv_mine_about_save);
        await("the save", () -> ShadowToast.showedToast("保存成功") && ShadowToast.showedToast("头像上传成功"));
        // The save went out before the upload's reply, so it carries no avatar field; the local
        // path is never sent in its place.
        assertFalse(row("doctors", "uid", uid).has("faviconUrl"));
    }

    @Test
    public void theAvatarScreenKeepsTheCameraShotOverARestartAndCropsItByItsUri() throws Exception {
        MainActivity main = mineTab("卫东");
        click(main, R.id.iv_mine_head);
        // Kept as a controller so the avatar screen can be recreated.
        ActivityController<UpLoadHeadIconActivity> screen = followKept(UpLoadHeadIconActivity.class);
        click(screen.get(), R.id.item_popupwindows_camera);
        Uri shot = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(shot.getPath()));
        // The screen must keep the shot's URI across this restart for the crop below to find it.
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(5, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot, crop.getData());
        assertFalse(crop.hasExtra("data"));
    }

    /**
     * Writes a blank 16×16 ARGB PNG at full quality and returns the same file.
     */
    private static File picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the image's drawable was created from, or 0 when there is none, so
     * it can be compared with R.drawable.busy or R.drawable.work.
     */
    private static int icon(Activity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the doctor's busy slots as "weekday daypart" strings; for example,
     * {weekday:friday,daypart:evening} becomes "friday evening". Order and duplicates are ignored.
     */
    private Set<String> busyDays() {
        Set<String> out = new HashSet<String>();
        for (JsonElement e : row("doctors", "uid", uid).getAsJsonArray("busyDays")) {
            out.add(e.getAsJsonObject().get("weekday").getAsString() + " " + e.getAsJsonObject().get("daypart").getAsString());
        }
        return out;
    }
}
