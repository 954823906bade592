/*
 * Sends patient relation and patient group requests through PatientRelationModel and reports each
 * outcome to the matching PatientRelationView method. On a 2xx reply, each public method's OkHttp
 * callback stores the raw body in jsonStr and parses it into a bean field chosen by the request.
 * It then copies status and msg and posts a no-argument private method that reads those fields on
 * the main thread. The three group methods all parse into the groupPatient field. For
 * deleteOneRelation the view gets only the text and the status.
 */
package com.gartenex.android.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartenex.android.mvp.bean.request.CreatePatientGroupRequest;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.bean.response.ResponseBaseBean;
import com.gartenex.android.mvp.bean.response.ResponseListBaseBean;
import com.gartenex.android.mvp.model.PatientRelationModel;
import com.gartenex.android.mvp.model.impl.PatientRelationModelImpl;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Same pattern as the other presenters. Unlike PatientRecordPresenter, this class also copies
 * status and msg into shared fields before posting, and the view methods read those fields. A
 * failure or a non-2xx status reaches the same view method with no data, status 0 and the error as
 * msg.
 */
public class PatientRelationPresenter {
	private String TAG = getClass().getSimpleName();
	private final Handler handler;
	private PatientRelationView mPatientView;
	private PatientRelationModel mPatientModel;
	/**
	 * Each bean field below starts as an empty bean and is replaced by the parsed reply of its own
	 * request; the private view methods read its current value.
	 */
	private ResponseListBaseBean<PatientDetailResponseBean> newPatientlist = new ResponseListBaseBean<PatientDetailResponseBean>();
	private ResponseListBaseBean<PatientRelationResponseBean> allPatient = new ResponseListBaseBean<PatientRelationResponseBean>();
	private ResponseBaseBean<PatientRelationResponseBean> onePatient = new ResponseBaseBean<PatientRelationResponseBean>();
	private ResponseBaseBean<PatientRelationResponseBean> oneDelPatient = new ResponseBaseBean<PatientRelationResponseBean>();
	/**
	 * Shared by createGroupPatient, deleteGroupPatient and removePatientFromGroup, so it holds the
	 * last group reply parsed by any of the three.
	 */
	private ResponseListBaseBean<PatientRelationResponseBean> groupPatient = new ResponseListBaseBean<PatientRelationResponseBean>();
	private ResponseBaseBean<GetOneRelationByPidResponseBean> onePatientByPid = new ResponseBaseBean<GetOneRelationByPidResponseBean>();
	/**
	 * Raw body of the latest parsed reply, written on the OkHttp thread and read by the posted
	 * method on the main thread.
	 */
	private String jsonStr;
	Gson gson = new Gson();
	/**
	 * status and msg hold the values copied from whichever bean was parsed last.
	 */
	private int status;
	private String msg;
	public PatientRelationPresenter(PatientRelationView view){
		mPatientView = view;
		mPatientModel = new PatientRelationModelImpl();
		handler = new Handler(Looper.getMainLooper());
	}
	/**
	 * The api string is passed straight to the model as the request target.
	 */
	public void getAllRelation(String api){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){
			// No @Override annotation, but this still overrides Callback.onFailure because the
			// signature matches.
			public void onFailure(Request request, final IOException e) {
				 e.printStackTrace();
				 handler.post(new Runnable() {
					 @Override
					 public void run(){
						mPatientView.getAllRelation("", null, 0, e.getMessage());
					}
				});
			}
			
			@Override
			public void onResponse(Response response) throws IOException{
				 // A non-2xx reply becomes an IOException handled by this callback's own
				 // onFailure, so msg reads "Unexpected code " followed by the response text.
				 if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				 jsonStr = response.body().string();
				 // The anonymous TypeToken subclass keeps the generic argument that erasure drops,
				 // so data is built as a list of PatientRelationResponseBean.
				 Type type = new TypeToken<ResponseListBaseBean<PatientRelationResponseBean>>(){}.getType();
				 allPatient = gson.fromJson(jsonStr, type);
				 status = allPatient.getStatus();
				 msg = allPatient.getMsg();
				 handler.post(new Runnable() {
					 @Override
					 public void run(){
						// Resolves to the private no-argument getAllRelation, which reads
						// allPatient, jsonStr, status and msg when it runs.
						getAllRelation();
					}
				});
			}
		};
		mPatientModel.getAllRelation(api, cb);
	}
	public void getOneRelation(String api){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){
			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mPatientView.getOneRelation("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRelationResponseBean>>(){}.getType();
				// Parsed as a single-item ResponseBaseBean, unlike getAllRelation's list bean.
				onePatient = gson.fromJson(jsonStr, type);
				status = onePatient.getStatus();
				msg = onePatient.getMsg();
				handler.post(new Runnable(){
					@Override
					public void run(){
						getOneRelation();
					}
				});
			}
			
		};
		mPatientModel.getAllRelation(api,cb);	
	}
	public void deleteOneRelation(String api){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						// This failure path passes only an empty string and status 0; the
						// exception message is not given to the view.
						mPatientView.deleteOneRelation("", 0);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseBaseBean<PatientRelationResponseBean>>(){}.getType();
				oneDelPatient = gson.fromJson(jsonStr, type);
				// status comes from the parsed body, so the 200 check below tests the server's
				// status field, not the HTTP code; for example, an HTTP 200 reply whose body
				// status is 500 keeps its raw text.
				status = oneDelPatient.getStatus();
				msg = oneDelPatient.getMsg();
				// On status 200 the raw body is replaced by a fixed text before it reaches the view.
				if (status == 200){
					jsonStr = "exit success";
				}
				handler.post(new Runnable(){
					@Override
					public void run(){
						deleteOneRelation();
					}
				});
			}
		};
		mPatientModel.deleteOneRelation(api,cb);
	}

	/**
	 * mGroupRst is passed to the model with the api; the reply is a list bean stored in the shared
	 * groupPatient.
	 */
	public void createGroupPatient(String api, CreatePatientGroupRequest mGroupRst){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mPatientView.createPatientGroup("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseListBaseBean<PatientRelationResponseBean>>(){}.getType();
				groupPatient = gson.fromJson(jsonStr, type);
				status = groupPatient.getStatus();
				msg = groupPatient.getMsg();
				handler.post(new Runnable(){
					@Override
					public void run(){
						createPatientGroup();
					}
				});
			}
		};
		mPatientModel.createPatientGroup(api,mGroupRst,cb);
	}
	/**
	 * Parses into groupPatient like createGroupPatient, and the view reads it through deleteGroup.
	 */
	public void deleteGroupPatient(String api){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mPatientView.deleteGroup("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseListBaseBean<PatientRelationResponseBean>>(){}.getType();
				groupPatient = gson.fromJson(jsonStr, type);
				status = groupPatient.getStatus();
				msg = groupPatient.getMsg();
				handler.post(new Runnable(){
					@Override
					public void run(){
						deleteGroup();
					}
				});
			}
		};
		mPatientModel.deleteGroup(api,cb);
	}
	/**
	 * Takes the same CreatePatientGroupRequest type as createGroupPatient and again stores its
	 * reply in groupPatient.
	 */
	public void removePatientFromGroup(String api, CreatePatientGroupRequest mGroupRst){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mPatientView.removePatientFromGroup("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				
				jsonStr = response.body().string();
				Type type = new TypeToken<ResponseListBaseBean<PatientRelationResponseBean>>(){}.getType();
				groupPatient = gson.fromJson(jsonStr, type);
				status = groupPatient.getStatus();
				msg = groupPatient.getMsg();
				handler.post(new Runnable(){
					@Override
					public void run(){
						removePatientFromGroup();
					}
				});
			}
		};
		mPatientModel.removePatientFromGroup(api, mGroupRst, cb);
	}
	public void getOneRelationByPid(String api){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){

			@Override
			public void onFailure(Request request, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable(){
					@Override
					public void run(){
						mPatientView.getOneRelationByPid("", null, 0, e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				
				jsonStr = response.body().string();
				// Data is built as a GetOneRelationByPidResponseBean and stored in
				// onePatientByPid.
				Type type = new TypeToken<ResponseBaseBean<GetOneRelationByPidResponseBean>>(){}.getType();
				onePatientByPid = gson.fromJson(jsonStr, type);
				status = onePatientByPid.getStatus();
				msg = onePatientByPid.getMsg();
				handler.post(new Runnable(){
					@Override
					public void run(){
						getOneRelationByPid();
					}
				});
			}
		};
		mPatientModel.getOneRelationByPid(api, cb);
	}
	public void getNewPatient(String api){
		com.squareup.okhttp.Callback cb = new com.squareup.okhttp.Callback(){
			public void onFailure(Request request, final IOException e) {
				 e.printStackTrace();
				 handler.post(new Runnable() {
					 @Override
					 public void run(){
						mPatientView.getNewPatientList("", null, 0, e.getMessage());
					}
				});
			}
			
			@Override
			public void onResponse(Response response) throws IOException{
				 if (!response.isSuccessful()) { onFailure(response.request(), new IOException("Unexpected code " + response)); return; }
				 jsonStr = response.body().string();
				 // Entries are PatientDetailResponseBean, stored in newPatientlist and read by
				 // getNewPatientList.
				 Type type = new TypeToken<ResponseListBaseBean<PatientDetailResponseBean>>(){}.getType();
				 newPatientlist = gson.fromJson(jsonStr, type);
				 status = newPatientlist.getStatus();
				 msg = newPatientlist.getMsg();
				 handler.post(new Runnable() {
					 @Override
					 public void run(){
						getNewPatientList();
					}
				});
			}
		};
		mPatientModel.getOneRelationByPid(api, cb);
	}//--------------------------------------------------------------
	//  Presenter回调Viewer的方法
	//--------------------------------------------------------------
	private void getNewPatientList(){
		// Runs on the main thread and reads newPatientlist with the shared jsonStr, status and msg
		// as they stand at that moment.
		mPatientView.getNewPatientList(jsonStr, newPatientlist.getData(), status, msg);
	}
	private void getAllRelation(){
		mPatientView.getAllRelation(jsonStr, allPatient.getData(), status, msg);
	}
	private void getOneRelation(){
		// Reads onePatient, the single-item bean from getOneRelation's callback.
		mPatientView.getOneRelation(jsonStr, onePatient.getData(), status, msg);
	}
	/**
	 * The view gets only the raw body and the status code, with no data.
	 */
	private void deleteOneRelation(){
		// status is the body's status field, and jsonStr may be the fixed text set in the
		// deleteOneRelation callback.
		mPatientView.deleteOneRelation(jsonStr, status);
	}
	private void createPatientGroup(){
		// This and the next two methods all read groupPatient, each from its own request's
		// callback.
		mPatientView.createPatientGroup(jsonStr, groupPatient.getData(), status, msg);
	}
	private void deleteGroup(){
		mPatientView.deleteGroup(jsonStr, groupPatient.getData(), status, msg);
	}
	private void removePatientFromGroup(){
		mPatientView.removePatientFromGroup(jsonStr, groupPatient.getData(), status, msg);
	}
	private void getOneRelationByPid(){
		// Reads onePatientByPid with the shared jsonStr, status and msg.
		mPatientView.getOneRelationByPid(jsonStr, onePatientByPid.getData(), status, msg);
	}
}
