/*
 * Adds a voice item to the reply bar of one-to-one chats, records a clip while a dialog button is
 * held, uploads the file and sends its URL as a custom message, then plays such messages when they
 * are tapped. A reply-bar click sets timestamped file paths and opens the dialog. Press and
 * release drive startRecord and stopRecord, and confirming uploads through FileUploadPresenter.
 * Its uploadFile callback sends the message and releases the recorder. Message views register
 * their seek bars by URL in ms, so playback in onMessageClick can show progress on the right bar.
 */
package com.gartenex.android.im.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.FileUploadResponseBean;
import com.gartenex.android.mvp.presenter.FileUploadPresenter;
import com.gartenex.android.mvp.view.FileUploadView;
import com.gartenex.android.tools.AudioRecorder2Mp3Util;
import com.gartenex.android.tools.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingCustomAdviceSample extends IMChattingPageOperateion implements FileUploadView {

	/**
	 * Static so the static sendP2PCustomMessage can reach it; holds the last P2P conversation
	 * whose reply bar was built, and every voice message goes to that conversation.
	 */
	private static YWConversation mConversation;
	private AlertDialog recorderDialog;	

	// 语音录制相关变量
	private AudioRecorder2Mp3Util util;
	/**
	 * These four defaults are replaced with timestamped names and full paths each time the voice
	 * item is clicked.
	 */
	private String currentRecorderFileNameSour = "audio_source.raw";
	private String currentRecorderFileName = "audio_source.mp3";
	private String sourceRecorderPath = "/sdcard/gartenex/";
	private String targetRecorderPath = "/sdcard/gartenex/";
	private String lastTargetRecorderUrl = "";
	private FileUploadPresenter mFUP;
	/**
	 * False until the first startRecord; once true, later starts stop and clean the previous take
	 * before recording again.
	 */
	private boolean canClean;
	
	/**
	 * URL of the clip the shared player last played; an empty string means nothing has played yet.
	 */
	private String lastRecorderAddress = "";
	
	//	用于记录touch事件的毫秒数
	private long touchEventMills = 0;
	
	private List<Map<String,SeekBar>> RecorderData = new ArrayList<Map<String,SeekBar>>();
	private Player player;
	/**
	 * Seek bar of each voice message view, keyed by the URL token from its content; a later view
	 * for the same URL replaces the earlier entry.
	 */
	Map<String,SeekBar> ms = new HashMap<String, SeekBar>();

	public ChattingCustomAdviceSample(Pointcut pointcut) {
		super(pointcut);
	}
	
	@Override
	public List<ReplyBarItem> getReplybarItems(Fragment arg0,
			YWConversation conversation) {
		List<ReplyBarItem> replyBarItems = new ArrayList<ReplyBarItem>();
		// Other conversation types get an empty list, so they get no voice item and mConversation
		// does not change.
		if (conversation.getConversationType() == YWConversationType.P2P) {
			mConversation = conversation;
			
			ReplyBarItem replyBarItem = new ReplyBarItem();
			replyBarItem.setItemId(1);
			replyBarItem.setItemImageRes(R.drawable.im_recorder);
			replyBarItem.setItemLabel("语音");
			replyBarItems.add(replyBarItem);
		}

		return replyBarItems;
	}

	@Override
	public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item,
			YWConversation conversation) {
		mFUP = new FileUploadPresenter(ChattingCustomAdviceSample.this);
		
		// Example: a timestamp of 12345 gives /sdcard/gartenex/12345.raw as the recorder source
		// and /sdcard/gartenex/12345.mp3 as the file that is uploaded.
		String timestamp = String.valueOf(System.currentTimeMillis());
		currentRecorderFileNameSour = timestamp+".raw";
		currentRecorderFileName = timestamp+".mp3";
		
		sourceRecorderPath = "/sdcard/gartenex/" + currentRecorderFileNameSour;
		targetRecorderPath = "/sdcard/gartenex/" + currentRecorderFileName;
		// The recorder of an earlier, unsent take writes to that take's paths; a new one is made.
		util = null;
		showRecorderDialog(fragment.getActivity());
	}

	@Override
	public boolean onMessageClick(Fragment fragment, final YWMessage message) {
		// Only messages with the summary set by sendP2PCustomMessage are handled and reported as
		// consumed; other clicks get the kit's default handling.
		if (message.getMessageBody().getSummary().toString().equals("[语音消息]")) {

			// Only the first space-separated token is the URL, the same key that
			// getCustomMessageView stores.
			String url = message.getMessageBody().getContent().toString().split(" ")[0];
			final SeekBar skbProgress = ms.get(url);
			// Tapping the clip that was last played replays it on the same player without touching
			// any seek bar; a different clip resets the previous clip's bar to 0 and binds the
			// singleton player to the new bar.
			if(lastRecorderAddress.equals(url))
				player.playUrl(url);
			else {
				if(!lastRecorderAddress.equals(""))
				{
					SeekBar oldskbProgress = ms.get(lastRecorderAddress);
					oldskbProgress.setProgress(0);
				}
				player = Player.getInstance();
				player.setSeekBar(skbProgress);
				player.playUrl(url);
				lastRecorderAddress = url;
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * 发送语音消息
	 * 
	 * @param path
	 */
	public static void sendP2PCustomMessage(String path) {
		// Requires getReplybarItems to have stored a P2P conversation first; the content is the
		// uploaded file's URL, and the summary is the marker that onMessageClick checks.
		YWCustomMessageBody messageBody = new YWCustomMessageBody();
		messageBody.setContent(path);
		// 可以设置返回信息摘要
		messageBody.setSummary("[语音消息]");
		// 生成自定义消息
		YWMessage message = YWMessageChannel.createCustomMessage(messageBody);
		// 发送
		mConversation.getMessageSender().sendMessage(message, 120, null);
	}
	
	@Override
	public View getCustomMessageView(Fragment fragment, YWMessage msg) {
		LinearLayout convertView = (LinearLayout) View.inflate(fragment.getActivity(),
				R.layout.im_custom_recorder, null);
		
		SeekBar skbProgress = (SeekBar) convertView.findViewById(R.id.skbProgress);
		// Disabled so the bar only shows playback progress and cannot be dragged.
		skbProgress.setEnabled(false);
		ms.put(msg.getMessageBody().getContent().toString().split(" ")[0], skbProgress);
		return convertView;
	}


	@SuppressLint("NewApi")
	public void showRecorderDialog(final Context context) {
		// A new dialog is built only when none is showing, so a second click while recording keeps
		// the open one.
		if (recorderDialog == null || !recorderDialog.isShowing()) {
			recorderDialog = new AlertDialog.Builder(context).create();
			// The window content is set after show(), once AlertDialog has installed its own
			// layout, so the custom layout replaces it.
			recorderDialog.show();
			recorderDialog.setCanceledOnTouchOutside(true);

			Window window = recorderDialog.getWindow();
			window.setContentView(R.layout.dialog_im_recorder);
			TextView tv_cancle = (TextView) window.findViewById(R.id.tv_im_dialog_cancel);
			TextView tv_assure = (TextView) window.findViewById(R.id.tv_im_dialog_assure);
			final RelativeLayout recorderButton = (RelativeLayout) window
					.findViewById(R.id.rl_im_recorder_press_button);

			final LinearLayout showDecision = (LinearLayout) window
					.findViewById(R.id.ll_im_dialog_message);
			
			final View divideLine = window.findViewById(R.id.v_im_horizontal_line);
			ImageView cancelButton = (ImageView)window.findViewById(R.id.iv_im_cancel_button);
			final TextView pressHint = (TextView)window.findViewById(R.id.tv_im_press_hint);
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recorderDialog.cancel();
				}
			});

			recorderButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true for every event keeps the gesture on this view so ACTION_UP
					// arrives; other actions such as move or cancel are ignored.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchEventMills = System.currentTimeMillis();

						pressHint.setVisibility(View.INVISIBLE);
						startRecord();
						recorderButton.setBackgroundResource(R.drawable.im_circle_bg);
						break;
					case MotionEvent.ACTION_UP:
						recorderButton.setBackgroundResource(R.drawable.bg_circle_one);
						// Recording stops on every release, even for holds shorter than the 1000
						// ms minimum.
						stopRecord();
						
						// 判断是否足1000毫秒，不足则退出，并提示时间太短
						if (System.currentTimeMillis() - touchEventMills < 1000) {
							pressHint.setVisibility(View.VISIBLE);
							Toast.makeText(context, "按住时间太短", Toast.LENGTH_SHORT).show();
						
						} else {
							// Example: a 1500 ms hold reaches here, while an 800 ms hold only
							// shows the hint and toast; the button is disabled so no new take
							// starts while send or cancel is pending.
							showDecision.setVisibility(View.VISIBLE);
							divideLine.setVisibility(View.VISIBLE);
							recorderButton.setEnabled(false);
							
						}
						break;
					}
					return true;
				}
			});

			tv_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteRecorderFile();
					recorderDialog.cancel();
				}
			});

			tv_assure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The message is sent only from the uploadFile callback, and only on a 2xx
					// status.
					sentRecorderFile();
					recorderDialog.cancel();
				}
			});
		}
	}

	/**
	 * 发送音频文件
	 */
	protected void sentRecorderFile() {
		updateRecorderFile();
	}

	/**
	 * 上传文件
	 */
	private void updateRecorderFile() {
		// Uploads the file at targetRecorderPath to a URL built from its file name; needs the mFUP
		// set in onReplyBarItemClick.
		mFUP.uploadFile(UrlConstants.getUploadFileUrl(currentRecorderFileName), targetRecorderPath);
	}

	/**
	 * 开始录制
	 * 
	 */
	private void startRecord() {
		// The recorder is created once per opening of the voice item, with that opening's paths.
		if (util == null) {
			util = new AudioRecorder2Mp3Util(null, sourceRecorderPath,
					targetRecorderPath);
		}
		// canClean is only ever set to true, so from the second start on, even with a new
		// recorder, stopRecordingAndConvertFile and cleanFile(3) run before recording.
		if (canClean) {
			util.stopRecordingAndConvertFile();
			util.cleanFile(3);
		}
		util.startRecording();
		canClean = true;
	}

	private void deleteRecorderFile() {
	}

	/**
	 * 结束录制
	 * 
	 */
	private void stopRecord() {
		// Assumes startRecord has created util; called from the touch listener on each ACTION_UP.
		util.stopRecordingAndConvertFile();
		util.cleanFile(1);
	}

	@Override
	public void uploadFile(String jsonStr, FileUploadResponseBean fileRsp,
			int status, String msg) {
		// Only a 2xx status sends the message and releases the recorder; on failure the recorder
		// and files are kept, and the server's message is shown.
		if (status >= 200 && status < 300) {
			// The uploaded file's URL becomes the message content that getCustomMessageView and
			// onMessageClick key on.
			String recorderMessage = fileRsp.getUrl(); 
			sendP2PCustomMessage(recorderMessage);
			util.cleanFile(2);
			util.close();
			// Cleared so the next startRecord builds a recorder for the next take's paths.
			util = null;
			
		} else {
			Toast.makeText(recorderDialog.getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
