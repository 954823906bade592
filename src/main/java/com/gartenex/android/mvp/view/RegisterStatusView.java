/*
 * Callback receiving the registration-status reply text, parsed status bean, result code and
 * message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.RegisterStatusResponseBean;

public interface RegisterStatusView {
	/**
	 * 获取注册状态
	 */
	void searchRegisterStatus(String json, RegisterStatusResponseBean bean, int code, String msg);
}
