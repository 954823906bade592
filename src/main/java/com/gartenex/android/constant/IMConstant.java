package com.gartenex.android.constant;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;

/**
 * The IM kit of the signed-in doctor, shared by every screen. init(uid) sets both fields; it runs
 * when LoadingActivity starts (with the stored uid) and after LoginActivity logs in. Until then
 * both are null.
 */
public class IMConstant {
	// The same placeholder key CustomerAppl passes to YWAPI.init.
	public static final String APP_KEY = "YOUR_APP_KEY";

	public static YWIMKit imkit;
	public static IYWLoginService loginService;

	/**
	 * A later call replaces both fields with those of the new uid.
	 */
	public static void init(String uid) {
		imkit = YWAPI.getIMKitInstance(uid, APP_KEY);
		// Taken from the kit just created, so both fields always belong to the same uid.
		loginService = imkit.getLoginService();
	}
}
