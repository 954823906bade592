/*
 * Maps each patient-record operation to one asynchronous HTTP call on the shared OkHttp client:
 * creation uses POST and modification PUT, both with the bean as a JSON body, lookups use GET, and
 * removal uses DELETE. Every method builds its request from the caller's URL alone, so ids and
 * tokens must already be in it, and each reply reaches the caller only through cb.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.PatientRecordRequestBean;
import com.gartenex.android.mvp.model.PatientRecordModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the PatientRecord requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class PatientRecordModelImpl implements PatientRecordModel {

	@Override
	public void createPatientRecord(String url, PatientRecordRequestBean bean, Callback cb) {
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyPatientRecord(String url, PatientRecordRequestBean bean, Callback cb) {
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getPatientRecordById(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getAllPatientRecord(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void deletePatientRecordById(String url, Callback cb) {
		// DELETE carries no body, so the URL alone must identify the record to remove.
		Request request = new Request.Builder().url(url).delete().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getRecordCountInfo(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}
