/*
 * Static wrappers over android.util.Log that print only while isDebug is true. Each message is
 * tagged with CREATOR, a space and the caller class's simple name.
 */
package com.alnevia.tools;

import android.util.Log;

/**
 * 输出Log的方法，在打包发布，请将isDebug设置为false
 */
public class PLog {

	public static boolean isDebug = false;
	public static String CREATOR = "applog";

	public static void e(Class<?> className, String msg) {
		if (isDebug) {
			// Appending "" turns a null msg into the text "null".
			Log.e(CREATOR + " " + className.getSimpleName(), msg + "");
		}
	}

	public static void i(Class<?> className, String msg) {
		if (isDebug) {
			Log.i(CREATOR + " " + className.getSimpleName(), msg + "");
		}
	}

	public static void w(Class<?> className, String msg) {
		if (isDebug) {
			Log.w(CREATOR + " " + className.getSimpleName(), msg + "");
		}
	}

	public static void d(Class<?> className, String msg) {
		if (isDebug) {
			Log.d(CREATOR + " " + className.getSimpleName(), msg + "");
		}
	}
}
