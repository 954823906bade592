/*
 * Receives broadcasts from the push SDK's PushManager and turns payload messages into status-bar
 * notifications. For a payload broadcast it sends a feedback receipt, rereads the uid and access
 * token from the UserInfo preferences, and parses id, type, detail and msg from the JSON payload.
 * It then posts a notification whose tap opens a screen chosen by type. Type 3 also asks
 * PatientRelationPresenter for the new relation. The presenter answers through getOneRelation on
 * this receiver, which adds the patient to FileInfoRecording; the other PatientRelationView
 * callbacks do nothing.
 */
package com.gartenex.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.AgendaDetailActivity;
import com.gartenex.android.activities.HealthProjectDetailActivity;
import com.gartenex.android.activities.NewPatientActivity;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver implements
		PatientRelationView {
	/**
	 * Static, so every payload received in this process is appended, one per line; nothing here
	 * clears it.
	 */
	public static StringBuilder payloadData = new StringBuilder();
	private String uid;
	private String accessToken;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Boolean onLineFlag;
	/**
	 * Filled from the payload JSON. If parsing fails, they keep values from an earlier broadcast
	 * on this instance, or 0.
	 */
	private int type, id, newUser;
	private String detail, msg;
	/**
	 * Kept so the presenter's later getOneRelation callback can reach FileInfoRecording.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		mContext = context;
		// The action code selects the event: 10001 carries payload bytes, 10002 the client id, and
		// any other code is ignored.
		switch (bundle.getInt("action")) {
		case 10001:

			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			try {
				new String(payload, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// taskid and messageid identify this push for the feedback call below; its boolean
			// result is only printed.
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("\u7b2c\u4e09\u65b9\u56de\u6267\u63a5\u53e3\u8c03\u7528"
					+ (result ? "\u6210\u529f" : "\u5931\u8d25"));

			// Read again on each push, so the launched activity receives the current uid and
			// accessToken.
			sp = context.getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			editor = sp.edit();
			onLineFlag = sp.getBoolean("onLineFlag", false);
			uid = sp.getString("uid", null);
			accessToken = sp.getString("accessToken", null);
			try {
				// The payload must be a JSON object with int id, int type and string detail and
				// msg. getInt/getString throw on a missing key, which skips the fields after it.
				JSONObject jo = new JSONObject(new String(payload));

				id = jo.getInt("id");

				type = jo.getInt("type");

				detail = jo.getString("detail");

				msg = jo.getString("msg");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Notification manager
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// One notification is configured here and posted by whichever branch runs; auto-cancel
			// removes it once tapped.
			Notification notification = new Notification();
			notification.icon = R.drawable.logo96;
			notification.defaults = Notification.DEFAULT_SOUND;
			// Leaves the sound on the default stream.
			notification.audioStreamType = Notification.STREAM_DEFAULT;

			notification.flags = Notification.FLAG_AUTO_CANCEL;

			if (payload != null) {
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "receiver payload : " + data);

				payloadData.append(data);
				payloadData.append("\n");
				// Type 3 means a new patient: the payload id goes into the relation lookup, and
				// the notification opens NewPatientActivity.
				if (type == 3) {

					saveNewPatient(id);
					Intent gotoIntent = new Intent();
					gotoIntent.setClass(context, NewPatientActivity.class);
					gotoIntent.putExtra("accessToken", accessToken);
					gotoIntent.putExtra("uid", uid);
					// Request code 0 with FLAG_ONE_SHOT; the pending intent can be fired only
					// once, and FLAG_UPDATE_CURRENT gives it this push's extras.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, gotoIntent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(context, msg, detail,
							pendingIntent);
					notification.icon = R.drawable.logo96;
					// Notification id 3 is fixed, so a later type-3 push replaces the earlier one
					// instead of stacking.
					manager.notify(3, notification);

				}

				else {

					// Open a new activity when user clicks on notification
					Intent detailIntent = new Intent();

					detailIntent.putExtra("accessToken", accessToken);
					detailIntent.putExtra("uid", uid);

					// Type 1 opens a health project and type 2 an agenda, each with the payload
					// id. For any other type no target class is set on the intent.
					if (type == 1) {
						detailIntent.putExtra("projectId", id);
						detailIntent.setClass(context,
								HealthProjectDetailActivity.class);
					}

					if (type == 2) {
						detailIntent.putExtra("agendaId", id);
						detailIntent.setClass(context, AgendaDetailActivity.class);
					}
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, detailIntent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

					notification.icon = R.drawable.logo96;
					notification.setLatestEventInfo(context, msg, detail,
							pendingIntent);
					// The drawable id doubles as the notification id, so types 1 and 2 share one
					// slot and replace each other, apart from the type-3 slot.
					manager.notify(R.drawable.logo96, notification);
				}

			}
			break;
		case 10002:
			// 获取ClientID(CID)
			bundle.getString("clientid");
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the lookup URL from uid, the payload id and the token; the result returns through
	 * getOneRelation below.
	 */
	private void saveNewPatient(int id) {
		PatientRelationPresenter mPRP = new PatientRelationPresenter(this);
		String url = UrlConstants.getOnePatientRelationUrl(uid, String.valueOf(id), accessToken);
		mPRP.getOneRelation(url);
	}
	

	/**
	 * Empty PatientRelationView callbacks; this receiver reacts only to getOneRelation.
	 */
	@Override
	public void getAllRelation(String json, List<PatientRelationResponseBean> mPatientRlList,
			int status, String msg) {
		
	}

	@Override
	public void getOneRelation(String json, PatientRelationResponseBean p, int status, String msg) {
		
		// Only a 2xx status is handled; any other status drops the result without notice.
		if(status>=200&&status<300){
			FileInfoRecording fi = FileInfoRecording.getInstance(mContext);
			PersonBean newP = new PersonBean();
			newP.setName(p.getPatient().getRealname());
			newP.setRelationId(p.getId());
			newP.setStatus(p.getStatus());

			// Age is computed from the patient's birthday value; the other fields are copied
			// directly from the response.
			newP.setAge(DateUtils
					.getAgeByLong(p.getPatient().getBirthday()));
			newP.setHead(p.getPatient().getFaviconUrl());
			newP.setUserId(p.getPatient().getId());
			newP.setRelationId(p.getId());
			newP.setPhone(p.getPatient().getPhone());
			newP.setGender(p.getPatient().getGender());
			fi.addPatient(newP);
			// Sets the updated flag after the add, so readers of FileInfoRecording can tell its
			// patient list changed.
			fi.setUpDated(true);
			
		}
			
	}

	@Override
	public void deleteOneRelation(String json, int status) {
		
	}

	@Override
	public void createPatientGroup(String json, List<PatientRelationResponseBean> mPatientRlList,
			int status, String msg) {
		
	}

	@Override
	public void deleteGroup(String json, List<PatientRelationResponseBean> mPatientRlList,
			int status, String msg) {
		
	}

	@Override
	public void removePatientFromGroup(String json, List<PatientRelationResponseBean> mPatientRlList,
			int status, String msg) {
		
	}

	@Override
	public void getOneRelationByPid(String json, GetOneRelationByPidResponseBean mPatientRlList, int status,
			String msg) {
		
	}

	@Override
	public void getNewPatientList(String json, List<PatientDetailResponseBean> mNewPatient,
			int status, String msg) {
		
	}

}
