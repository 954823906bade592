/*
 * Shows an onboarding page by reusing the shared welcome layout and giving it a fixed caption of
 * its own.
 */
package com.gartenex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;

/**
 * Onboarding page 2 of WelcomeActivity.
 */
public class WelcomeTwoFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View mView = inflater.inflate(R.layout.fragment_welcome, container, false);
		((TextView) mView.findViewById(R.id.tv_welcome_text)).setText("安排您的日程");
		return mView;
	}
}
