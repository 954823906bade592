package com.gartenex.android.adapter;

import android.content.Context;

import java.util.List;

/**
 * Row of the chosen symptom or drug terms, shown like the hint rows; the caller removes a term
 * when it is tapped.
 */
public class LearningHoriAdatpter extends LearningHintAdapter {

	/**
	 * This class adds no behaviour; rows come from LearningHintAdapter.
	 */
	public LearningHoriAdatpter(Context context, List<String> choosedList) {
		super(context, choosedList);
	}
}
