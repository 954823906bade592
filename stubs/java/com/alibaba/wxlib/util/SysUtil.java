// Stand-in for the Alibaba IM SDK's util library (not served by any registry): the stand-in runs no
// separate IM service process, so the app's own process is never that process.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

	private static Application application;

	public static void setApplication(Application app) {
		application = app;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}
