/*
 * Builds a JSON request body from the login flag, user id and current value, all stored as
 * strings; a null argument leaves its key out, and put errors are only printed.
 */
package com.gartenex.android.net.bean.request;

import org.json.JSONException;
import org.json.JSONObject;

//活动
public class CampaignRequest extends JSONObject{
	private static String ISLOGIN = "isLogin";
	private static String UID = "uid";
	private static String CURRENT = "current";
	public CampaignRequest(String isLogin, String uid,String current) {
		
		try {
			this.put(ISLOGIN, isLogin);
			this.put(UID, uid);
			this.put(CURRENT, current);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
