package com.gartenex.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ArcMenu of the patient agenda page (item 0: follow-up template, item 1: new agenda).
 */
public class ArcMenuPatientAgenda extends ArcMenu {

	public ArcMenuPatientAgenda(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Declared here so that callers can import it from this class. */
	public interface OnMenuItemClickListener extends ArcMenu.OnMenuItemClickListener {
	}
}
