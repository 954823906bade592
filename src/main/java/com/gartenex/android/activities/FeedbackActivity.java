/*
 * Collects free-text feedback and submits it through the presenter, using the access token stored
 * in the UserInfo preferences; the outcome arrives in the feedback view callback. Leaving by the
 * return button or the Back key goes through remindReturn, which closes at once when the box is
 * empty and otherwise asks for confirmation in a dialog. onCreate reads the token before building
 * the views and listeners. The resume and pause hooks report to the analytics agent, and pausing
 * also hides the keyboard.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.request.FeedbackRequestBean;
import com.gartenex.android.mvp.bean.response.FeedbackResponseBean;
import com.gartenex.android.mvp.presenter.FeedbackPresenter;
import com.gartenex.android.mvp.view.FeedbackView;
import com.gartenex.android.tools.ErrorShowToast;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends Activity implements View.OnClickListener, FeedbackView {

	private EditText mEtFeedback;
	private TextView mTvSubmit;
	private InputMethodManager imm;
	private String accessToken;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private MyActivityManager am;
	private RelativeLayout mRLReturn;
	private FeedbackPresenter mFP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		getExtra();
		initView();
		setListener();
	}

	private void getExtra() {
		sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Falls back to an empty token when none is stored; it is read once and built into the URL
		// on every submit.
		accessToken = sp.getString("accessToken", "");
	}

	private void initView() {
		mFP = new FeedbackPresenter(this);
		mRLReturn = (RelativeLayout) findViewById(R.id.rl_feedback_return);
		mEtFeedback = (EditText) findViewById(R.id.et_feedback_content);
		mTvSubmit = (TextView) findViewById(R.id.tv_feedback_submit);
	}

	private void setListener() {
		mRLReturn.setOnClickListener(this);
		mTvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_feedback_return:
			remindReturn();
			break;
		case R.id.tv_feedback_submit:
			// Whitespace-only input counts as empty and is refused with a toast; otherwise the
			// untrimmed text is sent.
			if (mEtFeedback.getText().toString().trim().equals("")) {
				Toast.makeText(this, "说点您的意见吧", Toast.LENGTH_SHORT).show();
				return;
			}
			FeedbackRequestBean mFeedbackRst = new FeedbackRequestBean();
			mFeedbackRst.setContent(mEtFeedback.getText().toString());
			mFP.feedback(UrlConstants.getFeedBackUrl(accessToken), mFeedbackRst);
			break;
		default:
			break;
		}

	}

	private void remindReturn() {
		// Unlike the submit check, this does not trim, so whitespace alone still brings up the
		// confirmation dialog.
		if (mEtFeedback.getText().toString().equalsIgnoreCase("")) {
			finish();
		} else {
			final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
			alertDialogExit.show();
			// The dialog is shown first so that the custom layout set on its window afterwards is
			// not replaced by the default content; touches outside it do not dismiss it.
			alertDialogExit.setCanceledOnTouchOutside(false);
			Window window = alertDialogExit.getWindow();
			window.setContentView(R.layout.dialog_common);
			TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
			tv_title.setText("退出此次编辑?");
			final TextView tv_cancle = (TextView) window.findViewById(R.id.tv_dialog_cancel);
			final TextView tv_assure = (TextView) window.findViewById(R.id.tv_dialog_assure);
			tv_cancle.setText("取消");
			tv_assure.setText("退出");
			tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancel only closes the dialog and keeps the typed text in place.
					alertDialogExit.cancel();
				}
			});
			tv_assure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Exit finishes the activity and discards whatever was typed.
					FeedbackActivity.this.finish();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same confirmation as the return button, and goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			remindReturn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void feedback(String jsonStr, FeedbackResponseBean feedbackRsp, int status, String msg) {
		// Any 2xx status counts as success and clears the box, so a later return closes without
		// asking; for example, 201 succeeds and 300 takes the error branch.
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "发送成功， 谢谢你的反馈", Toast.LENGTH_LONG).show();
			mEtFeedback.setText("");
		} else {
			// A null message gets a fixed toast about unreadable emoji input, the exact "invalid
			// accessToken" message gets the shared token-error toast, and any other message is
			// shown as given.
			if (msg == null) {
				Toast.makeText(this, "您输入的表情我们看不懂额。。。", Toast.LENGTH_SHORT).show();
			} else if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Hides the keyboard whenever the screen leaves the foreground, whichever way it was left.
		imm.hideSoftInputFromWindow(mEtFeedback.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
