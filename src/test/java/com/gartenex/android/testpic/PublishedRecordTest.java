/*
 * Creates a medical record from patient 李娜's records page. The test opens the arc menu, picks a
 * category, and types text into PublishedActivity. It picks one picture in TestPicActivity, whose
 * album is served by a fake MediaStore provider. After sending, it checks the server's records and
 * files rows, the new list row and the 病情 tab count. The second test checks that content made only
 * of spaces is refused with a toast, adds no row and keeps the screen open.
 */
package com.gartenex.android.testpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.activities.PatientMainActivity;
import com.gartenex.android.activities.PatientScreens;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** J16: a new medical record with a text and a picture, from the records page's menu. */
public class PublishedRecordTest extends PatientScreens {

    /** A 16x16 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAKUlEQVR4"
            + "XmPwWR+AFf3HARgwlY5qwACka0AXgAFMIyBoVAMywFRKpgYAUjkkH/BYoqIAAAAASUVORK5CYII=");

    /** The device's picture store, holding one picture. */
    public static class OnePictureStore extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test sets the path
         * before registering it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order and always returns one row, id "1",
            // so any image query sees just the test's picture.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {"1", path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The store is read-only here: no type, no inserts, and nothing deleted or updated.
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
    public void aRecordWithTextAndPictureIsAddedAndShowsInTheList() throws Exception {
        File picture = new File(app().getCacheDir(), "t3-record.png");
        // A real file on disk, whose byte count is later compared with the uploaded file's size.
        Files.write(picture.toPath(), PNG);
        OnePictureStore.path = picture.getAbsolutePath();
        // Registered under the MediaStore authority, so content resolver queries on MediaStore
        // URIs reach OnePictureStore.
        Robolectric.setupContentProvider(OnePictureStore.class, MediaStore.AUTHORITY);
        // nanoTime makes the description unique, so the row lookup below finds this run's record.
        String text = "t3 病情 " + System.nanoTime();

        PatientMainActivity page = openPatient(startReturning(), "李娜", R.id.rl_patient_detail_medical_record).get();
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list_medical_record_list);
        await("the records page", () -> list.getRefreshableView().getAdapter() != null);
        ViewGroup arc = (ViewGroup) page.findViewById(R.id.medical_record_arc);
        // The first child opens the arc menu, whose 病情 item then opens the publish screen.
        arc.getChildAt(0).performClick();
        childWithText(arc, "病情").performClick();
        PublishedActivity published = follow(PublishedActivity.class);
        assertEquals("新增病情", ((TextView) published.findViewById(R.id.tv_published_title)).getText().toString());
        type(published, R.id.et_published_content, text);

        click(published, R.id.tv_published_add_pic);
        // Robolectric records the started activity instead of launching it, so the test starts the
        // album itself with the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(published).getNextStartedActivityForResult();
        TestPicActivity album = start(TestPicActivity.class, pick.intent);
        GridView pictures = (GridView) album.findViewById(R.id.gv_test_pic);
        await("the album", () -> pictures.getChildCount() == 1);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        click(album, R.id.tv_test_pic_finish);
        assertTrue(album.isFinishing());
        // Hands the album's result back to the publish screen under the intent that asked for it.
        shadowOf(published).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        GridView chosen = (GridView) published.findViewById(R.id.gv_published_pics);
        await("the chosen picture", () -> chosen.getChildCount() == 1);

        click(published, R.id.tv_published_send);
        await("the record's publishing", () -> "发布成功".equals(lastToast()));
        assertTrue(published.isFinishing());
        JsonObject record = row("records", "description", text);
        assertNotNull(record);
        // The record is expected under patient id 1002 with type illness, the 病情 choice.
        assertEquals("1002", record.get("patientId").getAsString());
        assertEquals("illness", record.get("medicalRecordType").getAsString());
        assertEquals(1, record.getAsJsonArray("recordImgs").size());
        // The record's only image URL must match a files row whose size equals the PNG's byte
        // count.
        JsonObject file = row("files", "url", record.getAsJsonArray("recordImgs").get(0).getAsString());
        assertEquals(PNG.length, file.get("size").getAsInt());

        // The sixth tab is expected to list 病情 records.
        click(page, R.id.rl_medical_record_tab_sixth);
        await("the new record in the 病情 list", () -> texts(list).contains(text));
        View row = childShowing(list.getRefreshableView(), text);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_patient_medical_content_with_img).getVisibility());
        // The expected label is the server's count of illness records for patient 1002; for
        // example, 4 such records should show "4".
        String count = String.valueOf(records("1002", "illness"));
        TextView illnesses = (TextView) page.findViewById(R.id.tv_medical_record_tab_sixth_name_count);
        await("the 病情 count " + count, () -> count.equals(illnesses.getText().toString()));
    }

    @Test
    public void anEmptyRecordIsRefused() {
        PatientMainActivity page = openPatient(startReturning(), "李娜", R.id.rl_patient_detail_medical_record).get();
        ViewGroup arc = (ViewGroup) page.findViewById(R.id.medical_record_arc);
        arc.getChildAt(0).performClick();
        childWithText(arc, "就诊").performClick();
        PublishedActivity published = follow(PublishedActivity.class);
        int records = server.table("records").size();
        // Three spaces must count as empty, so no row is added and the screen stays open.
        type(published, R.id.et_published_content, "   ");
        click(published, R.id.tv_published_send);
        assertEquals("请输入病历内容", lastToast());
        assertEquals(records, server.table("records").size());
        assertFalse(published.isFinishing());
    }
}
