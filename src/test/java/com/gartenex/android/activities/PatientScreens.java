package com.gartenex.android.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Reaching one patient's pages (PatientMainActivity) from the patient list, as the doctor does. */
public abstract class PatientScreens extends AppTest {

    /** Signed in as a returning doctor, whose stored sign-in also holds the uid the IM kit is made for. */
    protected MainActivity startReturning() {
        // commit() writes synchronously, so the uid is stored before startSignedIn starts the app.
        app().getSharedPreferences("UserInfo", 0).edit()
                .putString("uid", row("doctors", "phone", PHONE).get("uid").getAsString()).commit();
        return startSignedIn();
    }

    /** Main → patients tab → the patient → one of the profile's buttons → PatientMainActivity, kept to resume it later. */
    protected ActivityController<PatientMainActivity> openPatient(MainActivity main, String name, int button) {
        click(main, R.id.tv_main_patient);
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.pl_list_friend_member)).getRefreshableView();
        final View[] row = new View[1];
        // The list is longer than the screen: scroll down a screenful at a time, then from the top again.
        await("the patient list showing " + name, () -> {
            row[0] = childShowing(list, name);
            if (row[0] == null && list.getChildCount() > 0) {
                // If the list has rows past the last visible one, that row becomes the top, one
                // screenful down; otherwise it wraps to 0. E.g. with 20 rows and rows 0–7 visible,
                // the selection is 7; once row 19 is visible, it is 0.
                list.setSelection(list.getLastVisiblePosition() + 1 < list.getCount() ? list.getLastVisiblePosition() : 0);
            }
            return row[0] != null;
        });
        // Children are only the visible rows, so the adapter position is the first visible
        // position plus the child's index.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row[0]);
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
        final PatientDetailActivity detail = follow(PatientDetailActivity.class);
        // The buttons answer once the profile has its relation from the server.
        await("the profile's relation", () -> {
            // The click is repeated on every poll until an activity start is queued. peek leaves
            // that start in the queue so followKept can still take it.
            detail.findViewById(button).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return followKept(PatientMainActivity.class);
    }

    /** The first child of the group whose texts include the text, or null. */
    protected static View childShowing(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** The child of the group that is a text view with exactly this text, or null. */
    protected static View childWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return child;
            }
        }
        return null;
    }

    /** Taps the row of the list showing the text. */
    protected void tapRow(PullToRefreshListView ptr, String text) {
        ListView list = ptr.getRefreshableView();
        View row = childShowing(list, text);
        assertNotNull("a row showing " + text, row);
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Runs the work the item click queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many records of the type the stand-in holds for the patient. */
    protected int records(String pid, String type) {
        int n = 0;
        for (JsonElement e : server.table("records")) {
            JsonObject o = e.getAsJsonObject();
            if (pid.equals(o.get("patientId").getAsString()) && type.equals(o.get("medicalRecordType").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
