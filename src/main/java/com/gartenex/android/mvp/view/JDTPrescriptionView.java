/*
 * Callback for the JDT prescription screen: two methods return string suggestion lists with a
 * code, while the data load passes only reply text and parsed beans.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.JDTDataBean;

import java.util.List;

public interface JDTPrescriptionView {

	/**
	 * 联想接口
	 */
	void getRelative(String json, List<String> list, int code);
	
	/**
	 * 提示接口
	 */
	void getHint(String json, List<String> list, int code);

	/**
	 * 界面初始化/左侧筛选
	 */
	void getJDTData(String json, List<JDTDataBean> list);
}
