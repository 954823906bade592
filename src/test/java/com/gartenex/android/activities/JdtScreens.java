package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.AppTest;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.fragment.LearnPrescriptionBySymptom;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.wasabeef.richeditor.RichEditor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Lists, hints and chips of the Chinese-medicine screens (JDT data), read and tapped as the doctor does. */
public abstract class JdtScreens extends AppTest {

    static final String NOT_VERIFIED = "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过";

    /**
     * The id names a PullToRefreshListView; its rows, adapter and item clicks belong to the inner
     * ListView it wraps, so that is what is returned.
     */
    static ListView ptr(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The text each data row shows (header and footer rows left out). */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        Adapter a = list.getAdapter();
        // With no adapter yet this reads as no rows, so a waiting condition stays false instead of
        // throwing.
        if (a == null) {
            return out;
        }
        // Adapter positions count header rows first and footer rows last, so data rows are
        // [headers, count − footers). Example: 1 header, 3 data rows, 1 footer gives count 5 and
        // positions 1 to 3.
        int first = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int last = a.getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
        for (int i = first; i < last; i++) {
            // No view is passed for reuse, so reading a row's text leaves the views on screen
            // alone.
            out.add(String.join(" ", texts(a.getView(i, null, list))));
        }
        return out;
    }

    /** Taps the data row showing the text (positions count the header rows, as the list reports them). */
    static void tap(AdapterView<?> list, String text) {
        int first = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // rows() leaves the headers out, so its index is shifted by the header count to get the
        // list's own position. The first row with that text wins.
        int i = rows(list).indexOf(text);
        assertTrue(text + " in " + rows(list), i >= 0);
        int position = first + i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Runs what the click queued on the main looper, so the next step sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View page(ChineseMedicalLearningActivity learn, Class<? extends Fragment> cls) {
        FragmentTabPagerAdapter pages = (FragmentTabPagerAdapter) ((ViewPager) learn.findViewById(R.id.vp_chinese_medical_learnings)).getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            if (cls.isInstance(pages.getItem(i))) {
                return pages.getItem(i).getView();
            }
        }
        // Fails the test when no page holds a fragment of that class.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Types into the search field and picks the hint. */
    void choose(Activity a, int field, int hintList, String typed, String hint) {
        type(a, field, typed);
        ListView hints = ptr(a.getWindow().getDecorView(), hintList);
        // The hints come from the server later; tap() asserts the row exists, so it must wait for
        // it first.
        await("the hint " + hint, () -> rows(hints).contains(hint));
        tap(hints, hint);
    }

    /** Registers a new doctor in the stand-in; a new doctor is not verified. */
    static String registerUnverifiedDoctor() throws Exception {
        // The last 8 digits of the microsecond clock, zero-padded. Example: 12345 gives
        // "17000012345", an 11-digit number.
        String phone = "170" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        registerDoctor(phone, PASSWORD);
        return phone;
    }

    /** Main → 学方 → the symptom picked from the hints → the formula: its prescription page, loaded. */
    PrescriptionDetailActivity openPrescription(MainActivity main, String typed, String symptom, String formula) {
        click(main, R.id.rl_home_main_learn_prescription);
        ChineseMedicalLearningActivity learn = follow(ChineseMedicalLearningActivity.class);
        ListView formulas = ptr(page(learn, LearnPrescriptionBySymptom.class), R.id.prl_learn_prescription_result);
        choose(learn, R.id.et_chinese_medical_learning_search, R.id.prlv_chinese_medical_learning_hint, typed, symptom);
        // Both must hold: the formula is listed and there are fewer than five rows. A longer list
        // does not count as the result.
        await(formula + " among the formulas", () -> rows(formulas).contains(formula) && rows(formulas).size() < 5);
        tap(formulas, formula);
        PrescriptionDetailActivity detail = follow(PrescriptionDetailActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.tv_prescription_detail_title);
        // The detail page fills in after its load; the title matching the formula marks it as
        // loaded.
        await("the prescription " + formula, () -> title.getText().toString().equals(formula));
        return detail;
    }

    /** The editor's page has loaded (the WebView reports it to the editor's client). */
    static void editorLoaded(RichEditor editor) {
        // Calls the client as the WebView would when the editor's asset page finishes loading.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
    }

    /** What the editor's script reports after the user's edit: the whole content, as its re-callback URL. */
    static void edited(RichEditor editor, String html) throws Exception {
        // URLEncoder writes a space as '+'. Turning it into %20 makes a space decode back as a
        // space, while a literal '+' is already %2B. Example: "a b" becomes "a%20b".
        String url = "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
        // True means the client took the callback URL instead of loading it.
        assertTrue(shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, url));
        assertEquals(html, editor.getHtml());
    }
}
