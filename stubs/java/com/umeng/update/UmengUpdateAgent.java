// Stand-in for the Umeng update SDK (not served by any registry): there is never a newer version, so a
// check reports status 1 (no update) with a null response to the listener, at once.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Never reached here (no update is ever found). */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void forceUpdate(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(1, null);
		}
	}
}
