package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

import java.util.List;

/**
 * Herbal-api prescription searches by chosen drugs or symptoms.
 */
public interface JDTSearchPrescriptionModel {

	/**
	 * The chosen drugs are appended to url, like the symptoms in the other search.
	 */
	void searchPrescriptionByDrug(String url, List<String> chosen, Callback cb);

	void searchPrescriptionBySymptom(String url, List<String> chosen, Callback cb);
}
