/*
 * Container that slides its first child in from the left to show a hint, and slides it back out
 * before hiding it. The child is measured at its content size, placed at the top-left and hidden
 * on each changed layout. Show and dismiss then animate it for one second, using its measured
 * width as the travel distance. A child holding tv_patient_medical_hint must be added before
 * setHintText, show or dismiss are called.
 */
package com.gartenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.gartenex.android.R;

public class PatientMedicalItemCountHintView extends ViewGroup {

	private final long VIEWSHOWTIMELIMIT = 1000;
	private boolean isOnShown = true;

	public PatientMedicalItemCountHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// A measure spec of 0 is UNSPECIFIED mode, so each child takes its content size.
			child.measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only a change in size or position resets the child to GONE at (0,0); a layout with no
		// change leaves its visibility as it is.
		if (changed) {
			View v = getChildAt(0);
			v.setVisibility(View.GONE);
			int vl = 0;
			int vt = 0;
			int vw = v.getMeasuredWidth();
			int vh = v.getMeasuredHeight();
			v.layout(vl, vt, vl + vw, vt + vh);
		}
	}

	/**
	 * 设置提示内容
	 * 
	 * @param s
	 */
	public void setHintText(String s) {
		View child = getChildAt(0);
		TextView tv = (TextView) child.findViewById(R.id.tv_patient_medical_hint);
		tv.setText(s);
	}

	/**
	 * 显示病历数目提示的动画
	 */
	public void show() {
		showAnimation();
	}

	/**
	 * 关闭动画
	 */
	public void dismiss() {
		closeAnimation();
	}

	/**
	 * 显示动画
	 * 
	 */
	public void showAnimation() {

		View view = getChildAt(0);
		view.setVisibility(View.VISIBLE);

		int cWidth = view.getMeasuredWidth();
		int cHeight = view.getMeasuredHeight();

		// Starts one child width to the left (for example -300 px for a 300 px child), so the
		// child slides in to its laid-out place.
		TranslateAnimation animation = new TranslateAnimation(-cWidth, 0, 0, 0);
		animation.setDuration(VIEWSHOWTIMELIMIT);

		view.startAnimation(animation);
	}

	/**
	 * 关闭动画
	 */
	public void closeAnimation() {
		final View view = getChildAt(0);
		view.setVisibility(View.VISIBLE);

		int cWidth = view.getMeasuredWidth();
		int cHeight = view.getMeasuredHeight();

		// Reverses the slide; without the listener below setting GONE at the end, the child would
		// reappear in place when the animation ends.
		TranslateAnimation animation = new TranslateAnimation(0, -cWidth, 0, 0);
		animation.setDuration(VIEWSHOWTIMELIMIT);

		view.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

		});
	}

}
