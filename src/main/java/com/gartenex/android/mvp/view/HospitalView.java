/*
 * Callback for creating and editing a hospital; both methods receive the reply text, a parsed
 * hospital bean, result code and message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.HospitalResponseBean;

public interface HospitalView {

	/**
	 * 新建医院
	 */
	void createHospital(String json, HospitalResponseBean bean, int code, String msg);

	/**
	 * 编辑医院
	 */
	void modifyHospital(String json, HospitalResponseBean bean, int code, String msg);
	
}
