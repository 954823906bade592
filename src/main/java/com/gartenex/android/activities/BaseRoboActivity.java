package com.gartenex.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.gartenex.android.utils.StringUtil;

/**
 * Base of the app's plain activities: a shared progress dialog, keyboard hiding and mActivity.
 */
public class BaseRoboActivity extends Activity {

	/**
	 * One dialog per activity, built on first use and reused by every later call.
	 */
	private ProgressDialog mProgressDialog;
	protected static String TAG = "BaseActivity";
	protected Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so subclasses can read it right after their own
		// super.onCreate call.
		mActivity = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds one ProgressDialog lazily and reuses it; a blank or whitespace-only title leaves the
	 * previous title in place.
	 */
	public void showProgressDialog(String title, String msg) throws Exception {
		if (mProgressDialog == null) {
			// Built on mActivity, so this needs onCreate to have run.
			mProgressDialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
		}
		if (StringUtil.isNotTrimBlank(title)) {
			mProgressDialog.setTitle(title);
		}
		// The message is replaced on every call, even with an empty string.
		mProgressDialog.setMessage(msg);
		// Only touches outside are ignored; the back key can still cancel it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		// Does nothing if the dialog was never built or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 隐藏输出法
	 */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}
}
