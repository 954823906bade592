package com.gartenex.android.adapter;

import android.content.Context;

import java.util.List;

/**
 * Row of the terms related to the chosen ones, shown like the hint rows; the caller adds a term
 * to the chosen ones when it is tapped.
 */
public class LearningHoriRelativeAdapter extends LearningHintAdapter {

	/**
	 * This class adds no behaviour; the rows come from LearningHintAdapter.
	 */
	public LearningHoriRelativeAdapter(Context context, List<String> relativeList) {
		super(context, relativeList);
	}
}
