package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.mvp.model.CampaignModel;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * Sends the Campaign requests through the shared OkHttp client; the presenter's
 * callback receives the reply.
 */
public class CampaignModelImpl implements CampaignModel {

	@Override
	public void searchCampaignById(String url, Callback cb) {
		// A plain GET; the campaign id is part of the URL.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}

	@Override
	public void searchAllCampaign(String url, Callback cb) {
		// enqueue returns at once, and cb runs later on an OkHttp worker thread.
		Request request = new Request.Builder().url(url).get().build();
		OkHttpInstance.get().newCall(request).enqueue(cb);
	}
}
