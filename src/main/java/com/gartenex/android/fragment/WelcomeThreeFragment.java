/*
 * Last onboarding page: inflates the same welcome layout as the first page and sets its own text.
 * It also makes the start button visible, with this fragment as its click listener.
 */
package com.gartenex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.activities.LoadingActivity;

/**
 * Last onboarding page of WelcomeActivity; its button goes on to LoadingActivity.
 */
public class WelcomeThreeFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_welcome, container, false);
		((TextView) mView.findViewById(R.id.tv_welcome_text)).setText("随时与患者沟通");
		TextView mTvStart = (TextView) mView.findViewById(R.id.tv_welcome_start);
		mTvStart.setVisibility(View.VISIBLE);
		mTvStart.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onClick(View v) {
		// The start button is the only view this listener is set on, so a tap on it goes to
		// LoadingActivity through the base class's toActivityAndFinish.
		toActivityAndFinish(LoadingActivity.class);
	}
}
