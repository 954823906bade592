/*
 * First onboarding page: inflates the shared welcome layout and sets its fixed text. The start
 * button in that layout is left as the layout defines it.
 */
package com.gartenex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;

/**
 * Onboarding page 1 of WelcomeActivity.
 */
public class WelcomeOneFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_welcome, container, false);
		((TextView) mView.findViewById(R.id.tv_welcome_text)).setText("管理您的患者");
		return mView;
	}
}
