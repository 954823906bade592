package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.gartenex.android.AppTest;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.calendar.fragment.view.CalendarFragmentAdapter;
import com.gartenex.android.fragment.AgendaListFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J19–J21: add an agenda entry, see it in the list and the calendar, open, edit and delete it. */
public class AgendaTest extends AppTest {

    @Test
    public void anAddedEntryShowsInTheListAndOnItsDayInTheCalendar() {
        AgendaActivity agenda = openAgenda();
        String content = "复诊" + System.nanoTime();
        // Tomorrow at a fixed minute, so the entry is always in the future and the list, which
        // starts today, includes it.
        Calendar when = tomorrowAt(9, 30);
        addEntry(agenda, "王芳", when, content);

        JsonObject row = row("agendas", "detailedInformation", content);
        // The row stores the chosen patient's id, not the name shown on screen.
        assertEquals("1003", row.get("patientId").getAsString());
        assertEquals(when.getTimeInMillis() / 1000, row.get("dateTimestamp").getAsLong());

        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper, and its
        // adapter is what rows() reads.
        ListView list = ((PullToRefreshListView) agenda.findViewById(R.id.pull_refresh_list_agenda)).getRefreshableView();
        await("the entry in the list", () -> indexOf(list, content) >= 0);
        String shown = rows(list).get(indexOf(list, content));
        // The row text has to show both the patient and the zero-padded time.
        assertTrue(shown, shown.contains("王芳") && shown.contains("09:30"));
        // the list starts today: the seeded entry three days ago is not in it
        assertTrue(indexOf(list, "复诊，测血压") < 0);

        click(agenda, R.id.rl_agenda_calendar);
        Calendar now = Calendar.getInstance();
        awaitCalendar(agenda);
        // The calendar opens on the current month. Next and previous must each move it by exactly
        // one month.
        assertEquals(label(now), monthShown(agenda));
        click(agenda, R.id.nextMonth);
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.MONTH, 1);
        await("next month", () -> label(next).equals(monthShown(agenda)));
        click(agenda, R.id.prevMonth);
        await("back to this month", () -> label(now).equals(monthShown(agenda)));
        // Tomorrow can fall in the next month, when today is the month's last day. In that case
        // the grid moves forward before the day is looked for.
        if (when.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            click(agenda, R.id.nextMonth);
            await("the entry's month", () -> label(when).equals(monthShown(agenda)));
        }
        int day = when.get(Calendar.DAY_OF_MONTH);
        // The entry's day cell must show its visible mark.
        await("a mark on the entry's day", () -> marked(agenda, day));
        GridView grid = grid(agenda);
        int cell = cellOf((CalendarFragmentAdapter) grid.getAdapter(), day);
        // Clicking the cell's adapter position selects that day, and the list below then loads the
        // day's entries.
        grid.performItemClick(null, cell, cell);
        ListView dayList = (ListView) agenda.findViewById(R.id.list_agenda_calendar_oneday);
        await("the entry under its day", () -> indexOf(dayList, content) >= 0);
        // Calendar months start at 0, so the header shows MONTH + 1; MONTH 2, for example, appears
        // as 3.
        assertTrue(screen(agenda), screen(agenda).contains(when.get(Calendar.MONTH) + 1 + "月" + day + "日"));
    }

    @Test
    public void anEntryOpensIsEditedAndIsDeleted() {
        // Keeps the controller so the screen can be paused and resumed later, which makes the list
        // reload.
        ActivityController<AgendaActivity> kept = openAgendaKept();
        AgendaActivity agenda = kept.get();
        String content = "针灸" + System.nanoTime();
        Calendar when = tomorrowAt(15, 0);
        addEntry(agenda, "李娜", when, content);
        int id = row("agendas", "detailedInformation", content).get("id").getAsInt();

        PullToRefreshListView ptr = (PullToRefreshListView) agenda.findViewById(R.id.pull_refresh_list_agenda);
        ListView list = ptr.getRefreshableView();
        await("the entry in the list", () -> indexOf(list, content) >= 0);
        // twenty entries two months on give the list full later pages; reloads start again from the first
        List<JsonObject> later = new ArrayList<JsonObject>();
        for (int i = 0; i < 20; i++) {
            // Each copy is the new entry's row without its id. It gets its own content and a
            // timestamp 60 days later (60 × 86400 s) plus i seconds, which keeps the twenty in a
            // fixed order after it.
            JsonObject a = row("agendas", "id", String.valueOf(id)).deepCopy();
            a.remove("id");
            a.addProperty("detailedInformation", "later" + i);
            a.addProperty("dateTimestamp", when.getTimeInMillis() / 1000 + 60 * 86400 + i);
            server.table("agendas").add(a);
            later.add(a);
        }
        // Loads the next page before opening the entry. The entry is then found by its index in
        // the list as it stands after the load.
        nextPage(ptr);
        int at = indexOf(list, content);
        list.performItemClick(null, at, at);
        AgendaDetailActivity detail = follow(AgendaDetailActivity.class);
        await("the entry", () -> content.equals(text(detail, R.id.et_agenda_detail_content)));
        assertEquals("李娜", text(detail, R.id.tv_agenda_detail_patient_name));
        // The detail opens read-only; the content becomes editable only after the edit tap.
        assertFalse(detail.findViewById(R.id.et_agenda_detail_content).isEnabled());

        click(detail, R.id.tv_agenda_detail_edit);
        type(detail, R.id.et_agenda_detail_content, content + "改");
        click(detail, R.id.rl_agenda_detail_preremindme);
        AlertDialog lead = ShadowAlertDialog.getLatestAlertDialog();
        // The 180 option is stored as preTimeAmount 180, and its label is what the result view
        // shows.
        lead.findViewById(R.id.tv_dialog_pre_180).performClick();
        lead.findViewById(R.id.tv_cycle_dialog_assure).performClick();
        assertEquals("提前三个小时", text(detail, R.id.tv_agenda_detail_preremindme_result));
        // the date dialog opens on the entry's month, and confirmed as it opens keeps the date
        assertEquals(when.get(Calendar.MONTH), monthPicked(detail));
        // Confirms, unchanged, the date dialog that monthPicked left open.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_datepicker_choose_date_dialog_assure).performClick();
        click(detail, R.id.tv_agenda_detail_save);
        await("the save", () -> ShadowToast.showedToast("保存成功"));
        JsonObject saved = row("agendas", "id", String.valueOf(id));
        assertEquals(content + "改", saved.get("detailedInformation").getAsString());
        assertEquals(180, saved.get("preTimeAmount").getAsInt());
        // Changing the reminder lead must not change the repeat type or the entry's date.
        assertEquals("none", saved.get("repeatType").getAsString());
        assertEquals(when.getTimeInMillis() / 1000, saved.get("dateTimestamp").getAsLong());
        // After a save the content is read-only again.
        assertFalse(detail.findViewById(R.id.et_agenda_detail_content).isEnabled());
        await("the list reloaded", () -> indexOf(list, content + "改") >= 0);
        // and so it does after the save
        click(detail, R.id.tv_agenda_detail_edit);
        // The edit opened just above must still put the date dialog on the entry's month.
        assertEquals(when.get(Calendar.MONTH), monthPicked(detail));
        // an edit left unchanged closes without asking
        AgendaDetailActivity again = start(AgendaDetailActivity.class, detailIntent(id));
        await("the saved entry", () -> "提前三个小时".equals(text(again, R.id.tv_agenda_detail_preremindme_result)));
        click(again, R.id.tv_agenda_detail_edit);
        // After entering edit without changing anything, return finishes at once instead of asking
        // whether to save.
        click(again, R.id.rl_agenda_detail_return);
        assertTrue(again.isFinishing());

        click(detail, R.id.tv_agenda_detail_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除该日程?", ((TextView) confirm.findViewById(R.id.tv_delete_dialog_title)).getText().toString());
        confirm.findViewById(R.id.tv_recorder_mine_delete_assure).performClick();
        await("the delete", () -> ShadowToast.showedToast("删除日程成功"));
        assertNull(row("agendas", "id", String.valueOf(id)));
        assertTrue(detail.isFinishing());
        await("the list reloaded", () -> indexOf(list, content) < 0);
        // Loads a later page again; the pause and resume must then reset the list to its first
        // page of 10. The wrapped adapter's count leaves out the header views of the
        // pull-to-refresh list.
        nextPage(ptr);
        kept.pause();
        kept.resume();
        await("the first page again", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
        // Takes the twenty copies out of the shared table again once the test has passed.
        for (JsonObject a : later) {
            server.table("agendas").remove(a);
        }
    }

    @Test
    public void anEntryWithoutPatientOrContentIsRefusedWithTheCodesMessage() {
        AgendaActivity agenda = openAgenda();
        click(agenda, R.id.rl_agenda_add);
        AgendaAddActivity add = follow(AgendaAddActivity.class);
        // Counts the rows first, so the test can show that neither refused save added one.
        int before = server.table("agendas").size();
        type(add, R.id.et_agenda_detail_content, "无患者的日程");
        click(add, R.id.tv_agenda_detail_save);
        // The patient check comes first; content alone is not enough.
        assertEquals("请选择患者", lastToast());

        pick(add, R.id.rl_agenda_detail_patient, "张伟");
        // Content of spaces counts as empty and gets the content toast.
        type(add, R.id.et_agenda_detail_content, "  ");
        click(add, R.id.tv_agenda_detail_save);
        assertEquals("请输入日程内容", lastToast());
        // Idles so that any request a save might have posted would have run before the table is
        // counted.
        idle();
        assertEquals(before, server.table("agendas").size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void anEditSavedWithoutContentIsRefused() {
        AgendaActivity agenda = openAgenda();
        String content = "推拿" + System.nanoTime();
        addEntry(agenda, "孙悦", tomorrowAt(11, 0), content);
        int id = row("agendas", "detailedInformation", content).get("id").getAsInt();
        AgendaDetailActivity detail = start(AgendaDetailActivity.class, detailIntent(id));
        await("the entry", () -> content.equals(text(detail, R.id.et_agenda_detail_content)));
        click(detail, R.id.tv_agenda_detail_edit);
        // Clearing the content in edit mode must be refused like an empty add.
        type(detail, R.id.et_agenda_detail_content, "");
        click(detail, R.id.tv_agenda_detail_save);
        assertEquals("请输入日程内容", lastToast());
        idle();
        // The stored row keeps its original content.
        assertEquals(content, row("agendas", "id", String.valueOf(id)).get("detailedInformation").getAsString());
    }

    /** A push of type 2 opens an entry by id; the seeded one of three days ago is past and locked. */
    @Test
    public void aPastEntryCannotBeEdited() {
        openAgenda();
        // The seeded entry three days back, found by its content.
        JsonObject past = row("agendas", "detailedInformation", "复诊，测血压");
        AgendaDetailActivity detail = start(AgendaDetailActivity.class, detailIntent(past.get("id").getAsInt()));
        await("the entry", () -> "复诊，测血压".equals(text(detail, R.id.et_agenda_detail_content)));
        // A past entry's edit control reads as not editable and is disabled.
        assertEquals("不可编辑", text(detail, R.id.tv_agenda_detail_edit));
        assertFalse(detail.findViewById(R.id.tv_agenda_detail_edit).isEnabled());
    }

    /** The calendar's "+" carries the chosen day to the add form, and is hidden on past days. */
    @Test
    public void addingFromTheCalendarStartsOnTheChosenDayAndPastDaysCannotBeAddedTo() {
        AgendaActivity agenda = openAgenda();
        click(agenda, R.id.rl_agenda_calendar);
        awaitCalendar(agenda);
        click(agenda, R.id.nextMonth);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        await("next month", () -> label(next).equals(monthShown(agenda)));
        GridView grid = grid(agenda);
        // The 15th exists in every month, so the cell is always found.
        int cell = cellOf((CalendarFragmentAdapter) grid.getAdapter(), 15);
        grid.performItemClick(null, cell, cell);
        // Next month's 15th is in the future, so the add button is visible.
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.rl_agenda_add).getVisibility());
        click(agenda, R.id.rl_agenda_add);
        AgendaAddActivity add = follow(AgendaAddActivity.class);
        // The form shows the date unpadded with a 1-based month; MONTH 2, for example, gives
        // year-3-15.
        assertEquals(next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-15",
                text(add, R.id.tv_agenda_detail_date));

        // Two steps back from next month reach last month, whose 15th is past. The add button
        // there is INVISIBLE.
        click(agenda, R.id.prevMonth);
        click(agenda, R.id.prevMonth);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        await("last month", () -> label(last).equals(monthShown(agenda)));
        GridView lastGrid = grid(agenda);
        int lastCell = cellOf((CalendarFragmentAdapter) lastGrid.getAdapter(), 15);
        lastGrid.performItemClick(null, lastCell, lastCell);
        assertEquals(View.INVISIBLE, agenda.findViewById(R.id.rl_agenda_add).getVisibility());
    }

    /** Two entries added, one at a time, for an unmarked day of this month: the grid shown marks it and its count is two. */
    @Test
    public void entriesAddedForADayAreMarkedOnTheGridShownAndCountedForTheDay() {
        ActivityController<AgendaActivity> kept = openAgendaKept();
        AgendaActivity agenda = kept.get();
        click(agenda, R.id.rl_agenda_calendar);
        awaitCalendar(agenda);
        Calendar when = Calendar.getInstance();
        int day = 1;
        // Takes the first day of this month that is neither today nor already marked, so only the
        // added entries can mark it. For example, if today is the 1st and the 2nd is marked, day 3
        // is used.
        while (day == when.get(Calendar.DAY_OF_MONTH) || marked(agenda, day)) {
            day++;
        }
        when.set(Calendar.DAY_OF_MONTH, day);
        // The month's count before adding, so the wait below can expect two more.
        int inMonth = Integer.parseInt(text(agenda, R.id.tv_agenda_today_task_number));
        String[] contents = {"艾灸" + System.nanoTime(), "拔罐" + System.nanoTime()};
        for (String content : contents) {
            // Pausing before each add and resuming after it lets the calendar reload, as it does
            // when the add screen has covered it.
            kept.pause();
            addEntry(agenda, "张伟", when, content);
            kept.resume();
        }
        // A final copy of day for the lambda below.
        int d = day;
        // Waits for both effects: the count rises by two and the chosen day is marked.
        await("the day marked", () -> text(agenda, R.id.tv_agenda_today_task_number).equals(String.valueOf(inMonth + 2)) && marked(agenda, d));
        GridView grid = grid(agenda);
        int cell = cellOf((CalendarFragmentAdapter) grid.getAdapter(), day);
        grid.performItemClick(null, cell, cell);
        ListView dayList = (ListView) agenda.findViewById(R.id.list_agenda_calendar_oneday);
        await("the day's entries", () -> indexOf(dayList, contents[0]) >= 0 && indexOf(dayList, contents[1]) >= 0);
        // With the day chosen, the counter pair shows the day's label followed by 2.
        assertEquals("今日2", text(agenda, R.id.tv_agenda_today_task_number_front) + text(agenda, R.id.tv_agenda_today_task_number));
    }

    /**
     * Today's entry under the calendar shows once after the screen comes back; keys other than back
     * keep their default; a closed screen leaves the bus and the activity manager.
     */
    @Test
    public void aResumedCalendarListsTodayOnceAndAClosedScreenIsLetGo() throws Exception {
        String content = "问诊" + System.nanoTime();
        // Copies seeded entry 3 without its id and stamps it with the current second, so it falls
        // on today.
        JsonObject today = row("agendas", "id", "3").deepCopy();
        today.remove("id");
        today.addProperty("detailedInformation", content);
        today.addProperty("dateTimestamp", System.currentTimeMillis() / 1000);
        server.table("agendas").add(today);
        ActivityController<AgendaActivity> kept = openAgendaKept();
        AgendaActivity agenda = kept.get();
        click(agenda, R.id.rl_agenda_calendar);
        ListView dayList = (ListView) agenda.findViewById(R.id.list_agenda_calendar_oneday);
        await("today's entry", () -> indexOf(dayList, content) >= 0);
        kept.pause();
        kept.resume();
        awaitReplies();
        // Counts the rows that contain the content. A resume that added today's entries without
        // clearing the old ones would show it twice.
        long shown = rows(dayList).stream().filter(r -> r.contains(content)).count();
        // Removed from the table before the assert, so a failure does not leave it for later
        // tests.
        server.table("agendas").remove(today);
        assertEquals(1, shown);

        // Keys other than back fall through and return false.
        assertFalse(agenda.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<position> pattern;
        // position 0 holds the list fragment.
        Fragment list = agenda.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_agendas + ":0");
        assertTrue(list instanceof AgendaListFragment);
        assertTrue(EventBus.getDefault().isRegistered(list));
        kept.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(list));
        // The activity manager's list is private and is read through reflection. The destroyed
        // screen must no longer be in it.
        Field managed = MyActivityManager.class.getDeclaredField("mList");
        managed.setAccessible(true);
        assertFalse(((List<?>) managed.get(MyActivityManager.getInstance())).contains(agenda));
    }

    /** An edit of the time alone asks whether to save before leaving; saved, it keeps the entry's reminder flags. */
    @Test
    public void leavingAnEditOfTheTimeAloneAsksToSave() {
        openAgenda();
        // Opens seeded entry 3 directly by id.
        AgendaDetailActivity detail = start(AgendaDetailActivity.class, detailIntent(3));
        await("the entry", () -> "复查舌象与脉象".equals(text(detail, R.id.et_agenda_detail_content)));
        click(detail, R.id.tv_agenda_detail_edit);
        click(detail, R.id.rl_agenda_detail_time);
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) time.findViewById(R.id.timepicker_timePicker);
        // Moves the hour by one, wrapping 23 to 0, so the time changes whatever it was.
        picker.setCurrentHour((picker.getCurrentHour() + 1) % 24);
        time.findViewById(R.id.tv_timepicker_choose_time_dialog_assure).performClick();
        click(detail, R.id.rl_agenda_detail_return);
        // Return does not finish yet, because an unsaved change to the time raises the ask dialog.
        assertFalse(detail.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存所做的修改?", ((TextView) ask.findViewById(R.id.tv_dialog_title)).getText().toString());
        ask.findViewById(R.id.tv_dialog_assure).performClick();
        await("the save", () -> detail.isFinishing());
        // The seeded reminder flags must come through the save unchanged.
        assertFalse(row("agendas", "id", "3").get("remindDoctor").getAsBoolean());
        assertTrue(row("agendas", "id", "3").get("remindPatient").getAsBoolean());
    }

    // ---------------------------------------------------------------- steps

    private AgendaActivity openAgenda() {
        return openAgendaKept().get();
    }

    private ActivityController<AgendaActivity> openAgendaKept() {
        MainActivity main = startSignedIn();
        // the patients tab caches the patient list the detail screen reads
        await("the patient cache", () -> !"null".equals(pref("PatientInfoFile", "jsonText")));
        // Opens the agenda from main, after the patient cache exists.
        click(main, R.id.rl_homepage_agenda);
        // followKept returns the controller instead of only the activity, for tests that pause and
        // resume it.
        return followKept(AgendaActivity.class);
    }

    private void awaitCalendar(AgendaActivity agenda) {
        try {
            // A timeout becomes an error that carries the screen text and the toast count, to show
            // why the grid never appeared.
            await("the calendar", () -> grid(agenda) != null);
        } catch (AssertionError e) {
            throw new AssertionError(screen(agenda) + " toasts " + ShadowToast.shownToastCount() + " " + lastToast(), e);
        }
    }

    /** "+" on the list tab, then patient, date, time and content, then save. */
    private void addEntry(AgendaActivity agenda, String patient, Calendar when, String content) {
        // Switches to the list tab first, so the add starts from there even when the calendar tab
        // is showing.
        click(agenda, R.id.rl_agenda_list);
        click(agenda, R.id.rl_agenda_add);
        AgendaAddActivity add = follow(AgendaAddActivity.class);
        pick(add, R.id.rl_agenda_detail_patient, patient);
        assertEquals(patient, text(add, R.id.tv_agenda_detail_patient_name));
        click(add, R.id.rl_agenda_detail_date);
        // The add form uses the platform date and time dialogs. Updating them and pressing the
        // positive button sets the values as a user would.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(add, R.id.rl_agenda_detail_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(add, R.id.et_agenda_detail_content, content);
        click(add, R.id.tv_agenda_detail_save);
        // Waits for both the stored row and the form closing, since either may happen first.
        await("the new entry", () -> row("agendas", "detailedInformation", content) != null && add.isFinishing());
        // The success toast must have been shown at some point, not necessarily last.
        assertTrue(ShadowToast.showedToast("添加成功"));
    }

    /** Taps the patient row, picks the patient by name in GroupAddPatientActivity and returns. */
    private void pick(Activity caller, int rowId, String name) {
        click(caller, rowId);
        GroupAddPatientActivity chooser = follow(GroupAddPatientActivity.class);
        ListView people = (ListView) chooser.findViewById(R.id.school_friend_member);
        // Waits for the chooser's list to load the named patient.
        await("the patients", () -> indexOf(people, name) >= 0);
        int at = indexOf(people, name);
        people.performItemClick(null, at, at);
        click(chooser, R.id.tv_group_add_patient_save);
        assertTrue(chooser.isFinishing());
        // The chooser's result is delivered to the caller by hand, with chooser.getIntent()
        // standing for the request. The idle then lets the caller show the chosen patient.
        shadowOf(caller).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    /** Scrolls the list to its end and waits for the next page to come in. */
    private void nextPage(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Reports the last row as visible with the total equal to the row count, which puts the
        // list at its end. The idle scroll state that follows asks for the next page.
        int shown = rows(list).size();
        ptr.onScroll(list, shown - 1, 1, shown);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await("the next page", () -> rows(list).size() > shown);
    }

    private Intent detailIntent(int id) {
        Intent i = new Intent(app(), AgendaDetailActivity.class);
        // The detail screen takes the signed-in uid and token from the stored preferences,
        // together with the entry id.
        i.putExtra("uid", pref("UserInfo", "uid"));
        i.putExtra("accessToken", pref("UserInfo", "accessToken"));
        i.putExtra("agendaId", id);
        return i;
    }

    /** Opens the detail's date dialog; the month its picker shows. */
    private int monthPicked(AgendaDetailActivity detail) {
        // Leaves the date dialog open; the caller confirms it or leaves it.
        click(detail, R.id.rl_agenda_detail_date);
        return ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datepicker_datePicker)).getMonth();
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Zeroing seconds and milliseconds keeps timestamps whole seconds, so comparisons against
        // the stored seconds are exact.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // ---------------------------------------------------------------- reading the screen

    private static void idle() {
        // Runs every task now due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each adapter row's texts, joined, in adapter order (headers included). */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView with no convertView renders each row fresh. A null view counts as an empty
            // row, so list indices stay equal to adapter positions.
            View v = adapter.getView(i, null, list);
            out.add(v == null ? "" : texts(v).toString());
        }
        return out;
    }

    /**
     * Returns the first row whose joined text contains text as a substring, or -1; callers treat
     * -1 as not shown.
     */
    static int indexOf(AdapterView<?> list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The month grid the flipper holds. Robolectric's ViewAnimator shadow does not wrap the
     * displayed index as Android does, so the child is taken by position, not as the current view.
     */
    private static GridView grid(Activity agenda) {
        ViewFlipper flipper = (ViewFlipper) agenda.findViewById(R.id.flipper);
        // An empty flipper means the calendar is not built yet, which callers take as not ready.
        return flipper.getChildCount() == 0 ? null : (GridView) flipper.getChildAt(flipper.getChildCount() - 1);
    }

    private static String label(Calendar c) {
        // Year, then the 1-based month, in the same form the header shows once tabs are removed.
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    private static String monthShown(Activity agenda) {
        // Tabs are stripped, so the header compares equal to label().
        return (text(agenda, R.id.currentYear) + text(agenda, R.id.currentMonth)).replace("\t", "");
    }

    /** The grid position of the month's day. */
    private static int cellOf(CalendarFragmentAdapter calendar, int day) {
        // Searches only positions from getStartPositon() minus 7 to getEndPosition() minus 7
        // inclusive, for an item equal to the day number, and returns the first match.
        for (int i = calendar.getStartPositon() - 7; i <= calendar.getEndPosition() - 7; i++) {
            if (String.valueOf(day).equals(calendar.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static boolean marked(Activity agenda, int day) {
        GridView grid = grid(agenda);
        // Without a grid there is no mark, which lets waits and the day search in the other test
        // poll before the calendar exists.
        if (grid == null) {
            return false;
        }
        CalendarFragmentAdapter calendar = (CalendarFragmentAdapter) grid.getAdapter();
        // Renders the day's cell fresh from the adapter and reads its mark view. The mark has to
        // exist, and only VISIBLE counts as marked.
        View cell = calendar.getView(cellOf(calendar, day), null, grid);
        View mark = cell.findViewById(R.id.v_calendar_day_mark);
        assertNotNull(mark);
        return mark.getVisibility() == View.VISIBLE;
    }
}
