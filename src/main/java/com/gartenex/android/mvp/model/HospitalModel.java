/*
 * Create and modify take the same HospitalRequestBean of name and address; each reply comes back
 * through the OkHttp callback.
 */
package com.gartenex.android.mvp.model;

import com.gartenex.android.mvp.bean.request.HospitalRequestBean;
import com.squareup.okhttp.Callback;

/**
 * Hospital create and change requests.
 */
public interface HospitalModel {

	void createHospital(String url, HospitalRequestBean bean, Callback cb);

	void modifyHospital(String url, HospitalRequestBean bean, Callback cb);
}
