/*
 * Callback for registration; the reply is parsed into a doctor-detail bean, with code and message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;

public interface RegisterView {
	
	/**
	 * 注册B端
	 */
	void register(String json, DoctorDetailResponseBean bean, int code, String msg);
}
