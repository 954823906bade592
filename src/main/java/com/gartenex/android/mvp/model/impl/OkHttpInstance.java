package com.gartenex.android.mvp.model.impl;

import com.gartenex.android.utils.JsonUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

/**
 * Lazily created OkHttpClient shared by every model, and the JSON body the models send.
 */
public class OkHttpInstance {
		private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		/**
		 * Created on first use and then kept, so all models share one client and its connection
		 * pool.
		 */
		private static OkHttpClient client = null;

		/**
		 * This is synchronized so that calls from several threads still create only one client.
		 */
		public static synchronized OkHttpClient get() {
			if (client == null) {
				client = new OkHttpClient();
			}
			return client;
		}

		/**
		 * The bean serialised by Gson as the request body.
		 */
		public static RequestBody json(Object bean) {
			return RequestBody.create(JSON, JsonUtil.toJson(bean));
		}

}
