/*
 * Sends broadcasts shaped like Getui pushes and checks the notifications and the patient cache the
 * app builds from them. Each test signs in and waits until the patient list is cached. It may then
 * add a follower patient and relation row to the fake server tables, which the @After method
 * removes again. push() sends the broadcast and idles the main looper so the receiver runs before
 * any assertion. The tests expect project and agenda pushes to share notification id
 * R.drawable.logo96, so a later push replaces the earlier one. They expect new-patient pushes to
 * use id 3.
 */
package com.gartenex.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.activities.AgendaDetailActivity;
import com.gartenex.android.activities.HealthProjectDetailActivity;
import com.gartenex.android.activities.NewPatientActivity;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.FileInfoRecording;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

/** J39: Getui pushes of each type post a notification that opens their screen, the latest push's. */
public class PushReceiverTest extends AppTest {
    /**
     * Set only by newFollower, so they stay null in any test that never calls it.
     */
    private JsonObject patient;
    private JsonObject relation;

    /** Each test is a new start of the app, with no patient list fetched yet. */
    @Before
    public void freshPatientFile() {
        // The flag is cleared before sign-in so each test starts as if the list was never fetched.
        FileInfoRecording.getInstance(app()).setUpDated(false);
    }

    /** Signs in and waits for the patient tab to cache the doctor's patients. */
    private FileInfoRecording signedIn() {
        startSignedIn();
        FileInfoRecording file = FileInfoRecording.getInstance(app());
        // More than two entries are required because the delete test removes the second-last
        // entry, and the new-patient test compares against this size.
        await("the cached patient list", () -> file.readPatientList() != null && file.readPatientList().size() > 2);
        return file;
    }

    /** A patient of this test's own who follows the doctor now. */
    private void newFollower() {
        // The id falls in 7000..7999, so the name, phone and relation id (77000..77999) differ
        // between runs.
        int pid = 7000 + new Random().nextInt(1000);
        patient = new JsonObject();
        patient.addProperty("id", String.valueOf(pid));
        patient.addProperty("realname", "赵敏" + pid);
        patient.addProperty("birthday", 631152000);
        patient.addProperty("gender", "female");
        patient.addProperty("phone", "1390000" + pid);
        patient.addProperty("faviconUrl", "");
        patient.addProperty("status", true);
        relation = new JsonObject();
        relation.addProperty("id", 70000 + pid);
        // Ties the relation to the doctor row whose phone is PHONE, so the server lists this
        // patient for the signed-in doctor.
        relation.addProperty("doctorUid", row("doctors", "phone", PHONE).get("uid").getAsString());
        relation.addProperty("patientId", String.valueOf(pid));
        relation.addProperty("isNew", true);
        relation.add("groupNames", new com.google.gson.JsonArray());
        // Seconds, not milliseconds.
        relation.addProperty("createdTimestamp", System.currentTimeMillis() / 1000);
        // Both rows are added after sign-in, so the list cached at sign-in does not contain this
        // patient yet.
        server.table("patients").add(patient);
        server.table("relations").add(relation);
    }

    @After
    public void removeFollower() {
        // Nothing to remove when the test never created a follower.
        if (patient == null) {
            return;
        }
        server.table("relations").remove(relation);
        server.table("patients").remove(patient);
    }

    private int pid() {
        return patient.get("id").getAsInt();
    }

    private void push(int type, int id, String msg, String detail) {
        JsonObject payload = new JsonObject();
        payload.addProperty("id", id);
        payload.addProperty("type", type);
        payload.addProperty("detail", detail);
        payload.addProperty("msg", msg);
        // setPackage keeps the broadcast inside this app, and the extras carry the action code and
        // the UTF-8 payload bytes the receiver decodes.
        Intent intent = new Intent("com.igexin.sdk.action.gartenex").setPackage(app().getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", payload.toString().getBytes(StandardCharsets.UTF_8));
        intent.putExtra("taskid", "task" + type);
        intent.putExtra("messageid", "message" + type);
        app().sendBroadcast(intent);
        // Runs the receiver and anything it posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns the latest notification posted under this id, and null if none was
        // posted.
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, n);
        return n;
    }

    /** Taps the notification: its intent is sent and the screen it names is started. */
    private <T extends Activity> T open(Notification n, Class<T> screen) throws PendingIntent.CanceledException {
        // Checks the intent's target before sending it, so a wrong screen fails here rather than
        // as a timeout in follow.
        assertEquals(screen.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        n.contentIntent.send();
        return follow(screen);
    }

    @Test
    public void eachPushTypePostsANotificationThatOpensItsScreen() throws Exception {
        signedIn();
        newFollower();

        // Two project pushes, ids 2 then 1: the asserts below expect only the second one's text
        // and project under the shared notification id.
        push(1, 2, "健康项目提醒", "针灸项目即将开始");
        push(1, 1, "健康项目提醒", "复诊项目即将开始");
        Notification project = posted(R.drawable.logo96);
        assertEquals("健康项目提醒", String.valueOf(project.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("复诊项目即将开始", String.valueOf(project.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.logo96, project.icon);
        assertTrue((project.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        HealthProjectDetailActivity projectScreen = open(project, HealthProjectDetailActivity.class);
        await("the project", () -> screen(projectScreen).contains("张伟") && screen(projectScreen).contains("复诊"));

        push(2, 3, "日程提醒", "复查舌象与脉象");
        push(2, 2, "日程提醒", "针灸第二疗程");
        // As with projects, the screen must show agenda 2, the later push, not agenda 3.
        AgendaDetailActivity agendaScreen = open(posted(R.drawable.logo96), AgendaDetailActivity.class);
        await("the agenda", () -> screen(agendaScreen).contains("针灸第二疗程"));

        // The push id is the follower's patient id, so the new-patient screen can show that
        // patient.
        push(3, pid(), "新患者", "有新的患者关注了您");
        Notification follower = posted(3);
        assertEquals("新患者", String.valueOf(follower.extras.getCharSequence(Notification.EXTRA_TITLE)));
        NewPatientActivity newPatients = open(follower, NewPatientActivity.class);
        await("the new patient", () -> screen(newPatients).contains(patient.get("realname").getAsString()));
    }

    @Test
    public void newPatientPushAddsThePatientToTheCachedListOnce() {
        FileInfoRecording file = signedIn();
        newFollower();
        int before = file.readPatientList().size();
        // Cleared after sign-in so the getUpdated check below proves the push itself set the flag.
        file.setUpDated(false);

        push(3, pid(), "新患者", "有新的患者关注了您");
        // For example, a cache of 5 patients must grow to exactly 6.
        await("the patient cached", () -> file.readPatientList().size() == before + 1);
        assertTrue(file.getUpdated());
        PersonBean added = null;
        for (PersonBean p : file.readPatientList()) {
            if (patient.get("id").getAsString().equals(p.getUserId())) {
                added = p;
            }
        }
        assertNotNull(added);
        assertEquals(patient.get("realname").getAsString(), added.getName());
        assertEquals(relation.get("id").getAsInt(), added.getRelationId());

        // The same push again; after 1.5 s of wall time for any second fetch, the size must still
        // be before + 1, so no duplicate is added.
        push(3, pid(), "新患者", "有新的患者关注了您");
        long end = System.currentTimeMillis() + 1500;
        await("a second fetch", () -> System.currentTimeMillis() > end);
        assertEquals(before + 1, file.readPatientList().size());
    }

    @Test
    public void aDeletedPatientLeavesTheCachedListAloneAndClearEmptiesTheCache() {
        FileInfoRecording file = signedIn();
        List<PersonBean> before = file.readPatientList();
        // The second-last entry, which exists because signedIn waited for more than two.
        String gone = before.get(before.size() - 2).getUserId();
        // deletePatient returns 0 when it removed the patient and -1 when the id is not cached, as
        // the repeat call below shows.
        assertEquals(0, file.deletePatient(gone));
        List<PersonBean> after = file.readPatientList();
        assertEquals(before.size() - 1, after.size());
        for (PersonBean p : after) {
            assertTrue(!gone.equals(p.getUserId()));
        }
        assertEquals(-1, file.deletePatient(gone));

        file.clear();
        // The cache is expected to live in the PatientInfoFile preferences, so clear must leave
        // that store empty.
        assertTrue(app().getSharedPreferences("PatientInfoFile", 0).getAll().isEmpty());
    }
}
