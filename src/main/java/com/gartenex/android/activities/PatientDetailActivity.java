/*
 * Shows a patient's profile from intent extras and lets the doctor open the records, messages or
 * agenda page of PatientMainActivity, or place a phone call. onCreate registers the activity with
 * MyActivityManager, records network availability once, reads the extras, wires the clicks and
 * then calls getData. getData fills the views and asks PatientRelationPresenter whether a relation
 * to this patient exists. The answer arrives in getOneRelationByPid and updates isOnRelation. That
 * flag and isNetWorkAvailable together decide whether the three navigation buttons open a page or
 * only show a toast. The other PatientRelationView callbacks do nothing here.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.tools.NetAnalyse;
import com.gartenex.android.utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PatientDetailActivity extends BaseRoboActivity implements View.OnClickListener, PatientRelationView {

    private RelativeLayout mRlReturn;
    private TextView mTvSendMsg, mTvName, mTvAge, mTvPhone;
    private ImageView mIvHead, mIvGender;
    private RelativeLayout mRlMedicalRecord, mRlMedicalAgenda;
    private PatientRelationPresenter prp;
    /**
     * All of these come from string intent extras, so any of them is null when its extra is
     * missing.
     */
    private String uid, accessToken, pid, head, name, age, phone, gender;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private MyActivityManager am;
    private Context mContext;
    /**
     * Defaults to 0 when the extra is missing. Only -1 is read as an existing relation.
     */
    private int RelationId;
	private FileInfoRecording fi;
	/**
	 * Until the server answers, this is true only when the "relationId" extra was -1. Buttons
	 * tapped before the reply use that starting value.
	 */
	private boolean isOnRelation=false;
	/**
	 * Checked once in onCreate and never refreshed, so a connection that changes later is not seen
	 * by onClick.
	 */
	private boolean isNetWorkAvailable = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_patient_detail);
	am = MyActivityManager.getInstance();
	am.addActivity(this);
	mContext = this;
	sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
	editor = sp.edit();
	prp = new PatientRelationPresenter(this);
	fi = FileInfoRecording.getInstance(this);
	checkNetWork();
	// initView has to come before setListener and getData, because both use the views and fields
	// it sets.
	initView();
	setListener();
	getData();
    }
    
    private void checkNetWork() {
    	isNetWorkAvailable = NetAnalyse.isNetworkAvailable(this);
    }

    private void initView() {
	uid = getIntent().getStringExtra("uid");
	accessToken = getIntent().getStringExtra("accessToken");
	pid = getIntent().getStringExtra("pid");
	head = getIntent().getStringExtra("head");
	name = getIntent().getStringExtra("name");
	age = getIntent().getStringExtra("age");
	phone = getIntent().getStringExtra("phone");
	gender = getIntent().getStringExtra("gender");
	RelationId = getIntent().getIntExtra("relationId", 0);
	if(RelationId==-1){
		isOnRelation=true;
	}
	mRlReturn = (RelativeLayout) findViewById(R.id.rl_patient_detail_return);
	mTvSendMsg = (TextView) findViewById(R.id.tv_patient_detail_send_message);
	mIvHead = (ImageView) findViewById(R.id.iv_patient_detail_head);
	mRlMedicalRecord = (RelativeLayout) findViewById(R.id.rl_patient_detail_medical_record);
	mRlMedicalAgenda = (RelativeLayout) findViewById(R.id.rl_patient_detail_agenda);
	mTvName = (TextView) findViewById(R.id.tv_patient_detail_name);
	mTvAge = (TextView) findViewById(R.id.tv_patient_detail_age);
	mTvPhone = (TextView) findViewById(R.id.tv_patient_detail_telephone_number);
	mIvGender = (ImageView) findViewById(R.id.iv_patient_detail_gender);
    }

    private void setListener() {
	mRlReturn.setOnClickListener(this);
	mTvSendMsg.setOnClickListener(this);
	mRlMedicalRecord.setOnClickListener(this);
	mRlMedicalAgenda.setOnClickListener(this);
	mTvPhone.setOnClickListener(this);
    }

    public void getData() {
    	// Replaces a null or empty head URL with a default image. If loading fails, Picasso shows
    	// icon_head instead.
    	if(head==null||head.equals("")){
    		head="http://assets.example/2de000b862328a4fc861cdc8fd8db540.JPEG";
    	}
    	Picasso.with(this).load(head).error(R.drawable.icon_head).transform(new CircleTransform()).into(mIvHead);
	mTvName.setText(name);
	mTvAge.setText(age);
	mTvPhone.setText(phone);
	// The check ignores case. Any other value, including null, shows the female icon.
	if ("male".equalsIgnoreCase(gender)) {
	    Picasso.with(mContext).load(R.drawable.men_male).into(mIvGender);
	} else {
	    Picasso.with(mContext).load(R.drawable.men_female).into(mIvGender);
	}
	// Builds the relation query from the uid, pid and accessToken that initView read from the
	// intent.
	prp.getOneRelationByPid(UrlConstants.getOnePatientRelationByPidUrl(uid, pid, accessToken));
    }

    @Override
    public void onClick(View v) {
	Intent patientInt;
	// The three navigation buttons run the same checks: network first, then relation. Each opens
	// PatientMainActivity with a currentPage value: 0 for medical records, 1 for send message and
	// 2 for the agenda.
	switch (v.getId()) {
	case R.id.rl_patient_detail_return:
	    finish();
	    break;
	case R.id.rl_patient_detail_medical_record:
		if (isNetWorkAvailable) {
			if(isOnRelation){
			    patientInt = new Intent(PatientDetailActivity.this, PatientMainActivity.class);
			    patientInt.putExtra("currentPage", 0);
			    patientInt.putExtra("pid", pid);
				patientInt.putExtra("uid", uid);
				patientInt.putExtra("accessToken", accessToken);
				patientInt.putExtra("patientName", name);
			    startActivity(patientInt);
			}else{
				Toast.makeText(mContext, "该患者已取消了对您的关注", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "您的网络连接存在问题，请先联网", Toast.LENGTH_SHORT).show();
		}
	    break;
	case R.id.rl_patient_detail_agenda:
		if (isNetWorkAvailable) {
			if(isOnRelation){
				Intent patientAgendaInt = new Intent(PatientDetailActivity.this, PatientMainActivity.class);
				patientAgendaInt.putExtra("currentPage", 2);
				patientAgendaInt.putExtra("pid", pid);
				patientAgendaInt.putExtra("uid", uid);
				patientAgendaInt.putExtra("accessToken", accessToken);
				patientAgendaInt.putExtra("patientName", name);
			    startActivity(patientAgendaInt);
			}else{
				Toast.makeText(mContext, "该患者已取消了对您的关注", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "您的网络连接存在问题，请先联网", Toast.LENGTH_SHORT).show();
		}
	    break;
	case R.id.tv_patient_detail_telephone_number:
	    // The phone number is not gated by the network or relation checks.
	    DialDialog();
	    break;
	case R.id.tv_patient_detail_send_message:
		if (isNetWorkAvailable) {
		    if(isOnRelation){
		    	 Intent	patientMainInt = new Intent(PatientDetailActivity.this, PatientMainActivity.class);
					patientMainInt.putExtra("currentPage", 1);
					patientMainInt.putExtra("pid", pid);
					patientMainInt.putExtra("uid", uid);
					patientMainInt.putExtra("accessToken", accessToken);
					patientMainInt.putExtra("patientName", name);
					startActivity(patientMainInt);
		    }else{
		    	Toast.makeText(mContext, "该患者已取消了对您的关注", Toast.LENGTH_SHORT).show();
		    }
		} else {
			Toast.makeText(mContext, "您的网络连接存在问题，请先联网", Toast.LENGTH_SHORT).show();
		}
	    break;
	}
    }
    
    /**
     * Builds a custom call-confirmation dialog. show() runs before setContentView so that the
     * custom layout replaces the window content AlertDialog installs when shown. The views are
     * looked up in that window afterwards.
     */
    private void DialDialog() {
	final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
	alertDialogExit.show();
	alertDialogExit.setCanceledOnTouchOutside(true);
	Window window = alertDialogExit.getWindow();
	window.setContentView(R.layout.dialog_ready_call); 

	TextView tv_name=(TextView) window.findViewById(R.id.tv_dialog_call_name);
	tv_name.setText(name);
	ImageView iv_headicon=(ImageView) window.findViewById(R.id.iv_dialog_call_name);
	ImageView iv_gender=(ImageView) window.findViewById(R.id.iv_dialog_call_gender);
	ImageView iv_cancle=(ImageView) window.findViewById(R.id.iv_dialog_call_cancel);
	ImageView iv_assure=(ImageView) window.findViewById(R.id.iv_dialog_call_call);
	TextView tv_age=(TextView) window.findViewById(R.id.tv_dialog_call_age);
	tv_age.setText(age);
	// Reuses head, which getData has already replaced with the default URL if it was empty.
	Picasso.with(mContext).load(head).error(R.drawable.icon_head).transform(new CircleTransform()).into(iv_headicon);
	if("male".equals(gender)){
		Picasso.with(mContext).load(R.drawable.male_call).into(iv_gender);
	}else{
		Picasso.with(mContext).load(R.drawable.male_call).into(iv_gender);
	}
	
	iv_cancle.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		alertDialogExit.cancel();
	    }
	});
	iv_assure.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		// ACTION_CALL starts the call straight away instead of opening the dialer. This requires
		// the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		startActivity(intent);
		alertDialogExit.cancel();
	    }
	});
    }

    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}

	
	@Override
	public void getAllRelation(String request,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String errorCode) {
	}

	@Override
	public void getOneRelation(String request, PatientRelationResponseBean mPatientRl,
			int status, String errorCode) {
		
	}

	@Override
	public void deleteOneRelation(String request, int status) {
		
	}

	@Override
	public void createPatientGroup(String request,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String errorCode) {
		
	}

	@Override
	public void deleteGroup(String request,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String errorCode) {
		
	}

	@Override
	public void removePatientFromGroup(String request,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String errorCode) {
		
	}

	@Override
	public void getNewPatientList(String request,
			List<PatientDetailResponseBean> mNewPatient, int status,
			String errorCode) {
		
	}


	@Override
	public void getOneRelationByPid(String request,
			GetOneRelationByPidResponseBean mPatientRlList, int status,
			String errorCode) {
		// A 2xx status confirms the relation. Among error codes, only "not owner of the resource
		// you requested" clears isOnRelation. Other errors, including an invalid token, leave the
		// flag at its value from the intent.
		if (status >= 200 && status < 300) { 
			isOnRelation=true;
		} else {
			if (errorCode.equals("invalid accessToken")) {
				ErrorShowToast est=ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(PatientDetailActivity.this);
			}else if(errorCode.equals("not owner of the resource you requested")){
				Toast.makeText(mContext, "该患者已取消了对您的关注", Toast.LENGTH_SHORT).show();
				isOnRelation=false;
			}
			// Every non-2xx reply is reported to analytics with the status and request URL,
			// including the errors handled above.
			MobclickAgent.reportError(mContext, "HomePatientActivity getAllRelation status="
					+ String.valueOf(status)+request);
		}
	}
}
