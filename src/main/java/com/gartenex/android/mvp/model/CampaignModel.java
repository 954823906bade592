package com.gartenex.android.mvp.model;

import com.squareup.okhttp.Callback;

/**
 * Campaign (news) requests; neither URL carries a token.
 */
public interface CampaignModel {

	/**
	 * The id goes in the URL, and there is no body.
	 */
	void searchCampaignById(String url, Callback cb);

	void searchAllCampaign(String url, Callback cb);
}
