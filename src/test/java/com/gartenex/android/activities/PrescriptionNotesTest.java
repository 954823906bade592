/*
 * Robolectric tests that drive the prescription screens and their note screens, then read the test
 * server's tables to check what each UI action stored. Each test signs in and opens a formula. It
 * then writes, lists, edits or deletes a note, standing in for the camera by writing a small PNG
 * to the Uri the app asked for and handing back the result itself. Some tests first create a note
 * through the server's HTTP API with noteMadeElsewhere, so the list screens find it when they
 * load. Dialog answers go through dialogTitled and then answer, which checks the newest
 * AlertDialog's title, clicks one of its buttons and drains the main looper.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/** J30–J33: a prescription with its notes; writing, listing, editing and deleting a note. */
public class PrescriptionNotesTest extends JdtScreens {

    /**
     * Scans the whole notes table and compares each row's integer id, returning the first match,
     * or null when the id is absent; the delete test relies on that null to prove the note is
     * gone.
     */
    private static JsonObject note(int id) {
        for (JsonElement e : server.table("notes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Turns the prescription's uuid into its numeric id, then collects the notes with that
     * prescriptionId in table order, so the last element is the row added most recently.
     */
    private List<JsonObject> notesOf(String uuid) {
        int pid = row("prescriptions", "uuid", uuid).get("id").getAsInt();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : server.table("notes")) {
            if (e.getAsJsonObject().get("prescriptionId").getAsInt() == pid) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A note of the signed-in doctor on the formula, made through the stand-in's API; returns its id. */
    private int noteMadeElsewhere(String uuid, String name, String comments, String img) throws Exception {
        // The uid and token come from the UserInfo preferences, so every caller here signs in
        // before calling this.
        String uid = pref("UserInfo", "uid");
        String token = pref("UserInfo", "accessToken");
        // Only the name is URL-encoded because it is Chinese text; the reply's id is the numeric
        // prescription id that the comment path needs.
        JsonObject p = call("GET", "prescription/getone?uuid=" + uuid + "&name=" + URLEncoder.encode(name, "UTF-8"), null);
        JsonObject body = new JsonObject();
        body.addProperty("comments", comments);
        // commentImgs carries just this one url, even when the comments HTML also embeds it.
        JsonArray imgs = new JsonArray();
        imgs.add(img);
        body.add("commentImgs", imgs);
        // The path holds the doctor uid and the prescription id, with the token in the query; the
        // created row's id is returned so callers can look it up later with note(id).
        JsonObject made = call("POST", "doctor/comment/" + uid + "/" + p.get("id").getAsInt() + "?accessToken=" + token, body.toString());
        return made.get("id").getAsInt();
    }

    /**
     * Takes Robolectric's most recent AlertDialog and fails unless it exists, is showing and has
     * exactly this text in tv_dialog_title.
     */
    private static AlertDialog dialogTitled(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog", d);
        assertTrue(d.isShowing());
        assertEquals(title, ((TextView) d.getWindow().findViewById(R.id.tv_dialog_title)).getText().toString());
        return d;
    }

    /**
     * Idling the main looper runs whatever the button click posted (a save request, finish), so
     * the test's next checks see its effects.
     */
    private static void answer(AlertDialog d, int button) {
        d.getWindow().findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens 桂枝汤 through the symptom search and checks both the formula text and the one seeded
     * note under it.
     */
    @Test
    public void aPrescriptionOpensWithItsNotes() {
        MainActivity main = startSignedIn();
        PrescriptionDetailActivity detail = openPrescription(main, "汗", "汗出", "桂枝汤");
        String text = screen(detail);
        assertTrue(text, text.contains("发热，恶风，汗出，头痛"));
        assertTrue(text.contains("桂枝三两，芍药三两，甘草二两，生姜三两，大枣十二枚"));
        assertTrue(text.contains("桂枝9g，芍药9g，炙甘草6g，生姜9g，大枣4枚"));
        assertTrue(text.contains("《伤寒论》"));
        ListView notes = (ListView) detail.findViewById(R.id.lv_prescription_detail_note);
        // The note list turns VISIBLE only once its notes arrive, so the row count is read after
        // that.
        await("its note", () -> notes.getVisibility() == View.VISIBLE);
        assertEquals(1, rows(notes).size());
        assertTrue(rows(notes).toString(), rows(notes).get(0).contains("《伤寒论》 桂枝汤 服后啜热稀粥以助药力。"));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_prescription_detail_note_nothing).getVisibility());

        // Tapping the row opens the note; its editor HTML must equal the stored comments exactly,
        // paragraph tags included.
        tap(notes, rows(notes).get(0));
        MyNotesDetailActivity open = follow(MyNotesDetailActivity.class);
        assertEquals("<p>服后啜热稀粥以助药力。</p>", ((RichEditor) open.findViewById(R.id.re_my_note_detail_content)).getHtml());
        assertTrue(screen(open).contains("桂枝汤"));
    }

    /**
     * Writes a note with text and a camera picture on 麻黄汤 (uuid jf2), then checks the stored row,
     * the per-prescription list and the all-notes list.
     */
    @Test
    public void aNoteWithTextAndAPictureIsWrittenAndListed() throws Exception {
        MainActivity main = startSignedIn();
        PrescriptionDetailActivity detail = openPrescription(main, "汗", "无汗", "麻黄汤");
        click(detail, R.id.rl_prescription_detail_write_note);
        WritePrescriptionNoteActivity write = follow(WritePrescriptionNoteActivity.class);
        assertTrue(screen(write), screen(write).contains("《伤寒论》"));
        assertTrue(screen(write).contains("麻黄汤"));
        RichEditor editor = (RichEditor) write.findViewById(R.id.re_prescription_write_note_content);
        // Waits for the editor to load before setting its content.
        editorLoaded(editor);
        String text = "<p>无汗而喘者，麻黄汤主之。</p>";
        edited(editor, text);

        // The camera button must start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri inside the
        // app's notePic folder.
        click(write, R.id.rl_prescription_write_note_camera);
        Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(shot.getPath(), shot.getPath().contains("/gartenex/notePic/"));
        // Robolectric runs no camera, so the test writes a 2x2 PNG of four coloured pixels to the
        // output path as the shot.
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Counts the file rows first, so exactly one upload can be detected; since the table
        // appends, the new row sits at index filesBefore.
        int filesBefore = server.table("files").size();
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
        await("the picture uploaded and put in the note", () -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("RE.insertImage("));
        assertEquals(filesBefore + 1, server.table("files").size());
        String url = server.table("files").get(filesBefore).getAsJsonObject().get("url").getAsString();
        // The shadow WebView only records scripts, so the exact insertImage call, with the
        // uploaded url and alt 'made by tester', is checked as text.
        assertEquals("javascript:RE.insertImage('" + url + "', 'made by tester');", shadowOf(editor).getLastEvaluatedJavascript());
        // The recorded script never runs, so the test puts into the editor the HTML that the
        // insert would have produced.
        String withPicture = text + "<img src=\"" + url + "\" alt=\"made by tester\">";
        edited(editor, withPicture);

        // Counted per prescription, because notes of other tests or seeds may already exist under
        // jf2.
        int before = notesOf("jf2").size();
        click(write, R.id.rl_prescription_write_note_finish);
        await("saved", () -> "保存成功".equals(lastToast()));
        assertTrue(write.isFinishing());
        List<JsonObject> notes = notesOf("jf2");
        assertEquals(before + 1, notes.size());
        // The table appends, so the last note for jf2 is the one just saved; its comments keep the
        // img tag and commentImgs lists just that url.
        JsonObject saved = notes.get(notes.size() - 1);
        assertEquals(withPicture, saved.get("comments").getAsString());
        assertEquals(Collections.singletonList(url), strings(saved.getAsJsonArray("commentImgs")));

        // The per-prescription list must put the new note first, hold before + 1 rows and show
        // nothing from 桂枝汤.
        click(detail, R.id.rl_prescription_detail_note);
        MyNotesInPrescriptionActivity mine = follow(MyNotesInPrescriptionActivity.class);
        assertTrue(screen(mine), screen(mine).contains("麻黄汤 笔记"));
        ListView here = ptr(mine.getWindow().getDecorView(), R.id.plv_my_notes);
        await("this prescription's notes", () -> rows(here).size() == before + 1);
        assertTrue(rows(here).toString(), rows(here).get(0).contains("《伤寒论》 麻黄汤 无汗而喘者，麻黄汤主之。"));
        for (String r : rows(here)) {
            assertFalse(r, r.contains("桂枝汤"));
        }

        // The all-notes list holds the new note on top and still holds the seeded 桂枝汤 note, so at
        // least two rows.
        click(detail, R.id.rl_prescription_detail_all_my_notes);
        MyNotesActivity all = follow(MyNotesActivity.class);
        ListView every = ptr(all.getWindow().getDecorView(), R.id.plv_my_notes);
        await("all my notes", () -> rows(every).size() >= 2);
        assertTrue(rows(every).toString(), rows(every).get(0).contains("麻黄汤 无汗而喘者，麻黄汤主之。"));
        assertTrue(rows(every).stream().anyMatch(r -> r.contains("桂枝汤 服后啜热稀粥以助药力。")));
    }

    @Test
    public void aNoteIsEditedKeepingItsPictureThenDeleted() throws Exception {
        // The seeded doctor under a phone and uid of this test's own, so the note is the doctor's only one.
        JsonObject own = row("doctors", "phone", PHONE).deepCopy();
        // Both values derive from System.nanoTime; for nanoTime 123456789012 the phone is 137 plus
        // 123456789012 % 100000000 = 56789012, padded to eight digits, giving 13756789012.
        own.addProperty("uid", Long.toHexString(System.nanoTime()) + "t19");
        own.addProperty("phone", "137" + String.format("%08d", System.nanoTime() % 100000000));
        server.table("doctors").add(own);
        MainActivity main = startSignedIn(own.get("phone").getAsString(), PASSWORD);
        // The picture tag has the same form as the one the editor inserts, so editing the text
        // keeps the image intact.
        String url = server.serverUrl() + "file/sample.png";
        String picture = "<img src=\"" + url + "\" alt=\"made by tester\">";
        int id = noteMadeElsewhere("jf4", "白虎汤", "<p>大热大汗</p>" + picture, url);
        PrescriptionDetailActivity detail = openPrescription(main, "渴", "口渴", "白虎汤");

        click(detail, R.id.rl_prescription_detail_note);
        MyNotesInPrescriptionActivity here = follow(MyNotesInPrescriptionActivity.class);
        ListView list = ptr(here.getWindow().getDecorView(), R.id.plv_my_notes);
        await("the note", () -> rows(list).stream().anyMatch(r -> r.contains("大热大汗")));
        tap(list, rows(list).stream().filter(r -> r.contains("大热大汗")).findFirst().get());
        MyNotesDetailActivity open = follow(MyNotesDetailActivity.class);
        RichEditor editor = (RichEditor) open.findViewById(R.id.re_my_note_detail_content);
        editorLoaded(editor);
        assertTrue(screen(open), screen(open).contains("白虎汤"));
        // Finish stays GONE until the edit icon is tapped.
        assertEquals(View.GONE, open.findViewById(R.id.tv_my_note_detail_finish).getVisibility());

        click(open, R.id.iv_my_note_detail_edit);
        assertEquals(View.VISIBLE, open.findViewById(R.id.tv_my_note_detail_finish).getVisibility());
        String changed = "<p>大热大汗大渴，脉洪大</p>" + picture;
        edited(editor, changed);
        click(open, R.id.tv_my_note_detail_finish);
        await("modified", () -> "修改成功".equals(lastToast()));
        // Only the text changed: the comments are replaced, and commentImgs still holds just the
        // one url.
        assertEquals(changed, note(id).get("comments").getAsString());
        assertEquals(Collections.singletonList(url), strings(note(id).getAsJsonArray("commentImgs")));

        // The detail screen is still alive underneath, so its all-notes button can be clicked
        // again.
        click(detail, R.id.rl_prescription_detail_all_my_notes);
        // A kept controller lets the list be paused while the note detail is in front and resumed
        // afterwards, as when coming back to it.
        ActivityController<MyNotesActivity> all = followKept(MyNotesActivity.class);
        ListView every = ptr(all.get().getWindow().getDecorView(), R.id.plv_my_notes);
        await("the modified note", () -> rows(every).stream().anyMatch(r -> r.contains("大热大汗大渴，脉洪大")));
        tap(every, rows(every).stream().filter(r -> r.contains("大热大汗大渴，脉洪大")).findFirst().get());
        all.pause();
        MyNotesDetailActivity again = follow(MyNotesDetailActivity.class);
        click(again, R.id.iv_my_note_detail_delete);
        answer(dialogTitled("确认删除当前笔记?"), R.id.tv_dialog_assure);
        await("deleted", () -> "删除成功".equals(lastToast()));
        // The row is gone from the server table and the note screen closes itself.
        assertNull(note(id));
        assertTrue(again.isFinishing());
        // After resume the list is expected to reload and come back empty, since this doctor's
        // only note was the deleted one.
        all.resume();
        await("the list emptied", () -> rows(every).isEmpty());
    }

    /**
     * Opens a note detail straight from an intent with an empty image list, edits it and starts
     * the camera, then destroys and rebuilds the screen before the result arrives.
     */
    @Test
    public void aCameraShotForANoteSurvivesTheScreenBeingRecreated() throws Exception {
        Intent open = new Intent(app(), MyNotesDetailActivity.class).putExtra("comments", "<p>t27</p>").putExtra("id", 1)
                .putStringArrayListExtra("imgUrl", new ArrayList<String>());
        ActivityController<MyNotesDetailActivity> note = Robolectric.buildActivity(MyNotesDetailActivity.class, open).setup();
        click(note.get(), R.id.iv_my_note_detail_edit);
        click(note.get(), R.id.rl_my_note_detail_camera);
        Uri shot = shadowOf(note.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a blank 2x2 PNG at the requested output path, so the upload has a readable file.
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The rebuilt instance has to find the shot without the earlier fields, since recreate
        // destroys the first instance.
        note.recreate();
        RichEditor editor = (RichEditor) note.get().findViewById(R.id.re_my_note_detail_content);
        editorLoaded(editor);
        // Waits until the note's HTML is set, so that the later insert is the last script
        // recorded.
        await("the note shown", () -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("RE.setHtml("));
        // Delivers the result with request code 1002 and null data straight to the new instance;
        // the image must be read from the saved output path.
        shadowOf(note.get()).callOnActivityResult(1002, Activity.RESULT_OK, null);
        await("the shot uploaded and put in the note", () -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("RE.insertImage("));
    }

    @Test
    public void leavingAnEditedNoteAsksToSaveIt() throws Exception {
        MainActivity main = startSignedIn();
        String url = server.serverUrl() + "file/sample.png";
        int id = noteMadeElsewhere("jf3", "葛根汤", "<p>项背强几几</p>", url);
        PrescriptionDetailActivity detail = openPrescription(main, "项", "项强", "葛根汤");
        click(detail, R.id.rl_prescription_detail_note);
        MyNotesInPrescriptionActivity here = follow(MyNotesInPrescriptionActivity.class);
        ListView list = ptr(here.getWindow().getDecorView(), R.id.plv_my_notes);
        await("the note", () -> rows(list).stream().anyMatch(r -> r.contains("项背强几几")));

        tap(list, rows(list).stream().filter(r -> r.contains("项背强几几")).findFirst().get());
        MyNotesDetailActivity unchanged = follow(MyNotesDetailActivity.class);
        // No edit was made, so back closes the screen at once with no dialog.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        tap(list, rows(list).stream().filter(r -> r.contains("项背强几几")).findFirst().get());
        MyNotesDetailActivity open = follow(MyNotesDetailActivity.class);
        RichEditor editor = (RichEditor) open.findViewById(R.id.re_my_note_detail_content);
        editorLoaded(editor);
        click(open, R.id.iv_my_note_detail_edit);
        edited(editor, "<p>项背强几几，无汗恶风</p>");
        open.onBackPressed();
        // With unsaved edits, back keeps the screen open and shows the save dialog instead.
        assertFalse(open.isFinishing());
        answer(dialogTitled("是否保存当前所做的修改?"), R.id.tv_dialog_assure);
        await("modified", () -> "修改成功".equals(lastToast()));
        assertEquals("<p>项背强几几，无汗恶风</p>", note(id).get("comments").getAsString());
    }

    @Test
    public void nothingIsSavedUntilSomethingIsWritten() throws Exception {
        MainActivity main = startSignedIn();
        PrescriptionDetailActivity detail = openPrescription(main, "汗", "汗出", "桂枝汤");
        int before = server.table("notes").size();
        click(detail, R.id.rl_prescription_detail_write_note);
        WritePrescriptionNoteActivity write = follow(WritePrescriptionNoteActivity.class);
        RichEditor editor = (RichEditor) write.findViewById(R.id.re_prescription_write_note_content);
        editorLoaded(editor);
        click(write, R.id.rl_prescription_write_note_finish);
        assertEquals("总得写点什么吧", lastToast());

        edited(editor, "<p>桂枝本为解肌</p>");
        write.onBackPressed();
        assertFalse(write.isFinishing());
        // Cancel keeps the editor open; the return button then brings up the same dialog, and
        // confirming closes the screen with no note stored.
        answer(dialogTitled("退出此次编辑?"), R.id.tv_dialog_cancel);
        assertFalse(write.isFinishing());
        click(write, R.id.rl_prescription_write_note_return);
        answer(dialogTitled("退出此次编辑?"), R.id.tv_dialog_assure);
        assertTrue(write.isFinishing());
        assertEquals(before, server.table("notes").size());

        // Resets toasts so the null check below proves that backing out of an empty note shows
        // none.
        ShadowToast.reset();
        click(detail, R.id.rl_prescription_detail_write_note);
        WritePrescriptionNoteActivity empty = follow(WritePrescriptionNoteActivity.class);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnverifiedDoctorSeesAFormulaButNotItsNotes() throws Exception {
        MainActivity main = startSignedIn(registerUnverifiedDoctor(), PASSWORD);
        click(main, R.id.rl_home_main_learn_prescription);
        ChineseMedicalLearningActivity learn = follow(ChineseMedicalLearningActivity.class);
        ListView formulas = ptr(page(learn, com.gartenex.android.fragment.LearnPrescriptionBySymptom.class), R.id.prl_learn_prescription_result);
        await("the preview", () -> rows(formulas).contains("桂枝汤"));
        tap(formulas, "桂枝汤");
        PrescriptionDetailActivity detail = follow(PrescriptionDetailActivity.class);
        await("the prescription", () -> screen(detail).contains("发热，恶风，汗出，头痛"));
        // Toasts are reset on each pass, so each button must raise its own NOT_VERIFIED toast, and
        // each must start no activity.
        for (int button : new int[] {R.id.rl_prescription_detail_write_note, R.id.rl_prescription_detail_note,
                R.id.rl_prescription_detail_all_my_notes}) {
            ShadowToast.reset();
            click(detail, button);
            assertEquals(NOT_VERIFIED, lastToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /**
     * Copies a JSON string array into a List so that it compares equal to
     * Collections.singletonList.
     */
    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    /**
     * A camera result whose file was never written uploads nothing; a real shot delivered after a
     * recreate is uploaded once.
     */
    @Test
    public void aShotTakenWhileTheScreenWasRecreatedIsUploadedAndAnUnreadableOneIsNot() throws Exception {
        startSignedIn();
        Intent intent = new Intent(app(), WritePrescriptionNoteActivity.class).putExtra("medicationSource", "《伤寒论》")
                .putExtra("dicationName", "麻黄汤").putExtra("id", 2);
        // Built straight from an intent carrying the source, name and id the write screen reads,
        // skipping the prescription screens.
        ActivityController<WritePrescriptionNoteActivity> write = org.robolectric.Robolectric.buildActivity(WritePrescriptionNoteActivity.class, intent).setup();
        int filesBefore = server.table("files").size();
        click(write.get(), R.id.rl_prescription_write_note_camera);
        Intent camera = shadowOf(write.get()).getNextStartedActivityForResult().intent;
        // The camera wrote nothing to the file.
        shadowOf(write.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits for pending replies, so the unchanged file count shows that no upload was made,
        // not that one is still running.
        awaitReplies();
        assertEquals(filesBefore, server.table("files").size());

        click(write.get(), R.id.rl_prescription_write_note_camera);
        Uri shot = shadowOf(write.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The rebuilt screen gets the result with request code 1002 and must still find the shot's
        // path.
        write.recreate();
        shadowOf(write.get()).callOnActivityResult(1002, Activity.RESULT_OK, null);
        await("the shot uploaded", () -> server.table("files").size() == filesBefore + 1);
    }
}
