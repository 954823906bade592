package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Signed-out entry: login or register. When UserInfo.loginSuccess is already true (LoginActivity
 * comes back here after logging in) it goes straight on to MainActivity.
 */
public class LoginRegisterActivity extends Activity implements View.OnClickListener {
	private TextView mTvLogin, mTvRegister;
	private SharedPreferences sp;
	private MyActivityManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		// The loginSuccess flag in the "UserInfo" preferences decides whether this screen is
		// skipped.
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (sp.getBoolean("loginSuccess", false)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Finishing and returning before setContentView means the layout is never shown. The
			// views stay unset, so onClick cannot fire.
			finish();
			return;
		}
		setContentView(R.layout.activity_login_register);
		mTvLogin = (TextView) findViewById(R.id.tv_login_register_login);
		mTvRegister = (TextView) findViewById(R.id.tv_login_register_register);
		mTvLogin.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// LoginActivity and RegisterCaptchaActivity open a new LoginRegisterActivity on back, so
		// this one finishes.
		switch (v.getId()) {
		case R.id.tv_login_register_login:
			// Each choice replaces this screen instead of stacking on it.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.tv_login_register_register:
			startActivity(new Intent(this, RegisterCaptchaActivity.class));
			finish();
			break;
		}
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
}
