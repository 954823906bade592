/*
 * Adapts a list of type strings to CheckedTextView rows in a ListView, and leaves the checked row
 * to the ListView's own choice state. The first getView call switches the list to single-choice
 * mode and checks the row whose text equals patientSelectedType. After that, taps move the check
 * inside the ListView and each row reads it back.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.gartenex.android.R;

import java.util.List;

/**
 * Project types with a check on the selected one. The list is put in single-choice mode with the
 * patient's type checked, so the check then follows the user's taps.
 */
public class HealthProjectTypeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<String> wholeTypes;

	private String patientSelectedType;

	public HealthProjectTypeListAdapter(Context context, List<String> wholeTypes, String patientSelectedType) {
		this.wholeTypes = wholeTypes;
		this.patientSelectedType = patientSelectedType;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return wholeTypes == null ? 0 : wholeTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return wholeTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is cast to ListView, so this adapter only works under a ListView; any other
		// container throws ClassCastException here.
		ListView listView = (ListView) parent;
		if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(wholeTypes.indexOf(patientSelectedType), true);
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_health_project_type, null);
		}
		CheckedTextView tvType = (CheckedTextView) convertView;
		tvType.setText(wholeTypes.get(position));
		// The check is read from the ListView on every call, because a recycled row may still show
		// the check of the row it held before.
		tvType.setChecked(listView.isItemChecked(position));
		return convertView;
	}
}
