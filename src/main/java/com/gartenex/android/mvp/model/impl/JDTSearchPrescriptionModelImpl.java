package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.JDTSearchPrescriptionModel;
import com.gartenex.android.utils.JsonUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * Sends the JDTSearchPrescription requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class JDTSearchPrescriptionModelImpl implements JDTSearchPrescriptionModel {

	/**
	 * Drug names are appended in list order. For example, ["a","b"] makes the url end in
	 * ["a","b"].
	 */
	@Override
	public void searchPrescriptionByDrug(String url, List<String> chosen, Callback cb) {
		// The URL ends with the parameter name; the chosen terms follow as a JSON array.
		Request request = new Request.Builder().url(url + JsonUtil.toJson(chosen)).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	/**
	 * Built exactly like the drug search. Only the url the caller passes tells the two apart.
	 */
	@Override
	public void searchPrescriptionBySymptom(String url, List<String> chosen, Callback cb) {
		// The URL ends with the parameter name; the chosen terms follow as a JSON array.
		Request request = new Request.Builder().url(url + JsonUtil.toJson(chosen)).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}
