/*
 * Callback for prescription searches by symptom or by drug; both deliver reply text and the
 * matching prescriptions, without a code or message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.JDTPrescriptionBean;

import java.util.List;

public interface JDTSearchPrescriptionView {
	
	/**
	 * 按照症状搜索方剂
	 */
	void getPrescriptionBySymptom(String json, List<JDTPrescriptionBean> list);

	/**
	 * 按照药材搜索方剂
	 */
	void getPrescriptionByDrugs(String json, List<JDTPrescriptionBean> list);
}
