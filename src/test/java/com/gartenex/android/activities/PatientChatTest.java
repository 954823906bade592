/*
 * Opens a patient's chat tab from the profile's send-message entry and drives the IM chat fragment
 * through views found by their tags. Text messages are checked on screen and in the server's
 * messages table. Voice messages are recorded from a shadowed microphone, sent, looked up by URL
 * in the files table, checked for an MP3 header and played through ShadowMediaPlayer. Other tests
 * open chats from the conversation list, including one for an unknown id. One counts Volley
 * dispatcher threads to show that sends share a single request queue that stops when the screen is
 * destroyed.
 */
package com.gartenex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingFragment;
import com.alibaba.mobileim.ConversationListFragment;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.gartenex.android.R;
import com.gartenex.android.constant.IMConstant;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** J17: chat with a patient through the IM, with text and voice messages, and the conversation list. */
public class PatientChatTest extends PatientScreens {

    @Test
    public void thePatientsChatOpensFromTheProfileWithTheAppsVoiceItem() {
        PatientMainActivity page = openPatient(startReturning(), "张伟", R.id.tv_patient_detail_send_message).get();
        // Page 1 of the patient pager is the chat, and the profile's button must switch straight
        // to it.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.vp_patient_main)).getCurrentItem());
        TextView title = (TextView) tagged(page, ChattingFragment.TAG_TITLE);
        // The chat title holds the patient id rather than a name and is hidden; the reply bar must
        // offer only the voice item, while the fragment's own voice button is gone.
        assertEquals("1001", title.getText().toString());
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, tagged(page, ChattingFragment.TAG_VOICE).getVisibility());
        assertEquals("[语音]", texts(tagged(page, ChattingFragment.TAG_REPLY_BAR_ITEMS)).toString());
    }

    @Test
    public void aTextMessageIsSentShownAndHeldByTheBackend() {
        PatientMainActivity page = openPatient(startReturning(), "张伟", R.id.tv_patient_detail_send_message).get();
        // The nanoTime suffix keeps the text unique, so the row lookup matches only this message.
        String text = "t3 消息 " + System.nanoTime();
        EditText input = (EditText) tagged(page, ChattingFragment.TAG_INPUT);
        input.setText(text);
        tagged(page, ChattingFragment.TAG_SEND).performClick();

        assertTrue(texts(tagged(page, ChattingFragment.TAG_MESSAGE_LIST)).contains(text));
        assertEquals("", input.getText().toString());
        await("the backend holding the message", () -> row("messages", "message", text) != null);
        JsonObject held = row("messages", "message", text);
        assertEquals("1001", held.get("patientId").getAsString());
        // fromDoctor must equal the uid the sign-in stored in the UserInfo prefs.
        assertEquals(pref("UserInfo", "uid"), held.get("fromDoctor").getAsString());
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedShownAndPlays() throws Exception {
        PatientMainActivity page = openPatient(startReturning(), "张伟", R.id.tv_patient_detail_send_message).get();
        // Counted before recording, so the later wait checks for exactly one new voice message
        // rather than for any.
        int voicesHeld = count("messages", "message", "[语音消息]");
        ViewGroup messages = (ViewGroup) tagged(page, ChattingFragment.TAG_MESSAGE_LIST);
        int shown = messages.getChildCount();
        Dialog recorder = openRecorder(page);
        View press = recorder.findViewById(R.id.rl_im_recorder_press_button);
        touch(press, MotionEvent.ACTION_DOWN);
        // Holding for 1300 ms, with the source from openRecorder feeding real-time samples, gives
        // a take over the one-second minimum that aRecordingShorterThanASecondIsRefused checks.
        Thread.sleep(1300);
        touch(press, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.ll_im_dialog_message).getVisibility());
        // After release the confirm panel shows and the press button is disabled while the take
        // waits to be sent or cancelled.
        assertFalse(press.isEnabled());

        recorder.findViewById(R.id.tv_im_dialog_assure).performClick();
        assertFalse(recorder.isShowing());
        await("the voice bubble", () -> messages.getChildCount() == shown + 1);
        View bubble = messages.getChildAt(shown);
        SeekBar progress = (SeekBar) bubble.findViewById(R.id.skbProgress);
        assertNotNull("a voice bubble", progress);

        List<YWMessage> sent = IMConstant.imkit.getConversationService().getConversation("1001").getMessages();
        // The newest message in conversation 1001 holds the uploaded file's URL as its content.
        String url = sent.get(sent.size() - 1).getContent();
        JsonObject file = row("files", "url", url);
        assertEquals("audio/mpeg", file.get("contentType").getAsString());
        byte[] head = new byte[2];
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(2, in.read(head));
        }
        // An MP3 frame header starts with eleven set bits: all of byte 0 and the top three bits of
        // byte 1 (mask 0xe0). This shows the upload is encoded audio rather than the raw samples.
        assertTrue("an MP3 frame", (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
        await("the backend holding the voice message", () -> count("messages", "message", "[语音消息]") == voicesHeld + 1);

        // Registers a 3000 ms duration for the URL so the shadow player can prepare it; the seek
        // bar's max must then be 3000 and its progress must move.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        bubble.performClick();
        await("the voice playing", () -> progress.getMax() == 3000 && progress.getProgress() > 0);
    }

    @Test
    public void aRecordingShorterThanASecondIsRefused() {
        PatientMainActivity page = openPatient(startReturning(), "张伟", R.id.tv_patient_detail_send_message).get();
        // Counts taken before the attempt show that a refused take uploads no file and adds no
        // bubble.
        int files = server.table("files").size();
        ViewGroup messages = (ViewGroup) tagged(page, ChattingFragment.TAG_MESSAGE_LIST);
        int shown = messages.getChildCount();
        Dialog recorder = openRecorder(page);
        View press = recorder.findViewById(R.id.rl_im_recorder_press_button);
        touch(press, MotionEvent.ACTION_DOWN);
        // Down and up with no pause between them give a take far shorter than one second.
        touch(press, MotionEvent.ACTION_UP);

        assertEquals("按住时间太短", lastToast());
        assertEquals(View.GONE, recorder.findViewById(R.id.ll_im_dialog_message).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.tv_im_press_hint).getVisibility());
        assertTrue(press.isEnabled());
        assertTrue(recorder.isShowing());
        assertEquals(files, server.table("files").size());
        assertEquals(shown, messages.getChildCount());
    }

    @Test
    public void tappingAConversationInTheListOpensThatPatientsChat() {
        // Opening 李娜's chat once makes conversation 1002 exist for the list shown in the next
        // session.
        openPatient(startReturning(), "李娜", R.id.tv_patient_detail_send_message);
        // Later, the doctor opens the app again and looks at the messages tab.
        MainActivity main = startReturning();
        click(main, R.id.tv_main_message);
        ViewGroup conversations = (ViewGroup) tagged(main, ConversationListFragment.TAG_CONVERSATION_LIST);
        View item = null;
        for (int i = 0; i < conversations.getChildCount(); i++) {
            // The first line of each item's text is the conversation id; the loop keeps the last
            // matching item.
            if (((TextView) conversations.getChildAt(i)).getText().toString().split("\n")[0].equals("1002")) {
                item = conversations.getChildAt(i);
            }
        }
        assertNotNull("李娜's conversation in " + texts(conversations), item);
        item.performClick();

        PatientMainActivity chat = follow(PatientMainActivity.class);
        assertEquals("李娜", ((TextView) chat.findViewById(R.id.tv_patient_main_title)).getText().toString());
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.vp_patient_main)).getCurrentItem());
        assertEquals("1002", ((TextView) tagged(chat, ChattingFragment.TAG_TITLE)).getText().toString());
    }

    @Test
    public void aTakeCancelledAndRecordedAgainIsTheOneSent() throws Exception {
        PatientMainActivity page = openPatient(startReturning(), "张伟", R.id.tv_patient_detail_send_message).get();
        ViewGroup messages = (ViewGroup) tagged(page, ChattingFragment.TAG_MESSAGE_LIST);
        int shown = messages.getChildCount();
        Dialog first = openRecorder(page);
        record(first);
        // The first take is cancelled, so the one new bubble awaited below must come from the
        // second take.
        first.findViewById(R.id.tv_im_dialog_cancel).performClick();
        assertFalse(first.isShowing());

        Dialog second = openRecorder(page);
        record(second);
        second.findViewById(R.id.tv_im_dialog_assure).performClick();
        await("the voice bubble", () -> messages.getChildCount() == shown + 1);
        List<YWMessage> sent = IMConstant.imkit.getConversationService().getConversation("1001").getMessages();
        assertEquals("audio/mpeg", row("files", "url", sent.get(sent.size() - 1).getContent()).get("contentType").getAsString());
    }

    @Test
    public void aConversationWithSomeoneNotAmongThePatientsDoesNotOpenUnderTheLastPatientsName() {
        openPatient(startReturning(), "李娜", R.id.tv_patient_detail_send_message);
        ActivityController<MainActivity> kept = startSignedInKept(PHONE, PASSWORD);
        ((YWConversationManager) IMConstant.imkit.getConversationService()).getOrCreateP2PConversation("1999");
        // Conversation 1999, for an id outside the patient list, is created after sign-in, and the
        // main screen is paused and resumed before its messages tab is opened.
        MainActivity main = kept.pause().resume().get();
        click(main, R.id.tv_main_message);
        conversation(main, "1002").performClick();
        assertEquals("李娜", ((TextView) follow(PatientMainActivity.class).findViewById(R.id.tv_patient_main_title)).getText().toString());
        conversation(main, "1999").performClick();
        PatientMainActivity other = follow(PatientMainActivity.class);
        assertEquals("1999", ((TextView) tagged(other, ChattingFragment.TAG_TITLE)).getText().toString());
        // 李娜's chat was opened just before, but the unknown peer's page must show an empty title
        // rather than her name.
        assertEquals("", ((TextView) other.findViewById(R.id.tv_patient_main_title)).getText().toString());
    }

    @Test
    public void sentMessagesShareOneRequestQueueThatStopsWithTheScreen() {
        ActivityController<PatientMainActivity> page = openPatient(startReturning(), "张伟", R.id.tv_patient_detail_send_message);
        // Dispatcher threads still alive from earlier tests form the baseline.
        int before = dispatchers();
        EditText input = (EditText) tagged(page.get(), ChattingFragment.TAG_INPUT);
        for (int i = 0; i < 2; i++) {
            String text = "t3 消息 " + System.nanoTime();
            input.setText(text);
            tagged(page.get(), ChattingFragment.TAG_SEND).performClick();
            await("the backend holding the message", () -> row("messages", "message", text) != null);
        }
        // Volley starts four network dispatchers for each request queue by default, so two sends
        // adding at most four threads means they share one queue.
        assertTrue(dispatchers() - before + " dispatchers", dispatchers() - before <= 4);
        // Destroying the screen must stop its queue, bringing the count back to the baseline.
        page.pause().stop().destroy();
        await("the queue stopped", () -> dispatchers() <= before);
    }

    /** Volley's network dispatcher threads alive in the process. */
    private static int dispatchers() {
        // Counts across the whole process, so threads of other queues are included; callers
        // compare the result against a baseline.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof com.android.volley.NetworkDispatcher && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Uses the same 1300 ms hold as the voice test, over the one-second minimum.
     */
    private void record(Dialog recorder) throws InterruptedException {
        View press = recorder.findViewById(R.id.rl_im_recorder_press_button);
        touch(press, MotionEvent.ACTION_DOWN);
        Thread.sleep(1300);
        touch(press, MotionEvent.ACTION_UP);
    }

    /** The conversation list's item for the patient id. */
    private static View conversation(MainActivity main, String id) {
        ViewGroup conversations = (ViewGroup) tagged(main, ConversationListFragment.TAG_CONVERSATION_LIST);
        for (int i = 0; i < conversations.getChildCount(); i++) {
            // Unlike the loop in tappingAConversationInTheListOpensThatPatientsChat, this returns
            // the first match and fails with the list's texts when the id is absent.
            if (((TextView) conversations.getChildAt(i)).getText().toString().split("\n")[0].equals(id)) {
                return conversations.getChildAt(i);
            }
        }
        throw new AssertionError(id + " not in " + texts(conversations));
    }

    private Dialog openRecorder(PatientMainActivity page) {
        // The microphone delivers silence in real time: 16 kHz, 16-bit mono is 32 bytes a millisecond.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Paces reads at real time: a 3200-byte read waits 100 ms, and max(1, …) keeps
                    // reads under 32 bytes from returning at once.
                    Thread.sleep(Math.max(1, sizeInBytes / 32));
                } catch (InterruptedException e) {
                    // An interrupted read reports zero bytes instead of throwing.
                    return 0;
                }
                return sizeInBytes;
            }
        });
        ViewGroup items = (ViewGroup) tagged(page, ChattingFragment.TAG_REPLY_BAR_ITEMS);
        childWithText(items, "语音").performClick();
        // The voice item opens the recorder, which is taken as the latest dialog shown.
        Dialog recorder = ShadowDialog.getLatestDialog();
        assertTrue(recorder.isShowing());
        return recorder;
    }

    private static View tagged(android.app.Activity activity, String tag) {
        // Searches the whole window so views inside the chat fragment are reached; a missing tag
        // fails with the tag as its message.
        View v = activity.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull(tag, v);
        return v;
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The event sits at (0,0) with down time and event time both now. It is recycled after
        // dispatch, and idling the main looper then runs whatever the touch posted.
        MotionEvent e = MotionEvent.obtain(now, now, action, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String table, String field, String value) {
        int n = 0;
        for (JsonElement e : server.table(table)) {
            JsonObject o = e.getAsJsonObject();
            // Rows that lack the field or hold JSON null are skipped, because getAsString would
            // throw on them.
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                n++;
            }
        }
        return n;
    }
}
