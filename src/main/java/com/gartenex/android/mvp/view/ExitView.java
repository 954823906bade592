package com.gartenex.android.mvp.view;

/**
 * Callback for logout; only the reply text and result code are delivered.
 */
public interface ExitView {
	/**
	 * 退出登录
	 */
	void exit(String json, int code);
}
