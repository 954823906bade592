/*
 * Builds a JSON request body holding the login flag, user id, page and latitude/longitude, all
 * kept as strings. A null argument leaves its key absent, and put errors are printed rather than
 * thrown, so construction never fails.
 */
package com.gartenex.android.net.bean.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeMoreDataRequest  extends JSONObject{
	private static String ISLOGIN = "isLogin";
	private static String UID = "uid";
	private static String LATITUDE = "latitude";
	private static String PAGE = "page";
	private static String LONGITUDE = "longitude";
	public GetHomeMoreDataRequest(String isLogin, String uid,String page,String latitude,String longitude) {
		
		try {
			this.put(ISLOGIN, isLogin);
			this.put(UID, uid);
			this.put(PAGE, page);
			this.put(LATITUDE, latitude);
			this.put(LONGITUDE, longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
