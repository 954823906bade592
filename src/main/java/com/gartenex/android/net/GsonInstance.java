/*
 * Lazily creates one default-configured Gson and returns that same cached instance on every later
 * call.
 */
package com.gartenex.android.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonInstance {
		private static Gson gson = null;
		
		public static Gson  get() throws Exception {
			GsonBuilder mGsonBuilder;
			if (gson == null) {
				mGsonBuilder = new GsonBuilder();
				gson = mGsonBuilder.create();
			}
			return gson;
		}
	
}
