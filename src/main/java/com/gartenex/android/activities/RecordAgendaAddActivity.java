/*
 * Schedules a follow-up template for one patient. onCreate reads uid, accessToken, type and
 * templateId, and the start day defaults to today. The patient comes back from
 * GroupAddPatientActivity through onActivityResult, and the date picker updates the same date
 * fields. Saving sends the chosen day's midnight to TemplatePresenter and turns off the save
 * button. The presenter replies in templateAddAgenda, which turns the button back on; on success
 * it posts UpdateAgendaEvent and finishes.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateAgendaEvent;
import com.gartenex.android.mvp.bean.request.TemplateCreateAgendaRequestBean;
import com.gartenex.android.mvp.bean.response.TemplateCreateAgendaResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;
import com.gartenex.android.mvp.presenter.TemplatePresenter;
import com.gartenex.android.mvp.view.TemplateView;
import com.gartenex.android.tools.ErrorShowToast;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * Turns a follow-up template into agenda entries for one patient (extras uid, accessToken, type,
 * templateId): the patient is picked in GroupAddPatientActivity and the plan starts on the chosen
 * day.
 */
public class RecordAgendaAddActivity extends Activity implements View.OnClickListener, TemplateView {
	/**
	 * Request code for the patient picker, checked in onActivityResult.
	 */
	private static final int CHOOSE_PATIENT = 1;

	private RelativeLayout mRlReturn, mRlPatient, mRlDate;
	private TextView mTvType, mTvPatientName, mTvDate, mTvSave;
	private TemplatePresenter mTP;
	private String uid, accessToken, type, patientId;
	private int templateId;
	/* month is 1-based */
	private int year, month, day;
	private MyActivityManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_agenda_add);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		getExtra();
		initView();
		setListener();
	}

	private void getExtra() {
		uid = getIntent().getStringExtra("uid");
		accessToken = getIntent().getStringExtra("accessToken");
		type = getIntent().getStringExtra("type");
		// When the extra is missing, templateId is 0 and that value goes into the request URL
		// unchanged.
		templateId = getIntent().getIntExtra("templateId", 0);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 keeps month 1-based; the date picker undoes
		// this with month - 1.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void initView() {
		mTP = new TemplatePresenter(this);
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_record_agenda_add_return);
		mRlPatient = (RelativeLayout) findViewById(R.id.rl_record_agenda_add_patient);
		mRlDate = (RelativeLayout) findViewById(R.id.rl_record_agenda_add_date);
		mTvType = (TextView) findViewById(R.id.tv_record_agenda_add_type);
		mTvPatientName = (TextView) findViewById(R.id.tv_record_agenda_add_patient_name);
		mTvDate = (TextView) findViewById(R.id.tv_record_agenda_add_date);
		mTvSave = (TextView) findViewById(R.id.tv_record_agenda_add_save);
		mTvType.setText(type);
		mTvDate.setText(year + "-" + month + "-" + day);
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mRlPatient.setOnClickListener(this);
		mRlDate.setOnClickListener(this);
		mTvSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_agenda_add_return:
			finish();
			break;
		case R.id.rl_record_agenda_add_patient:
			Intent patientInt = new Intent(this, GroupAddPatientActivity.class);
			patientInt.putExtra("uid", uid);
			patientInt.putExtra("accessToken", accessToken);
			patientInt.putExtra("chooseOne", true);
			// The current patientId goes to the picker with the request; it is null until a
			// patient has been chosen.
			patientInt.putExtra("choosedPatient", patientId);
			startActivityForResult(patientInt, CHOOSE_PATIENT);
			break;
		case R.id.rl_record_agenda_add_date:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int y, int m, int d) {
					year = y;
					// The picker's month counts from 0 and is shifted to 1-based before it is
					// stored and shown.
					month = m + 1;
					day = d;
					mTvDate.setText(year + "-" + month + "-" + day);
				}
			}, year, month - 1, day).show();
			break;
		case R.id.tv_record_agenda_add_save:
			if (patientId == null) {
				Toast.makeText(this, "请选择患者", Toast.LENGTH_SHORT).show();
			} else {
				TemplateCreateAgendaRequestBean mTCRst = new TemplateCreateAgendaRequestBean();
				mTCRst.setPatientId(patientId);
				Calendar calendar = Calendar.getInstance();
				// Hour, minute and second are set to 0, but the milliseconds of the current time
				// remain. The division by 1000 drops them, so the request gets the first second of
				// the chosen day.
				calendar.set(year, month - 1, day, 0, 0, 0);
				// Start of the chosen day, in seconds.
				mTCRst.setStartTimestamp(calendar.getTimeInMillis() / 1000);
				mTP.templateCreateAgenda(UrlConstants.getCreateTemplateAgendaUrl(uid, templateId, accessToken), mTCRst);
				// Blocks a second request while one is pending. templateAddAgenda turns the button
				// back on for every reply, whether it succeeds or fails.
				mTvSave.setClickable(false);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GroupAddPatientActivity returns RESULT_OK without extras when nobody was chosen.
		if (requestCode == CHOOSE_PATIENT && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("patientId") != null) {
			patientId = data.getStringExtra("patientId");
			mTvPatientName.setText(data.getStringExtra("patientName"));
		}
	}

	@Override
	public void templateAddAgenda(String jsonStr, TemplateCreateAgendaResponseBean bean, int status, String msg) {
		mTvSave.setClickable(true);
		// Any 2xx status counts as success. The event tells listeners to reload their agenda data
		// before this screen closes.
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "已添加到日程", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new UpdateAgendaEvent());
			finish();
		} else if ("invalid accessToken".equals(msg)) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * TemplateView requires this callback and the ones that follow. This screen only asks to
	 * create agenda entries from a template, so they stay empty.
	 */
	@Override
	public void createTem(String jsonStr, TemplateResponseBean bean, int status, String msg) {
	}

	@Override
	public void searchAllTemp(String jsonStr, List<TemplateResponseBean> list, int status, String msg) {
	}

	@Override
	public void modifyTem(String jsonStr, TemplateResponseBean bean, int status, String msg) {
	}

	@Override
	public void searchTemp(String jsonStr, TemplateResponseBean bean, int status, String msg) {
	}

	@Override
	public void deleteTempById(String jsonStr, int status, String msg) {
	}

	@Override
	public void searchManagerAllTemp(String jsonStr, List<TemplateResponseBean> list, int status, String msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics expects resume and pause to be reported in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
