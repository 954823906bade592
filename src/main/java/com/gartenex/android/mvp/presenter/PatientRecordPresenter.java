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
 * parsed into that method's own response field, and a runnable posted to the main thread hands the
 * result to the view.
 */
public class PatientRecordPresenter {
	private String TAG = getClass().getSimpleName();
	private final Handler handler;
	private PatientRecordView mRecordView;
	private PatientRecordModel mRecordModel;
	Gson gson = new Gson();
	private ResponseBaseBean<PatientRecordResponseBean> recordRsp = new ResponseBaseBean<PatientRecordResponseBean>();
	private ResponseBaseBean<PatientRecordResponseBean> modifyRecordRsp = new ResponseBaseBean<PatientRecordResponseBean>();
	private ResponseBaseBean<PatientRecordResponseBean> searchRecordByIdRsp = new ResponseBaseBean<PatientRecordResponseBean>();
	private ResponseListBaseBean<PatientRecordResponseBean> searchAllRecordRsp = new ResponseListBaseBean<PatientRecordResponseBean>();
	private ResponseBaseBean<PatientRecordResponseBean> deleteRecordByIdRsp = new ResponseBaseBean<PatientRecordResponseBean>();
	private ResponseListBaseBean<RecordCountInfoResponseBean> recordCountListRsp = new ResponseListBaseBean<RecordCountInfoResponseBean>();
	/**
	 * One raw body is shared by all six requests. Each response overwrites it, and the view reads
	 * it only when the posted runnable runs. If calls overlap, a view method can receive another
	 * request's body.
	 */
	private String jsonStr;
	private int status;
	private String msg;
	public PatientRecordPresenter(PatientRecordView view) {
		mRecordView = view;
		mRecordModel = new PatientRecordModelImpl();
		handler = new Handler(Looper.getMainLooper());
	}
	//创建新记录
	public void createRecord(String url,PatientRecordRequestBean mRecordRst){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A non-2xx status throws, and nothing is posted, so the view gets no callback.
				// Transport errors reach onFailure, which only prints the stack trace.
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				// string() reads the whole body and can only be called once per response.
				jsonStr = response.body().string();
				// The TypeToken is an anonymous subclass so the generic type reaches Gson at
				// runtime. Without it, data would come back as a map rather than the bean.
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				// For an empty body fromJson returns null. The posted runnable would then throw
				// when it calls getData.
				recordRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						createRecrod();
					}
				});
			}
			
		};
		mRecordModel.createPatientRecord(url, mRecordRst, cb);
	}
	public void modifyRecord(String url,PatientRecordRequestBean mRecordRst){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				modifyRecordRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						modifyRecord();
					}
				});
			}
			
		};
		mRecordModel.modifyPatientRecord(url, mRecordRst, cb);
	}
	public void searchRecordById(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				searchRecordByIdRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						getRecordById();
					}
				});
			}
			
		};
		mRecordModel.getPatientRecordById(url,cb);
	}
	public void searchAllRecord(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				
				jsonStr = response.body().string();
				// List endpoints use ResponseListBaseBean, so data is parsed as a list of beans.
				// The type must match the body's shape, or Gson throws while parsing.
				Type type = new TypeToken<ResponseListBaseBean<PatientRecordResponseBean>>(){}.getType();
				searchAllRecordRsp = gson.fromJson(jsonStr, type);
				
				handler.post(new Runnable(){
					@Override
					public void run(){
						getAllRecord();
					}
				});
			}
			
		};
		mRecordModel.getAllPatientRecord(url,cb);
	}
	public void deleteRecordById(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRecordResponseBean>>(){}.getType();
				deleteRecordByIdRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						deleteRecordById();
					}
				});
			}
			
		};
		mRecordModel.deletePatientRecordById(url,cb);
	}
	public void getRecordCountInfo(String url){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}
				jsonStr = response.body().string();
				// Count info also arrives as a list wrapper, parsed into
				// RecordCountInfoResponseBean elements.
				Type type = new TypeToken<ResponseListBaseBean<RecordCountInfoResponseBean>>(){}.getType();
				recordCountListRsp = gson.fromJson(jsonStr, type);
				handler.post(new Runnable(){
					@Override
					public void run(){
						getRecordCountInfo();
					}
				});
			}
			
		};
		mRecordModel.getRecordCountInfo(url,cb);
	}
	
	/**
	 * These private methods run on the main thread. Each passes the raw body, the parsed data, the
	 * status and the message.
	 */
	private void createRecrod(){
		mRecordView.createPatientRecord(jsonStr, recordRsp.getData(),recordRsp.getStatus(),recordRsp.getMsg());
	}
	private void modifyRecord(){
		mRecordView.modifyPatientRecord(jsonStr, modifyRecordRsp.getData(), modifyRecordRsp.getStatus(), modifyRecordRsp.getMsg());
	}
	private void getRecordById(){
		mRecordView.searchRecordById(jsonStr, searchRecordByIdRsp.getData(), searchRecordByIdRsp.getStatus(), searchRecordByIdRsp.getMsg());
	}
	private void getAllRecord(){
		mRecordView.searchAllRecord(jsonStr, searchAllRecordRsp.getData(), searchAllRecordRsp.getStatus(), searchAllRecordRsp.getMsg());
	}
	private void deleteRecordById(){
		mRecordView.deleteRecordById(jsonStr, deleteRecordByIdRsp.getData(), deleteRecordByIdRsp.getStatus(), deleteRecordByIdRsp.getMsg());
	}
	private void getRecordCountInfo(){
		mRecordView.getRecordCountInfo(jsonStr, recordCountListRsp.getData(), recordCountListRsp.getStatus(), recordCountListRsp.getMsg());
	}
}
