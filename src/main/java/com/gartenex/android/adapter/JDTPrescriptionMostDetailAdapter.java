/*
 * Shows a list of JDTPrescriptionMostDetailBean as name and content pairs, one ListView row each,
 * and reuses views through a ViewHolder stored in each row's tag. A null list counts as empty.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.bean.JDTPrescriptionMostDetailBean;

import java.util.List;

/**
 * Prescription details, one field per row: its name above its text.
 */
public class JDTPrescriptionMostDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<JDTPrescriptionMostDetailBean> list;

	private ViewHolder holder;

	public JDTPrescriptionMostDetailAdapter(Context context, List<JDTPrescriptionMostDetailBean> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_jdt_prescription_most_detail, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_item_prescription_most_detail_name);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_item_prescription_most_detail_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row never keeps the previous item's
		// values. The tag pattern in the next step is lazy, so each tag is removed on its own:
		// "<p>Take <b>3</b> g</p>" becomes "Take 3 g". getContent must not return null there.
		holder.mTvName.setText(list.get(position).getName());
		// The texts may carry HTML tags, which are dropped.
		holder.mTvContent.setText(list.get(position).getContent().replaceAll("<.*?>", ""));
		return convertView;
	}

	class ViewHolder {
		TextView mTvName;
		TextView mTvContent;
	}
}
