/*
 * Drives the patient group screens: the groups list opened from the patients tab, the group detail
 * with its grid of patient, add and delete tiles, and the picker used to add patients. Each test
 * then checks memberships in the server's relations table, where each patient row carries a
 * groupNames array. Group names get a per-run suffix and are recorded, so the @After method can
 * strip them from every relations row. It also unregisters the groups screens from the EventBus
 * before the next test.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.net.bean.PersonBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** J14: patient groups, created, changed and deleted, each change held by the stand-in. */
public class PatientGroupsTest extends AppTest {

    /**
     * Every group name this test created or seeded, including variants added by hand, is listed
     * here for removeOwnGroups to strip.
     */
    private final List<String> names = new ArrayList<String>();

    /** A group name of this test's own; removed from the stand-in afterwards. */
    private String groupName(String base) {
        // A nanoTime suffix under 100000 keeps names short while making a repeat across tests
        // unlikely, e.g. "慢病" plus five digits.
        String name = base + (System.nanoTime() % 100000);
        names.add(name);
        return name;
    }

    /**
     * Groups screens opened through openGroups, kept so they can be unregistered after the test.
     */
    private final List<GroupPatientActivity> opened = new ArrayList<GroupPatientActivity>();

    @After
    public void removeOwnGroups() {
        // GroupPatientActivity never unregisters, and the event bus outlives the test: the groups
        // screens of a finished test would answer later tests' group events with their old token.
        for (GroupPatientActivity groups : opened) {
            EventBus.getDefault().unregister(groups);
        }
        // Each row's groupNames array is changed in place, so the server keeps no groups left over
        // by this test.
        for (JsonElement e : server.table("relations")) {
            JsonArray groups = e.getAsJsonObject().getAsJsonArray("groupNames");
            // Iterating backwards keeps the remaining indexes valid as entries are removed.
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (names.contains(groups.get(i).getAsString())) {
                    groups.remove(i);
                }
            }
        }
    }

    /** The patient ids the stand-in holds in the group. */
    private TreeSet<String> members(String group) {
        // A TreeSet is sorted and free of duplicates, so comparing it with ids(...) ignores order
        // and counts a patient listed twice only once.
        TreeSet<String> out = new TreeSet<String>();
        for (JsonElement e : server.table("relations")) {
            JsonObject r = e.getAsJsonObject();
            for (JsonElement g : r.getAsJsonArray("groupNames")) {
                if (g.getAsString().equals(group)) {
                    out.add(r.get("patientId").getAsString());
                }
            }
        }
        return out;
    }

    private static TreeSet<String> ids(String... ids) {
        return new TreeSet<String>(Arrays.asList(ids));
    }

    /** Puts the patients in a group directly in the stand-in, as an earlier session would have. */
    private void seedGroup(String group, String... pids) {
        for (String pid : pids) {
            // Appends to that patient's own groupNames array, so the screens read the group as if
            // an earlier save had made it.
            row("relations", "patientId", pid).getAsJsonArray("groupNames").add(group);
        }
    }

    /** Main → patients tab → "分组查看". */
    private GroupPatientActivity openGroups() {
        MainActivity main = startSignedIn();
        click(main, R.id.tv_main_patient);
        // The wait is for the 分组查看 entry, which is then tapped by its position in the list.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pl_list_friend_member)).getRefreshableView();
        await("the patient list", () -> list.getAdapter() != null && PatientsTest.names(list).contains("分组查看"));
        list.performItemClick(null, PatientsTest.position(list, "分组查看"), 0);
        GroupPatientActivity groups = follow(GroupPatientActivity.class);
        opened.add(groups);
        ListView shown = (ListView) groups.findViewById(R.id.listview_group);
        // Returns as soon as the groups list has an adapter, not when particular rows appear.
        await("the groups", () -> shown.getAdapter() != null);
        return groups;
    }

    private static List<String> groupRows(GroupPatientActivity groups) {
        ListView shown = (ListView) groups.findViewById(R.id.listview_group);
        List<String> out = new ArrayList<String>();
        // Each row's view is built from the adapter instead of from the list's children, so rows
        // outside the visible area are included; a null adapter gives an empty list.
        for (int i = 0; shown.getAdapter() != null && i < shown.getAdapter().getCount(); i++) {
            out.add(texts(shown.getAdapter().getView(i, null, shown)).toString());
        }
        return out;
    }

    private GroupDetailActivity openGroup(GroupPatientActivity groups, String group) {
        ListView shown = (ListView) groups.findViewById(R.id.listview_group);
        List<String> rows = groupRows(groups);
        for (int i = 0; i < rows.size(); i++) {
            // The first row whose text contains the name is tapped, with its index passed as both
            // position and id.
            if (rows.get(i).contains(group)) {
                shown.performItemClick(null, i, i);
                return follow(GroupDetailActivity.class);
            }
        }
        throw new AssertionError(group + " not in " + rows);
    }

    /** The grid's tiles: patients by name, the add tile as "7" and the delete tile as "8". */
    private static List<String> tiles(GroupDetailActivity detail) {
        GridView grid = (GridView) detail.findViewById(R.id.gridview_group_patient);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof PersonBean) {
                PersonBean p = (PersonBean) item;
                // Patient tiles have utype 1 and are shown by name; any other utype, such as the
                // add (7) and delete (8) tiles, is shown as the utype itself.
                out.add("1".equals(p.getUtype()) ? p.getName() : p.getUtype());
            }
        }
        return out;
    }

    /** Taps the tile: a patient by name, or the add ("7") or delete ("8") tile. */
    private void tapTile(GroupDetailActivity detail, String tile) {
        GridView grid = (GridView) detail.findViewById(R.id.gridview_group_patient);
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            Object item = cells.getItem(i);
            // Matches either the name or the utype, so "8" hits the delete tile and a patient's
            // name hits that patient.
            if (item instanceof PersonBean && (tile.equals(((PersonBean) item).getName())
                    || tile.equals(((PersonBean) item).getUtype()))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(tile + " not in " + tiles(detail));
    }

    /** The add tile → the picker; ticks the patients, saves, and hands the result back. */
    private void addPatients(GroupDetailActivity detail, String... patientNames) {
        tapTile(detail, "7");
        GroupAddPatientActivity picker = follow(GroupAddPatientActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.school_friend_member);
        await("the patients to pick from", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (String name : patientNames) {
            list.performItemClick(null, PatientsTest.position(list, name), 0);
        }
        click(picker, R.id.tv_group_add_patient_save);
        assertTrue(picker.isFinishing());
        // Hands the picker's request intent, result code and result intent to the detail screen
        // through its shadow, as a returning result.
        shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Sets the name field's text directly, with no key events.
     */
    private void typeName(GroupDetailActivity detail, String name) {
        ((TextView) detail.findViewById(R.id.et_header_group_detail)).setText(name);
    }

    @Test
    public void newGroupWithPickedPatientsIsHeldAndListed() {
        String group = groupName("慢病");
        GroupPatientActivity groups = openGroups();
        click(groups, R.id.iv_group_add);
        GroupDetailActivity detail = follow(GroupDetailActivity.class);
        typeName(detail, group);
        addPatients(detail, "李娜", "王芳");
        // The picked patients come first, followed by the add and delete tiles.
        assertEquals(Arrays.asList("李娜", "王芳", "7", "8"), tiles(detail));
        click(detail, R.id.tv_group_detail_save);
        await("the save", () -> detail.isFinishing());
        assertTrue(ShadowToast.showedToast("保存分组成功"));
        // The save must hold 李娜 as 1002 and 王芳 as 1003 under the new name.
        assertEquals(ids("1002", "1003"), members(group));
        await("the new group in the list", () -> groupRows(groups).toString().contains(group));
    }

    @Test
    public void patientsAddedAndRemovedInAGroupAreHeld() {
        String group = groupName("随访");
        seedGroup(group, "1001", "1002");
        GroupDetailActivity detail = openGroup(openGroups(), group);
        addPatients(detail, "孙悦");
        // The delete tile is tapped first, and the following tap on 张伟 then removes him from the
        // grid.
        tapTile(detail, "8");
        tapTile(detail, "张伟");
        assertEquals(Arrays.asList("李娜", "孙悦", "7", "8"), tiles(detail));
        click(detail, R.id.tv_group_detail_save);
        await("the save", () -> detail.isFinishing());
        assertTrue(ShadowToast.showedToast("保存分组成功"));
        // 1001 (张伟) was removed and 1005 (孙悦) added, leaving 1002 and 1005.
        assertEquals(ids("1002", "1005"), members(group));
    }

    @Test
    public void renamedGroupKeepsItsPatientsUnderTheNewName() {
        String group = groupName("旧组");
        String renamed = groupName("新组");
        seedGroup(group, "1001", "1003");
        GroupDetailActivity detail = openGroup(openGroups(), group);
        typeName(detail, renamed);
        click(detail, R.id.tv_group_detail_save);
        await("the save", () -> detail.isFinishing());
        assertTrue(ShadowToast.showedToast("保存分组成功"));
        assertEquals(ids("1001", "1003"), members(renamed));
        // The old name must be gone from every patient rather than kept beside the new one.
        assertEquals(ids(), members(group));
    }

    @Test
    public void deletedGroupIsGoneFromEveryPatient() {
        String group = groupName("待删");
        seedGroup(group, "1001", "1003");
        GroupPatientActivity groups = openGroups();
        GroupDetailActivity detail = openGroup(groups, group);
        click(detail, R.id.ll_footer_group_detail_delete);
        // The confirm button is looked up inside the alert's own window.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_dialog_assure).performClick();
        await("the delete", () -> detail.isFinishing());
        assertTrue(ShadowToast.showedToast("删除分组成功"));
        assertEquals(ids(), members(group));
        await("the group to leave the list", () -> !groupRows(groups).toString().contains(group));
    }

    @Test
    public void aRefusedSaveOrDeleteTakesItsSpinnerAway() throws Exception {
        String group = groupName("拒绝");
        seedGroup(group, "1001");
        GroupDetailActivity detail = openGroup(openGroups(), group);
        // Signing in elsewhere makes the server refuse this session, so both the save and the
        // delete below are turned down.
        signInElsewhere(PHONE, PASSWORD);
        typeName(detail, groupName("改名"));
        // Clicked directly so the spinner can be checked while its request is still out.
        detail.findViewById(R.id.tv_group_detail_save).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        await("the refused save", () -> !spinner.isShowing());

        click(detail, R.id.ll_footer_group_detail_delete);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_dialog_assure).performClick();
        // The same ProgressDialog shows again for the delete and must be hidden once the delete is
        // refused.
        assertTrue(spinner.isShowing());
        await("the refused delete", () -> !spinner.isShowing());
        // Neither refused request changed the group's members.
        assertEquals(ids("1001"), members(group));
    }

    @Test
    public void theGroupsScreenLeavesTheBusWhenItCloses() {
        MainActivity main = startSignedIn();
        click(main, R.id.tv_main_patient);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pl_list_friend_member)).getRefreshableView();
        await("the patient list", () -> list.getAdapter() != null && PatientsTest.names(list).contains("分组查看"));
        list.performItemClick(null, PatientsTest.position(list, "分组查看"), 0);
        // followKept returns the controller, so the screen can be taken through pause, stop and
        // destroy.
        ActivityController<GroupPatientActivity> groups = followKept(GroupPatientActivity.class);
        await("the groups", () -> ((ListView) groups.get().findViewById(R.id.listview_group)).getAdapter() != null);
        assertTrue(EventBus.getDefault().isRegistered(groups.get()));
        groups.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(groups.get()));
    }

    @Test
    public void groupWithoutANameOrWithoutPatientsIsNotSent() {
        String group = groupName("空组");
        GroupPatientActivity groups = openGroups();
        click(groups, R.id.iv_group_add);
        GroupDetailActivity detail = follow(GroupDetailActivity.class);
        addPatients(detail, "李娜");
        // A save with patients but no name is refused with the name prompt.
        click(detail, R.id.tv_group_detail_save);
        assertEquals("请输入组名", lastToast());

        // A second detail screen is opened from the groups list while the first is still open.
        click(groups, R.id.iv_group_add);
        GroupDetailActivity second = follow(GroupDetailActivity.class);
        typeName(second, group);
        click(second, R.id.tv_group_detail_save);
        assertEquals("请选择患者", lastToast());
        assertEquals(ids(), members(group));
        // Neither detail screen finishes, since neither save was sent.
        assertTrue(!detail.isFinishing() && !second.isFinishing());
    }

    @Test
    public void groupNamesDifferingOnlyInCaseAreOneGroup() {
        String group = groupName("Vip");
        seedGroup(group, "1001");
        // Seeds the upper-case spelling as a second name and adds it to names so removeOwnGroups
        // strips it too.
        seedGroup(group.toUpperCase(), "1002");
        names.add(group.toUpperCase());
        GroupPatientActivity groups = openGroups();
        // Only one row may mention the name when compared case-insensitively.
        assertEquals(1, groupRows(groups).stream().filter(r -> r.toLowerCase().contains(group.toLowerCase())).count());
        GroupDetailActivity detail = openGroup(groups, group);
        // Members seeded under both spellings appear together in one group's grid.
        assertEquals(Arrays.asList("张伟", "李娜", "7", "8"), tiles(detail));
        // A member's tile opens the profile, though the group's members carry no gender.
        tapTile(detail, "张伟");
        PatientDetailActivity profile = follow(PatientDetailActivity.class);
        assertEquals("张伟", ((TextView) profile.findViewById(R.id.tv_patient_detail_name)).getText().toString());
        click(profile, R.id.tv_patient_detail_telephone_number);
        // Tapping the phone number must open an alert dialog; only that it is showing is checked.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
