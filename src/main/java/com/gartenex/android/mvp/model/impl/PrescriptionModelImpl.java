/*
 * Issues the prescription and prescription-note calls asynchronously on the shared OkHttp client:
 * reads use GET, note creation POST, note modification PUT and note deletion DELETE. Only the two
 * note-writing methods send a body, which is the AddPrescriptionNoteRequstBean as JSON. Unlike the
 * other models here, these methods take the callback before the bean, so callers must pass the
 * arguments in that order.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.AddPrescriptionNoteRequstBean;
import com.gartenex.android.mvp.model.PrescriptionModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Prescription requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class PrescriptionModelImpl implements PrescriptionModel {

	@Override
	public void getAllPrescription(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getPrescriptionById(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void addPrescriptionNote(String url, Callback cb, AddPrescriptionNoteRequstBean bean) {
		// OkHttp calls cb.onResponse for any HTTP status, including error codes, and cb.onFailure
		// only when the request could not complete.
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyPrescriptionNote(String url, Callback cb, AddPrescriptionNoteRequstBean bean) {
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getAllPrescriptionNotes(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getAllPrescriptionNotesById(String url, Callback cb) {
		// This is the same GET as getAllPrescriptionNotes; the two differ only in the URL the
		// caller builds.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void deletePrescriptionNote(String url, Callback cb) {
		Request request = new Request.Builder().url(url).delete().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}
