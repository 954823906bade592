/*
 * Runs the first registration step. The user types a phone number and the app asks the server
 * whether it is already registered; only for a new number does it request an SMS code and start a
 * 60-second countdown on the hint link. Server replies come back through the two view callbacks,
 * so the registration check must finish before a code is requested. Alongside this, an inbox
 * observer and a self-reposting runnable scan recent SMS to fill in the code field. Submitting
 * checks that the field still holds the checked number, then hands phone and code to the password
 * step.
 */
package com.gartenex.android.activities;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.RegisterStatusResponseBean;
import com.gartenex.android.mvp.bean.response.VerifyCodeResponseBean;
import com.gartenex.android.mvp.presenter.RegisterStatusPresenter;
import com.gartenex.android.mvp.presenter.VerifyCodePresenter;
import com.gartenex.android.mvp.view.RegisterStatusView;
import com.gartenex.android.mvp.view.VerifyCodeView;
import com.gartenex.android.tools.NoDoubleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the view for both presenters, so their results arrive in setVerifyCodeContent and
 * searchRegisterStatus. onClick stays empty because each clickable view gets its own listener in
 * setListener.
 */
public class RegisterCaptchaActivity extends BaseRoboActivity implements
        View.OnClickListener, VerifyCodeView, RegisterStatusView {

    private TextView mTvLogin, mTvHint, mTvSubmit, mTvVersionName;
    private EditText mEtPhone, mEtCaptcha;
    private VerifyCodePresenter mVCP;
    private RegisterStatusPresenter mRsP;
    private MyActivityManager am;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private String TAG = getClass().getSimpleName();
    private String phone = "";
    private String captcha = "";
    /**
     * Seconds left on the resend countdown. Each code request resets it to 60 and each countDown
     * tick lowers it by one.
     */
    private int count = 60;
    private SpannableString content;
    /**
     * Fixed-rate timer that drives the countdown. A new one is created for each code request and
     * cancelled when the count reaches zero.
     */
    private Timer timer;
    /**
     * Bound to the main looper, so timer ticks, which fire on the timer's own thread, update the
     * views on the UI thread.
     */
    private Handler handler;

    private SmsObserver smsObserver;
    private Context mContext;
    /**
     * Content URI of the received-message table, watched by the observer and queried by
     * getSmsFromPhone.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    /**
     * Ignores its messages; it only gives the observer a thread, the one this activity is built
     * on, on which to deliver onChange.
     */
    @SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

	/**
	 * Trimmed number last sent for the registration check; submitCaptcha refuses any other number
	 * in the field.
	 */
	private String requestPhoneNumber;

	/**
	 * Runs the SMS scan on the main thread. ReadSmsRun is posted here at start-up and reposted by
	 * getSmsFromPhone while it keeps finding unmatched messages.
	 */
	private Handler readSms = new Handler();

	private Runnable ReadSmsRun = new Runnable() {
		public void run() {
			getSmsFromPhone();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_captcha);
        am = MyActivityManager.getInstance();
        am.addActivity(this);
        mContext = this;

        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = sp.edit();

        smsObserver = new SmsObserver(this, smsHandler);
        // Registered with descendants included, so any change under the inbox triggers a scan;
        // onDestroy unregisters it.
        getContentResolver().registerContentObserver(SMS_INBOX, true,
                smsObserver);
        initView();
        mRsP = new RegisterStatusPresenter(this);
        setListener();
        handler = new Handler(Looper.getMainLooper());

		// Queues one scan right after start-up, so a code that arrived in the last 60 seconds,
		// before the observer existed, is still picked up.
		readSms.postDelayed(ReadSmsRun, 0);
    }

    private void initView() {
        mVCP = new VerifyCodePresenter(this);
        mTvSubmit = (TextView) findViewById(R.id.tv_register_captcha_submit);
        mTvSubmit.setClickable(false);
        mTvLogin = (TextView) findViewById(R.id.tv_register_captcha_login);
        mTvHint = (TextView) findViewById(R.id.tv_register_captcha_hint);
        mEtPhone = (EditText) findViewById(R.id.et_register_captcha_phone);
        mEtCaptcha = (EditText) findViewById(R.id.et_register_captcha_captcha);
        // The hint link starts as an underlined request label; countDown swaps its text while a
        // request is pending.
        content = new SpannableString("获取验证码");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTvHint.setText(content);
        mTvVersionName = (TextView) findViewById(R.id.tv_register_captcha_version);
        getVersionName();
    }

    private void setListener() {
        mTvSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Submit only goes on when the code field is non-empty; otherwise a toast asks for
                // the code.
                if (mEtCaptcha.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    submitCaptcha();
                }
            }
        });
        mTvHint.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mEtPhone.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(mContext, "请输入您的手机号码",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Only an 11-character trimmed number is sent for the check: an 11-digit
                    // number with surrounding spaces passes after trim, while a 10-digit one is
                    // rejected.
                    if (mEtPhone.getText().toString().trim().length() != 11) {
                        Toast.makeText(mContext, "手机号格式有误",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The reply comes back in searchRegisterStatus, which requests a code only
                        // for an unregistered number.
                        mRsP.registerStatsu(UrlConstants
                                .getRegisterStatus(mEtPhone.getText()
                                        .toString().trim()));
						requestPhoneNumber = mEtPhone.getText().toString().trim();
                    }
                }
            }
        });
        mTvLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent registerInt = new Intent(mContext, LoginActivity.class);
                startActivity(registerInt);
                finish();
            }
        });
        mEtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers share phoneCount and captchaCount, so submit is enabled only while
                // both fields are non-empty, whichever field changed last.
                phoneCount = s.length();
                if ((captchaCount != 0) & (phoneCount != 0)) {
                    mTvSubmit.setTextColor(getResources()
                            .getColor(R.color.cor2));
                    mTvSubmit.setClickable(true);
                } else {
                    mTvSubmit.setTextColor(getResources().getColor(
                            (R.color.cor6)));
                    mTvSubmit.setClickable(false);
                }
            }
        });
        mEtCaptcha.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                captchaCount = s.length();
                if ((captchaCount != 0) & (phoneCount != 0)) {
                    mTvSubmit.setTextColor(getResources()
                            .getColor(R.color.cor2));
                    mTvSubmit.setClickable(true);
                } else {
                    mTvSubmit.setTextColor(getResources().getColor(
                            (R.color.cor6)));
                    mTvSubmit.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Current lengths of the code and phone fields, kept up to date by the text watchers.
     */
    private int captchaCount;
    private int phoneCount;

    @Override
    public void onBackPressed() {
        // Back leads to the login/register chooser instead of the previous screen, and this screen
        // is finished.
        Intent intent = new Intent(this, LoginRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void getCaptcha() {
        // Stored untrimmed; this is the number passed on to the password step.
        phone = mEtPhone.getText().toString();
        mVCP.getVerifyCode(UrlConstants.getCaptchaUrl(phone));
        count = 60;
        // Disables the hint link so no second request can start while the countdown runs.
        mTvHint.setClickable(false);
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
        // Daemon timer that fires at once and then every second; each tick is posted to the main
        // thread.
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
    }

    private void countDown() {
        // Shows the current value, then decrements. Starting from 60 the label runs from 60 down
        // to 1. After the tick that shows 1 the count is 0, so the timer stops and the link
        // returns to its clickable, blue request label.
        content = new SpannableString("倒计时" + Integer.toString(count--) + "秒");

        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTvHint.setText(content);
        mTvHint.setTextColor(getResources().getColor(R.color.cor6));
        if (count <= 0) {
            timer.cancel();
            content = new SpannableString("获取验证码");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mTvHint.setText(content);
            mTvHint.setClickable(true);
            mTvHint.setTextColor(getResources().getColor(R.color.bg_blue));
        }
    }

    private void submitCaptcha() {
        // The typed code goes on with the registration, where the server checks it.
        captcha = mEtCaptcha.getText().toString().trim();
        // Checks run in order: empty phone, then a phone changed since the registration check,
        // then an empty code.
        if (mEtPhone.getText().toString().trim().equals(""))
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
    	else if (!mEtPhone.getText().toString().trim().equals(requestPhoneNumber)) 
    		Toast.makeText(this, "该手机号与注册手机号不符", Toast.LENGTH_SHORT).show();
        else if (captcha.length() != 0) {
            Intent intent = new Intent(this, RegisterPasswordActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("captcha", captcha);
            this.hideSoftInput();
            startActivity(intent);
            finish();
        } else
            Toast.makeText(this, "验证码错误，请输入正确的验证码", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setVerifyCodeContent(String json,
                                     VerifyCodeResponseBean mVerifyCodeBean, int status, String msg) {
        // Any 2xx status counts as sent; any other status shows a network-error toast with the
        // status code appended.
        if ((status >= 200) & (status < 300)) {
            Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
            mTvSubmit.setClickable(true);
        } else
            Toast.makeText(this, "网络错误" + String.valueOf(status),
                    Toast.LENGTH_SHORT).show();
    }

    @Override
    public void searchRegisterStatus(String jsonStr,
                                     RegisterStatusResponseBean mRsrb, int status, String msg) {
        if ((status >= 200) & (status < 300)) {
            // On a 2xx reply an already registered number stops here; only a new number reaches
            // getCaptcha and its countdown.
            if (mRsrb.getIsRegisted()) {
                Toast.makeText(this, "手机号已被注册", Toast.LENGTH_SHORT).show();
            } else {
                getCaptcha();
            }
        } else
            Toast.makeText(this, "网络错误" + String.valueOf(status),
                    Toast.LENGTH_SHORT).show();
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
    protected void onDestroy() {
        // Unregistering the observer and dropping a queued scan keep getSmsFromPhone from running
        // after the activity is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
        readSms.removeCallbacks(ReadSmsRun);
        super.onDestroy();
    }

    /**
     * Shows the installed versionName; if the package lookup fails, the label is set to an empty
     * string.
     */
    private void getVersionName() {
        String version = "";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTvVersionName.setText(version);
    }

    /**
     * Rescans the inbox on every change notification, delivered through smsHandler.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
			getSmsFromPhone();
            super.onChange(selfChange);
        }

    }

	public void getSmsFromPhone() {

		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body", "address", "person" };
		// Only messages dated within the last 60 seconds are read, which matches the countdown
		// length.
		String where = " date >  " + (System.currentTimeMillis() - 60000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, null);
		String number;
		String person;
		String body;
		String smsBody;
		if (cur != null) {
			// A match fills in the field and ends the scan. A non-matching message longer than 10
			// bytes reposts the scan a second later. If no such message is found, nothing is
			// reposted and only the observer can start a new scan.
			while (cur.moveToNext()) {
				number = cur.getString(cur.getColumnIndex("address"));
				person = cur.getString(cur.getColumnIndex("person"));
				body = cur.getString(cur.getColumnIndex("body"));
				smsBody = body;
				// Length is measured in bytes of the default charset, not in characters, before
				// the fixed substring offsets are applied.
				if (smsBody.getBytes().length > 10) {
					// the verification code sits at a fixed position in the SMS text
					if (smsBody.substring(1, 4).equals("聚安堂")) {
						// Takes the four characters at indices 11 to 14 as the code and reports
						// the sender's address to the analytics agent.
						mEtCaptcha.setText(smsBody.substring(11, 15));
						MobclickAgent.reportError(mContext, "captcha received phonenumber="+ number);
						readSms.removeCallbacks(ReadSmsRun);
						// The cursor is closed both on this early return and after the loop ends
						// normally.
						cur.close();
						return;
					}else{
						// one pending read at a time, a second later
						readSms.removeCallbacks(ReadSmsRun);
						readSms.postDelayed(ReadSmsRun, 1000);
					}
				}

			}
			cur.close();
		}
	}
}
