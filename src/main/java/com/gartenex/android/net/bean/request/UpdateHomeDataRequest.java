/*
 * Builds a JSON request body with the login flag, user id and coordinates, each stored as a
 * string. A null argument omits its key, and put errors are printed, not thrown.
 */
package com.gartenex.android.net.bean.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHomeDataRequest extends JSONObject{
	private static String ISLOGIN = "isLogin";
	private static String UID = "uid";
	private static String LATITUDE = "latitude";
	private static String LONGITUDE = "longitude";
	public UpdateHomeDataRequest(String isLogin, String uid,String latitude,String longitude) {
		
		try {
			this.put(ISLOGIN, isLogin);
			this.put(UID, uid);
			this.put(LATITUDE, latitude);
			this.put(LONGITUDE, longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}										 
	
}
