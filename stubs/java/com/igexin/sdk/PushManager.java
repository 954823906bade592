// Stand-in for the Getui push SDK (not served by any registry): keeps whether push is on; nothing is
// received from outside. A push arrives as the broadcast PushDemoReceiver reads (extras "action" 10001 with
// "payload", "taskid", "messageid"; or 10002 with "clientid").
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	private boolean pushTurnedOn = true;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void turnOnPush(Context context) {
		pushTurnedOn = true;
	}

	public void turnOffPush(Context context) {
		pushTurnedOn = false;
	}

	/** Stand-in only: the state set by turnOnPush / turnOffPush (on at start). */
	public boolean isPushTurnedOn() {
		return pushTurnedOn;
	}

	/** Receipt of a received message; always accepted. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}
}
