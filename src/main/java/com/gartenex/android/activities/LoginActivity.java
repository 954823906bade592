/*
 * Drives the password login screen and a two-dialog forgot-password flow, acting as the callback
 * view for four presenters whose results arrive in the interface methods at the end. On creation a
 * saved "loginSuccess" flag in the "UserInfo" preferences either skips straight to MainActivity or
 * sets up the form. A successful login saves the returned credentials to those preferences, then
 * starts an IM login with a two-second fallback, so the user reaches LoginRegisterActivity either
 * way. The reset flow checks that the phone is registered and requests a captcha while a 60-second
 * countdown runs on the send button. It then collects a new password and submits it with that
 * captcha.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.IMConstant;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.request.ModifyPasswordRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;
import com.gartenex.android.mvp.bean.response.RegisterStatusResponseBean;
import com.gartenex.android.mvp.bean.response.VerifyCodeResponseBean;
import com.gartenex.android.mvp.presenter.DoctorPresenter;
import com.gartenex.android.mvp.presenter.LoginPresenter;
import com.gartenex.android.mvp.presenter.RegisterStatusPresenter;
import com.gartenex.android.mvp.presenter.VerifyCodePresenter;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.mvp.view.LoginView;
import com.gartenex.android.mvp.view.RegisterStatusView;
import com.gartenex.android.mvp.view.VerifyCodeView;
import com.gartenex.android.tools.NoDoubleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each presenter is constructed with this activity as its view, so every request result comes back
 * through one of the implemented callback methods below.
 */
public class LoginActivity extends BaseRoboActivity implements View.OnClickListener, LoginView, VerifyCodeView, DoctorView, RegisterStatusView {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Both dialogs are rebuilt each time they open, and onClick relies on these fields and the
	 * widget fields filled in while building them; those stay null until the matching dialog has
	 * been shown.
	 */
	private AlertDialog alertDialogInputPhone, alertDialogInputNewPwd;
	private InputMethodManager imm;//隐藏软键盘
	private TextView mTvSendCaptcha,//获取验证码
			mTvLogin,//登录
			mTvRegister,//注册
			mTvForgetPassword, //忘记密码
			mTvInputPhoneCancel, mTvInputPhoneAssure, //alertDialog 取消/确定
			mTvInputNewPwdAssure, mTvInputNewPwdCancel;

	private EditText mEtInputPhoneNumber, //获取验证码dialog输入手机号
			mEtInputPhoneCaptcha, //获取验证码dialog输入验证码
			mEtNewPwdFirst, mEtNewPwdSecond, //输入密码的两个框
			mEtUsername, mEtPassword;

	private LoginPresenter mLP;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private VerifyCodePresenter mVCP; //发送验证码
	private DoctorPresenter mDP; //修改密码
	private RegisterStatusPresenter mRsP;//查询注册状态

	private Context mContext;

	/**
	 * Filled from preferences in getExtra, where the default of false keeps this boxed value
	 * non-null.
	 */
	private Boolean loginSuccess;
	/**
	 * Stays empty until a captcha request succeeds; the confirm button then requires the entered
	 * phone to equal this value before opening the new-password dialog.
	 */
	private String captchaPhone = "";//验证码已发送到的手机号
	/**
	 * Seconds left on the captcha button. It is reset to 60 when a countdown starts and
	 * decremented once per tick by countDown. The dialog's cancel and confirm paths set it to -1
	 * so the next tick ends the countdown.
	 */
	private int count = 60;	//计时器
	/**
	 * Created fresh for every countdown; countDown cancels it once count reaches zero.
	 */
	private Timer timer;
	private SpannableString content;
	/**
	 * Bound to the main looper so timer ticks, which run on the Timer's background thread, can
	 * update the send button on the UI thread.
	 */
	private Handler handler;
	private MyActivityManager am;

	/**
	 * Lengths of the username and password fields, kept so each field's watcher can see the other
	 * field's length when deciding whether the login button is enabled.
	 */
	private int phoneCount;//手机号的输入位数
	private int passwordCount;//密码的输入位数
	private String phoneNumber, captcha, newPassword, phone, passWord;
	private int validationId;
	private int id;
	private String accessToken;
	private String uid;
	private Window windowInputNewPwd;
	/**
	 * Set once the user has been sent on to LoginRegisterActivity after login, so the two-second
	 * fallback in login(...) skips starting it again.
	 */
	private boolean loginAllSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		am = MyActivityManager.getInstance();  //管理activity
		am.addActivity(this);

		mContext = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		handler = new Handler(Looper.getMainLooper());

		getExtra();
	}

	/**
	 * Chooses between auto-login and showing the form. The editor is created here because
	 * login(...) later writes through it, and views, listeners and presenters exist only on the
	 * not-logged-in path.
	 */
	private void getExtra() {
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		loginSuccess = sp.getBoolean("loginSuccess", false);
		if (!loginSuccess) {
			initView();
			setListener();
		} else { //登陆成功，免密码验证
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so Back from MainActivity does not return to the
			// login form.
			finish();
		}
	}

	private void initView() {
		mTvLogin = (TextView) findViewById(R.id.tv_login_login);
		mTvRegister = (TextView) findViewById(R.id.tv_login_register);
		mEtUsername = (EditText) findViewById(R.id.et_login_username);
		mEtPassword = (EditText) findViewById(R.id.et_login_password);
		mTvForgetPassword = (TextView) findViewById(R.id.tv_login_forget_password);
		mLP = new LoginPresenter(this);
		mVCP = new VerifyCodePresenter(this);
		mDP = new DoctorPresenter(this);
		mRsP = new RegisterStatusPresenter(this);
	}

	private void setListener() {
		mTvLogin.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				login();
			}
		});
		mTvRegister.setOnClickListener(new NoDoubleClickListener() {   //点击注册
			@Override
			public void onNoDoubleClick(View v) {
				Intent registerInt = new Intent(mContext, RegisterCaptchaActivity.class);
				startActivity(registerInt);
				finish();
			}
		});

		mTvForgetPassword.setOnClickListener(new NoDoubleClickListener() {  //点击忘记密码
			@Override
			public void onNoDoubleClick(View v) {
				initInputPhoneDialog();
			}
		});

		mEtUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores this field's length and enables the login button only when both fields
				// are non-empty. For example, username "138" with an empty password leaves it grey
				// and unclickable; the password watcher below mirrors this.
				phoneCount = s.length();
				if ((phoneCount != 0) & (passwordCount != 0)) {
					mTvLogin.setTextColor(getResources().getColor(R.color.cor2));
					mTvLogin.setClickable(true);
				} else {
					mTvLogin.setTextColor(getResources().getColor(R.color.cor6));
					mTvLogin.setClickable(false);
				}
			}
		});

		mEtPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				passwordCount = s.length();
				if ((phoneCount != 0) & (passwordCount != 0)) {
					mTvLogin.setTextColor(getResources().getColor(R.color.cor2));
					mTvLogin.setClickable(true);
				} else {
					mTvLogin.setTextColor(getResources().getColor(R.color.cor6));
					mTvLogin.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The dialog buttons registered in initInputPhoneDialog and initInputNewPwd use this
		// activity as their click listener; the main-screen buttons have their own listeners.
		switch (view.getId()) {
			case R.id.tv_change_password_input_hint:    // 根据输入的手机号，点击获取/重新获取验证码
				phoneNumber = mEtInputPhoneNumber.getText().toString().trim();
				if (phoneNumber.length() == 0) {    // 输入手机为空时
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else {
					// The captcha is not requested here; searchRegisterStatus requests it only if
					// the server reports the number as registered, and that is also where the
					// countdown starts.
					mRsP.registerStatsu(UrlConstants.getRegisterStatus(phoneNumber));     // 请求注册状态
					try {
						showProgressDialog("登录中", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.tv_change_password_dialog_cancel:
				// Ends a running countdown at its next tick, because countDown sees a non-positive
				// count and cancels the timer.
				count = -1;
				//隐藏软键盘
				imm.hideSoftInputFromWindow(mEtInputPhoneNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(mEtInputPhoneCaptcha.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				alertDialogInputPhone.cancel();
				break;

			case R.id.tv_change_password_dialog_assure:         // 在输入手机号验证码界面的“确认”按钮
				if (mEtInputPhoneNumber.getText().toString().length() < 6) {    // 输入的手机号少于6位
					Toast.makeText(this, "密码长度在6到15位之间", Toast.LENGTH_SHORT).show();
				} else if ((mEtInputPhoneNumber.getText().toString().length() == 0) || (mEtInputPhoneCaptcha.getText().toString().length() == 0)) {
					if (mEtInputPhoneNumber.getText().toString().length() == 0) {    // 输入手机为空时
						Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					} else if (captchaPhone.length() == 0) {    // 未获取到验证码
						// captchaPhone is still empty when no captcha request has succeeded, so
						// the user is told to request one before being told to type it.
						Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
					} else {    // 未输入验证码
						Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					}
				} else {
					captcha = mEtInputPhoneCaptcha.getText().toString().trim();
					phoneNumber = mEtInputPhoneNumber.getText().toString().trim();

					// A mismatch means the phone field was edited after the captcha was sent, for
					// example a captcha sent to one number and a different number typed before
					// confirming.
					if (captchaPhone.equals(phoneNumber)) {    // 验证码发给了此手机号，由服务器在修改密码时核对
						//隐藏软键盘
						imm.hideSoftInputFromWindow(mEtInputPhoneNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						imm.hideSoftInputFromWindow(mEtInputPhoneCaptcha.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						alertDialogInputPhone.cancel();
						// Stops the countdown at its next tick, since the button it updates
						// belongs to the dialog just closed.
						count = -1;
						initInputNewPwd();
					} else {
						Toast.makeText(this, "验证码错误，请输入正确的验证码", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.tv_change_password_input_new_dialog_cancel:
				//隐藏软键盘
				imm.hideSoftInputFromWindow(mEtNewPwdFirst.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(mEtNewPwdSecond.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				alertDialogInputNewPwd.cancel();
				break;

			case R.id.tv_change_password_input_new_dialog_assure:    // 忘记密码输入新密码界面的“确认”按钮
				// Checks run in order: both entries present after trimming, then identical after
				// trimming, then at least six characters.
				if ((mEtNewPwdFirst.getText().toString().trim().length() == 0) || (mEtNewPwdSecond.getText().toString().trim().length() == 0)) {
					Toast.makeText(this, "请填入必填信息", Toast.LENGTH_SHORT).show();
				} else if (!mEtNewPwdFirst.getText().toString().trim().equals(mEtNewPwdSecond.getText().toString().trim())) {
					Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					// EditText.length() counts the untrimmed text, and the stored password below
					// is also untrimmed, while the match check above compared trimmed values.
					if (mEtNewPwdFirst.length() < 6) {
						Toast.makeText(this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
					} else {
						newPassword = mEtNewPwdFirst.getText().toString();
						changePassword();
					}
					//隐藏软键盘
					imm.hideSoftInputFromWindow(mEtNewPwdFirst.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(mEtNewPwdSecond.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// Once the two entries match, the dialog closes whether or not the length
					// check passed, so a too-short password means starting the flow again.
					alertDialogInputNewPwd.cancel();
				}
				break;
		}
	}

	/**
	 * Reads both fields untrimmed; these empty checks back up the button state kept by the text
	 * watchers.
	 */
	private void login() {
		phone = mEtUsername.getText().toString();
		passWord = mEtPassword.getText().toString();
		if (phone.equalsIgnoreCase("")) {
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (passWord.equalsIgnoreCase("")) {
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// UrlConstants builds the request URL from the phone and password, and the result
			// arrives in login(String, LoginVerifyResponseBean, int, String).
			mLP.login(UrlConstants.getLoginUrl(phone, passWord));
			try {
				showProgressDialog("登录中", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * show() must come before getWindow().setContentView and the findViewById calls, which look up
	 * widgets in the dialog's own window.
	 */
	private void initInputPhoneDialog() {
		alertDialogInputPhone = new AlertDialog.Builder(this).create();
		alertDialogInputPhone.show();
		alertDialogInputPhone.setCanceledOnTouchOutside(false);
		Window windowInputPhone = alertDialogInputPhone.getWindow();
		windowInputPhone.setContentView(R.layout.dialog_change_password);
		// Clearing these window flags lets the soft keyboard open for the EditTexts in the custom
		// layout.
		alertDialogInputPhone.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialogInputPhone.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mTvInputPhoneCancel = (TextView) windowInputPhone.findViewById(R.id.tv_change_password_dialog_cancel);
		mTvInputPhoneAssure = (TextView) windowInputPhone.findViewById(R.id.tv_change_password_dialog_assure);

		mTvSendCaptcha = (TextView) windowInputPhone.findViewById(R.id.tv_change_password_input_hint);
		mEtInputPhoneNumber = (EditText) windowInputPhone.findViewById(R.id.et_change_password_input_phone);
		mEtInputPhoneCaptcha = (EditText) windowInputPhone.findViewById(R.id.et_change_password_input_captcha);

		mTvInputPhoneCancel.setOnClickListener(this);
		mTvInputPhoneAssure.setOnClickListener(this);
		mTvSendCaptcha.setOnClickListener(this);
	}

	/**
	 * Built only after the phone dialog's confirm check passes, using the same
	 * show-then-setContentView order as the phone dialog.
	 */
	private void initInputNewPwd() {
		alertDialogInputNewPwd = new AlertDialog.Builder(this).create();
		alertDialogInputNewPwd.show();
		alertDialogInputNewPwd.setCanceledOnTouchOutside(false);
		windowInputNewPwd = alertDialogInputNewPwd.getWindow();
		windowInputNewPwd.setContentView(R.layout.dialog_change_password_input_new);
		alertDialogInputNewPwd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //让输入框可以弹出软键盘
		alertDialogInputNewPwd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  //显示软键盘

		mTvInputNewPwdAssure = (TextView) windowInputNewPwd.findViewById(R.id.tv_change_password_input_new_dialog_assure);
		mTvInputNewPwdCancel = (TextView) windowInputNewPwd.findViewById(R.id.tv_change_password_input_new_dialog_cancel);
		mEtNewPwdFirst = (EditText) windowInputNewPwd.findViewById(R.id.et_change_password_input_new_first);
		mEtNewPwdSecond = (EditText) windowInputNewPwd.findViewById(R.id.et_change_password_input_new_second);

		mTvInputNewPwdAssure.setOnClickListener(this);
		mTvInputNewPwdCancel.setOnClickListener(this);
	}

	/**
	 * Runs once per second on the main thread, showing the current count and then decrementing it.
	 * From 60 the label reads 60, 59, ..., 1. The call that shows 1 leaves count at 0, which
	 * cancels the timer and restores the clickable captcha label.
	 */
	private void countDown() {
		content = new SpannableString("倒计时" + Integer.toString(count--) + "秒");  //更新文字
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		mTvSendCaptcha.setText(content);
		mTvSendCaptcha.setTextColor(getResources().getColor(R.color.cor6));

		if (count <= 0) {
			timer.cancel();
			content = new SpannableString("获取验证码");  //更新文字
			mTvSendCaptcha.setTextColor(getResources().getColor(R.color.bg_blue));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			mTvSendCaptcha.setText(content);
			mTvSendCaptcha.setClickable(true);
		}
	}

	/**
	 * Sends phone, new password and captcha together; phoneNumber and captcha were read when the
	 * phone dialog was confirmed. The result returns in modifyPasswordDetail.
	 */
	private void changePassword() {       //修改密码
		ModifyPasswordRequestBean modifyPasswordRst = new ModifyPasswordRequestBean();
		modifyPasswordRst.setPhone(phoneNumber);
		modifyPasswordRst.setPassword(newPassword);
		modifyPasswordRst.setCaptcha(captcha);
		mDP.modifyPassword(UrlConstants.modifyDoctorPasswordUrl(), modifyPasswordRst);
		try {
			showProgressDialog("登录中", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the uid and accessToken saved by login(...), so it must run after those are set. Both
	 * success and error move on to LoginRegisterActivity and finish, so a failed IM login does not
	 * stop the user.
	 */
	private void loginService() {
		final YWLoginParam loginParam = YWLoginParam.createLoginParam(uid, accessToken);
		IMConstant.loginService.login(loginParam, new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				dismissProgressDialog();
				Intent intent = new Intent(mContext, LoginRegisterActivity.class);
				startActivity(intent);
				finish();

				loginAllSuccess = true;
				dismissProgressDialog();
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int errCode, String description) {
				dismissProgressDialog();
				Intent intent = new Intent(mContext, LoginRegisterActivity.class);
				startActivity(intent);
				loginAllSuccess = true;

				finish();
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

	/**
	 * Back opens LoginRegisterActivity and closes this screen instead of using the default back
	 * behaviour.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 登录
	 * @param jsonStr
	 * @param loginRsp
	 * @param status
	 * @param msg
	 */
	@Override
	public void login(String jsonStr, LoginVerifyResponseBean loginRsp, int status, String msg) {
		// Any 2xx status counts as success; for example 201 passes, while 302 falls to the error
		// branch.
		if ((status >= 200) && (status < 300)) {
			validationId = loginRsp.getId();
			id = loginRsp.getId();
			accessToken = loginRsp.getAccessToken();
			uid = loginRsp.getUid();
			// Runs before loginService() below, which logs in through IMConstant.loginService.
			IMConstant.init(uid);

			// Setting loginSuccess makes getExtra skip this screen on the next launch; commit
			// writes synchronously before navigation starts.
			editor.putBoolean("loginSuccess", true);
			editor.putString("userName", phone);
			editor.putString("passWord", passWord);
			editor.putString("uid", uid);
			editor.putString("accessToken", accessToken);
			editor.putInt("id", id);
			editor.putBoolean("status", loginRsp.getStatus());
			editor.putBoolean("visitorFlag", false);
			editor.commit();

			// This is a fallback: if no IM callback has moved on within two seconds, the runnable
			// dismisses the progress dialog and opens LoginRegisterActivity. The loginAllSuccess
			// check skips it when a callback already did.
			Handler handler = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if (!loginAllSuccess) {
						dismissProgressDialog();
						Intent intent = new Intent(mContext, LoginRegisterActivity.class);
						startActivity(intent);
						loginAllSuccess = true;
						finish();
					}
				}
			};
			handler.postDelayed(run, 2000);
			loginService();
		} else {
			// The server message text picks the toast, and any other message shows the generic
			// failure text.
			if (msg.equalsIgnoreCase("phone or password invalid"))
				Toast.makeText(this, "登录失败，账号或密码错误", Toast.LENGTH_SHORT).show();
			else if (msg.equalsIgnoreCase("phone not register"))
				Toast.makeText(this, "账号不存在", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "登录失败，网络错误", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		}
	}

	/***
	 * 发送验证码
	 * @param json
	 * @param mVerifyCodeBean
	 * @param status
	 * @param msg
	 */
	@Override
	public void setVerifyCodeContent(String json, VerifyCodeResponseBean mVerifyCodeBean, int status, String msg) {
		// Dismisses the progress dialog shown by searchRegisterStatus when it sent the captcha
		// request.
		dismissProgressDialog();
		if ((status >= 200) && (status < 300)) {
			Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
			// Records which number received the captcha, so confirming after editing the phone
			// field is rejected.
			captchaPhone = phoneNumber;
		} else {
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 医生详情查询
	 */
	@Override
	public void setDoctorDetail(String jsonStr, DoctorDetailResponseBean doctorDetail, int status, String msg) {

	}

	/**
	 * 医生详情修改
	 */
	@Override
	public void modifyDoctorDetail(String jsonStr, DoctorDetailResponseBean doctorDetail, int status, String msg) {

	}

	/**
	 * 修改密码
	 * @param jsonStr
	 * @param doctorDetail
	 * @param status
	 * @param msg
	 */
	@Override
	public void modifyPasswordDetail(String jsonStr, DoctorDetailResponseBean doctorDetail, int status, String msg) {
		// Dismisses the dialog shown by changePassword. Success only shows a toast, and the user
		// then logs in with the new password on the form.
		dismissProgressDialog();
		if ((status >= 200) && (status < 300)) {
			Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "密码修改失败，网络错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void searchRegisterStatus(String jsonStr, RegisterStatusResponseBean mRsrb, int status, String msg) {
		// Handles the registration check started from the send-captcha button; only a registered
		// number goes on to a captcha request.
		dismissProgressDialog();
		if ((status >= 200) && (status < 300)) { //成功请求
			if (mRsrb.getIsRegisted()) {
				// Re-reads the phone field, so the captcha goes to whatever the field holds now.
				phoneNumber = mEtInputPhoneNumber.getText().toString().trim();
				mVCP.getVerifyCode(UrlConstants.getCaptchaUrl(phoneNumber));
				try {
					showProgressDialog("登录中", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				//开始计时
				count = 60;
				// The countdown starts right after the request is sent, not when it succeeds, so
				// the button stays locked for 60 seconds even if setVerifyCodeContent reports a
				// failure.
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
				// This daemon timer has zero initial delay, so the first tick shows 60 at once,
				// followed by one tick per second. Each tick posts countDown to the main-thread
				// handler because the TimerTask runs off the UI thread.
				timer = new Timer(true);
				timer.schedule(task, 0, 1000); //每隔1s进行判断
			} else {
				Toast.makeText(this, "账号不存在", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}
}
