/*
 * All calls are asynchronous, delivering their replies to the OkHttp callback. Two overloads share
 * the name createTemplate, and the compiler picks between them by the static type of the bean
 * passed.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.TemplateCreateAgendaRequestBean;
import com.gartenex.android.mvp.bean.request.TemplateRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Follow-up template requests; createTemplate also sends the generate-agenda request.
 */
public interface TemplateModel {

	void createTemplate(String url, TemplateRequestBean bean, Callback cb);

	/**
	 * Choosing this overload by passing a TemplateCreateAgendaRequestBean (patient id and start
	 * day) sends the generate-agenda request instead of creating a template.
	 */
	void createTemplate(String url, TemplateCreateAgendaRequestBean bean, Callback cb);

	void modifyTemplate(String url, TemplateRequestBean bean, Callback cb);

	void searchTempById(String url, Callback cb);

	void searchAllTemp(String url, Callback cb);

	void deleteTempById(String url, Callback cb);

	void getAllTemplate(String url, Callback cb);
}
