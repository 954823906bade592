/*
 * Callback for prescription and text-note requests. Prescriptions arrive as a list from the
 * overview query or as one bean from the detail lookup. Notes arrive as a single bean after add or
 * modify, and as lists from the lookup by id and from the all-notes query. Delete passes no bean,
 * only reply text, code and message.
 */
package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.PrescriptionNoteResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionResponseBean;

import java.util.List;

public interface PrescriptionView {

	/**
	 * 获取处方
	 */
	void searchAllPrescription(String json, List<PrescriptionResponseBean> list, int code, String msg);
	
	/**
	 * 获取处方详情
	 */
	void searchPrescriptionDetailById(String json, PrescriptionResponseBean bean, int code, String msg);
	
	/**
	 * 添加文字医嘱
	 */
	void addPrescriptionNote(String json, PrescriptionNoteResponseBean bean, int code, String msg);
	
	/**
	 * 修改文字医嘱
	 */
	void modifyPrescriptionNote(String json, PrescriptionNoteResponseBean bean, int code, String msg);
	
	/**
	 * 获取文字医嘱
	 */
	void searchPrescriptionNoteById(String json, List<PrescriptionNoteResponseBean> list, int code, String msg);
	
	/**
	 * 删除文字医嘱
	 */
	void deletePrescriptionNote(String json, int code, String msg);
	
	/**
	 * 获取所有文字医嘱
	 */
	void searchAllPrescriptionNote(String json, List<PrescriptionNoteResponseBean> list, int code, String msg);
}
