/*
 * Sends template calls asynchronously on the shared OkHttp client: create is POST, modify is PUT,
 * searches and listings are GET, and deletion is DELETE. createTemplate is overloaded, and Java
 * picks the overload from the bean's static type at compile time, so a TemplateRequestBean and a
 * TemplateCreateAgendaRequestBean go through different methods that build the same kind of POST
 * request.
 */
package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.bean.request.TemplateCreateAgendaRequestBean;
import com.gartenex.android.mvp.bean.request.TemplateRequestBean;
import com.gartenex.android.mvp.model.TemplateModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Template requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class TemplateModelImpl implements TemplateModel {

	@Override
	public void createTemplate(String url, TemplateRequestBean bean, Callback cb) {
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void createTemplate(String url, TemplateCreateAgendaRequestBean bean, Callback cb) {
		// This matches the other overload except for the bean type, and the JSON body holds
		// whatever fields this bean has.
		Request request = new Request.Builder().url(url).post(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void modifyTemplate(String url, TemplateRequestBean bean, Callback cb) {
		Request request = new Request.Builder().url(url).put(OkHttpInstance.json(bean)).build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchTempById(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchAllTemp(String url, Callback cb) {
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void deleteTempById(String url, Callback cb) {
		Request request = new Request.Builder().url(url).delete().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void getAllTemplate(String url, Callback cb) {
		// This is the same GET as searchAllTemp; the two differ only in the URL the caller passes.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}
