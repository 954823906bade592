package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.testpic.TestPicActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** J34–J37: the mine tab's profile card and description, avatar, QR code and clinic days. */
public class MineProfileTest extends AppTest {
    private String phone;
    private String uid;

    /** A doctor of this test's own: the seeded doctor's profile under a new phone, uid and name. */
    private MainActivity mineTab(String name) {
        if (phone == null) {
            phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
            uid = Long.toHexString(System.nanoTime()) + "t15";
            JsonObject d = row("doctors", "phone", PHONE).deepCopy();
            d.addProperty("uid", uid);
            d.addProperty("phone", phone);
            d.addProperty("realName", name);
            d.addProperty("desc", "中医内科，擅长脾胃病调理。");
            d.add("busyDays", JsonParser.parseString("[{weekday:monday,daypart:morning},"
                    + "{weekday:wednesday,daypart:afternoon},{weekday:friday,daypart:evening}]"));
            server.table("doctors").add(d);
        }
        MainActivity main = startSignedIn(phone, PASSWORD);
        click(main, R.id.tv_main_mine);
        await("the profile card", () -> screen(main).contains(name));
        return main;
    }

    @Test
    public void theProfileCardShowsTheDoctorAndKeepsAnEditedDescription() {
        MainActivity main = mineTab("孙思远");
        String card = screen(main);
        assertTrue(card, card.contains("示例中医院") && card.contains("北京市东城区示例路1号") && card.contains("已认证"));

        click(main, R.id.rl_mine_about);
        assertTrue(screen(main), screen(main).contains("中医内科，擅长脾胃病调理。"));
        click(main, R.id.tv_desc_edit);
        assertTrue(main.findViewById(R.id.et_rl_mine_descripe).isEnabled());
        String desc = "专治失眠" + System.nanoTime();
        type(main, R.id.et_rl_mine_descripe, desc);
        click(main, R.id.tv_desc_edit);
        assertFalse(main.findViewById(R.id.et_rl_mine_descripe).isEnabled());
        await("the description saved", () -> desc.equals(row("doctors", "uid", uid).get("desc").getAsString()));
        assertEquals("孙思远", row("doctors", "uid", uid).get("realName").getAsString());

        MainActivity again = mineTab("孙思远");
        click(again, R.id.rl_mine_about);
        assertTrue(screen(again), screen(again).contains(desc));
        assertEquals(desc, pref("DoctorInfoMation", "desc"));

        // Changed and then changed back on the same card: the second save is compared with the first.
        for (String text : new String[] {desc + "改", desc}) {
            click(again, R.id.tv_desc_edit);
            type(again, R.id.et_rl_mine_descripe, text);
            click(again, R.id.tv_desc_edit);
            await("the description " + text + " saved", () -> text.equals(row("doctors", "uid", uid).get("desc").getAsString()));
            awaitReplies();
        }
    }

    @Test
    public void aPictureFromTheAlbumIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        MainActivity main = mineTab("周明");
        click(main, R.id.iv_mine_head);
        UpLoadHeadIconActivity upload = follow(UpLoadHeadIconActivity.class);
        File picture = new File(app().getCacheDir(), "t15-avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(upload, R.id.item_popupwindows_Photo);
        Intent album = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(TestPicActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("chooseOne", false));
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("url", picture.getPath()));
        // the album path always goes through the crop screen, which returns the cropped bitmap as "data"
        Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(128, crop.getIntExtra("outputX", 0));
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));

        await("the profile saved", () -> "保存成功".equals(lastToast()));
        assertTrue(ShadowToast.showedToast("头像上传成功"));
        assertTrue(upload.isFinishing());
        JsonObject file = row("files", "fileName", "cutt15-avatar.JPEG");
        assertTrue(file.get("size").getAsInt() > 0);
        assertEquals(file.get("url").getAsString(), row("doctors", "uid", uid).get("faviconUrl").getAsString());
        assertTrue(file.get("url").getAsString().startsWith(server.serverUrl() + "file/"));
        // The card loads the new avatar, and caches its URL, the next time it shows.
        mineTab("周明");
        await("the new avatar on the card", () -> file.get("url").getAsString().equals(pref("DoctorInfoMation", "headicon")));
    }

    @Test
    public void theQrCodeIsShownForTheDoctorsTicketOnceOneExists() {
        MainActivity main = mineTab("吴晓");
        String qr = "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=";
        await("the mine tab's ticket", () -> row("tickets", "uid", uid) != null && pref("DoctorInfoMation", "myqrurl").startsWith(qr));
        JsonObject ticket = row("tickets", "uid", uid);
        ticket.addProperty("ticket", "");

        click(main, R.id.iv_mine_qrcode);
        QrCodeActivity code = follow(QrCodeActivity.class);
        await("the not-ready toast", () -> String.valueOf(lastToast()).contains("二维码正在努力生成中"));

        ticket.addProperty("ticket", "gQt15+A/b=");
        click(code, R.id.tv_qrcode_refresh);
        await("the QR url", () -> (qr + "gQt15+A/b=").equals(pref("DoctorInfoMation", "myqrurl")));
    }

    @Test
    public void clinicDaysAreEditedSavedAndShownAgain() {
        MainActivity main = mineTab("郑岚");
        click(main, R.id.rl_mine_workday);
        MineWorkdayActivity days = follow(MineWorkdayActivity.class);
        await("the grid", () -> icon(days, R.id.iv_mine_workday_tab_mon_mor) == R.drawable.busy
                && icon(days, R.id.iv_mine_workday_tab_tues_noon) == R.drawable.work);

        click(days, R.id.tv_mine_workday_edit);
        click(days, R.id.rl_mine_workday_tab_mon_mor);
        click(days, R.id.rl_mine_workday_tab_tues_noon);
        click(days, R.id.tv_mine_workday_save);
        Set<String> expected = new HashSet<String>();
        expected.add("tuesday afternoon");
        expected.add("wednesday afternoon");
        expected.add("friday evening");
        await("the busy days saved", () -> expected.equals(busyDays()));
        await("the edit button back", () -> screen(days).contains("*点击右上角编辑您的出诊时间"));

        click(main, R.id.rl_mine_workday);
        MineWorkdayActivity reopened = follow(MineWorkdayActivity.class);
        await("the saved grid", () -> icon(reopened, R.id.iv_mine_workday_tab_tues_noon) == R.drawable.busy
                && icon(reopened, R.id.iv_mine_workday_tab_mon_mor) == R.drawable.work);
        assertEquals(R.drawable.busy, icon(reopened, R.id.iv_mine_workday_tab_fri_night));
    }

    private static int icon(Activity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Set<String> busyDays() {
        Set<String> out = new HashSet<String>();
        for (JsonElement e : row("doctors", "uid", uid).getAsJsonArray("busyDays")) {
            out.add(e.getAsJsonObject().get("weekday").getAsString() + " " + e.getAsJsonObject().get("daypart").getAsString());
        }
        return out;
    }
}
