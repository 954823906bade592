/*
 * Sends a login request through the model and hands the outcome to the view on the main thread.
 * login() builds an OkHttp callback and the model runs the request. On a 2xx reply the callback
 * stores the body and its parsed fields in rp, mLoginRsp, status and msg, then posts show(), which
 * reads those fields. A failure or a non-2xx reply skips parsing and calls the view directly with
 * an empty body, no data, status 0 and the exception message.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.model.LoginModel;
import com.gartenex.android.mvp.model.impl.LoginModelImpl;
import com.gartenex.android.mvp.view.LoginView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

public class LoginPresenter {
	private String TAG = getClass().getSimpleName();
	private final Handler handler;
	private LoginView mLoginView;
	private LoginModel mLoginModel;
	/**
	 * Starts as an empty bean and is replaced by the parsed reply on each successful response.
	 */
	private ResponseBaseBean<LoginVerifyResponseBean> mLoginRsp = new ResponseBaseBean<LoginVerifyResponseBean>();
	private String rp = "";
	Gson gson = new Gson();
	private int status;
	private String msg;
	public LoginPresenter(LoginView view){
		mLoginView = view;
		mLoginModel = new LoginModelImpl();
		// Bound to the main looper, so posted runnables run on the UI thread whatever thread
		// OkHttp calls back on.
		handler = new Handler(Looper.getMainLooper());
	}
	/**
	 * Starts an asynchronous login request. The view is called on the main thread with the parsed
	 * reply, or with status 0 and the error when the request fails or the reply is not 2xx.
	 */
	public void login(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					public void run(){
						mLoginView.login("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A non-2xx reply is routed through onFailure, so the view sees status 0 and a msg
				// that starts with "Unexpected code ".
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
					
				rp = response.body().string();
				// The anonymous TypeToken subclass keeps the generic argument that erasure would
				// drop, so Gson builds data as a LoginVerifyResponseBean.
				Type type = new TypeToken<ResponseBaseBean<LoginVerifyResponseBean>>(){}.getType();
				mLoginRsp = gson.fromJson(rp, type);
				status = mLoginRsp.getStatus();
				msg = mLoginRsp.getMsg();
				
				handler.post(new Runnable(){
					public void run(){
						show();
					}
				});
			}
		};
		mLoginModel.login(url, cb);
	}
	/**
	 * Runs on the main thread and reads rp, mLoginRsp, status and msg as they stand when it runs,
	 * not as they stood when it was posted.
	 */
	private void show(){
		mLoginView.login(rp,mLoginRsp.getData(),status,msg);
	}
}
