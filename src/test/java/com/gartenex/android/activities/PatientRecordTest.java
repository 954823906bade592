/*
 * Drives a signed-in doctor through one patient's medical-record page under Robolectric and checks
 * the page against the server's records table. Each test reaches the page through openPatient and
 * then uses await until the list rows and tab counts match what records counts in that table.
 * Records are created and deleted directly over HTTP with the doctor's stored access token, so the
 * page must pick up changes it did not make itself. Where the order of replies matters, the main
 * looper is idled or run for a set time explicitly.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** J15: a patient's medical records by type, one opened and deleted. */
public class PatientRecordTest extends PatientScreens {

    /**
     * TYPES and COUNTS are parallel arrays: index i pairs a type as the server stores it with that
     * tab's count view. For example, TYPES[2] "report" is counted in COUNTS[2], the third tab's
     * view, which the later tests read after clicking the third tab.
     */
    private static final String[] TYPES = {"diagnosis", "test", "report", "prescription", "dose", "illness"};
    private static final int[] COUNTS = {R.id.tv_medical_record_tab_first_name_count, R.id.tv_medical_record_tab_second_name_count,
            R.id.tv_medical_record_tab_third_name_count, R.id.tv_medical_record_tab_fourth_name_count,
            R.id.tv_medical_record_tab_fifth_name_count, R.id.tv_medical_record_tab_sixth_name_count};

    @Test
    public void recordsShowByTypeWithTheirCounts() {
        PatientMainActivity page = openPatient(startReturning(), "张伟", R.id.rl_patient_detail_medical_record).get();
        assertEquals("张伟", ((TextView) page.findViewById(R.id.tv_patient_main_title)).getText().toString());
        // The expected count for each of the six types is read from the server table rather than
        // written in. The loop index is copied into a final local so the await lambda can capture
        // it.
        for (int i = 0; i < TYPES.length; i++) {
            final int type = i;
            String expected = String.valueOf(records("1001", TYPES[type]));
            await(TYPES[type] + " count " + expected,
                    () -> expected.equals(((TextView) page.findViewById(COUNTS[type])).getText().toString()));
        }
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list_medical_record_list);
        // On opening, the first tab is the one showing. Its rows must appear, and the second tab's
        // test row must be absent until that tab is chosen.
        await("the 就诊 records", () -> texts(list).contains("风寒感冒，恶风发热，汗出。"));
        assertFalse(texts(list).contains("血常规化验单"));

        click(page, R.id.rl_medical_record_tab_second);
        await("the 检验 records", () -> texts(list).contains("血常规化验单"));
        assertFalse(texts(list).contains("风寒感冒，恶风发热，汗出。"));
    }

    @Test
    public void aRecordOpensWithItsCreatorAndIsDeleted() throws Exception {
        MainActivity main = startReturning();
        // The nanoTime suffix makes the description unique. createRecord looks the new row up by
        // description, so it finds this record only, even when earlier tests left similar ones.
        String text = "t3 报告 " + System.nanoTime();
        int id = createRecord("1003", "report", text);
        PatientMainActivity page = openPatient(main, "王芳", R.id.rl_patient_detail_medical_record).get();
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list_medical_record_list);
        click(page, R.id.rl_medical_record_tab_third);
        await("the new report in the list", () -> texts(list).contains(text));
        // The page's own first load, a second after it shows, also fetches the counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one report is expected, the one just created. The patient must hold no other
        // reports when the test starts.
        await("the 报告 count 1", () -> "1".equals(((TextView) page.findViewById(COUNTS[2])).getText().toString()));
        tapRow(list, text);

        PatientMedicalRecordDetailActivity detail = follow(PatientMedicalRecordDetailActivity.class);
        await("the record's detail", () -> screen(detail).contains(text));
        assertTrue(screen(detail), screen(detail).contains("创建者：刘建国 医生"));
        click(detail, R.id.iv_patient_medical_record_detail_delete);
        // The latest dialog is the confirmation that the delete icon opened. Its title and confirm
        // button are reached by their ids.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该病历?", ((TextView) confirm.findViewById(R.id.tv_dialog_title)).getText().toString());
        confirm.findViewById(R.id.tv_dialog_assure).performClick();

        await("the delete", () -> "删除成功".equals(lastToast()));
        // row returns null once the server has removed the record. This shows the delete reached
        // the server, not just the screen.
        assertNull(row("records", "id", String.valueOf(id)));
        assertTrue(detail.isFinishing());
        await("the row gone from the list", () -> !texts(list).contains(text));
        // The count is read back after the delete, so the check holds whatever other reports
        // remain.
        String left = String.valueOf(records("1003", "report"));
        await("the 报告 count " + left, () -> left.equals(((TextView) page.findViewById(COUNTS[2])).getText().toString()));
    }

    @Test
    public void aPullAfterTheTabsLastRecordWasDeletedElsewhereEmptiesTheList() throws Exception {
        MainActivity main = startReturning();
        String text = "t3 报告 " + System.nanoTime();
        int id = createRecord("1003", "report", text);
        PatientMainActivity page = openPatient(main, "王芳", R.id.rl_patient_detail_medical_record).get();
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list_medical_record_list);
        click(page, R.id.rl_medical_record_tab_third);
        await("the new report in the list", () -> texts(list).contains(text));
        // The empty 服药 tab's reply comes once the 报告 tab shows again: it is not the 报告 tab's.
        page.findViewById(R.id.rl_medical_record_tab_fifth).performClick();
        page.findViewById(R.id.rl_medical_record_tab_third).performClick();
        // awaitReplies lets both tab requests finish. The 200 ms idle then runs the UI work they
        // posted. The fifth tab's late reply must not replace the third tab's rows, which the
        // assert checks.
        awaitReplies();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(texts(list).contains(text));
        // The 报告 tab shown again from memory, after another tab's reply.
        click(page, R.id.rl_medical_record_tab_fifth);
        awaitReplies();
        // There is no await here: the row must be there immediately, because the tab is filled
        // from what it already holds.
        click(page, R.id.rl_medical_record_tab_third);
        assertTrue(texts(list).contains(text));
        // The record is deleted outside the app, so the list still shows it. The next assert
        // confirms the server holds no reports for this patient.
        HttpURLConnection c = (HttpURLConnection) new URL(
                UrlConstants.getDeletePatientRecordUrl("1003", id, pref("UserInfo", "accessToken"))).openConnection();
        c.setRequestMethod("DELETE");
        c.getInputStream().close();
        assertEquals(0, records("1003", "report"));

        // The refresh reply is now empty, and the list must clear the old row instead of keeping
        // it.
        pullDown(list);
        await("the row gone from the list", () -> !texts(list).contains(text));
    }

    @Test
    public void aRecordThePatientCreatedIsNotDeleted() {
        PatientMainActivity page = openPatient(startReturning(), "张伟", R.id.rl_patient_detail_medical_record).get();
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list_medical_record_list);
        click(page, R.id.rl_medical_record_tab_second);
        await("the 检验 records", () -> texts(list).contains("血常规化验单"));
        tapRow(list, "血常规化验单");

        PatientMedicalRecordDetailActivity detail = follow(PatientMedicalRecordDetailActivity.class);
        await("the record's detail", () -> screen(detail).contains("创建者：张伟 患者"));
        // The dialog from before the tap is kept so the assert can tell whether a new one
        // appeared. It passes if the latest dialog is unchanged or is not showing.
        Dialog before = ShadowDialog.getLatestDialog();
        click(detail, R.id.iv_patient_medical_record_detail_delete);
        assertEquals("不是您创建的病例不能删除哦", lastToast());
        assertTrue("no confirmation", ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        // The record is still on the server, and the detail page stays open.
        assertNotNull(row("records", "description", "血常规化验单"));
        assertFalse(detail.isFinishing());
    }

    /** A pull down on the list, let go past its header: the list calls its refresh listener, as on a release. */
    @SuppressWarnings("unchecked")
    private static void pullDown(PullToRefreshListView list) throws Exception {
        // The private listener field is read by reflection, and onRefresh is called directly, with
        // no touch gesture. If the library's field has another name, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
    }

    /** A record of the signed-in doctor's, made through the backend's own API; returns its id. */
    private int createRecord(String pid, String type, String description) throws Exception {
        // The JSON body gives the type, the description and a timestamp in whole seconds
        // (currentTimeMillis divided by 1000).
        JsonObject body = new JsonObject();
        body.addProperty("medicalRecordType", type);
        body.addProperty("description", description);
        body.addProperty("diagnoseTimestamp", System.currentTimeMillis() / 1000);
        HttpURLConnection c = (HttpURLConnection) new URL(
                UrlConstants.getCreatePatientRecordUrl(pid, pref("UserInfo", "accessToken"))).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and waits for the reply. HttpURLConnection
        // throws an IOException here on an error status, which fails the test.
        c.getInputStream().close();
        // The new id is found by the unique description, since the reply body is never read.
        return row("records", "description", description).get("id").getAsInt();
    }
}
