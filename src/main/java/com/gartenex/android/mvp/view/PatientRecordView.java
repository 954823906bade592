/*
 * Callback for patient-record requests. Single-record calls (create, modify, fetch by id, delete)
 * each get one parsed record bean, while the all-records and count-info calls get lists. Every
 * method also receives the raw reply text, result code and message, so an implementation can check
 * the code before using the parsed data.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.PatientRecordResponseBean;
import com.gartenex.android.mvp.bean.response.RecordCountInfoResponseBean;

import java.util.List;

public interface PatientRecordView {

	/**
	 * 新增个人记录
	 */
	void createPatientRecord(String json, PatientRecordResponseBean bean, int code, String msg);
	
	/**
	 * 获取患者记录
	 */
	void searchAllRecord(String json, List<PatientRecordResponseBean> list, int code, String msg);
	
	/**
	 * 修改患者记录
	 */
	void modifyPatientRecord(String json, PatientRecordResponseBean bean, int code, String msg);
	
	/**
	 * 获取个人记录
	 */
	void searchRecordById(String json, PatientRecordResponseBean bean, int code, String msg);
	
	/**
	 * 删除个人记录
	 */
	void deleteRecordById(String json, PatientRecordResponseBean bean, int code, String msg);
	
	/**
	 * 获取记录显示信息
	 */
	void getRecordCountInfo(String json, List<RecordCountInfoResponseBean> list, int code, String msg);
}
