/*
 * Base fragment for the app's screens. It ties each fragment to its host activity and to the
 * application, and gives subclasses shared helpers. onCreate registers the activity with the
 * application and opens a Volley queue; onStop and onDestroy release that queue. The helpers
 * include a reused toast and progress dialog, a Volley error listener that maps error types to
 * messages and ends pull-to-refresh on `base`, version lookups, keyboard hiding, and a response
 * hook that handles session timeouts. Most helpers read mActivity, so they need onCreate to have
 * run first.
 */
package com.gartenex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.gartenex.android.CustomerAppl;
import com.gartenex.android.R;
import com.gartenex.android.activities.MainActivity;
import com.gartenex.android.net.bean.response.BaseResponse;
import com.gartenex.android.utils.StringUtil;

import java.io.UnsupportedEncodingException;

import javax.inject.Inject;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment{

	private View mTvTitleRight;
	private TextView mTitleRight;

	protected CustomerAppl appl;
	private AlertDialog mAlertDialog;
	private ProgressDialog mProgressDialog;
	private Dialog mDialog;
	private TextView mTextViewTitle;
	protected static String TAG = "BaseActivity";
	@Inject
	protected Activity mActivity;
	protected final Logger mLog = LoggerFactory.getLogger(getClass());
	private Toast mToast;

	public RequestQueue requestQueue;
	public PullToRefreshListView base = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before anything else, replacing any injected value, because appl, the queue and
		// most helpers below read mActivity.
		mActivity = getActivity();
		super.onCreate(savedInstanceState);
		appl = (CustomerAppl)mActivity.getApplicationContext();
		// Registers the host activity in the application-wide activities collection held by
		// CustomerAppl.
		appl.activities.add(mActivity);
		// Each fragment instance gets its own queue, stopped in onDestroy; onStop cancels only the
		// requests tagged with mActivity.
		requestQueue = Volley.newRequestQueue(mActivity);
		requestQueue.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (requestQueue != null) {
			requestQueue.cancelAll(mActivity);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			// Stopping halts the queue's dispatchers, so requests still pending when the fragment
			// is destroyed get no callbacks.
			requestQueue.stop();
		}
	}



	

	/**
	 * The Toast is built once, with the first context and LENGTH_SHORT. Later calls only replace
	 * its text and show it again, so the duration argument and later contexts do not change it,
	 * and a new message replaces the one on screen instead of queueing behind it.
	 */
	public void showToast(Context context, String msg, int duration) {
		if (mToast == null){
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);	
		} 
		else {
	          mToast.setText(msg);	
	    } 
			mToast.show();
	}
	

	/**
	 * On focus the hint is moved into the view's tag and cleared; on blur it is read back from the
	 * tag. Example: hint "Name" becomes tag "Name" with an empty hint, then hint "Name" again on
	 * blur. Attach it only to EditText views that have a hint, and do not use their tag for
	 * anything else.
	 */
	public View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText) v;
			if (hasFocus) {
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				String hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};
	

	public void toActivityAndFinish(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
		// Finishing after startActivity removes the current activity from the back stack, so Back
		// does not return to it.
		getActivity().finish();
	}

	public void toActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}
	
	public void ShowDialog(){
		new Dialog(appl);
		
	}
	
	/**
	 * One ProgressDialog is created lazily and reused. A blank title leaves the previous title in
	 * place, while the message is always replaced. Touches outside do not dismiss it; pair this
	 * with dismissProgressDialog.
	 */
	public void showProgressDialog(String title, String msg) throws Exception {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity,ProgressDialog.THEME_HOLO_LIGHT);
		}
		if(StringUtil.isNotTrimBlank(title)){
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * Shared Volley error callback. It logs the error body when there is one, ends the refresh on
	 * `base` if it is set, then picks a toast by matching the class name in error.toString(). For
	 * example, a TimeoutError shows time_out_error, and anything unmatched shows request_fail. No
	 * toast is shown once mActivity is null.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			NetworkResponse response = error.networkResponse;
			if (response != null) {
				// Volley's parseCharset takes the charset from the Content-Type header and falls
				// back to ISO-8859-1 when none is given.
				String iso = HttpHeaderParser.parseCharset(response.headers);
				try {
					String json = new String(response.data, iso);
					Log.i(TAG, "<getClientRequest>--<onErrorResponse> -- json = " + json);
					Log.i(TAG, "<getClientRequest>--<onErrorResponse> -- response.data = " + response.data);
					Log.i(TAG, "<getClientRequest>--<onErrorResponse> -- response.headers = " + response.headers);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(base != null)base.onRefreshComplete();
			if(mActivity != null){
				if (error != null && error.toString().contains("com.android.volley.NoConnectionError")){
					showToast(mActivity, getString(R.string.network_unavailable), Toast.LENGTH_SHORT);
				}else if (error != null && error.toString().contains("com.android.volley.ServerError")){
					showToast(mActivity, getString(R.string.service_temporarily_unavailable), Toast.LENGTH_SHORT);
				}else if (error != null && error.toString().contains("com.android.volley.TimeoutError")){
					showToast(mActivity, getString(R.string.time_out_error), Toast.LENGTH_SHORT);
				}else{
				showToast(mActivity, getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}
		}

		}
	};
	
	public String getOsVersionName() {
		String curOsVersionName = "";
		// Joins the prefix to the release string; a release of "8.1.0" gives "android8.1.0".
		curOsVersionName = "android" + android.os.Build.VERSION.RELEASE;
		return curOsVersionName;
	}
	
	/**
	 * Reads versionName from the package's own PackageInfo. Any exception is caught and the
	 * literal fallback string is returned, so callers never get an exception.
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = pi.versionName;
			int versionCode = pi.versionCode;
			String packageName = pi.packageName;
			Log.i(TAG, "<getAppVersionName> -- versionName = " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "can_not_find_version_name";
		}
		return versionName;
	}

	/**
	 * Returns the package's versionCode, or 0 when the package cannot be found.
	 */
	public int getAppVersionCode() {
		int versionCode = 0;
		PackageManager mPackageManager = mActivity.getPackageManager();
		try {
			PackageInfo packageInfo = mPackageManager.getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			Log.i(TAG, "<getAppVersionCode> -- versionCode = " + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = 0;
		}
		return versionCode;
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput(View view) {
		// Uses the given view's window token. The overload below uses the decor view's token, so
		// it works without a focused view.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	
	/**
	 * 隐藏输出法
	 */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity() 
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Guards against getSystemService returning no InputMethodManager.
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}
	
	/**
	 * Logs the return code, message and data. It acts only on the return code "SESSION_TIME_OUT";
	 * every other code is left to the caller.
	 */
	public <T> void Responselistener(BaseResponse<T> response) {
		Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据： arg0 = " + response);
		String code = response.getReturnCode();
		String message = response.getErrorInfo();
		T data = response.getData();
		Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  message = " + message);
		Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  code = " + code);
		Log.i(TAG, "<loginRequest>--<onResponse>--服务器返回的JSon数据：  data = " + data);

		if("SESSION_TIME_OUT".equals(response.getReturnCode())){
			showToast(getActivity(), message,Toast.LENGTH_SHORT);					
			// CLEAR_TOP removes any activities above an existing MainActivity instance, so the
			// user lands back on it.
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Clears the "cookie" entry in the preferences file named after the package, which is
			// a different file from the "UserInfo" file the project fragments read. commit writes
			// synchronously before the host activity finishes.
			SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("cookie", "");
			editor.commit();
			getActivity().finish();
		}
	}
	public void dismissProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
