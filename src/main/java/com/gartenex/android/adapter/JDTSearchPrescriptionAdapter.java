/*
 * Shows JDTPrescriptionBean search results as single-line rows in
 * item_chinese_medical_learning_result. An item whose id equals the marker "status_is_false" turns
 * its row into a fixed notice, with the icon hidden and the text in blue. Any other item shows the
 * icon and a title taken from its `get方剂` text by getAnalysedContent. getAnalysedContent writes
 * into the holder field that getView has just set, so it may only be called from getView.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.JDTPrescriptionBean;

import java.util.List;

public class JDTSearchPrescriptionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ViewHolder holder;

	private Context mContext;

	/**
	 * Must not be null, because getCount calls size on it directly.
	 */
	private List<JDTPrescriptionBean> list;

	public JDTSearchPrescriptionAdapter(Context context, List<JDTPrescriptionBean> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// This adapter returns null for every item and 0 for every id, so the data is reachable
		// only through the list that was passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_chinese_medical_learning_result, null);

			holder.mTvDication = (TextView) convertView
					.findViewById(R.id.tv_item_chinese_medical_learning_result_diction_name);
			holder.mIvDication = (ImageView) convertView
					.findViewById(R.id.iv_item_chinese_medical_learning_result_diction_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a placeholder entry marks a user who has not been verified yet
		if (list.get(position).getId().equals("status_is_false")) {
				// Both branches set the icon's visibility and the text colour, because a recycled
				// row may come from the other kind of item.
				holder.mIvDication.setVisibility(View.INVISIBLE);
				holder.mTvDication.setText("您还未通过认证，该功能无法使用，请尽快联系业务员审核通过");
				holder.mTvDication.setTextColor(mContext.getResources().getColor(R.color.bg_blue));
			}else {
				holder.mIvDication.setVisibility(View.VISIBLE);
				holder.mTvDication.setTextColor(mContext.getResources().getColor(R.color.calendar_item));
				getAnalysedContent(position);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTvDication;
		ImageView mIvDication;
	}
	/**
	 * Removes tags with a non-greedy pattern, then splits on ':' and needs at least two parts, or
	 * the index 1 access throws; any text after a second colon is dropped. For example,
	 * "<b>Name</b>: a, b" becomes "Name: a, b", which splits into "Name" and " a, b", trimmed to
	 * "a, b". The builder then holds "Name\na, b" with a light grey span from 5 to 9. Only part 0,
	 * "Name", is set on the text view.
	 */
	private void getAnalysedContent(int position) {
		String str = list.get(position).get方剂().replaceAll("<.*?>", "");
		String[] str_divide = str.split(":");
		str_divide[1] = str_divide[1].trim();
		SpannableStringBuilder spannableString = new SpannableStringBuilder(str_divide[0]+"\n"+str_divide[1]);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.LTGRAY);  
		spannableString.setSpan(colorSpan, str_divide[0].length()+1,  str_divide[0].length()+str_divide[1].length()+1 ,  
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mTvDication.setText(str_divide[0]);
	}
}
