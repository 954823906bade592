/*
 * Collects a password twice for registration, reading the phone and code from the previous step
 * out of the launching intent. Submit checks length and equality, then starts the next
 * registration screen for a result, passing phone, code and password. An OK result from that
 * screen finishes this one too.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Handles the submit click through its own onClick rather than through per-view listeners.
 */
public class RegisterPasswordActivity extends Activity implements
        View.OnClickListener {

    private TextView mTvSubmit, mTvVersionName;
    private EditText mEtPasswordOne, mEtPasswordTwo;
    private MyActivityManager am;
    private String TAG = getClass().getSimpleName();
    private String phone = "";
    private String passwordOne = "";
    private String passwordTwo = "";
    /**
     * Lengths of the two password fields, kept by the text watchers to decide whether submit is
     * enabled.
     */
    private int oneCount, twoCount;
    private String captcha = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        am = MyActivityManager.getInstance();
        am.addActivity(this);
        am.addActivity(this);
        initView();
        setListener();
    }

    private void initView() {
        // Both extras are only passed on, not checked; they are null if the launching intent lacks
        // them.
        phone = getIntent().getStringExtra("phone");
        captcha = getIntent().getStringExtra("captcha");
        mTvSubmit = (TextView) findViewById(R.id.tv_register_password_submit);
        mEtPasswordOne = (EditText) findViewById(R.id.et_register_password_password_one);
        mEtPasswordTwo = (EditText) findViewById(R.id.et_register_password_password_two);
        mTvVersionName = (TextView) findViewById(R.id.tv_register_password_version);
        getVersionName();
    }

    private void setListener() {
        mTvSubmit.setOnClickListener(this);
        mEtPasswordOne.addTextChangedListener(new TextWatcher() {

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
                // Submit turns cor3 and clickable only when both fields are non-empty; otherwise
                // it is cor2 and not clickable.
                oneCount = s.length();
                if ((oneCount != 0) & (twoCount != 0)) {
                    mTvSubmit.setTextColor(getResources()
                            .getColor(R.color.cor3));
                    mTvSubmit.setClickable(true);
                } else {
                    mTvSubmit.setTextColor(getResources().getColor(
                            (R.color.cor2)));
                    mTvSubmit.setClickable(false);
                }
            }
        });
        mEtPasswordTwo.addTextChangedListener(new TextWatcher() {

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
                twoCount = s.length();
                if ((oneCount != 0) & (twoCount != 0)) {
                    mTvSubmit.setTextColor(getResources()
                            .getColor(R.color.cor3));
                    mTvSubmit.setClickable(true);
                } else {
                    mTvSubmit.setTextColor(getResources().getColor(
                            (R.color.cor2)));
                    mTvSubmit.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register_password_submit:
                submitPassword();
                break;
        }
    }

    private void submitPassword() {
        passwordOne = mEtPasswordOne.getText().toString();
        passwordTwo = mEtPasswordTwo.getText().toString();
        // The minimum length is checked first, so a five-character entry gets the too-short toast
        // even if both fields match, while a matching six-character pair goes on.
        if (passwordOne.length() < 6)
            Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
        else if (passwordOne.equalsIgnoreCase(""))
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
        else if (passwordOne.equals(passwordTwo)) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("captcha", captcha);
            intent.putExtra("phone", phone);
            intent.putExtra("password", passwordOne);
            // Started for a result, so this screen stays on the stack until the next one reports
            // back.
            startActivityForResult(intent, 0);
        } else
            Toast.makeText(this, "密码不相同，请重新输入", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK finishes this screen; any other result leaves it open for another try.
        switch (resultCode) {
            case RESULT_OK:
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

    /**
     * Looks up the installed versionName and shows it, or an empty string on
     * NameNotFoundException.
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
}
