/*
 * Opens a patient's page from the profile's agenda entry and drives its schedule list and arc
 * menu. The schedule must list the agendas the server's agendas table holds for that patient and
 * no one else's. The menu must add an agenda and offer only the doctor's own templates. Each test
 * keeps the page's ActivityController so the page can be paused and resumed around a child
 * activity or a reload.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J18: a patient's schedule, and adding to it through the page's menu. */
public class PatientAgendaTest extends PatientScreens {

    @Test
    public void theScheduleListsThatPatientsAgendasAndAddsOneThroughTheMenu() {
        ActivityController<PatientMainActivity> kept = openPatient(startReturning(), "王芳", R.id.rl_patient_detail_agenda);
        PatientMainActivity page = kept.get();
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list_patient_agenda);
        // The wait needs both an adapter and every detail text of patient 1003's agendas, so a
        // partly filled list does not pass.
        await("王芳's schedule", () -> list.getRefreshableView().getAdapter() != null && texts(list).containsAll(agendas("1003")));
        // The nanoTime suffix makes the detail unique, so the row lookup and the contains check
        // below find only this run's agenda.
        String text = "t3 日程 " + System.nanoTime();

        ViewGroup arc = (ViewGroup) page.findViewById(R.id.patient_agenda_arc);
        // The arc's first child opens the menu; the item is then found by its label rather than by
        // its position.
        arc.getChildAt(0).performClick();
        childWithText(arc, "添加日程").performClick();
        // The kept page is paused while AgendaAddActivity is on top, so the later resume can
        // reload the schedule.
        kept.pause();
        AgendaAddActivity add = follow(AgendaAddActivity.class);
        assertEquals("王芳", ((TextView) add.findViewById(R.id.tv_agenda_detail_patient_name)).getText().toString());
        type(add, R.id.et_agenda_detail_content, text);
        click(add, R.id.tv_agenda_detail_save);
        await("the save", () -> add.isFinishing());
        // The saved row must carry 1003, the id of the patient the page was opened for, although
        // the test never typed it.
        assertEquals("1003", row("agendas", "detailedInformation", text).get("patientId").getAsString());

        kept.resume();
        await("the new agenda in 王芳's schedule", () -> texts(list).contains(text));
        assertTrue(texts(list).containsAll(agendas("1003")));
        // Agendas of patient 1001 must not appear in 王芳's schedule.
        for (String other : agendas("1001")) {
            assertFalse(other, texts(list).contains(other));
        }
    }

    @Test
    public void theMenusTemplateItemOffersTheDoctorsOwnTemplatesForThatPatient() {
        ActivityController<PatientMainActivity> kept = openPatient(startReturning(), "张伟", R.id.rl_patient_detail_agenda);
        ViewGroup arc = (ViewGroup) kept.get().findViewById(R.id.patient_agenda_arc);
        arc.getChildAt(0).performClick();
        childWithText(arc, "随访模板").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView templates = (ListView) dialog.findViewById(R.id.dialog_lv_record_plus);
        // Templates whose ownerUid equals the signed-in doctor's uid go to own, and all others go
        // to library; the dialog must show the first list and none of the second.
        String uid = row("doctors", "phone", PHONE).get("uid").getAsString();
        List<String> own = new ArrayList<String>();
        List<String> library = new ArrayList<String>();
        for (JsonElement e : server.table("templates")) {
            JsonObject t = e.getAsJsonObject();
            (uid.equals(t.get("ownerUid").getAsString()) ? own : library).add(t.get("type").getAsString());
        }
        // Guards against a pass with nothing checked if the server holds no templates of this
        // doctor.
        assertFalse(own.isEmpty());
        await("the doctor's templates", () -> templates.getAdapter() != null && texts(templates).containsAll(own));
        for (String t : library) {
            assertFalse(t, texts(templates).contains(t));
        }

        View first = childShowing(templates, own.get(0));
        assertNotNull(first);
        // The position passed is the view's index among the list's children, which equals its
        // adapter position only while the list is scrolled to the top.
        templates.performItemClick(first, templates.indexOfChild(first), 0);
        RecordMineDetailActivity detail = follow(RecordMineDetailActivity.class);
        assertEquals("1001", detail.getIntent().getStringExtra("patientId"));
        assertEquals("张伟", detail.getIntent().getStringExtra("pName"));
        assertFalse(dialog.isShowing());
    }

    /** After a later page was asked for, the schedule reloaded on return shows each agenda once. */
    @Test
    public void theScheduleReloadedAfterALaterPageShowsEachAgendaOnce() {
        ActivityController<PatientMainActivity> kept = openPatient(startReturning(), "张伟", R.id.rl_patient_detail_agenda);
        PullToRefreshListView ptr = (PullToRefreshListView) kept.get().findViewById(R.id.pull_refresh_list_patient_agenda);
        ListView list = ptr.getRefreshableView();
        await("张伟's schedule", () -> list.getAdapter() != null && AgendaTest.rows(list).size() > 1);
        List<String> first = AgendaTest.rows(list);
        // Reports a scroll onto the last row followed by an idle state, the gesture after which
        // the list asks for a later page.
        ptr.onScroll(list, list.getCount() - 1, 1, list.getCount());
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitReplies();
        // Pause and resume reload the schedule; the rows must then equal the first page exactly,
        // with none shown twice.
        kept.pause();
        kept.resume();
        awaitReplies();
        assertEquals(first, AgendaTest.rows(list));
    }

    /** The details of the agendas the stand-in holds with the patient. */
    private List<String> agendas(String pid) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : server.table("agendas")) {
            JsonObject a = e.getAsJsonObject();
            // Agendas without detailedInformation are skipped, since they have no text to look for
            // in the list.
            if (pid.equals(a.get("patientId").getAsString()) && a.has("detailedInformation")) {
                out.add(a.get("detailedInformation").getAsString());
            }
        }
        return out;
    }
}
