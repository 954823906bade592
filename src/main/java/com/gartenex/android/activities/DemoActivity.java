/*
 * Shows the activity_qrcode layout on top of whatever setup BaseRoboActivity performs.
 */
package com.gartenex.android.activities;

import android.os.Bundle;

import com.gartenex.android.R;

public class DemoActivity extends BaseRoboActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
    }
}
