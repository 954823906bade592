/*
 * Maps each agenda call to an HTTP verb: POST to create, PUT to modify, GET for the three lookups
 * and DELETE to remove. Bodies come from OkHttpInstance.json(bean), and every call is enqueued on
 * the client from OkHttpInstance.get(), so each method returns before any reply arrives.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.AgendaRequestBean;
import com.gartenex.android.mvp.model.AgendaModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Agenda requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class AgendaModelImpl implements AgendaModel {

	@Override
	public void createAgenda(String url, AgendaRequestBean bean, Callback cb) {
		// enqueue runs the call on OkHttp's dispatcher threads, so cb's onResponse and onFailure
		// run off the main thread, and UI updates must be posted back to it.
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyAgenda(String url, AgendaRequestBean bean, Callback cb) {
		// Same body as createAgenda; only PUT and the URL tell the server this is a change.
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchAgendaById(String url, Callback cb) {
		// The three lookups build identical GET requests; only the URL sets them apart.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchAgendaByTime(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchAllAgenda(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void deleteAgendaById(String url, Callback cb) {
		// delete() sends no body, so the agenda to remove is named only by the URL.
		Request request = new Request.Builder().url(url).delete().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}
