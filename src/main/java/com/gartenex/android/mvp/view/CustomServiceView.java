/*
 * Callback that receives the customer-manager lookup as reply text, a doctor-detail list, result
 * code and message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;

import java.util.List;

public interface CustomServiceView {

	/**
	 * 获取客户经理信息
	 */
	void getCustomService(String json, List<DoctorDetailResponseBean> list, int code, String msg);
}
