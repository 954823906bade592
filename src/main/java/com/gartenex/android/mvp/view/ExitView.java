package com.gartenex.android.mvp.view;

/**
 * Callback for logout; only a tag and result code are delivered.
 */
public interface ExitView {
	/**
	 * 退出登录
	 */
	void exit(String tag, int code);
}
