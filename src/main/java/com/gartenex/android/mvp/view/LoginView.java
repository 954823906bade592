/*
 * Callback for login verification, receiving reply text, a parsed verification bean, code and
 * message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;

public interface LoginView {
	
	/**
	 * 登录验证
	 */
	void login(String json, LoginVerifyResponseBean bean, int code, String msg);
}
