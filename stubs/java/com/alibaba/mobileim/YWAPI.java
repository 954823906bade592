// Stand-in for the Alibaba IM SDK (not served by any registry): entry point; one YWIMKit per user id.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {

	private static Application application;
	private static String appKey;
	private static boolean logOutput;
	private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

	public static void init(Application app, String key) {
		application = app;
		appKey = key;
	}

	public static void enableSDKLogOutput(boolean enable) {
		logOutput = enable;
	}

	public static synchronized YWIMKit getIMKitInstance(String userId, String key) {
		YWIMKit kit = kits.get(userId);
		if (kit == null) {
			kit = new YWIMKit(userId, key);
			kits.put(userId, kit);
		}
		return kit;
	}

	static synchronized YWIMKit findIMKit(String userId) {
		return kits.get(userId);
	}
}
