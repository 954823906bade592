package com.gartenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Floating menu in the bottom right corner. Child 0 is the main button, which shows or hides the
 * other children, the menu items, stacked above it. Tapping an item hides the items and reports
 * it with its 0-based position among them.
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

	private boolean isOpen;
	private OnMenuItemClickListener mMenuItemClickListener;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every child, including the main button, reports to onClick. Only the items start hidden.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
			if (i > 0) {
				getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the menu's own specs; the menu's size comes from those specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A 16 dp margin from the right and bottom edges.
		int margin = (int) (16 * getResources().getDisplayMetrics().density);
		int right = r - l - margin;
		int bottom = b - t - margin;
		// Child 0 sits at the bottom, and each visible child is stacked directly above the
		// previous one.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(right - child.getMeasuredWidth(), bottom - child.getMeasuredHeight(), right, bottom);
				bottom -= child.getMeasuredHeight();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		// Every tap toggles, so tapping an item, which is only visible while the menu is open,
		// closes it.
		toggleMenu();
		if (index > 0 && mMenuItemClickListener != null) {
			// Item positions are 0-based because child 0 is the main button.
			mMenuItemClickListener.onClick(v, index - 1);
		}
	}

	private void toggleMenu() {
		isOpen = !isOpen;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(isOpen ? View.VISIBLE : View.GONE);
		}
	}
}
