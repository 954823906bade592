/*
 * Each call returns at once, and the reply comes to the OkHttp callback. Both modify methods take
 * a request bean as the body; loadDetail needs only the URL.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.request.ModifyPasswordRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Doctor profile requests; detail, change and the forgotten-password reset.
 */
public interface DoctorModel {

	void loadDetail(String url, Callback cb);

	void modifyDetail(String url, DoctorDetailModifyRequestBean bean, Callback cb);

	void modifyPassword(String url, ModifyPasswordRequestBean bean, Callback cb);
}
