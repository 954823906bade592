/*
 * Shows a fixed layout and does nothing beyond inflating it.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.gartenex.android.R;

public class RequestCodeTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_code_test);
	}

}
