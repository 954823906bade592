/*
 * Lists TemplateResponseBean items by their type text, one row each, in the item_hintlist layout;
 * a null list counts as empty.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;

import java.util.List;

/**
 * Names (types) of the doctor's follow-up templates, one per row; the callers open the template
 * on a tap.
 */
public class ListRecordAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<TemplateResponseBean> templateList;

	public ListRecordAdapter(Context context, List<TemplateResponseBean> templateList) {
		this.templateList = templateList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return templateList == null ? 0 : templateList.size();
	}

	@Override
	public Object getItem(int position) {
		return templateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled. No holder is kept, so the text view is
			// looked up again on each call, and its text is reset every time so a reused row shows
			// only its own item's type.
			convertView = mInflater.inflate(R.layout.item_hintlist, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_hintlist)).setText(templateList.get(position).getType());
		return convertView;
	}
}
