package com.gartenex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenex.android.R;

import java.util.List;

/**
 * Book and chapter names, shown like the hint rows. A "status_is_false" entry marks a user who
 * has not been verified yet and is shown as a notice.
 */
public class JDTOLdBooksAdapter extends LearningHintAdapter {

	public JDTOLdBooksAdapter(Context context, List<String> bookList) {
		super(context, bookList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base row is built first; then only the placeholder's text is replaced.
		View view = super.getView(position, convertView, parent);
		// equals is called on the literal, so a null item simply doesn't match.
		if ("status_is_false".equals(getItem(position))) {
			((TextView) view.findViewById(R.id.tv_item_hintlist)).setText("您还未通过认证，该功能无法使用，请尽快联系业务员审核通过");
		}
		return view;
	}
}
