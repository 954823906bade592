/*
 * Each method takes a prebuilt URL and an OkHttp Callback and returns nothing; the reply arrives
 * later in the callback. Only create and modify take a body.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.AgendaRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Agenda requests: create, change, look up and delete agendas.
 */
public interface AgendaModel {

	void createAgenda(String url, AgendaRequestBean bean, Callback cb);

	void modifyAgenda(String url, AgendaRequestBean bean, Callback cb);

	void searchAgendaById(String url, Callback cb);

	void searchAgendaByTime(String url, Callback cb);

	void searchAllAgenda(String url, Callback cb);

	void deleteAgendaById(String url, Callback cb);
}
