/*
 * Callback receiving the verification-code reply text, parsed bean, result code and message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.VerifyCodeResponseBean;

public interface VerifyCodeView {

	/**
	 * 获取验证码
	 */
	void setVerifyCodeContent(String json, VerifyCodeResponseBean bean, int code, String msg);
	
}
