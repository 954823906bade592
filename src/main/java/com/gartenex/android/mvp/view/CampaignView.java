package com.gartenex.android.mvp.view;

import com.gartenex.android.mvp.bean.response.CampaignResponseBean;

import java.util.List;

/**
 * Callback for campaign queries; the overview call echoes back the request type it answers.
 */
public interface CampaignView {

	/**
	 * 获取总览（根据条件）
	 */
	void searchAllCampaign(String json, List<CampaignResponseBean> list, int code, String msg, int requestType);
	
	/**
	 * 根据id获取详情
	 */
	void searchCampaignById(String json, CampaignResponseBean bean, int code, String msg);
}
