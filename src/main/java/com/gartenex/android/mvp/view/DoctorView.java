/*
 * Callback for doctor-profile requests; each of its three methods receives the reply text, a
 * parsed doctor-detail bean, the result code and the message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;

public interface DoctorView {
	
	/**
	 * 设置医生信息
	 */
	void setDoctorDetail(String json, DoctorDetailResponseBean bean, int code, String msg);
	
	/**
	 * 修改医生信息
	 */
	void modifyDoctorDetail(String json, DoctorDetailResponseBean bean, int code, String msg);
	
	/**
	 * 修改密码
	 */
	void modifyPasswordDetail(String json, DoctorDetailResponseBean bean, int code, String msg);
}
