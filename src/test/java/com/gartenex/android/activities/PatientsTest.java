/*
 * Checks the doctor's patient list, the new-patients page and a patient's profile under
 * Robolectric, against the server's doctors, patients and relations tables. names reads each data
 * row by having the adapter build its view, and position maps a name back to its ListView
 * position; the tests use await until the list reaches the expected size. Tests that need a doctor
 * of their own add rows through add, which records each table and row. removeOwnRows then takes
 * them out after each test, so the shared tables stay as seeded.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.adapter.NewPatientAdapter;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.wxcontact.view.PinyinComparator;
import com.gartenex.android.wxcontact.view.CharacterParser;
import com.gartenex.android.wxcontact.view.SideBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J11–J13: the patient list with its A–Z bar, new patients, a patient's profile and the call. */
public class PatientsTest extends AppTest {

    /** The names of the rows below the list's header, in order. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        // The loop covers only the rows between the headers and the footers. Calling getView with
        // a null convertView builds a fresh row each time, so rows that are scrolled off screen
        // are read as well.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_person_name)).getText().toString());
        }
        return out;
    }

    /** The list position of the row with the name. */
    static int position(ListView list, String name) {
        // indexOf gives the place among data rows only. Adding the header count turns it into a
        // ListView position, so index 3 with one header becomes position 4. A missing name fails
        // the assert, which prints the whole list.
        int i = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), i >= 0);
        return i + list.getHeaderViewsCount();
    }

    /**
     * This is the uid of the seeded doctor, found by PHONE.
     */
    private String uid() {
        return row("doctors", "phone", PHONE).get("uid").getAsString();
    }

    /** The names of the doctor's patients held by the stand-in, optionally only the new ones. */
    private List<String> patientsOf(String uid, boolean onlyNew) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : server.table("relations")) {
            JsonObject r = e.getAsJsonObject();
            // With onlyNew false, every relation of the doctor counts. With onlyNew true, only
            // relations whose isNew is true count. Each name comes from the patients row with the
            // relation's patientId.
            if (uid.equals(r.get("doctorUid").getAsString()) && (!onlyNew || r.get("isNew").getAsBoolean())) {
                out.add(row("patients", "id", r.get("patientId").getAsString()).get("realname").getAsString());
            }
        }
        return out;
    }

    /** Opens the patients tab, waiting until every page has come in. */
    private ListView openPatientList(MainActivity main, int patients) {
        click(main, R.id.tv_main_patient);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pl_list_friend_member)).getRefreshableView();
        // The 2 are the two fixed rows that head the list (the new-patients and groups entries).
        // The wait ends only when every patient has arrived, across all pages.
        await("the patient list", () -> list.getAdapter() != null && names(list).size() == 2 + patients);
        return list;
    }

    /** Rows this test put in the stand-in, and their tables; taken out again after the test. */
    private final List<String> addedTo = new ArrayList<String>();
    /**
     * addedTo and added are parallel lists: index i holds the table name and the row that was
     * added to it.
     */
    private final List<JsonObject> added = new ArrayList<JsonObject>();

    private void add(String table, JsonObject row) {
        server.table(table).add(row);
        addedTo.add(table);
        added.add(row);
    }

    @After
    public void removeOwnRows() {
        for (int i = 0; i < added.size(); i++) {
            // Each row is removed from the table it went into, so the doctors, patients and
            // relations tables return to their seeded contents.
            server.table(addedTo.get(i)).remove(added.get(i));
        }
    }

    /** A doctor of one's own (a copy of the seed doctor) with patients of its own. */
    private void doctorWithPatients(String phone, String... names) {
        // The seed doctor is deep-copied, so setting uid and phone on the copy leaves the seeded
        // row unchanged.
        JsonObject doctor = row("doctors", "phone", PHONE).deepCopy();
        // The nanoTime suffix keeps the uid unique across tests. Patient ids are built from it as
        // uid plus "p" plus the index, so they are unique too.
        String uid = "t2" + System.nanoTime();
        doctor.addProperty("uid", uid);
        doctor.addProperty("phone", phone);
        add("doctors", doctor);
        int i = 0;
        for (String name : names) {
            String pid = uid + "p" + i;
            JsonObject p = new JsonObject();
            p.addProperty("id", pid);
            p.addProperty("realname", name);
            p.addProperty("birthday", 315504000 + i);
            p.addProperty("gender", "female");
            // The index is padded to four digits with %04d, so each patient gets a different phone
            // of the same length.
            p.addProperty("phone", "1370000" + String.format("%04d", i));
            p.addProperty("faviconUrl", "");
            p.addProperty("status", true);
            add("patients", p);
            JsonObject r = new JsonObject();
            r.addProperty("doctorUid", uid);
            r.addProperty("patientId", pid);
            // isNew is false, so none of these patients counts as new.
            r.addProperty("isNew", false);
            r.add("groupNames", new JsonArray());
            add("relations", r);
            i++;
        }
    }

    private static String initial(String name) {
        // The initial is the first character of what getSelling returns, in upper case. Names are
        // compared on this letter only.
        return CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
    }

    private static void assertSortedByInitial(List<String> patients) {
        for (int i = 1; i < patients.size(); i++) {
            // compareTo allows equal initials in either order. Only the initials must not go down,
            // not the full names.
            assertTrue(patients.toString(), initial(patients.get(i - 1)).compareTo(initial(patients.get(i))) <= 0);
        }
    }

    /** Touches the side bar on the letter, as a finger does, and lifts. */
    private void touchLetter(SideBar bar, String letter) {
        int index = Arrays.asList(SideBar.letters).indexOf(letter);
        // The y value is the middle of the letter's slot, with the letters splitting the bar's
        // height evenly. For example, index 2 of 20 letters on a 400-pixel bar gives 2.5 * 400 /
        // 20 = 50.
        float y = (index + 0.5f) * bar.getHeight() / SideBar.letters.length;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later, both at x = 5, make a tap that the bar reads
        // as choosing that letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void patientListIsSortedByInitialAndTheSideBarJumpsToALetter() {
        MainActivity main = startSignedIn();
        List<String> held = patientsOf(uid(), false);
        ListView list = openPatientList(main, held.size());
        List<String> shown = names(list);
        assertEquals("新的患者", shown.get(0));
        assertEquals("分组查看", shown.get(1));
        List<String> patients = shown.subList(2, shown.size());
        assertTrue(patients.containsAll(held));
        assertSortedByInitial(patients);
        // The first data row carries the new-patient count, which must equal the new relations
        // held for the doctor, followed by "人".
        assertEquals(patientsOf(uid(), true).size() + "人",
                ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_person_number)).getText().toString());

        SideBar bar = (SideBar) main.findViewById(R.id.school_friend_sidrbar);
        // A height above zero shows layout has run. Otherwise every touch would land at y = 0.
        assertTrue(bar.getHeight() > 0);
        touchLetter(bar, "L");
        // The jump is done when the top visible row is the L patient's row.
        await("the jump to L", () -> list.getFirstVisiblePosition() == position(list, "李娜"));
    }

    @Test
    public void patientsOnLaterPagesAreSortedIntoTheList() {
        // Nine patients: the list asks 7 at a time, so 安然 (A) comes in with the second page.
        String[] names = {"张三", "王五", "李四", "赵六", "钱七", "孙八", "周九", "吴十", "安然"};
        // Each test uses a different phone, so the tests never share a doctor or its patients.
        doctorWithPatients("13811110011", names);
        MainActivity main = startSignedIn("13811110011", PASSWORD);
        ListView list = openPatientList(main, names.length);
        List<String> patients = names(list).subList(2, names.length + 2);
        // The A patient arrives on the second page but must come first. Later pages must be merged
        // into the sorted order, not appended at the end.
        assertEquals("安然", patients.get(0));
        assertSortedByInitial(patients);
    }

    @Test
    public void aReturnToTheListWhileItsPagesLoadKeepsEachPatientOnce() {
        String[] names = {"张三", "王五", "李四", "赵六", "钱七", "孙八", "周九", "吴十", "安然"};
        doctorWithPatients("13811110012", names);
        // The controller is kept so that pause and resume can be driven on the same activity.
        ActivityController<MainActivity> main = startSignedInKept("13811110012", PASSWORD);
        click(main.get(), R.id.tv_main_patient);
        ListView list = ((PullToRefreshListView) main.get().findViewById(R.id.pl_list_friend_member)).getRefreshableView();
        await("the whole list", () -> list.getAdapter() != null && names(list).size() == 2 + names.length);
        // The empty page that ends the first load's chain is in before the doctor leaves.
        awaitReplies();
        main.pause().resume();
        // The reload's first page is shown and the second asked for, when the doctor comes back again.
        long end = System.currentTimeMillis() + 15000;
        // The main looper runs one task at a time until exactly the first page of 7 is shown, so
        // the doctor returns in the middle of the reload. When the looper is idle, a 5 ms sleep
        // lets background replies arrive. The test fails after 15 seconds.
        while (list.getAdapter() == null || names(list).size() != 2 + 7) {
            assertTrue("the first page", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                SystemClock.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        main.pause().resume();
        awaitReplies();
        List<String> patients = names(list).subList(2, names(list).size());
        // Comparing sets checks that the same names are shown. The size check then catches
        // duplicates that a set would hide.
        assertEquals(patients.toString(), new java.util.TreeSet<String>(Arrays.asList(names)), new java.util.TreeSet<String>(patients));
        assertEquals(patients.toString(), names.length, patients.size());
    }

    @Test
    public void peopleFiledUnderOneSpecialLetterCompareEqualEitherWay() {
        PersonBean a = new PersonBean();
        PersonBean b = new PersonBean();
        a.setSortLetters("#");
        b.setSortLetters("#");
        // Two people filed under "#" must compare as 0 in both orders, so the comparator stays
        // consistent.
        assertEquals(0, new PinyinComparator().compare(a, b));
        assertEquals(0, new PinyinComparator().compare(b, a));
    }

    @Test
    public void aNewPatientWithoutAGenderIsShown() {
        PersonBean p = new PersonBean();
        p.setName("吴十");
        // The person has no gender set. Building its row must still succeed and show the name.
        View row = new NewPatientAdapter(app(), Arrays.asList(p)).getView(0, null, new ListView(app()));
        assertTrue(texts(row).contains("吴十"));
    }

    @Test
    public void newPatientsRowListsTheNewPatients() {
        MainActivity main = startSignedIn();
        ListView list = openPatientList(main, patientsOf(uid(), false).size());
        // A new-user value is stored before the page opens, and the assert at the end expects it
        // cleared to an empty string once the page has been shown.
        app().getSharedPreferences("UserInfo", 0).edit().putString("newUser", "1005").commit();
        // The click passes a null view and id 0, so only the position can pick the row.
        list.performItemClick(null, position(list, "新的患者"), 0);
        NewPatientActivity newPatients = follow(NewPatientActivity.class);
        ListView shown = (ListView) newPatients.findViewById(R.id.listview_new_patient);
        List<String> fresh = patientsOf(uid(), true);
        await("the new patients", () -> shown.getAdapter() != null && names(shown).size() == fresh.size());
        assertTrue(names(shown).containsAll(fresh));
        // The header shows the number of new patients.
        assertEquals(String.valueOf(fresh.size()), ((TextView) newPatients.findViewById(R.id.header_new_patient)).getText().toString());
        assertEquals("", pref("UserInfo", "newUser"));

        shown.performItemClick(null, position(shown, fresh.get(0)), 0);
        PatientDetailActivity detail = follow(PatientDetailActivity.class);
        assertTrue(screen(detail).contains(fresh.get(0)));
    }

    @Test
    public void profileShowsThePatientAndCallDialsTheNumber() {
        MainActivity main = startSignedIn();
        ListView list = openPatientList(main, patientsOf(uid(), false).size());
        JsonObject zhang = row("patients", "id", "1001");
        list.performItemClick(null, position(list, "张伟"), 0);
        PatientDetailActivity detail = follow(PatientDetailActivity.class);
        assertEquals("张伟", ((TextView) detail.findViewById(R.id.tv_patient_detail_name)).getText().toString());
        assertEquals(zhang.get("phone").getAsString(),
                ((TextView) detail.findViewById(R.id.tv_patient_detail_telephone_number)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_patient_detail_age)).getText().length() > 0);

        click(detail, R.id.tv_patient_detail_telephone_number);
        // The call button is inside the latest alert dialog's window. Tapping it must start an
        // ACTION_CALL intent for a tel: URI with the patient's phone.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.iv_dialog_call_call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + zhang.get("phone").getAsString(), call.getDataString());
    }

    @Test
    public void patientWithoutACompleteProfileCannotBeOpened() {
        MainActivity main = startSignedIn();
        ListView list = openPatientList(main, patientsOf(uid(), false).size());
        // 陈静 (1004) has not completed her profile.
        list.performItemClick(null, position(list, "陈静"), 0);
        assertEquals("该患者没有完善资料，不能查看他的信息！", lastToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The test passes if nothing was started, or if what was started is not the profile
        // activity.
        assertTrue(next == null || !PatientDetailActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void patientWhoStoppedFollowingCannotBeReachedFromTheProfile() {
        MainActivity main = startSignedIn();
        ListView list = openPatientList(main, patientsOf(uid(), false).size());
        // The relation for patient 1003 is pointed at another doctor, so the server no longer
        // links this patient to the signed-in doctor. The finally block puts the uid back so later
        // tests see the seeded relation.
        JsonObject relation = row("relations", "patientId", "1003");
        String uid = relation.get("doctorUid").getAsString();
        relation.addProperty("doctorUid", "nobody");
        try {
            list.performItemClick(null, position(list, "王芳"), 0);
            PatientDetailActivity detail = follow(PatientDetailActivity.class);
            await("the unfollowed toast", () -> "该患者已取消了对您的关注".equals(lastToast()));
            // Clearing the toasts makes the next check see only the toast from the button tap, not
            // the one shown when the profile opened.
            ShadowToast.reset();
            click(detail, R.id.rl_patient_detail_medical_record);
            assertEquals("该患者已取消了对您的关注", lastToast());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(next == null || !PatientMainActivity.class.getName().equals(next.getComponent().getClassName()));
        } finally {
            relation.addProperty("doctorUid", uid);
        }
    }
}
