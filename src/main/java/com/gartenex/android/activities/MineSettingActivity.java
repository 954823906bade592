/*
 * A settings screen for a signed-in doctor account. It shows the stored phone number, a masked
 * password and the app version, switches push messages on and off, checks for app updates, and
 * runs the dialogs for changing the password, changing the phone number, editing the hospital
 * address and logging out. onCreate reads the "UserInfo" preferences, builds the presenters and
 * requests the doctor detail; every modify request copies its unchanged fields from that loaded
 * detail. Presenters report back through the view-interface methods, and every callback with a
 * body treats status 200–299 as success.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.request.HospitalRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.HospitalResponseBean;
import com.gartenex.android.mvp.bean.response.RegisterStatusResponseBean;
import com.gartenex.android.mvp.bean.response.VerifyCodeResponseBean;
import com.gartenex.android.mvp.presenter.DoctorPresenter;
import com.gartenex.android.mvp.presenter.ExitPresenter;
import com.gartenex.android.mvp.presenter.HospitalPresenter;
import com.gartenex.android.mvp.presenter.RegisterStatusPresenter;
import com.gartenex.android.mvp.presenter.VerifyCodePresenter;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.mvp.view.ExitView;
import com.gartenex.android.mvp.view.HospitalView;
import com.gartenex.android.mvp.view.RegisterStatusView;
import com.gartenex.android.mvp.view.VerifyCodeView;
import com.gartenex.android.tools.ErrorShowToast;
import com.alnevia.wheel.Datainput.Json2StringIndex;
import com.alnevia.wheelview.WheelViewDialog;
import com.alnevia.wheelview.onPositionSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object acts as the click listener and as the view for five presenters, so both UI clicks and
 * network results arrive here. The dialog buttons also register this, except those of the exit
 * dialog, so their ids are handled in the same onClick switch.
 */
public class MineSettingActivity extends BaseRoboActivity implements
		OnClickListener, DoctorView, ExitView, VerifyCodeView,
		HospitalView, RegisterStatusView {
	/**
	 * Set from the base class's mActivity in onCreate and passed to the background thread that
	 * builds the region index.
	 */
	public Activity mact;
	private boolean remind = false;
	private Context mContext;
	// 验证码已发送到的手机号
	private String captchaPhone = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Seconds left before "get code" can be pressed again. getCaptcha resets it to 60, each
	 * countDown tick decrements it, and closing the phone dialog sets it to -1 so the next tick
	 * ends the countdown.
	 */
	private int count = 60;
	// 是否允许接收新消息标志
	private boolean getNewMessageFlag;
	// 接收推送消息
	private PushManager pm;
	// 游客标志
	private boolean visitorFlag;
	// 第一次输入的新密码
	private String newPassword;
	// 原密码和现在的密码
	private String oldPassword;
	// 输入的新手机号
	private String phoneNumber;
	// 获取医生信息访问令牌
	private String accessToken;
	// 获取医生用户id
	private String uid;
	// 退出用户登录提交用户id
	private int id;
	// 获取手机验证码
	private String captcha;
	// 编辑框的软键盘自动弹出
	private InputMethodManager imm;
	// 医生用户信息
	private DoctorDetailResponseBean doctorDetail;
	// 医生信息网络请求
	private DoctorPresenter mDP;
	// 修改或得到医院地址请求
	private HospitalPresenter mHP;
	// 注册状态请求
	private RegisterStatusPresenter mRsP;
	// 退出请求
	private ExitPresenter mExitP;

	// 获取验证码请求
	private VerifyCodePresenter mVCP;
	/**
	 * The dialogs are kept as fields so each init method can check isShowing() and avoid stacking
	 * a second copy; onClick cancels them through these fields.
	 */
	private AlertDialog alertDialogInputNewPwd;
	private AlertDialog alertDialogInputOldPwd;
	private AlertDialog alertDialogExit;
	private AlertDialog alertDialogInputPhone;
	private AlertDialog alertDialogCompleteInfo;
	/**
	 * Bound to the main looper so that timer ticks, which fire on the Timer's own thread, run
	 * countDown on the UI thread, where views may be touched.
	 */
	private Handler handler;
	/**
	 * A new daemon timer is created for each code request and cancelled when the countdown reaches
	 * zero.
	 */
	private Timer timer;
	private Window windowInputNewPwd;
	private Window windowInputOldPwd;
	private TextView mTvChangePwd;
	private TextView mTvInputOldPwd;
	private TextView mTvInputOldPwdCancel;
	private TextView mTvInputOldPwdAssure;
	private TextView mTvInputNewPwdCancel;
	private TextView mTvInputNewPwdAssure;
	private TextView mTvInputPhoneCancel;
	private TextView mTvInputPhoneAssure;
	private TextView mTvSendCaptcha;
	private TextView mTvCompleteInfoAssure;
	private TextView mTvCompleteInfoCancel;
	private TextView mTvCompleteInfoAddress;
	private EditText mEtOldPwdInput;
	private EditText mEtNewPwdFirst;
	private EditText mEtNewPwdSecond;
	private EditText mEtInputPhoneNumber;
	private EditText mEtInputPhoneCaptcha;
	private EditText mEtCompleteInfoStreet;
	private LinearLayout mLLCompleteInfoAddress;
	private SpannableString content;
	// 手机号密码
	private TextView mTvPassWord;
	private TextView mTvTelephoneNumber;
	// 当前版本
	private TextView mTvVersionName;
	private TextView mTvAppUpdate;
	private RelativeLayout mRlChagePassword;
	private RelativeLayout mRlChangePhone;
	private RelativeLayout mRlFeedback;
	// 接收消息提醒
	private ImageView mIvRemind;
	private RelativeLayout mRlCompleteInfo;
	// 完善信息
	private ImageView mIvCompleteInfoLocation;
	// 退出
	private RelativeLayout mRlExit;
	// 返回
	private RelativeLayout mRlReturn;
	// 查看地址json文件
	public Json2StringIndex jsi;
	/**
	 * Filled by the background thread started in onCreate; until that thread finishes, these
	 * fields and jsi stay null.
	 */
	public String[] province;
	public String[][] city;
	// 区域id
	private int distictId;
	private MyActivityManager am;

	/**
	 * Setup order matters. getExtra must run before initView, because initView reads sp for the
	 * push flag. initView creates mDP and reads uid, both of which getData needs for the detail
	 * request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting);
		mact = this.mActivity;
		pm = PushManager.getInstance();
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		// Region data is parsed off the main thread so that building the index does not block
		// screen creation.
		new Thread(new Runnable() {
			@Override
			public void run() {
				jsi = new Json2StringIndex(mact);
				province = jsi.getProvincesName();
				city = jsi.getCitiesParams();
			}
		}).start();
		mContext = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Created here rather than in a field initializer so it is attached to the main looper
		// explicitly.
		handler = new Handler(Looper.getMainLooper());
		getExtra();
		initView();
		setListener();
		getData();
	}

	/**
	 * 读取本地保存的用户信息
	 */
	private void getExtra() {
		// newPassword and oldPassword both start from the same stored "passWord" value. As a
		// result, a successful modify that is not a password change writes the same password back.
		// visitorFlag defaults to true, so a user with no saved flag is treated as a visitor. id
		// defaults to -1.
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		newPassword = sp.getString("passWord", "");
		oldPassword = sp.getString("passWord", "");
		phoneNumber = sp.getString("userName", "");
		visitorFlag = sp.getBoolean("visitorFlag", true);
		accessToken = sp.getString("accessToken", "");
		id = sp.getInt("id", -1);
	}

	/**
	 * Each presenter receives this as its view, so its results come back to the callback methods
	 * below. uid comes from the launching intent's "uid" extra and is used in every doctor URL.
	 */
	private void initView() {
		mDP = new DoctorPresenter(this);
		mHP = new HospitalPresenter(this);
		mRsP = new RegisterStatusPresenter(this);
		mExitP = new ExitPresenter(this);
		uid = getIntent().getStringExtra("uid");
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_setting_return);
		mTvTelephoneNumber = (TextView) findViewById(R.id.tv_setting_telephone_number);
		mTvPassWord = (TextView) findViewById(R.id.tv_setting_password_revise);
		// The real password is never shown; the row always displays six asterisks.
		mTvPassWord.setText("******");
		mTvAppUpdate = (TextView) findViewById(R.id.tv_setting_update);
		mRlExit = (RelativeLayout) findViewById(R.id.rl_setting_exit);
		mIvRemind = (ImageView) findViewById(R.id.iv_setting_remind);
		// The flag defaults to true, so the switch shows "on" until the user turns it off.
		getNewMessageFlag = sp.getBoolean("getNewMessageFlag", true);
		if (getNewMessageFlag) {
			mIvRemind.setBackgroundResource(R.drawable.on);

		} else {
			mIvRemind.setBackgroundResource(R.drawable.off);
		}
		mRlChangePhone = (RelativeLayout) findViewById(R.id.rl_setting_telephone);
		mRlChagePassword = (RelativeLayout) findViewById(R.id.rl_setting_password);
		mRlFeedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		mTvVersionName = (TextView) findViewById(R.id.tv_setting_version_name);
		getVersionName();

	}

	/**
	 * 获得当前应用的版本号
	 */
	private void getVersionName() {
		// If the package lookup fails, the label is set to an empty string.
		String version = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTvVersionName.setText(version);
	}

	/**
	 * 添加监听事件
	 */
	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mTvAppUpdate.setOnClickListener(this);
		mRlFeedback.setOnClickListener(this);
		mRlExit.setOnClickListener(this);
		mRlChangePhone.setOnClickListener(this);
		mRlChagePassword.setOnClickListener(this);
		mIvRemind.setOnClickListener(this);
	}

	/**
	 * 获取需要展现个人信息
	 */
	private void getData() {
		// The load is asynchronous. Until setDoctorDetail stores the result, doctorDetail is null
		// and the phone and password rows refuse to open their dialogs.
		mDP.loadDoctor(UrlConstants.getDoctorUrl(uid, accessToken));
	}

	/**
	 * Handles the page rows and the buttons of the password, phone and address dialogs. The button
	 * ids only exist once their dialog's init method has bound them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_return:
			finish();
			break;
		case R.id.iv_setting_remind:
			// The current state is re-read from preferences rather than from the field. The switch
			// is flipped from that stored value, the push manager is turned off or on to match,
			// and the new value is persisted.
			getNewMessageFlag = sp.getBoolean("getNewMessageFlag", true);
			if (getNewMessageFlag) {
				mIvRemind.setBackgroundResource(R.drawable.off);
				getNewMessageFlag = false;
				pm.turnOffPush(this);
				editor.putBoolean("getNewMessageFlag", false);
				editor.commit();
			} else {
				mIvRemind.setBackgroundResource(R.drawable.on);
				getNewMessageFlag = true;
				pm.turnOnPush(this);
				editor.putBoolean("getNewMessageFlag", true);
				editor.commit();
			}
			editor.putBoolean("getNewMessageFlag", getNewMessageFlag);
			editor.commit();
			break;
		case R.id.rl_setting_telephone:
			// Visitors are refused first. Then a missing doctorDetail is refused, because
			// changePhoneNumber and changePassword read busy days, the hospital and other fields
			// from it.
			if (visitorFlag) {
				Toast.makeText(this, "体验账号不支持修改手机号", Toast.LENGTH_SHORT)
						.show();
			} else if (doctorDetail == null) {
				Toast.makeText(this, "个人信息未加载，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				initInputPhoneDialog();
			}
			break;
		case R.id.rl_setting_feedback:
			Intent mineFeedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(mineFeedbackIntent);
			break;
		case R.id.rl_setting_password:
			if (visitorFlag) {
				Toast.makeText(this, "体验账号不支持修改密码", Toast.LENGTH_SHORT).show();
			} else if (doctorDetail == null) {
				Toast.makeText(this, "个人信息未加载，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				initInputPwdDialog();
			}
			break;
		// Auto-popup is turned off so the listener decides what to show for each status.
		// forceUpdate then starts a check and reports the outcome to that listener.
		case R.id.tv_setting_update:
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(mContext);
			break;
		case R.id.rl_setting_exit:
			initExitDialog();
			break;
		case R.id.tv_change_password_input_new_dialog_cancel:
			// Both keyboards are hidden before cancelling, so the soft input does not stay open
			// after the dialog closes.
			imm.hideSoftInputFromWindow(mEtNewPwdFirst.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mEtNewPwdSecond.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			alertDialogInputNewPwd.cancel();
			break;
		case R.id.tv_change_password_input_new_dialog_assure:
			// The checks run in a fixed order. The six-character minimum uses the untrimmed first
			// field, so six spaces pass it but then fail the trimmed emptiness check. The fields
			// are compared after trimming, yet newPassword keeps the untrimmed first field:
			// "abc123 " and "abc123" match, and "abc123 " is what gets sent.
			if (mEtNewPwdFirst.getText().toString().length() < 6) {
				Toast.makeText(this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
			} else if (mEtNewPwdFirst.getText().toString().trim().length() == 0
					|| mEtNewPwdSecond.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请填入必填信息", Toast.LENGTH_SHORT).show();
			} else if (!(mEtNewPwdFirst.getText().toString().trim()).equals(mEtNewPwdSecond
					.getText().toString().trim())) {
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				newPassword = mEtNewPwdFirst.getText().toString();
				changePassword();
				imm.hideSoftInputFromWindow(mEtNewPwdFirst.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(mEtNewPwdSecond.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				alertDialogInputNewPwd.cancel();
			}
			break;
		case R.id.tv_change_password_old_dialog_cancel:
			imm.hideSoftInputFromWindow(mEtOldPwdInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			alertDialogInputOldPwd.cancel();
			break;
		case R.id.tv_change_password_old_dialog_assure:
			// The trimmed input must equal oldPassword, which is the stored password or the last
			// one saved by modifyDoctorDetail. On a match, this dialog closes and the new-password
			// dialog opens.
			if ((mEtOldPwdInput.getText().toString().trim()).equals(oldPassword)) {
				alertDialogInputOldPwd.cancel();
				initInputNewPwd();
			} else {
				Toast.makeText(this, "原密码输入错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_change_phonenumber_input_hint:
			// Pressing "get code" first asks whether the number is already registered.
			// searchRegisterStatus calls getCaptcha only when it is not, so no code is requested
			// for a number that is taken.
			phoneNumber=(mEtInputPhoneNumber.getText().toString().trim());
			if (phoneNumber.length() == 0) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			mRsP.registerStatsu(UrlConstants.getRegisterStatus(phoneNumber));
			break;
		case R.id.tv_change_phonenumber_dialog_cancel:
			// 再次输入验证码可重新开始编写
			count = -1;
			imm.hideSoftInputFromWindow(mEtInputPhoneNumber.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mEtInputPhoneCaptcha.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			alertDialogInputPhone.cancel();
			break;
		case R.id.tv_change_phonenumber_dialog_assure:
			// The nested checks choose one prompt. An empty phone field asks for the number.
			// Otherwise, if no code was ever sent (captchaPhone is empty), the user is told to
			// request one; otherwise an empty code field asks for the code. When both fields are
			// filled, these checks are skipped.
			if (mEtInputPhoneNumber.getText().toString().length() == 0
					|| mEtInputPhoneCaptcha.getText().toString().length() == 0) {
				if (mEtInputPhoneNumber.getText().toString().length() == 0) {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					break;
				}
				if (captchaPhone.length() == 0
						|| mEtInputPhoneCaptcha.getText().toString().length() == 0) {
					if (captchaPhone.length() == 0) {
						Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
						break;
					}
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Both values are trimmed before use. The captcha goes into the modify URL, and
			// phoneNumber becomes the new phone in the request body.
			captcha = mEtInputPhoneCaptcha.getText().toString().trim();
			phoneNumber = mEtInputPhoneNumber.getText().toString().trim();
			// 验证码由服务器在修改手机号时核对
			if (this.captchaPhone.equals(phoneNumber)) {
				imm.hideSoftInputFromWindow(mEtInputPhoneNumber.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(
						mEtInputPhoneCaptcha.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				alertDialogInputPhone.cancel();
				// 再次输入验证码可重新开始编写
				count = -1;
				changePhoneNumber();
			} else {
				Toast.makeText(this, "验证码错误，请输入正确的验证码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_complete_info_hospital_address:
			// A fresh index is built here on the main thread for the wheel picker. Confirming a
			// choice stores positionId in distictId and shows "province-city" in the address
			// field.
			Json2StringIndex jsi = new Json2StringIndex(MineSettingActivity.this);
			new WheelViewDialog(mContext,
					jsi.getProvinceList(), new onPositionSelectListener() {

						@Override
						public void onPositionSelectCancel(boolean choose) {
							if (choose) {
								Toast.makeText(mContext, "cancel",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onPositionSelectAssure(int positionId,
								String province, String city) {
							Toast.makeText(mContext, String.valueOf(positionId),
									Toast.LENGTH_SHORT).show();
							distictId = positionId;
							String position = new StringBuilder()
									.append(province).append("-").append(city)
									.toString();
							mTvCompleteInfoAddress.setText(position);
						}
					});
			break;
		case R.id.tv_complete_info_dialog_cancel:
			imm.hideSoftInputFromWindow(mTvCompleteInfoAddress.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mEtCompleteInfoStreet.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			alertDialogCompleteInfo.cancel();
			break;
		case R.id.tv_complete_info_dialog_assure:
			// Only the region text is required; the street field may be empty. The dialog closes
			// before changeAddress sends its request.
			if (mTvCompleteInfoAddress.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请填入地址信息", Toast.LENGTH_SHORT).show();
				break;
			}
			imm.hideSoftInputFromWindow(mTvCompleteInfoAddress.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromWindow(mEtCompleteInfoStreet.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			alertDialogCompleteInfo.cancel();
			changeAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePassword() {
		// Builds a full modify body from doctorDetail, with the new password replacing the old
		// one, and passes oldPassword in the URL. The response arrives in modifyDoctorDetail,
		// which saves the new password locally.
		DoctorDetailModifyRequestBean DDmodRst = new DoctorDetailModifyRequestBean();
		List<DoctorDetailModifyRequestBean.DoctorBusyBean> dbb = new ArrayList<DoctorDetailModifyRequestBean.DoctorBusyBean>();
		// The response and request busy-day types differ, so each entry is copied field by field
		// into a new request bean.
		for (DoctorDetailResponseBean.DoctorBusyBean d : doctorDetail.getBusyDays()) {
			DoctorDetailModifyRequestBean.DoctorBusyBean db = new DoctorDetailModifyRequestBean.DoctorBusyBean();
			db.setDaypart(d.getDaypart());
			db.setWeekday(d.getWeekday());
			dbb.add(db);
		}
		DDmodRst.setBusyDays(dbb);
		DDmodRst.setFaviconUrl(doctorDetail.getFaviconUrl());
		DDmodRst.setGender(doctorDetail.getGender());
		DoctorDetailModifyRequestBean.HospitalModifyBean hmb = new DoctorDetailModifyRequestBean.HospitalModifyBean();
		hmb.setId(doctorDetail.getHospital().getId());
		DDmodRst.setHospital(hmb);
		DDmodRst.setPassword(newPassword);
		DDmodRst.setPhone(doctorDetail.getPhone());
		DDmodRst.setRealName(doctorDetail.getRealName());
		DDmodRst.setProjectTypes(doctorDetail.getProjectTypes());
		DDmodRst.setDesc(doctorDetail.getDesc());
		mDP.modifyDetail(UrlConstants.modifyDoctorPasswordUrl(uid, accessToken,
				oldPassword), DDmodRst);
	}

	/**
	 * 修改手机号
	 */
	private void changePhoneNumber() {
		// Mirrors changePassword, but puts the new phone number in the body and the verification
		// code in the URL. It sets neither the password nor the project types in the body.
		DoctorDetailModifyRequestBean DDmodRst = new DoctorDetailModifyRequestBean();
		List<DoctorDetailModifyRequestBean.DoctorBusyBean> dbb = new ArrayList<DoctorDetailModifyRequestBean.DoctorBusyBean>();
		for (DoctorDetailResponseBean.DoctorBusyBean d : doctorDetail.getBusyDays()) {
			DoctorDetailModifyRequestBean.DoctorBusyBean db = new DoctorDetailModifyRequestBean.DoctorBusyBean();
			db.setDaypart(d.getDaypart());
			db.setWeekday(d.getWeekday());
			dbb.add(db);
		}
		DDmodRst.setBusyDays(dbb);
		DDmodRst.setFaviconUrl(doctorDetail.getFaviconUrl());
		DDmodRst.setGender(doctorDetail.getGender());
		DoctorDetailModifyRequestBean.HospitalModifyBean hmb = new DoctorDetailModifyRequestBean.HospitalModifyBean();
		hmb.setId(doctorDetail.getHospital().getId());
		DDmodRst.setHospital(hmb);
		DDmodRst.setPhone(phoneNumber);
		DDmodRst.setRealName(doctorDetail.getRealName());
		DDmodRst.setDesc(doctorDetail.getDesc());
		mDP.modifyDetail(UrlConstants.modifyDoctorPhoneUrl(uid, accessToken,
				captcha), DDmodRst);
	}

	/**
	 * 修改地址
	 */
	private void changeAddress() {
		// The address is the region text followed directly by the trimmed street text, with no
		// separator, for example "P-C" + "Street" gives "P-CStreet". The hospital name and id are
		// taken from doctorDetail. The response goes to modifyHospital, which then updates the
		// doctor record.
		HospitalRequestBean mHospitalRst = new HospitalRequestBean();
		mHospitalRst.setAddress(new StringBuilder().append(mTvCompleteInfoAddress.getText().toString().trim())
				.append(mEtCompleteInfoStreet.getText().toString().trim()).toString());
		mHospitalRst.setHospitalName(doctorDetail.getHospital()
				.getHospitalName());
		mHP.modifyHospital(UrlConstants.getModifyHospitalUrl(doctorDetail
				.getHospital().getId(), accessToken), mHospitalRst);
	}

	/**
	 * 第一次输入的新密码的弹出框
	 */
	private void initInputNewPwd() {
		// A new dialog is built only when none is showing, so repeated clicks do not stack copies.
		// The custom layout is set on the window after show(). Clearing FLAG_NOT_FOCUSABLE and
		// FLAG_ALT_FOCUSABLE_IM lets the EditTexts take focus, and SOFT_INPUT_STATE_VISIBLE asks
		// for the keyboard on open.
		if (alertDialogInputNewPwd == null
				|| !alertDialogInputNewPwd.isShowing()) {
			alertDialogInputNewPwd = new AlertDialog.Builder(this).create();
			alertDialogInputNewPwd.show();
			alertDialogInputNewPwd.setCanceledOnTouchOutside(false);
			windowInputNewPwd = alertDialogInputNewPwd.getWindow();
			windowInputNewPwd
					.setContentView(R.layout.dialog_change_password_input_new);
			alertDialogInputNewPwd.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialogInputNewPwd
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// The button and field fields are rebound each time the dialog is built, so onClick
			// always reads the views of the latest dialog.
			mTvInputNewPwdAssure = (TextView) windowInputNewPwd
					.findViewById(R.id.tv_change_password_input_new_dialog_assure);
			mTvInputNewPwdCancel = (TextView) windowInputNewPwd
					.findViewById(R.id.tv_change_password_input_new_dialog_cancel);
			mEtNewPwdFirst = (EditText) windowInputNewPwd
					.findViewById(R.id.et_change_password_input_new_first);
			mEtNewPwdSecond = (EditText) windowInputNewPwd
					.findViewById(R.id.et_change_password_input_new_second);
			mTvInputNewPwdAssure.setOnClickListener(this);
			mTvInputNewPwdCancel.setOnClickListener(this);
		}
	}

	/**
	 * 输入原来密码的弹出窗
	 */
	private void initInputPwdDialog() {
		// Same construction as the new-password dialog, using the single old-password layout. Its
		// confirm button leads to the old-password check in onClick.
		if (alertDialogInputOldPwd == null
				|| !alertDialogInputOldPwd.isShowing()) {
			alertDialogInputOldPwd = new AlertDialog.Builder(this).create();
			alertDialogInputOldPwd.show();
			alertDialogInputOldPwd.setCanceledOnTouchOutside(false);
			windowInputOldPwd = alertDialogInputOldPwd.getWindow();
			windowInputOldPwd
					.setContentView(R.layout.dialog_change_password_input_oldnumber);
			alertDialogInputOldPwd.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialogInputOldPwd
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			mTvInputOldPwdAssure = (TextView) windowInputOldPwd
					.findViewById(R.id.tv_change_password_old_dialog_assure);
			mTvInputOldPwdCancel = (TextView) windowInputOldPwd
					.findViewById(R.id.tv_change_password_old_dialog_cancel);
			mEtOldPwdInput = (EditText) windowInputOldPwd
					.findViewById(R.id.et_change_password_input_old);
			mTvInputOldPwdAssure.setOnClickListener(this);
			mTvInputOldPwdCancel.setOnClickListener(this);
		}
	}

	/**
	 * 退出时的信息框
	 */
	private void initExitDialog() {
		// Unlike the other dialogs, its buttons use anonymous listeners. Confirm sends the logout
		// request with the stored id and token, then closes the dialog without waiting for the
		// reply; the reply is handled in exit().
		if (alertDialogExit == null || !alertDialogExit.isShowing()) {
			alertDialogExit = new AlertDialog.Builder(this).create();
			alertDialogExit.show();
			alertDialogExit.setCanceledOnTouchOutside(false);
			Window window = alertDialogExit.getWindow();
			window.setContentView(R.layout.dialog_common);
			TextView tv_title = (TextView) window
					.findViewById(R.id.tv_dialog_title);
			tv_title.setText("确认退出当前帐号?");
			TextView tv_cancle = (TextView) window
					.findViewById(R.id.tv_dialog_cancel);
			TextView tv_assure = (TextView) window
					.findViewById(R.id.tv_dialog_assure);

			tv_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialogExit.cancel();
				}
			});

			tv_assure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mExitP.exit(UrlConstants.getExitUrl(id, accessToken));
					alertDialogExit.cancel();
				}
			});
		}
	}

	/**
	 * 发送验证码
	 */
	private void getCaptcha() {
		// The number is re-read from the field, and a new presenter is created for each request.
		// The countdown starts right away without waiting for the send result, and the send button
		// stays unclickable until the countdown ends. The timer ticks every 1000 ms from zero
		// delay.
		phoneNumber = mEtInputPhoneNumber.getText().toString().trim();
		// 初始化获取验证码presenter
		mVCP = new VerifyCodePresenter(this);
		mVCP.getVerifyCode(UrlConstants.getCaptchaUrl(phoneNumber));
		count = 60;
		mTvSendCaptcha.setClickable(false);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						countDown();
					}
				});
			}
		};
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);

	}

	/**
	 * 倒计时
	 */
	private void countDown() {
		// The post-decrement shows the value before lowering it. The first tick shows 60 and
		// leaves 59, and the tick that shows 1 leaves 0, which cancels the timer and restores the
		// blue, clickable "get code" label. If count was set to -1, the next tick shows -1, drops
		// to -2 and ends at once.
		content = new SpannableString("倒计时" + Integer.toString(count--) + "秒");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		mTvSendCaptcha.setText(content);
		// 使不可点击的字体显示不是蓝色
		mTvSendCaptcha.setTextColor(getResources().getColor(R.color.cor6));
		if (count <= 0) {
			timer.cancel();
			content = new SpannableString("获取验证码");
			mTvSendCaptcha.setTextColor(getResources().getColor(
					R.color.bg_blue));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			mTvSendCaptcha.setText(content);
			mTvSendCaptcha.setClickable(true);
		}
	}

	/**
	 * 输入手机号的弹出框
	 */
	private void initInputPhoneDialog() {
		// Built the same way as the password dialogs. The send-code text view uses the id
		// tv_change_phonenumber_input_hint, which is how onClick routes its presses to the
		// registration check.
		if (alertDialogInputPhone == null || !alertDialogInputPhone.isShowing()) {
			alertDialogInputPhone = new AlertDialog.Builder(this).create();
			alertDialogInputPhone.show();
			alertDialogInputPhone.setCanceledOnTouchOutside(false);
			Window windowInputPhone = alertDialogInputPhone.getWindow();
			windowInputPhone.setContentView(R.layout.dialog_change_phone);
			alertDialogInputPhone.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialogInputPhone
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			mTvInputPhoneCancel = (TextView) windowInputPhone
					.findViewById(R.id.tv_change_phonenumber_dialog_cancel);
			mTvInputPhoneAssure = (TextView) windowInputPhone
					.findViewById(R.id.tv_change_phonenumber_dialog_assure);
			mTvSendCaptcha = (TextView) windowInputPhone
					.findViewById(R.id.tv_change_phonenumber_input_hint);
			mEtInputPhoneNumber = (EditText) windowInputPhone
					.findViewById(R.id.et_change_phonenumber_input_phone);
			mEtInputPhoneCaptcha = (EditText) windowInputPhone
					.findViewById(R.id.et_change_phonenumber_input_captcha);
			mTvInputPhoneCancel.setOnClickListener(this);
			mTvInputPhoneAssure.setOnClickListener(this);
			mTvSendCaptcha.setOnClickListener(this);
		}

	}

	/**
	 * 完整信息弹出框
	 */
	private void initCompleteInfo() {
		// Builds the address dialog. Its address row opens the wheel picker, and its buttons reach
		// the complete-info cases in onClick. mTvCompleteInfoAddress and mEtCompleteInfoStreet are
		// only bound once this has run.
		if (alertDialogCompleteInfo == null
				|| !alertDialogCompleteInfo.isShowing()) {
			alertDialogCompleteInfo = new AlertDialog.Builder(this).create();
			alertDialogCompleteInfo.show();
			alertDialogCompleteInfo.setCanceledOnTouchOutside(false);
			Window windowCompleteInfo = alertDialogCompleteInfo.getWindow();
			windowCompleteInfo.setContentView(R.layout.dialog_complete_info);
			alertDialogCompleteInfo.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialogCompleteInfo
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			mTvCompleteInfoCancel = (TextView) windowCompleteInfo
					.findViewById(R.id.tv_complete_info_dialog_cancel);
			mTvCompleteInfoAssure = (TextView) windowCompleteInfo
					.findViewById(R.id.tv_complete_info_dialog_assure);
			mTvCompleteInfoAddress = (TextView) windowCompleteInfo
					.findViewById(R.id.tv_complete_info_hospital_address);
			mLLCompleteInfoAddress = (LinearLayout) windowCompleteInfo
					.findViewById(R.id.ll_complete_info_hospital_address);
			mEtCompleteInfoStreet = (EditText) windowCompleteInfo
					.findViewById(R.id.et_complete_info_hospital_street);
			mLLCompleteInfoAddress.setOnClickListener(this);
			mTvCompleteInfoCancel.setOnClickListener(this);
			mTvCompleteInfoAssure.setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// Acts only on RESULT_OK with request code 21, putting the "address" extra into the
		// address field. That field must already be bound by initCompleteInfo.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 21) {
				String address = mIntent.getStringExtra("address");
				mTvCompleteInfoAddress.setText(address);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setDoctorDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status, String msg) {
		// On success, the bean is stored, which allows the phone and password dialogs to open, and
		// the phone is shown. On failure, msg is compared with equals, so it must be non-null
		// then.
		if (status >= 200 && status < 300) {
			this.doctorDetail = doctorDetail;
			mTvTelephoneNumber.setText(doctorDetail.getPhone());
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void modifyDoctorDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status, String msg) {
		// Shared success path for the password, phone and hospital-driven updates. It shows the
		// returned phone, moves newPassword into oldPassword so the next old-password check
		// accepts it, keeps the returned bean, and saves the phone as "userName" and newPassword
		// as "passWord".
		if (status >= 200 && status < 300) {
			Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
			mTvTelephoneNumber.setText(doctorDetail.getPhone());
			phoneNumber = doctorDetail.getPhone();
			if (oldPassword != newPassword) {
				oldPassword = newPassword;
			}
			this.doctorDetail = doctorDetail;
			editor.putString("userName", doctorDetail.getPhone());
			editor.putString("passWord", newPassword);
			editor.commit();
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void createHospital(String jsonStr,
			HospitalResponseBean hospitalRsp, int status, String msg) {

	}

	@Override
	public void modifyHospital(String jsonStr,
			HospitalResponseBean hospitalRsp, int status, String msg) {
		// After the hospital update succeeds, a doctor modify is sent that points to the returned
		// hospital id. The body carries oldPassword and the other fields copied from doctorDetail.
		// A NullPointerException while building it is caught and reported to analytics together
		// with the raw JSON, so no request is sent in that case.
		if (status >= 200 && status < 300) {
			try {
				DoctorDetailModifyRequestBean DDmodRst = new DoctorDetailModifyRequestBean();
				List<DoctorDetailModifyRequestBean.DoctorBusyBean> dbb = new ArrayList<DoctorDetailModifyRequestBean.DoctorBusyBean>();
				for (DoctorDetailResponseBean.DoctorBusyBean d : doctorDetail.getBusyDays()) {
					DoctorDetailModifyRequestBean.DoctorBusyBean db = new DoctorDetailModifyRequestBean.DoctorBusyBean();
					db.setDaypart(d.getDaypart());
					db.setWeekday(d.getWeekday());
					dbb.add(db);
				}
				DDmodRst.setBusyDays(dbb);
				DDmodRst.setFaviconUrl(doctorDetail.getFaviconUrl());
				DDmodRst.setProjectTypes(doctorDetail.getProjectTypes());
				DDmodRst.setGender(doctorDetail.getGender());
				DoctorDetailModifyRequestBean.HospitalModifyBean hmb = new DoctorDetailModifyRequestBean.HospitalModifyBean();
				hmb.setId(hospitalRsp.getId());
				DDmodRst.setHospital(hmb);
				DDmodRst.setPassword(oldPassword);
				DDmodRst.setPhone(doctorDetail.getPhone());
				DDmodRst.setRealName(doctorDetail.getRealName());
				DDmodRst.setDesc(doctorDetail.getDesc());
				mDP.modifyDetail(UrlConstants.getModifyDoctorUrl(uid,
						accessToken), DDmodRst);
			} catch (NullPointerException e) {
				MobclickAgent.reportError(this, e);
				MobclickAgent.reportError(this, "MineSettingActivity null point "
						+ jsonStr);
			}
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void modifyPasswordDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status, String msg) {

	}

	@Override
	public void searchRegisterStatus(String jsonStr,
			RegisterStatusResponseBean mRsrb, int status, String msg) {
		// A registered number is refused with a toast; otherwise the verification code is
		// requested and the countdown starts.
		if (status >= 200 && status < 300) {
			if ((mRsrb.getIsRegisted())) {
				Toast.makeText(this, "手机号已被注册", Toast.LENGTH_SHORT).show();
			} else {
				// 获取验证码
				getCaptcha();
			}
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setVerifyCodeContent(String json,
			VerifyCodeResponseBean mVerifyCodeBean, int status, String msg) {
		// captchaPhone is taken from the phoneNumber field, which getCaptcha set when the request
		// was made. The confirm step later checks the entered number against it.
		if (status >= 200 && status < 300) {
			Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
			this.captchaPhone = phoneNumber;
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void exit(String jsonStr, int status) {
		// On success, every key in the "UserInfo" preferences is cleared, including the token and
		// saved password. The screen then finishes with RESULT_OK. On failure, a toast is shown
		// and the status and body are reported to analytics.
		if (status >= 200 && status < 300) {
			editor.clear();
			editor.commit();
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			MobclickAgent.reportError(mContext,
					"MineSetting modifyDoctorDetail status="
							+ String.valueOf(status) + jsonStr);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在Android分析中记录开始进入页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在Android分析中记录离开页面。
		MobclickAgent.onPause(this);
	}
}
