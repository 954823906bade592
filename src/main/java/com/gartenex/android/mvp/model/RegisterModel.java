package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.RegisterRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Registration request; the captcha is in the URL.
 */
public interface RegisterModel {

	/**
	 * The captcha is in the URL, and the doctor and hospital data are in the bean.
	 */
	void register(String url, RegisterRequestBean bean, Callback cb);
}
