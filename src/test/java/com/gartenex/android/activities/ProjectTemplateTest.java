/*
 * Robolectric tests for follow-up projects and plan templates, checking each screen against the
 * test server's tables. seedProject adds project rows whose ids come from a shared counter and
 * whose names include nanoTime, so rows from different tests don't clash. Helpers reach into
 * ViewPager fragments for their lists, and infos and hasAgenda read back what the screens saved.
 * Loads are asynchronous, so each action is followed by an await on the condition that should come
 * to hold.
 */
package com.gartenex.android.activities;

import static com.gartenex.android.activities.AgendaTest.indexOf;
import static com.gartenex.android.activities.AgendaTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.adapter.HealthProjectAllAdapter;
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.mvp.presenter.TemplatePresenter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/** J22–J25: follow-up projects (lists, cancel, change of type) and plan templates (browse, create, edit, delete, apply). */
public class ProjectTemplateTest extends AppTest {
    /**
     * Shared by seeded projects and copied templates; incrementAndGet hands out 1301 first, then
     * counts up.
     */
    private static final AtomicInteger ids = new AtomicInteger(1300);

    /**
     * An unfinished and a finished project must each appear in their own tab only, and the tab
     * buttons switch the pager between pages 0 and 1.
     */
    @Test
    public void unfinishedAndFinishedProjectsListApart() {
        String open = seedProject("t13未完" + System.nanoTime(), false);
        String done = seedProject("t13已完" + System.nanoTime(), true);
        HealthProjectListActivity lists = openProjects(startSignedIn());
        ListView unfinished = projects(lists, 0);
        ListView finished = projects(lists, 1);
        await("both lists", () -> indexOf(unfinished, open) > 0 && indexOf(finished, done) > 0);
        assertTrue(indexOf(unfinished, done) < 0 && indexOf(finished, open) < 0);
        // The row shows the seeded patient 1005 by name.
        assertTrue(rows(unfinished).get(indexOf(unfinished, open)).contains("孙悦"));
        click(lists, R.id.rl_health_project_list_finished);
        assertEquals(1, ((ViewPager) lists.findViewById(R.id.vp_health_project_lists)).getCurrentItem());
        click(lists, R.id.rl_health_project_list_unfinished);
        assertEquals(0, ((ViewPager) lists.findViewById(R.id.vp_health_project_lists)).getCurrentItem());
    }

    /**
     * Builds a finished row, then reuses it for an unfinished project, which must bring the
     * content text back to the colour the time text uses.
     */
    @Test
    public void aRecycledFinishedRowShowsAnUnfinishedProjectInThePlainColour() {
        ProjectResponseBean done = new ProjectResponseBean();
        done.setStatus(true);
        ProjectResponseBean open = new ProjectResponseBean();
        ListView parent = new ListView(app());
        HealthProjectAllAdapter adapter = new HealthProjectAllAdapter(app(), Arrays.asList(done, open));
        View row = adapter.getView(0, null, parent);
        TextView content = (TextView) row.findViewById(R.id.tv_health_project_all_content);
        // The time text's colour is the reference for the plain colour, while the finished content
        // must differ from it.
        int plain = ((TextView) row.findViewById(R.id.tv_health_project_all_time)).getCurrentTextColor();
        assertTrue(content.getCurrentTextColor() != plain);
        // assertSame proves the adapter reused the convertView, so the colour had to be reset on a
        // recycled row.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(plain, content.getCurrentTextColor());
    }

    /**
     * Signs in through the API, then opens a project id that does not exist; once the failure
     * toast shows, the patient, type and message taps must start nothing.
     */
    @Test
    public void aProjectThatFailedToLoadIgnoresTapsOnItsPatientTypeAndMessage() throws Exception {
        JsonObject me = call("GET", "doctor/validation?phone=" + PHONE + "&password=" + PASSWORD, null);
        Intent intent = new Intent(app(), HealthProjectDetailActivity.class).putExtra("uid", me.get("uid").getAsString())
                .putExtra("accessToken", me.get("accessToken").getAsString()).putExtra("projectId", 999999);
        HealthProjectDetailActivity detail = start(HealthProjectDetailActivity.class, intent);
        await("the refused load", () -> lastToast() != null);
        click(detail, R.id.rl_health_project_detail_patient);
        click(detail, R.id.tv_health_project_detail_project_name);
        click(detail, R.id.tv_health_project_detail_send_message);
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Cancelling needs a reason: the first confirm with an empty field only toasts, and the
     * second, with text, closes the screen.
     */
    @Test
    public void aProjectOpensAndIsCancelledWithAReason() {
        String type = seedProject("t13取消" + System.nanoTime(), false);
        MainActivity main = startSignedIn();
        HealthProjectDetailActivity detail = openProject(main, type);
        assertEquals("孙悦", text(detail, R.id.tv_health_project_detail_name));
        // The seeded minutesInAdvance of 60 is shown as one hour ahead.
        assertEquals("提前1个小时", text(detail, R.id.tv_health_project_minute_in_advance));

        click(detail, R.id.rl_health_project_detail_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_delete_project_dialog_assure).performClick();
        assertEquals("请输入取消原因", lastToast());
        ((TextView) dialog.findViewById(R.id.et_delete_project_input)).setText("患者已转院");
        dialog.findViewById(R.id.tv_delete_project_dialog_assure).performClick();
        assertTrue(detail.isFinishing());
        await("the cancel", () -> ShadowToast.showedToast("取消成功"));
        // The server row keeps status false, and messages holds the typed reason; the project then
        // lists under the finished page (1), not page 0.
        JsonObject held = row("projects", "projectType", type);
        assertFalse(held.get("status").getAsBoolean());
        assertEquals("患者已转院", held.get("messages").getAsString());

        HealthProjectListActivity lists = openProjects(main);
        ListView finished = projects(lists, 1);
        await("the project among the finished", () -> indexOf(finished, type) > 0);
        assertTrue(indexOf(projects(lists, 0), type) < 0);
    }

    /**
     * The chooser lists the doctor's three types; picking index 1 must set 针灸 on screen and in the
     * project row, leaving the status unchanged.
     */
    @Test
    public void aProjectsTypeIsChangedToOneOfTheDoctorsTypes() {
        String type = seedProject("t13类型" + System.nanoTime(), false);
        HealthProjectDetailActivity detail = openProject(startSignedIn(), type);
        click(detail, R.id.tv_health_project_detail_project_name);
        ProjectTypeChooseActivity chooser = follow(ProjectTypeChooseActivity.class);
        ListView types = (ListView) chooser.findViewById(R.id.lv_health_project_type);
        await("the doctor's types", () -> types.getAdapter() != null && rows(types).size() == 3);
        assertEquals("[[复诊], [针灸], [推拿]]", rows(types).toString());
        types.performItemClick(null, 1, 1);
        click(chooser, R.id.tv_health_project_type_finish);
        assertTrue(chooser.isFinishing());
        // Robolectric does not carry the chooser's result back, so the test hands its code and
        // intent to the detail screen.
        shadowOf(detail).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("针灸", text(detail, R.id.tv_health_project_detail_project_name));
        await("the change held", () -> ShadowToast.showedToast("修改成功"));
        // The row is found by the projectId the detail screen was opened with, passed as a string.
        JsonObject held = row("projects", "id", String.valueOf(detail.getIntent().getIntExtra("projectId", -1)));
        assertEquals("针灸", held.get("projectType").getAsString());
        assertFalse(held.get("status").getAsBoolean());
    }

    /**
     * My templates (page 0 list) and the library (page 1 grid) never share a template, and a
     * library template opens with every field disabled and no edit or delete control.
     */
    @Test
    public void myTemplatesAndTheLibraryListApartAndALibraryTemplateOpensReadOnly() {
        MineRecordActivity records = openTemplates();
        ListView mine = (ListView) page(records, R.id.vp_mine_record, 0).findViewById(R.id.lv_record_plus);
        AbsListView library = (AbsListView) page(records, R.id.vp_mine_record, 1).findViewById(R.id.gv_record_grid);
        await("both lists", () -> indexOf(mine, "针灸疗程") >= 0 && indexOf(library, "高血压随访") >= 0);
        assertTrue(indexOf(mine, "高血压随访") < 0 && indexOf(library, "针灸疗程") < 0);

        click(records, R.id.rl_mine_record_grid);
        library.performItemClick(null, indexOf(library, "高血压随访"), 0);
        RecordLibDetailActivity lib = follow(RecordLibDetailActivity.class);
        assertEquals("高血压随访", text(lib, R.id.et_record_mine_detail_name));
        assertFalse(lib.findViewById(R.id.et_record_mine_detail_name).isEnabled());
        ListView plan = lines(lib, R.id.lv_record_mine_detail);
        assertEquals("[[测量血压并记录, 7, 天], [门诊复查, 1, 天]]", rows(plan).toString());
        // Rows are laid out after the adapter is set, so the test waits for two child views before
        // reading their fields.
        await("the rows laid out", () -> plan.getChildCount() == 2);
        assertFalse(plan.getChildAt(0).findViewById(R.id.et_item_record_mime_desc).isEnabled());
        assertEquals(View.INVISIBLE, lib.findViewById(R.id.tv_record_mine_detail_edit).getVisibility());
        assertEquals(View.GONE, lib.findViewById(R.id.rl_record_mine_detail_delete).getVisibility());
    }

    /**
     * A new form starts with one row, the add button makes three, a name already taken is refused,
     * and a new name saves rows stored as [amount, desc, order].
     */
    @Test
    public void aTemplateIsCreatedEditedAndDeleted() {
        MineRecordActivity records = openTemplates();
        click(records, R.id.iv_mine_record_add);
        RecordMineAddActivity add = follow(RecordMineAddActivity.class);
        ListView form = lines(add, R.id.lv_record_mine_add);
        click(add, R.id.rl_record_mine_add_add);
        await("a third row", () -> form.getChildCount() == 3);
        fill(form, 1, "3", "复查舌苔");
        fill(form, 2, "14", "疗程总结");
        type(add, R.id.et_record_mine_add_name, "针灸疗程");
        click(add, R.id.tv_record_mine_add_save);
        await("the refusal", () -> ShadowToast.showedToast("随访计划名称已存在，请换个名称"));
        assertFalse(add.isFinishing());
        String name = "t13计划" + System.nanoTime();
        type(add, R.id.et_record_mine_add_name, name);
        click(add, R.id.tv_record_mine_add_save);
        await("the new template", () -> add.isFinishing() && row("templates", "type", name) != null);
        assertTrue(ShadowToast.showedToast("新建成功"));
        // The first row comes with the form (amount 0, 常规检查), and the two filled rows follow with
        // orders 2 and 3.
        assertEquals("[[0, 常规检查, 1], [3, 复查舌苔, 2], [14, 疗程总结, 3]]", infos(row("templates", "type", name)));

        ListView mine = (ListView) page(records, R.id.vp_mine_record, 0).findViewById(R.id.lv_record_plus);
        await("the template in my list", () -> indexOf(mine, name) >= 0);
        mine.performItemClick(null, indexOf(mine, name), 0);
        RecordMineDetailActivity detail = follow(RecordMineDetailActivity.class);
        ListView plan = lines(detail, R.id.lv_record_mine_detail);
        await("the template", () -> name.equals(text(detail, R.id.et_record_mine_detail_name)) && plan.getChildCount() == 3);
        assertFalse(detail.findViewById(R.id.et_record_mine_detail_name).isEnabled());

        click(detail, R.id.tv_record_mine_detail_edit);
        type(detail, R.id.et_record_mine_detail_name, name + "改");
        // Row delete buttons turn visible only after edit mode rebuilds the rows, so the test
        // waits before clicking the third one.
        await("editable rows", () -> plan.getChildAt(2).findViewById(R.id.tv_item_record_mime_delete).getVisibility() == View.VISIBLE);
        plan.getChildAt(2).findViewById(R.id.tv_item_record_mime_delete).performClick();
        await("two rows", () -> plan.getChildCount() == 2);
        fill(plan, 1, "5", "复查舌苔脉象");
        click(detail, R.id.tv_record_mine_detail_save);
        // The save is done when the renamed row exists and the bottom button reads 添加到日程 again.
        await("the edit held", () -> row("templates", "type", name + "改") != null && "添加到日程".equals(text(detail, R.id.tv_record_mine_detail_note_add)));
        int id = row("templates", "type", name + "改").get("id").getAsInt();
        assertEquals("[[0, 常规检查, 1], [5, 复查舌苔脉象, 2]]", infos(row("templates", "type", name + "改")));
        await("my list reloaded", () -> indexOf(mine, name + "改") >= 0);

        // Deleting needs the dialog's confirm; then the row is gone, the screen closes and my list
        // drops the name.
        click(detail, R.id.rl_record_mine_detail_delete);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_recorder_mine_delete_assure).performClick();
        await("the delete", () -> ShadowToast.showedToast("删除成功") && detail.isFinishing());
        assertNull(row("templates", "id", String.valueOf(id)));
        await("my list without it", () -> indexOf(mine, name) < 0);
    }

    /**
     * Copies 针灸疗程 under a new id and name, then detaches and reattaches the list's fragment, so
     * its view is rebuilt before a save made on leaving must show up in it.
     */
    @Test
    public void aTemplateSavedOnLeavingIsRelistedByAListWhoseViewWasRebuilt() {
        String name = "t27计划" + System.nanoTime();
        JsonObject own = row("templates", "type", "针灸疗程").deepCopy();
        own.addProperty("id", ids.incrementAndGet());
        own.addProperty("type", name);
        server.table("templates").add(own);
        MineRecordActivity records = openTemplates();
        android.support.v4.app.Fragment plus = ((FragmentPagerAdapter) ((ViewPager) records.findViewById(R.id.vp_mine_record)).getAdapter()).getItem(0);
        records.getSupportFragmentManager().beginTransaction().detach(plus).commit();
        records.getSupportFragmentManager().executePendingTransactions();
        // While detached, the fragment is no longer registered on EventBus, so the check below
        // shows that reattaching subscribes it again.
        assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(plus));
        records.getSupportFragmentManager().beginTransaction().attach(plus).commit();
        records.getSupportFragmentManager().executePendingTransactions();

        ListView mine = (ListView) page(records, R.id.vp_mine_record, 0).findViewById(R.id.lv_record_plus);
        await("my template", () -> indexOf(mine, name) >= 0);
        mine.performItemClick(null, indexOf(mine, name), 0);
        RecordMineDetailActivity detail = follow(RecordMineDetailActivity.class);
        await("the template", () -> lines(detail, R.id.lv_record_mine_detail).getChildCount() == 2);
        click(detail, R.id.tv_record_mine_detail_edit);
        type(detail, R.id.et_record_mine_detail_name, name + "改");
        // Only ACTION_DOWN of the back key is sent, and it must bring up the save dialog;
        // confirming saves the new name and closes the screen.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_assure).performClick();
        await("the save on leaving", () -> detail.isFinishing() && row("templates", "type", name + "改") != null);
        await("my list reloaded", () -> indexOf(mine, name + "改") >= 0);
    }

    @Test
    public void aTemplateThatFailsToLoadCannotBeEdited() {
        // A missing template id (999999) shows the server's message and hides edit; a later load
        // that cannot connect must also hide edit on a template that had loaded.
        MainActivity main = startSignedIn();
        Intent open = new Intent(main, RecordMineDetailActivity.class).putExtra("uid", pref("UserInfo", "uid"))
                .putExtra("accessToken", pref("UserInfo", "accessToken")).putExtra("rid", 999999);
        RecordMineDetailActivity detail = start(RecordMineDetailActivity.class, open);
        await("the failure", () -> "template not found".equals(lastToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_record_mine_detail_edit).getVisibility());

        // A load that cannot connect reaches the screen too.
        RecordMineDetailActivity loaded = start(RecordMineDetailActivity.class, new Intent(open).putExtra("rid", 3));
        await("the template", () -> loaded.findViewById(R.id.tv_record_mine_detail_edit).getVisibility() == View.VISIBLE);
        new TemplatePresenter(loaded).searchTempById("http://127.0.0.1:1/api/v0/template");
        await("the refused load", () -> loaded.findViewById(R.id.tv_record_mine_detail_edit).getVisibility() == View.GONE);
    }

    /**
     * Applying 针灸疗程 needs a patient; after choosing 孙悦, saving must create one agenda per plan
     * row, dated from today's midnight.
     */
    @Test
    public void aTemplateAppliedToAPatientBecomesHerAgenda() {
        MineRecordActivity records = openTemplates();
        ListView mine = (ListView) page(records, R.id.vp_mine_record, 0).findViewById(R.id.lv_record_plus);
        await("my templates", () -> indexOf(mine, "针灸疗程") >= 0);
        mine.performItemClick(null, indexOf(mine, "针灸疗程"), 0);
        RecordMineDetailActivity detail = follow(RecordMineDetailActivity.class);
        await("the template", () -> lines(detail, R.id.lv_record_mine_detail).getChildCount() == 2);
        click(detail, R.id.tv_record_mine_detail_note_add);
        RecordAgendaAddActivity apply = follow(RecordAgendaAddActivity.class);
        assertEquals("针灸疗程", text(apply, R.id.tv_record_agenda_add_type));
        click(apply, R.id.tv_record_agenda_add_save);
        assertEquals("请选择患者", lastToast());

        click(apply, R.id.rl_record_agenda_add_patient);
        GroupAddPatientActivity chooser = follow(GroupAddPatientActivity.class);
        ListView people = (ListView) chooser.findViewById(R.id.school_friend_member);
        await("the patients", () -> indexOf(people, "孙悦") >= 0);
        people.performItemClick(null, indexOf(people, "孙悦"), 0);
        click(chooser, R.id.tv_group_add_patient_save);
        // As with the type chooser, the patient chooser's result is handed back by hand.
        shadowOf(apply).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("孙悦", text(apply, R.id.tv_record_agenda_add_patient_name));
        click(apply, R.id.tv_record_agenda_add_save);
        await("the agendas", () -> ShadowToast.showedToast("已添加到日程") && apply.isFinishing());

        Calendar today = Calendar.getInstance();
        // Clears the hour, minute and second but not the milliseconds; the division by 1000 below
        // drops those.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long start = today.getTimeInMillis() / 1000;
        // Agenda dates are in seconds: the first is expected at midnight plus 2 × 86400 = 172800,
        // and the second at midnight plus 9 × 86400 = 777600.
        assertTrue(hasAgenda("1005", "第一次针灸", start + 2 * 86400));
        assertTrue(hasAgenda("1005", "疗程结束复诊", start + 9 * 86400));
    }

    // ---------------------------------------------------------------- steps

    /** A project of the signed-in doctor with the patient 孙悦; its type names it. */
    private String seedProject(String type, boolean finished) {
        // The date is one day past for a finished project and one day ahead otherwise; status
        // mirrors finished, and the doctor is the seeded one with PHONE.
        long now = System.currentTimeMillis() / 1000;
        JsonObject p = new JsonObject();
        p.addProperty("id", ids.incrementAndGet());
        p.addProperty("doctorUid", row("doctors", "phone", PHONE).get("uid").getAsString());
        p.addProperty("patientId", "1005");
        p.addProperty("projectType", type);
        p.addProperty("dateTimestamp", now + (finished ? -86400 : 86400));
        p.addProperty("minutesInAdvance", 60);
        p.addProperty("status", finished);
        p.addProperty("messages", "");
        p.addProperty("createdTimestamp", now - 3600);
        server.table("projects").add(p);
        return type;
    }

    /**
     * Projects are reached from the home screen's news entry.
     */
    private HealthProjectListActivity openProjects(MainActivity main) {
        click(main, R.id.rl_homepage_news);
        return follow(HealthProjectListActivity.class);
    }

    private HealthProjectDetailActivity openProject(MainActivity main, String type) {
        // the detail screen looks the patient up in the patient cache the patients tab writes
        await("the patient cache", () -> !"null".equals(pref("PatientInfoFile", "jsonText")));
        // Opens the unfinished list, waits for the row with this type, taps it and waits until the
        // detail title shows the type.
        ListView unfinished = projects(openProjects(main), 0);
        await("the project", () -> indexOf(unfinished, type) > 0);
        unfinished.performItemClick(null, indexOf(unfinished, type), 0);
        HealthProjectDetailActivity detail = follow(HealthProjectDetailActivity.class);
        await("the project", () -> type.equals(text(detail, R.id.tv_health_project_detail_project_name)));
        return detail;
    }

    /**
     * Signs in afresh, then goes to the mine tab and its record entry.
     */
    private MineRecordActivity openTemplates() {
        MainActivity main = startSignedIn();
        click(main, R.id.tv_main_mine);
        click(main, R.id.rl_mine_record);
        return follow(MineRecordActivity.class);
    }

    /** The view of the pager's page (its fragment's view). */
    private static View page(FragmentActivity a, int pager, int page) {
        // Returns the view of the fragment that the adapter returns for that page, which is null
        // before that fragment has made its view.
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(pager)).getAdapter()).getItem(page).getView();
    }

    /**
     * Both pages use the same list id; the pull-to-refresh wrapper is unwrapped to its inner
     * ListView.
     */
    private static ListView projects(HealthProjectListActivity lists, int page) {
        return ((PullToRefreshListView) page(lists, R.id.vp_health_project_lists, page)
                .findViewById(R.id.pull_refresh_list_health_project_finished)).getRefreshableView();
    }

    private static ListView lines(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Types a plan row's time (days) and description. */
    private static void fill(ListView form, int i, String amount, String desc) {
        ((TextView) form.getChildAt(i).findViewById(R.id.et_item_record_mime_amount)).setText(amount);
        ((TextView) form.getChildAt(i).findViewById(R.id.et_item_record_mime_desc)).setText(desc);
    }

    /** A template's rows as [amount, desc, order]. */
    private static String infos(JsonObject template) {
        // Starting from "[", the separator is added only once out is longer than one character, so
        // only between entries; for example, [[0, 常规检查, 1], [3, 复查舌苔, 2]].
        StringBuilder out = new StringBuilder("[");
        for (JsonElement e : template.getAsJsonArray("infos")) {
            JsonObject i = e.getAsJsonObject();
            out.append(out.length() > 1 ? ", " : "").append("[").append(i.get("amount").getAsInt()).append(", ")
                    .append(i.get("desc").getAsString()).append(", ").append(i.get("infoOrder").getAsInt()).append("]");
        }
        return out.append("]").toString();
    }

    /**
     * Needs all three fields to match, with the timestamp in seconds equal exactly; returns false
     * when no agenda row fits.
     */
    private boolean hasAgenda(String pid, String what, long when) {
        for (JsonElement e : server.table("agendas")) {
            JsonObject a = e.getAsJsonObject();
            if (pid.equals(a.get("patientId").getAsString()) && what.equals(a.get("detailedInformation").getAsString())
                    && a.get("dateTimestamp").getAsLong() == when) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
