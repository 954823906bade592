/*
 * Handles a rejected access token by clearing the stored sign-in flag, opening the sign-in screen,
 * closing the tracked activities and showing a short notice. It can also ask the IM kit held in
 * IMConstant to log out. Calls go through one lazily built shared instance.
 */
package com.gartenex.android.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.activities.LoginRegisterActivity;
import com.gartenex.android.constant.IMConstant;

public class ErrorShowToast {
	private static ErrorShowToast instance;
	// 屏蔽掉相同的toast
	private static Toast toast;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private YWIMKit mIMKit;




	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static ErrorShowToast getInstance() {
		if (instance == null) {
			instance = new ErrorShowToast();
		}
		return instance;
	}

	/**
	 * 提示toast吐司告知用户重新登录
	 * @param mContext 上下文
	 */
	public void showErrorAccesstokenToast(Context mContext) {

		// Acts while the user is still signed in: a burst of failing calls signs out once, and the
		// next sign-in sets the flag again.
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if (sp.getBoolean("loginSuccess", false)) {
			// The toast is built here but shown last, after the sign-in screen is started and
			// MyActivityManager.exit() has run.
			toast = Toast.makeText(mContext, "您的账号在异地上线，请重新登录",
					Toast.LENGTH_SHORT);
			editor = sp.edit();
			// commit writes synchronously, so a call arriving right after this one reads false and
			// does nothing.
			editor.putBoolean("loginSuccess", false);
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginRegisterActivity.class);
			mContext.startActivity(intent);
			MyActivityManager am = MyActivityManager.getInstance();
			am.exit();
			toast.show();
		}

	}


	/**
	 * 用户退出登录
	 */
	public void loginOut_Sample() {
		// Nothing is logged out while IMConstant.imkit is null. The callbacks are empty, so
		// success or failure never reaches the caller.
		mIMKit = IMConstant.imkit;
		if (mIMKit != null) {
			IYWLoginService mLoginService = mIMKit.getLoginService();
			mLoginService.logout(new IWxCallback() {

				@Override
				public void onSuccess(Object... arg0) {
				}

				@Override
				public void onProgress(int arg0) {

				}

				@Override
				public void onError(int arg0, String arg1) {

				}
			});
		}
	}
}
