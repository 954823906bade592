/*
 * Opens the patient main screen when a conversation in the chat list is tapped, looking up the
 * patient's real name first. onItemClick reads the user's id, name and token from the UserInfo
 * preferences, takes the patient id from the conversation id and requests all relations. The
 * presenter reports back through getAllRelation, which finds the matching patient and starts
 * PatientMainActivity. Of the PatientRelationView callbacks, only getAllRelation acts.
 */
package com.gartenex.android.im.custom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.gartenex.android.activities.PatientMainActivity;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.PatientRelationView;

import java.util.List;

public class ConversationListClickCustomSample extends IMConversationListOperation implements PatientRelationView {
	private PatientRelationPresenter mPRP;
	private String patientName;
	private String pid;
	private String uid;
	private String userName;
	private String accessToken;
	private SharedPreferences sp;
	private Activity mActivity;
	
	public ConversationListClickCustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public boolean onItemClick(Fragment fragment, YWConversation ywconversation) {
		// Missing keys default to empty strings, so the request still runs with an empty uid or
		// token.
		sp = fragment.getActivity().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		userName = sp.getString("userName", "");
		accessToken = sp.getString("accessToken", "");
		
		// The patient id is everything after the first 8 characters, e.g. "abcdefgh42" gives "42";
		// an id shorter than 8 throws StringIndexOutOfBoundsException.
		pid = ywconversation.getConversationId().substring(8);
		// Reset so that a name found for an earlier click is not passed on for this one.
		patientName = null;
		mActivity = fragment.getActivity();
		
		mPRP = new PatientRelationPresenter(this);
		mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid,accessToken,1000));
		return true;
	}

	@Override
	public void deleteOneRelation(String json, int status) {
	}

	@Override
	public void getAllRelation(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
		// A non-2xx status returns without navigating, so the tap has no visible effect.
		if (status < 200 || status >= 300)
			return;
		// If no relation matches, patientName stays null.
		for (PatientRelationResponseBean p : mPatientRlList) {
			// Example: with pid "42", the first relation whose patient id is "42" supplies the
			// name, and later matches are not checked.
			if (p.getPatient().getId().equals(pid)) {
				patientName = p.getPatient().getRealname();
				break;
			}
		}
	
		Intent patientMainInt = new Intent(mActivity,
				PatientMainActivity.class);
		patientMainInt.putExtra("uid", uid);
		patientMainInt.putExtra("accessToken", accessToken);
		patientMainInt.putExtra("pid", pid);
		// Null when no relation matched the patient id.
		patientMainInt.putExtra("patientName", patientName);
		patientMainInt.putExtra("currentPage", 1);
		mActivity.startActivity(patientMainInt);
	}

	@Override
	public void getOneRelation(String json,
			PatientRelationResponseBean mPatientRl, int status, String msg) {
	}

	@Override
	public void createPatientGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
	}

	@Override
	public void deleteGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
	}

	@Override
	public void removePatientFromGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
	}

	@Override
	public void getOneRelationByPid(String json,
			GetOneRelationByPidResponseBean mPatientRlList, int status,
			String msg) {
	}

	@Override
	public void getNewPatientList(String json,
			List<PatientDetailResponseBean> mNewPatient, int status, String msg) {
	}
}
