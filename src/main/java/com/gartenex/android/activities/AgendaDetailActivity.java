/*
 * Shows one agenda entry loaded by id and lets the user edit its content, date, time and reminder
 * lead time, save it, or delete it. onCreate reads the ids from the intent, disables the inputs
 * and starts the lookup through AgendaPresenter. The AgendaView callbacks then fill mARB and the
 * year, month, day, hour and minute fields. The date, time and lead-time dialogs write into those
 * fields and into the labels, and modifyData builds its request from the labels. mARB must be
 * loaded before the patient row, saving or leaving in edit mode is used, because each of them
 * reads it.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateAgendaEvent;
import com.gartenex.android.mvp.bean.request.AgendaRequestBean;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.presenter.AgendaPresenter;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements AgendaView so the callback methods below receive the presenter's results. It is also
 * the click listener for its own rows and buttons and for the option views inside the lead-time
 * dialog.
 */
public class AgendaDetailActivity extends BaseRoboActivity implements
		OnClickListener, AgendaView {
	/* 页面元素 */
	private RelativeLayout mRlReturn, mRlPatient, mRlTime, mRlDate, mRlPreTime;
	private TextView mTvEdit, mTvSave, mTvName, mTvTime, mTvDate,
			mTvPreTime, mTvDelete;
	private EditText mEtContent;
	/**
	 * Set to true only when the user answers yes to the leave prompt. modifyAgenda reads it to
	 * finish the screen instead of returning to view mode.
	 */
	private boolean isExit = false;

	private ImageView mIvEdit, mIvDelete;
	/* 请求变量 */
	private AgendaPresenter mAP;
	/**
	 * Defaults to 0 when the intent carries no agendaId extra.
	 */
	private int agendaId;
	private String uid;
	private String accessToken;
	/* 响应变量 */
	private AgendaResponseBean mARB;

	/* 提醒设置 */
	private boolean remindMe = true;
	/**
	 * Only searchAgendaById reassigns these two flags. modifyData sends them unchanged, and
	 * remindReturn compares them with the loaded agenda.
	 */
	private boolean remindPatient = true;
	/**
	 * Index of the chosen reminder lead time (0 to 3, matching 30, 60, 180 and 1440 minutes).
	 */
	private int preTimeIndex = 0;
	/**
	 * Last confirmed value of preTimeIndex, restored when the lead-time dialog is cancelled.
	 */
	private int oldPreTimeIndex;
	/**
	 * Lead time in minutes. It is set from the loaded agenda and by getChoosedPreTime when the
	 * dialog is confirmed, and modifyData sends it.
	 */
	private int preTimeAmount;
	/**
	 * Runs parallel to repeatCn, so the same index gives a repeat key and its label.
	 */
	private String[] repeatString = { "none", "day", "two_days", "three_days",
			"week", "month" };
	private String[] repeatCn = { "无", "每天", "两天", "三天", "每周", "每月" };
	private AlertDialog alertDialogCycle;
	/**
	 * Only slots 0 to 3 are filled, by showPreTimeChooseDialog, and only those four are read.
	 */
	private TextView mTvCycle[] = new TextView[6];
	private TextView mTvCycleCancle, mTvCycleAssure;
	private int mCycleTime = 0;

	/* 日期变量 */
	private String dateTimeStr;
	/**
	 * modifyAgenda stores the date and time halves of DateUtils.getDateAndTimeByLong, split at the
	 * single space, in dateStr and timeStr. searchAgendaById stores the whole string in dateStr.
	 */
	private String dateStr;
	private String timeStr;
	/**
	 * month is 1-based, as the date label shows it; the DatePicker takes and reports it 0-based.
	 */
	private int year, month, day, hour, minute;

	/**
	 * Each load replaces this with DateUtils.getCalendarByLong, and the year to minute fields are
	 * then read from it.
	 */
	private Calendar calendar = Calendar.getInstance();

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private MyActivityManager am;
	private AlertDialog alertDialogChooseDate, alertDialogChooseTime;
	private TextView mTvChooseDateCancel, mTvChooseTimeCancel,
			mTvChooseDateAssure, mTvChooseTimeAssure;
	private TimePicker mTimePicker;
	private DatePicker mDatePicker;
	private Window mWindowChooseTime, mWindowChooseDate;
	/**
	 * Stays true until the date dialog is first opened. remindReturn reads it, so opening the date
	 * dialog alone is enough to make leaving ask about saving.
	 */
	private boolean firstEnterFlag = true;
	private boolean firstEnterChangeFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_detail);
		am = MyActivityManager.getInstance();
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		am.addActivity(this);

		// initView must run before setData, because setData builds its URL from the uid, agendaId
		// and accessToken that initView reads. setListener comes last because it needs the views
		// that initView found.
		initView();
		setData();
		setListener();
	}

	/**
	 * Filled by getRelationId after the agenda loads and passed on to PatientDetailActivity. It
	 * stays 0 if no cached entry matches the patient.
	 */
	private int RelationId;

	private FileInfoRecording patientFile;

	/**
	 * Parses the patient list JSON cached in the PatientInfoFile preferences through
	 * FileInfoRecording. It scans from index 2 onward for the entry whose user id equals the
	 * loaded patient's id. The first match wins because of the break, so with five entries and a
	 * match at index 3, RelationId takes entry 3's relation id. It reads mARB, so it must only run
	 * after a load.
	 */
	private void getRelationId() {
		SharedPreferences sp = getSharedPreferences("PatientInfoFile",
				MODE_PRIVATE);
		patientFile = FileInfoRecording.getInstance(this);
		List<PersonBean> pbl = new ArrayList<PersonBean>();
		String ss = sp.getString("jsonText", "");
		pbl = patientFile.getPatientBeanFromJson(ss);
		for (int i = 2; i < pbl.size(); i++) {
			if (pbl.get(i).getUserId().equals(mARB.getPatient().getId())) {
				RelationId = pbl.get(i).getRelationId();
				break;
			}
		}
	}

	private void initView() {
		mAP = new AgendaPresenter(this);

		Intent agendaInt = getIntent();
		// agendaId, uid and accessToken feed every URL this screen builds.
		agendaId = agendaInt.getIntExtra("agendaId", 0);
		uid = getIntent().getStringExtra("uid");
		accessToken = getIntent().getStringExtra("accessToken");
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_agenda_detail_return);
		mRlPatient = (RelativeLayout) findViewById(R.id.rl_agenda_detail_patient);
		mRlTime = (RelativeLayout) findViewById(R.id.rl_agenda_detail_time);
		mRlDate = (RelativeLayout) findViewById(R.id.rl_agenda_detail_date);
		mRlPreTime = (RelativeLayout) findViewById(R.id.rl_agenda_detail_preremindme);

		mTvEdit = (TextView) findViewById(R.id.tv_agenda_detail_edit);
		mTvSave = (TextView) findViewById(R.id.tv_agenda_detail_save);
		mTvName = (TextView) findViewById(R.id.tv_agenda_detail_patient_name);
		mTvTime = (TextView) findViewById(R.id.tv_agenda_detail_time);
		mTvDate = (TextView) findViewById(R.id.tv_agenda_detail_date);
		mEtContent = (EditText) findViewById(R.id.et_agenda_detail_content);
		mTvEdit = (TextView) findViewById(R.id.tv_agenda_detail_edit);
		mTvPreTime = (TextView) findViewById(R.id.tv_agenda_detail_preremindme_result);
		mTvDelete = (TextView) findViewById(R.id.tv_agenda_detail_delete);

		// The inputs start locked. Only the edit button unlocks them, and modifyAgenda locks them
		// again after a successful save.
		mEtContent.setEnabled(false);
		mRlTime.setEnabled(false);
		mRlDate.setEnabled(false);
		mRlPreTime.setEnabled(false);
	}

	/**
	 * Starts the lookup and then shows a progress dialog. searchAgendaById, the matching
	 * AgendaView callback, dismisses that dialog.
	 */
	private void setData() {
		mAP.searchAgendaById(UrlConstants.getAgendaByIdUrl(uid, agendaId,
				accessToken));
		try {
			// Any exception from showing the dialog is printed and ignored, so the request still
			// stands.
			showProgressDialog("", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setListener() {
		mTvDelete.setOnClickListener(this);
		mTvSave.setOnClickListener(this);
		mRlReturn.setOnClickListener(this);
		mTvEdit.setOnClickListener(this);
		mRlPatient.setOnClickListener(this);
		mRlTime.setOnClickListener(this);
		mRlDate.setOnClickListener(this);
		mRlPreTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_agenda_detail_return:
			// Edit mode is detected by the edit label being invisible. While editing, leaving goes
			// through remindReturn. Otherwise the screen closes at once.
			if(mTvEdit.getVisibility()==View.INVISIBLE)
				remindReturn();
				else
			finish();
			break;
		case R.id.tv_agenda_detail_save:
			modifyData();
			break;
		// Swaps the edit and save labels and unlocks the inputs. When searchAgendaById found the
		// agenda in the past it disabled mTvEdit, so this branch cannot be reached.
		case R.id.tv_agenda_detail_edit:

			mTvEdit.setVisibility(View.INVISIBLE);
			mTvSave.setVisibility(View.VISIBLE);
			mRlTime.setEnabled(true);
			mRlDate.setEnabled(true);
			mRlPreTime.setEnabled(true);
			mEtContent.setEnabled(true);
			break;
		case R.id.rl_agenda_detail_date:
			initChooseDate();
			break;
		case R.id.rl_agenda_detail_time:
			initChooseTime();
			break;
		// Forwards the loaded patient's fields, with the age derived from the birthday by
		// DateUtils.getAgeByLong. This needs mARB and its patient to be non-null. relationId is 0
		// if getRelationId found no match.
		case R.id.rl_agenda_detail_patient:
			Intent patientDetailInt = new Intent(AgendaDetailActivity.this,
					PatientDetailActivity.class);
			patientDetailInt.putExtra("uid", uid);
			patientDetailInt.putExtra("accessToken", accessToken);
			patientDetailInt.putExtra("pid", mARB.getPatient().getId());
			patientDetailInt.putExtra("head", mARB.getPatient()
					.getFaviconUrl());
			patientDetailInt.putExtra("name", mARB.getPatient().getRealname());
			patientDetailInt.putExtra("age",DateUtils.getAgeByLong( mARB.getPatient().getBirthday()));
			patientDetailInt.putExtra("phone", mARB.getPatient().getPhone());
			patientDetailInt.putExtra("gender", mARB.getPatient().getGender());
			patientDetailInt.putExtra("relationId", RelationId);
			startActivity(patientDetailInt);
			break;

		case R.id.rl_agenda_detail_preremindme:
			showPreTimeChooseDialog();
			break;
		// Builds a new confirmation dialog on each tap. The close icon and the cancel button both
		// only dismiss it. Confirming sends the delete request, and deleteAgendaById handles the
		// result.
		case R.id.tv_agenda_detail_delete:
			final AlertDialog alertDialogExit = new AlertDialog.Builder(this)
					.create();

			// show() comes before setContentView on the window, because AlertDialog installs its
			// own layout when first shown and would replace a layout set earlier.
			alertDialogExit.show();
			alertDialogExit.setCanceledOnTouchOutside(false);
			Window window = alertDialogExit.getWindow();
			window.setContentView(R.layout.recorder_mine_delete_dialog);
			window.setGravity(Gravity.CENTER);
			TextView tv_msg = (TextView) window
					.findViewById(R.id.tv_delete_dialog_title);
			tv_msg.setText("确认删除该日程?");
			ImageView iv_title = (ImageView) window
					.findViewById(R.id.iv_delete_dialog_close);
			TextView tv_cancle = (TextView) window
					.findViewById(R.id.tv_recorder_mine_delete_cancel);
			TextView tv_assure = (TextView) window
					.findViewById(R.id.tv_recorder_mine_delete_assure);
			iv_title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogExit.cancel();
				}
			});
			tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialogExit.cancel();
				}
			});
			tv_assure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mAP.deleteAgendaById(UrlConstants.getDeleteAgendaUrl(uid,
							agendaId, accessToken));
					try {
						showProgressDialog("", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					alertDialogExit.cancel();
				}
			});

			break;
		case R.id.tv_choose_time_dialog_cancel:
			alertDialogChooseTime.cancel();
			break;
		// Tapping an option only moves preTimeIndex and the highlight. The label and preTimeAmount
		// change only on confirm.
		case R.id.tv_dialog_pre_30:
			preTimeIndex = 0;
			initCycleColor();
			break;
		case R.id.tv_dialog_pre_60:
			preTimeIndex = 1;
			initCycleColor();
			break;
		case R.id.tv_dialog_pre_180:
			preTimeIndex = 2;
			initCycleColor();
			break;
		case R.id.tv_dialog_pre_1440:
			preTimeIndex = 3;
			initCycleColor();
			break;

		// Restores the last confirmed index so that the next dialog highlights it again.
		case R.id.tv_cycle_dialog_cancel:
			preTimeIndex = oldPreTimeIndex;
			alertDialogCycle.cancel();
			break;
		// getChoosedPreTime also sets preTimeAmount as a side effect, so the next save sends the
		// new lead time.
		case R.id.tv_cycle_dialog_assure:
			oldPreTimeIndex = preTimeIndex;
			mTvPreTime.setText(getChoosedPreTime());
			alertDialogCycle.cancel();
			break;
		default:
			break;
		}

	}

	/**
	 * Content that is empty, checked with equalsIgnoreCase against "", only shows a toast and
	 * sends nothing. Otherwise the request takes the patient id and repeat type from mARB, the
	 * content from the field, the two flags, the lead time, and a timestamp parsed from the date
	 * and time labels.
	 */
	private void modifyData() {
		if (mEtContent.getText().toString().equalsIgnoreCase(""))
			Toast.makeText(this, "请输入日程内容", Toast.LENGTH_SHORT).show();
		else {
			AgendaRequestBean agendaRst = new AgendaRequestBean();
			AgendaRequestBean.PatientInBean p = new AgendaRequestBean.PatientInBean();
			p.setId(mARB.getPatient().getId());
			agendaRst.setPatient(p);
			agendaRst.setDetailedInformation(mEtContent.getText().toString());
			agendaRst.setRemindDoctor(remindMe);
			agendaRst.setRemindPatient(remindPatient);
			agendaRst.setRepeatType(mARB.getRepeatType());
			// Parses in the device's default time zone. getTime() is in milliseconds and is
			// divided by 1000, so 1,500,000,000,000 ms is sent as 1,500,000,000 seconds.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = new Date();
			String tmpDateTimeStr;
			try {
				tmpDateTimeStr = mTvDate.getText().toString() + " "
						+ mTvTime.getText().toString();
				// On a ParseException the stack trace is printed and date keeps its initial value,
				// the current time, which is then sent.
				date = df.parse(tmpDateTimeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			agendaRst.setPreTimeAmount(preTimeAmount);
			agendaRst.setDateTimestamp(date.getTime() / 1000);

			// modifyAgenda receives the result and dismisses the progress dialog shown below.
			mAP.modifyAgenda(
					UrlConstants.getModifyAgendaUrl(uid, agendaId, accessToken),
					agendaRst);

			try {
				showProgressDialog("", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Leaves at once if content, both reminder flags and the time label match the loaded agenda and
	 * the date dialog was never opened. Otherwise it asks whether to save. If mARB has not loaded
	 * yet, this throws.
	 */
	private void remindReturn(){
		if (mEtContent.getText().toString()
				.equalsIgnoreCase(mARB.getDetailedInformation())
				&&mARB.getRemindDoctor()==remindMe
				&&mARB.getRemindPatient()==remindPatient&&firstEnterFlag
				&&mTvTime.getText().toString().equals(DateUtils.getDateAndTimeByLong(mARB.getDateTimestamp()).split(" ")[1]))
			finish();
		else {
			final AlertDialog alertDialogExit = new AlertDialog.Builder(this)
			.create();
	alertDialogExit.show();
	alertDialogExit.setCanceledOnTouchOutside(false);
	Window window = alertDialogExit.getWindow();
	window.setContentView(R.layout.dialog_common);
	TextView tv_msg = (TextView) window.findViewById(R.id.tv_dialog_title);
	tv_msg.setText("是否保存所做的修改?");
	TextView tv_cancle = (TextView) window
			.findViewById(R.id.tv_dialog_cancel);

	tv_cancle.setText("否");
	TextView tv_assure = (TextView) window
			.findViewById(R.id.tv_dialog_assure);
	tv_assure.setText("是");
	// "No" leaves without saving.
	tv_cancle.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View view) {
			alertDialogExit.cancel();
			finish();

		}
	});
	// "Yes" starts the save and then sets isExit, so a successful reply in modifyAgenda closes the
	// screen. If the content is empty, modifyData only shows a toast, but isExit stays true for
	// the next save.
	tv_assure.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			alertDialogExit.cancel();
			modifyData();
			isExit = true;
		}
	});
	
		}
	}
	/**
	 * Back in edit mode goes through remindReturn, and any other back press finishes.
	 * super.onKeyDown is never called, and false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果用户点击了后退键
			
			if(mTvEdit.getVisibility()==View.INVISIBLE)
				remindReturn();
				else
			finish();
				
		}

		return false;
	}

	/**
	 * Builds a new time dialog on each tap, with the picker starting at the hour and minute
	 * fields. Picker changes write into those fields immediately, so a cancelled dialog still
	 * leaves them moved. Only confirming updates the label, and the label is what modifyData
	 * reads.
	 */
	private void initChooseTime() {
		alertDialogChooseTime = new AlertDialog.Builder(this).create();
		alertDialogChooseTime.show();
		alertDialogChooseTime.setCanceledOnTouchOutside(false);
		mWindowChooseTime = alertDialogChooseTime.getWindow();
		mWindowChooseTime.setContentView(R.layout.dialog_time_picker);
		// Clearing these flags lets the picker's text fields take focus and bring up the soft
		// keyboard, which SOFT_INPUT_STATE_VISIBLE then asks to show.
		alertDialogChooseTime.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialogChooseTime.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mTvChooseTimeCancel = (TextView) mWindowChooseTime
				.findViewById(R.id.tv_timepicker_choose_time_dialog_cancel);
		mTvChooseTimeAssure = (TextView) mWindowChooseTime
				.findViewById(R.id.tv_timepicker_choose_time_dialog_assure);
		mTvChooseTimeCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialogChooseTime.dismiss();
			}
		});
		mTvChooseTimeAssure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is built without zero padding, so hour 9 and minute 5 give "9:5".
				String tmpTime = String.valueOf(hour) + ":"
						+ String.valueOf(minute);
				mTvTime.setText(tmpTime);
				alertDialogChooseTime.dismiss();
			}
		});
		mTimePicker = (TimePicker) mWindowChooseTime
				.findViewById(R.id.timepicker_timePicker);
		// The display is 12-hour, but the listener still reports hourOfDay from 0 to 23, so hour
		// stays in 24-hour form.
		mTimePicker.setIs24HourView(false); // 设置是否为24小时制

		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker arg0, int hourOfDay, int minuteOfHour) {
				hour = hourOfDay;
				minute = minuteOfHour;
				
			}
		});

	}

	/**
	 * Builds a new date dialog on each tap, seeded from year, month and day. As with the time
	 * dialog, picker changes update the fields at once, and only confirming writes the date label.
	 */
	private void initChooseDate() {
		alertDialogChooseDate = new AlertDialog.Builder(this).create();
		alertDialogChooseDate.show();
		alertDialogChooseDate.setCanceledOnTouchOutside(false);
		mWindowChooseDate = alertDialogChooseDate.getWindow();
		mWindowChooseDate.setContentView(R.layout.dialog_date_picker);
		alertDialogChooseDate.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialogChooseDate.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mTvChooseDateCancel = (TextView) mWindowChooseDate
				.findViewById(R.id.tv_datepicker_choose_date_dialog_cancel);
		mTvChooseDateAssure = (TextView) mWindowChooseDate
				.findViewById(R.id.tv_datepicker_choose_date_dialog_assure);
		mTvChooseDateCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialogChooseDate.dismiss();
			}
		});
		mTvChooseDateAssure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// month is 1-based here, whether or not the picker was moved.
				String tmpDate = String.valueOf(year) + "-"
						+ String.valueOf(month) + "-" + String.valueOf(day);
				mTvDate.setText(tmpDate);
				alertDialogChooseDate.dismiss();
			}
		});
		mDatePicker = (DatePicker) mWindowChooseDate
				.findViewById(R.id.datepicker_datePicker);
		// month is 1-based, the picker takes it 0-based.
		if (firstEnterFlag) {
			mDatePicker.init(year, month - 1, day, new OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker arg0, int selectedYear, int monthOfYear,
						int dayOfMonth) {
					firstEnterChangeFlag =  false;
					year = selectedYear;
					// Adding 1 keeps the month field 1-based.
					month = monthOfYear + 1;
					day = dayOfMonth;
				}
			});
			// Cleared even if the dialog is then cancelled without a change, so remindReturn will
			// ask from now on.
			firstEnterFlag = false;
		} else {
			mDatePicker.init(year, month - 1, day, new OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker arg0, int selectedYear, int monthOfYear,
						int dayOfMonth) {
					firstEnterChangeFlag = false;
					year = selectedYear;
					month = monthOfYear + 1;
					day = dayOfMonth;
				}
			});
		}
	}

	/**
	 * Builds a new lead-time dialog each time and binds the four option views. They send clicks to
	 * onClick, which updates preTimeIndex and the highlight.
	 */
	private void showPreTimeChooseDialog() {

		alertDialogCycle = new AlertDialog.Builder(this).create();
		alertDialogCycle.show();
		Window window = alertDialogCycle.getWindow();
		window.setContentView(R.layout.dialog_recycle_time);
		for (int i = 0; i < 4; i++) {
			mTvCycle[i] = new TextView(this);
			switch (i) {
			case 0:
				mTvCycle[i] = (TextView) window
						.findViewById(R.id.tv_dialog_pre_30);
				break;
			case 1:
				mTvCycle[i] = (TextView) window
						.findViewById(R.id.tv_dialog_pre_60);
				break;
			case 2:
				mTvCycle[i] = (TextView) window
						.findViewById(R.id.tv_dialog_pre_180);
				break;
			case 3:
				mTvCycle[i] = (TextView) window
						.findViewById(R.id.tv_dialog_pre_1440);
				break;
			default:
				break;
			}
		}
		mTvCycleCancle = (TextView) window
				.findViewById(R.id.tv_cycle_dialog_cancel);
		mTvCycleAssure = (TextView) window
				.findViewById(R.id.tv_cycle_dialog_assure);

		// Listeners are attached only after the four option views have been found. initCycleColor
		// then highlights the current preTimeIndex.
		addCycleTime();
		initCycleColor();
	}

	/**
	 * Highlights the option at preTimeIndex and resets the other three. Index 0 gets the rounded top
	 * drawable, the rest get plain colours. A preTimeIndex outside 0 to 3 leaves all four
	 * unhighlighted.
	 */
	private void initCycleColor() {
		// With preTimeIndex 2, option 2 gets the blue background and white text. Option 0 gets the
		// white rounded top, and options 1 and 3 get white backgrounds with grey text.
		for (int i = 0; i < 4; i++) {
			if (i == preTimeIndex) {
				if (i == 0) {
					mTvCycle[i]
							.setBackgroundResource(R.drawable.rounded_button_theme_blue_top);
				} else {
					mTvCycle[i].setBackgroundResource(R.color.bg_blue);
				}
				mTvCycle[i].setTextColor(Color.WHITE);
			} else {
				if (i == 0) {
					mTvCycle[i]
							.setBackgroundResource(R.drawable.rounded_button_white_top);
				} else {
					mTvCycle[i].setBackgroundResource(R.color.white);
				}
				mTvCycle[i].setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * Maps preTimeIndex to its label and sets preTimeAmount as a side effect, in minutes (1 gives
	 * 60). Any other index returns the 30-minute label and leaves preTimeAmount unchanged.
	 */
	private String getChoosedPreTime() {
		String tmp = "提前30分钟";
		switch (preTimeIndex) {
		case 0:
			tmp = "提前30分钟";
			preTimeAmount = 30;
			break;
		case 1:
			tmp = "提前一个小时";
			preTimeAmount = 60;
			break;
		case 2:
			tmp = "提前三个小时";
			preTimeAmount = 180;
			break;
		case 3:
			tmp = "提前一天";
			preTimeAmount = 1440;
			break;
		default:
			break;
		}
		return tmp;
	}

	/**
	 * Every option and both buttons route to onClick, which tells them apart by view id.
	 */
	private void addCycleTime() {
		for (int i = 0; i < 4; i++) {
			mTvCycle[i].setOnClickListener(this);
		}
		mTvCycleCancle.setOnClickListener(this);
		mTvCycleAssure.setOnClickListener(this);
	}

	/**
	 * Left empty, because this screen sends only search, modify and delete requests.
	 */
	@Override
	public void createAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {

	}

	/**
	 * A 2xx status counts as success. The exit path finishes without posting UpdateAgendaEvent.
	 * Otherwise the screen returns to view mode, adopts the response as mARB, refreshes the
	 * labels, the date fields and the lead time, and then posts the event.
	 */
	@Override
	public void modifyAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			if (isExit) {
				finish();
			} else {
				mTvEdit.setVisibility(View.VISIBLE);
				mTvSave.setVisibility(View.INVISIBLE);
				mEtContent.setEnabled(false);
				mRlTime.setEnabled(false);
				mRlDate.setEnabled(false);
				mRlPreTime.setEnabled(false);
				// The response's patient is replaced with the one already loaded, so the patient
				// row and later saves keep using the same patient data.
				agendaRsp.setPatient(mARB.getPatient());
				mARB = agendaRsp;
				mEtContent.setText(mARB.getDetailedInformation());
				dateTimeStr = DateUtils.getDateAndTimeByLong(mARB
						.getDateTimestamp());
				// Index 0 of the split is the date and index 1 is the time.
				dateStr = dateTimeStr.split(" ")[0];
				timeStr = dateTimeStr.split(" ")[1];
				mTvDate.setText(dateStr);
				mTvTime.setText(timeStr);
				calendar = DateUtils.getCalendarByLong(mARB
						.getDateTimestamp());

				year = calendar.get(Calendar.YEAR);
				// Calendar month is 0-based; month is kept 1-based.
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
				preTimeAmount = mARB.getPreTimeAmount();
				// A lead time other than 30, 60, 180 or 1440 leaves the label and preTimeIndex as
				// they were.
				switch (preTimeAmount) {
				case 30:
					mTvPreTime.setText("提前30分钟");
					preTimeIndex = 0;
					break;
				case 60:
					mTvPreTime.setText("提前一个小时");
					preTimeIndex = 1;
					break;
				case 180:
					mTvPreTime.setText("提前三个小时");
					preTimeIndex = 2;
					break;
				case 1440:
					mTvPreTime.setText("提前一天");
					preTimeIndex = 3;
					break;
				default:
					break;
				}
				// Posted on the default EventBus so that subscribers of UpdateAgendaEvent can
				// reload.
				EventBus.getDefault().post(new UpdateAgendaEvent());

			}
		} else if (msg == null) {
			Toast.makeText(this, "您输入的表情我们看不懂额。。。", Toast.LENGTH_SHORT)
					.show();
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On a 2xx status the agenda is shown and all edit state is seeded from it. Other statuses
	 * show the access-token error or the server message.
	 */
	@Override
	public void searchAgendaById(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			try {
				mARB = agendaRsp;
				mTvName.setText(mARB.getPatient().getRealname());
				mEtContent.setText(mARB.getDetailedInformation());
				// Holds the full date-and-time string, not only the date.
				dateStr = DateUtils.getDateAndTimeByLong(mARB
						.getDateTimestamp());
				calendar = DateUtils.getCalendarByLong(mARB
						.getDateTimestamp());

				// 日程的日期和时间
				String tmpDateTime = DateUtils.getDateAndTimeByLong(mARB
						.getDateTimestamp());
				long agendaTime = mARB.getDateTimestamp();
				// Agenda timestamps are in seconds, so the current time in milliseconds is divided
				// by 1000 first. An agenda at 1,000 s checked at 1,001 s becomes read-only.
				long currentTime = System.currentTimeMillis() / 1000;
				if (agendaTime < currentTime) {
					mTvEdit.setEnabled(false);
					mTvEdit.setText("不可编辑");
				}

				mTvTime.setText(tmpDateTime.split(" ")[1]);
				mTvDate.setText(tmpDateTime.split(" ")[0]);

				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
				preTimeAmount = mARB.getPreTimeAmount();
				switch (preTimeAmount) {
				case 30:
					mTvPreTime.setText("提前30分钟");
					preTimeIndex = 0;
					break;
				case 60:
					mTvPreTime.setText("提前一个小时");
					preTimeIndex = 1;
					break;
				case 180:
					mTvPreTime.setText("提前三个小时");
					preTimeIndex = 2;
					break;
				case 1440:
					mTvPreTime.setText("提前一天");
					preTimeIndex = 3;
					break;
				default:
					break;
				}
				// Seeds the flags that remindReturn compares and modifyData sends.
				remindMe = mARB.getRemindDoctor();
				remindPatient = mARB.getRemindPatient();
			} catch (NullPointerException e) {
				// A NullPointerException while filling the view is reported through MobclickAgent,
				// together with the raw JSON, instead of crashing.
				MobclickAgent
						.reportError(this, "agendaDetailActivity searchAgendaById null point"+jsonStr);
				MobclickAgent.reportError(this, e);
			}
			// Runs after the try block, so it is outside that NullPointerException handler.
			getRelationId();
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void searchAgendaByTime(String jsonStr,
			List<Integer> agendaTimeList, int status, String msg) {
	}

	@Override
	public void searchAllAgendaByTime(String jsonStr,
			List<AgendaResponseBean> agendaList, int status, String msg) {
	}

	/**
	 * A 2xx status posts UpdateAgendaEvent so that listening screens reload, and then closes this
	 * one.
	 */
	@Override
	public void deleteAgendaById(String jsonStr, int status, String msg) {
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "删除日程成功", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new UpdateAgendaEvent());
			finish();
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so that the analytics library can track this
		// page's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
