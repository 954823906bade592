/*
 * Builds one new agenda entry. onCreate reads the extras into fields, binds the shared agenda
 * detail layout and switches it to add mode, then wires the clicks. The date, time, reminder and
 * patient pickers write the same fields that showDateTime and createData read. Saving checks the
 * form, sends an AgendaRequestBean through AgendaPresenter and shows a progress dialog. The
 * presenter answers in createAgenda, which closes the dialog; on success it posts
 * UpdateAgendaEvent and finishes, and otherwise it shows the error.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateAgendaEvent;
import com.gartenex.android.mvp.bean.request.AgendaRequestBean;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.presenter.AgendaPresenter;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.tools.ErrorShowToast;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * Creates an agenda entry on the agenda detail form (activity_agenda_detail) in add mode.
 * Extras: uid, accessToken; from a patient's page also patientId and patientName; from the
 * calendar tab also Syear, Smonth (1-based), Sday and FromCurrentPage = 1. Without a patient the
 * patient row picks one in GroupAddPatientActivity.
 */
public class AgendaAddActivity extends BaseRoboActivity implements
		OnClickListener, AgendaView {
	/**
	 * Request code for the patient picker; onActivityResult only takes a reply that carries this
	 * code.
	 */
	private static final int CHOOSE_PATIENT = 1;

	private RelativeLayout mRlReturn, mRlPatient, mRlTime, mRlDate, mRlPreTime;
	private TextView mTvSave, mTvName, mTvTime, mTvDate, mTvPreTime;
	private EditText mEtContent;

	private AgendaPresenter mAP;
	private String uid, accessToken, patientId, patientName;
	/* month is 1-based */
	private int year, month, day, hour, minute;
	/**
	 * The reminder lead time in minutes sent with the entry. Its start value of 30 matches
	 * preTimeCn[0], which initView shows, so the default and its label agree.
	 */
	private int preTimeAmount = 30;
	/**
	 * Lines up index for index with preTimeCn. The dialog's chosen index picks both the amount and
	 * its label, so the two arrays must keep the same length and order.
	 */
	private int[] preTimeAmounts = { 30, 60, 180, 1440 };
	private String[] preTimeCn = { "提前30分钟", "提前一个小时", "提前三个小时", "提前一天" };
	private MyActivityManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_detail);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		// Must run before initView, which reads patientId, patientName and the date and time
		// fields to fill the form.
		getExtra();
		initView();
		setListener();
	}

	private void getExtra() {
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		accessToken = intent.getStringExtra("accessToken");
		patientId = intent.getStringExtra("patientId");
		patientName = intent.getStringExtra("patientName");
		// The start is the next full hour of today, or of the day chosen on the calendar tab.
		Calendar calendar = Calendar.getInstance();
		// The hour is added before any field is read, and minute is then set to 0. At 14:20 this
		// gives 15:00 the same day. At 23:30 it gives 0:00 on the next day, and the day, month or
		// year roll over as needed.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 keeps month 1-based as the field comment
		// requires.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = 0;
		// Both checks must pass before the calendar tab's day is used. The getIntExtra defaults
		// keep the computed value when Smonth or Sday is absent. The hour stays the next full hour
		// in either case.
		if (intent.getIntExtra("FromCurrentPage", 0) == 1 && intent.getIntExtra("Syear", 0) > 0) {
			year = intent.getIntExtra("Syear", year);
			month = intent.getIntExtra("Smonth", month);
			day = intent.getIntExtra("Sday", day);
		}
	}

	private void initView() {
		mAP = new AgendaPresenter(this);
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_agenda_detail_return);
		mRlPatient = (RelativeLayout) findViewById(R.id.rl_agenda_detail_patient);
		mRlTime = (RelativeLayout) findViewById(R.id.rl_agenda_detail_time);
		mRlDate = (RelativeLayout) findViewById(R.id.rl_agenda_detail_date);
		mRlPreTime = (RelativeLayout) findViewById(R.id.rl_agenda_detail_preremindme);
		mTvSave = (TextView) findViewById(R.id.tv_agenda_detail_save);
		mTvName = (TextView) findViewById(R.id.tv_agenda_detail_patient_name);
		mTvTime = (TextView) findViewById(R.id.tv_agenda_detail_time);
		mTvDate = (TextView) findViewById(R.id.tv_agenda_detail_date);
		mEtContent = (EditText) findViewById(R.id.et_agenda_detail_content);
		mTvPreTime = (TextView) findViewById(R.id.tv_agenda_detail_preremindme_result);

		// Add mode: no edit or delete, the form is editable from the start.
		findViewById(R.id.tv_agenda_detail_edit).setVisibility(View.GONE);
		findViewById(R.id.tv_agenda_detail_delete).setVisibility(View.GONE);
		mTvSave.setVisibility(View.VISIBLE);
		mEtContent.setEnabled(true);
		// Without a patient the row shows a prompt instead of a name, and createData refuses to
		// save until one is chosen.
		mTvName.setText(patientId == null ? "选择患者" : patientName);
		mTvPreTime.setText(preTimeCn[0]);
		showDateTime();
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mTvSave.setOnClickListener(this);
		mRlPatient.setOnClickListener(this);
		mRlTime.setOnClickListener(this);
		mRlDate.setOnClickListener(this);
		mRlPreTime.setOnClickListener(this);
	}

	private void showDateTime() {
		mTvDate.setText(year + "-" + month + "-" + day);
		// Minutes are zero-padded and the hour is not, so hour 9 and minute 5 show as "9:05".
		mTvTime.setText(String.format("%d:%02d", hour, minute));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_agenda_detail_return:
			finish();
			break;
		case R.id.tv_agenda_detail_save:
			createData();
			break;
		case R.id.rl_agenda_detail_patient:
			Intent patientInt = new Intent(this, GroupAddPatientActivity.class);
			patientInt.putExtra("uid", uid);
			patientInt.putExtra("accessToken", accessToken);
			patientInt.putExtra("chooseOne", true);
			patientInt.putExtra("choosedPatient", patientId);
			startActivityForResult(patientInt, CHOOSE_PATIENT);
			break;
		case R.id.rl_agenda_detail_date:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int y, int m, int d) {
					year = y;
					// The picker's month counts from 0. It is shifted to 1-based here, and the
					// dialog is opened with month - 1 for the same reason.
					month = m + 1;
					day = d;
					showDateTime();
				}
			}, year, month - 1, day).show();
			break;
		case R.id.rl_agenda_detail_time:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int h, int m) {
					hour = h;
					minute = m;
					showDateTime();
				}
			}, hour, minute, true).show();
			break;
		case R.id.rl_agenda_detail_preremindme:
			new AlertDialog.Builder(this).setItems(preTimeCn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped label in preTimeCn, and it also selects the
					// amount.
					preTimeAmount = preTimeAmounts[which];
					mTvPreTime.setText(preTimeCn[which]);
				}
			}).show();
			break;
		default:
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
			patientName = data.getStringExtra("patientName");
			mTvName.setText(patientName);
		}
	}

	/**
	 * Sends the new agenda. A missing patient or empty content is refused with a toast.
	 */
	private void createData() {
		if (patientId == null) {
			Toast.makeText(this, "请选择患者", Toast.LENGTH_SHORT).show();
		} else if (mEtContent.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入日程内容", Toast.LENGTH_SHORT).show();
		} else {
			AgendaRequestBean agendaRst = new AgendaRequestBean();
			AgendaRequestBean.PatientInBean p = new AgendaRequestBean.PatientInBean();
			p.setId(patientId);
			agendaRst.setPatient(p);
			agendaRst.setDetailedInformation(mEtContent.getText().toString());
			// Both reminder flags and the repeat type are fixed here; the form offers no choice
			// for them.
			agendaRst.setRemindDoctor(true);
			agendaRst.setRemindPatient(true);
			agendaRst.setRepeatType("none");
			agendaRst.setPreTimeAmount(preTimeAmount);
			Calendar calendar = Calendar.getInstance();
			// Calendar.getInstance keeps the current milliseconds, and set does not clear them.
			// The division below drops them, so 15:00:00.734 is sent as the same second as
			// 15:00:00.
			calendar.set(year, month - 1, day, hour, minute, 0);
			// The server uses seconds.
			agendaRst.setDateTimestamp(calendar.getTimeInMillis() / 1000);
			mAP.crateAgenda(UrlConstants.getCreateAgendaUrl(uid, accessToken), agendaRst);
			// showProgressDialog declares throws Exception, so the call has to be wrapped. If
			// showing it fails, the request already sent still runs.
			try {
				showProgressDialog("", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void createAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
		// The dialog is closed before the outcome is examined, so it closes on every reply.
		dismissProgressDialog();
		// Any 2xx status counts as success. The event lets listeners reload their agenda data
		// before this screen closes.
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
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
	 * AgendaView requires this callback and the ones that follow. This screen only sends create
	 * requests, so they stay empty.
	 */
	@Override
	public void searchAgendaById(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
	}

	@Override
	public void modifyAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
	}

	@Override
	public void deleteAgendaById(String jsonStr, int status, String msg) {
	}

	@Override
	public void searchAgendaByTime(String jsonStr,
			List<Integer> agendaTimeList, int status, String msg) {
	}

	@Override
	public void searchAllAgendaByTime(String jsonStr,
			List<AgendaResponseBean> agendaList, int status, String msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics expects onResume and onPause to be reported in pairs, so each lifecycle
		// call is forwarded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
