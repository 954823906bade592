/*
 * Create and modify take a PatientRecordRequestBean body, and the other four calls need only a
 * URL. Each returns at once, and its result reaches the given OkHttp callback.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.PatientRecordRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Patient medical record requests.
 */
public interface PatientRecordModel {

	void createPatientRecord(String url, PatientRecordRequestBean bean, Callback cb);

	void modifyPatientRecord(String url, PatientRecordRequestBean bean, Callback cb);

	void getPatientRecordById(String url, Callback cb);

	void getAllPatientRecord(String url, Callback cb);

	void deletePatientRecordById(String url, Callback cb);

	void getRecordCountInfo(String url, Callback cb);
}
