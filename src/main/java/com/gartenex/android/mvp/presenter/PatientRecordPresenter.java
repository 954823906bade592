/*
 * Sends six kinds of patient record requests through PatientRecordModel and reports each outcome
 * to the matching PatientRecordView method. Each public method pairs with a private method of the
 * same role. The OkHttp callback parses the body and posts a runnable that calls the private
 * method, which unpacks data, status and msg from the bean. Single-record replies parse as
 * ResponseBaseBean, while the all-records and count-info replies parse as ResponseListBaseBean.
 * The raw text and the bean live in final locals captured by the runnable, so these methods keep
 * no reply on the presenter.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.PatientRecordRequestBean;
import com.gartenex.android.mvp.bean.response.PatientRecordResponseBean;
import com.gartenex.android.mvp.bean.response.RecordCountInfoResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.model.PatientRecordModel;
import com.gartenex.android.mvp.model.impl.PatientRecordModelImpl;
import com.gartenex.android.mvp.view.PatientRecordView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Every request method follows one pattern. OkHttp calls back on a background thread, the body is
 * parsed into locals of that callback, and a runnable posted to the main thread hands them to the
 * view. A failure or a non-2xx status reaches the same view method with no data, status 0 and the
 * error as msg.
 */
public class PatientRecordPresenter {
	private String TAG = getClass().getSimpleName();
	private final Handler handler;
	private PatientRecordView mRecordView;
	private PatientRecordModel mRecordModel;
	Gson gson = new Gson();
	private int status;
	private String msg;
	public PatientRecordPresenter(PatientRecordView view) {
		mRecordView = view;
		mRecordModel = new PatientRecordModelImpl();
		// Main-looper handler, so the view is only touched from the UI thread.
		handler = new Handler(Looper.getMainLooper());
	}
	//创建新记录
	public void createRecord(String url,PatientRecordRequestBean mRecordRst){
		// mRecordRst goes to the model together with the url; this presenter does not read it.
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						// Failures and non-2xx replies both arrive here, so the view must accept
						// an empty body string and null data alongside status 0.
						mRecordView.createPatientRecord("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A non-2xx reply becomes an IOException handled by this callback's own onFailure,
				// so msg reads "Unexpected code " followed by the response's text form.
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				// string() reads the whole body into memory and may be called only once per
				// response; final lets the posted runnable capture it.
				final String jsonStr = response.body().string();
				// An anonymous TypeToken subclass keeps the generic argument that erasure would
				// drop, so Gson builds data as a PatientRecordResponseBean.
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				final ResponseBaseBean<PatientRecordResponseBean> recordRsp = gson.fromJson(jsonStr, type);
				// The callback runs off the main thread, so calling the view here directly would
				// touch it from the wrong thread.
				handler.post(new Runnable(){
					@Override
					public void run(){
						// Calls createRecrod, which forwards the raw text together with data,
						// status and msg taken from recordRsp.
						createRecrod(jsonStr, recordRsp);
					}
				});
			}
			
		};
		// Results reach the view only through cb; this method itself returns nothing.
		mRecordModel.createPatientRecord(url, mRecordRst, cb);
	}
	/**
	 * Same flow as createRecord, but it ends in the view's modifyPatientRecord.
	 */
	public void modifyRecord(String url,PatientRecordRequestBean mRecordRst){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mRecordView.modifyPatientRecord("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				final String jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				final ResponseBaseBean<PatientRecordResponseBean> modifyRecordRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						// Resolves to the private two-argument overload, not this public method,
						// because the argument types differ.
						modifyRecord(jsonStr, modifyRecordRsp);
					}
				});
			}
			
		};
		mRecordModel.modifyPatientRecord(url, mRecordRst, cb);
	}
	/**
	 * The url is the only input, so the record to fetch must be identified within it.
	 */
	public void searchRecordById(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mRecordView.searchRecordById("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				// The raw body is kept next to the parsed bean and both go to the view.
				final String jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				final ResponseBaseBean<PatientRecordResponseBean> searchRecordByIdRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						getRecordById(jsonStr, searchRecordByIdRsp);
					}
				});
			}
			
		};
		mRecordModel.getPatientRecordById(url,cb);
	}
	/**
	 * The reply is parsed as ResponseListBaseBean, unlike the single-record calls, and its
	 * getData() result goes to searchAllRecord on the view.
	 */
	public void searchAllRecord(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mRecordView.searchAllRecord("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				
				final String jsonStr = response.body().string();
				Type type = new TypeToken<ResponseListBaseBean<PatientRecordResponseBean>>(){}.getType();
				final ResponseListBaseBean<PatientRecordResponseBean> searchAllRecordRsp = gson.fromJson(jsonStr, type);
				
				handler.post(new Runnable(){
					@Override
					public void run(){
						// getAllRecord runs on the main thread and unpacks the list bean for the
						// view.
						getAllRecord(jsonStr, searchAllRecordRsp);
					}
				});
			}
			
		};
		mRecordModel.getAllPatientRecord(url,cb);
	}
	/**
	 * Even the delete reply is parsed with the record bean type, and its data is forwarded to the
	 * view.
	 */
	public void deleteRecordById(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mRecordView.deleteRecordById("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				final String jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				final ResponseBaseBean<PatientRecordResponseBean> deleteRecordByIdRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						// Resolves to the private two-argument deleteRecordById, not this public
						// one.
						deleteRecordById(jsonStr, deleteRecordByIdRsp);
					}
				});
			}
			
		};
		mRecordModel.deletePatientRecordById(url,cb);
	}
	/**
	 * Reply entries are RecordCountInfoResponseBean inside a list bean.
	 */
	public void getRecordCountInfo(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mRecordView.getRecordCountInfo("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				final String jsonStr = response.body().string();
				Type type = new TypeToken<ResponseListBaseBean<RecordCountInfoResponseBean>>(){}.getType();
				final ResponseListBaseBean<RecordCountInfoResponseBean> recordCountListRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						// Calls the private two-argument getRecordCountInfo; the one-argument
						// public method is not called again.
						getRecordCountInfo(jsonStr, recordCountListRsp);
					}
				});
			}
			
		};
		mRecordModel.getRecordCountInfo(url,cb);
	}
	
	/**
	 * Runs on the main thread through the posted runnable; recordRsp must be non-null, since
	 * getData, getStatus and getMsg are called on it.
	 */
	private void createRecrod(String jsonStr, ResponseBaseBean<PatientRecordResponseBean> recordRsp){
		mRecordView.createPatientRecord(jsonStr, recordRsp.getData(),recordRsp.getStatus(),recordRsp.getMsg());
	}
	private void modifyRecord(String jsonStr, ResponseBaseBean<PatientRecordResponseBean> modifyRecordRsp){
		mRecordView.modifyPatientRecord(jsonStr, modifyRecordRsp.getData(), modifyRecordRsp.getStatus(), modifyRecordRsp.getMsg());
	}
	/**
	 * Forwards the raw text and the unpacked single-record bean to searchRecordById on the view.
	 */
	private void getRecordById(String jsonStr, ResponseBaseBean<PatientRecordResponseBean> searchRecordByIdRsp){
		mRecordView.searchRecordById(jsonStr, searchRecordByIdRsp.getData(), searchRecordByIdRsp.getStatus(), searchRecordByIdRsp.getMsg());
	}
	/**
	 * data here is whatever ResponseListBaseBean.getData returns for the list reply.
	 */
	private void getAllRecord(String jsonStr, ResponseListBaseBean<PatientRecordResponseBean> searchAllRecordRsp){
		mRecordView.searchAllRecord(jsonStr, searchAllRecordRsp.getData(), searchAllRecordRsp.getStatus(), searchAllRecordRsp.getMsg());
	}
	private void deleteRecordById(String jsonStr, ResponseBaseBean<PatientRecordResponseBean> deleteRecordByIdRsp){
		mRecordView.deleteRecordById(jsonStr, deleteRecordByIdRsp.getData(), deleteRecordByIdRsp.getStatus(), deleteRecordByIdRsp.getMsg());
	}
	/**
	 * Counterpart of the public getRecordCountInfo, told apart by its two parameters.
	 */
	private void getRecordCountInfo(String jsonStr, ResponseListBaseBean<RecordCountInfoResponseBean> recordCountListRsp){
		mRecordView.getRecordCountInfo(jsonStr, recordCountListRsp.getData(), recordCountListRsp.getStatus(), recordCountListRsp.getMsg());
	}
}
