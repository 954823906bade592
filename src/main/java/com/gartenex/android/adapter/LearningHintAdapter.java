/*
 * Lists hint strings in item_hintlist rows, each one URL-decoded and stripped of tags by
 * getAnalysedContent before display. getView builds a row or reuses a recycled one through a
 * ViewHolder kept as the row tag, then sets the row's single text view.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.android.CustomerAppl;
import com.gartenex.android.R;
import com.alnevia.tools.PLog;

import java.net.URLDecoder;
import java.util.List;

public class LearningHintAdapter extends BaseAdapter {
	private Context mContext;

	private CustomerAppl appl;
	private LayoutInflater mInflater;

	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<String> HintList;

private URLDecoder decoder;
	private String today;

	public LearningHintAdapter(Context context, List<String> HintList) {
		this.mContext = context;
		this.HintList = HintList;
		mInflater = LayoutInflater.from(context);
	
	}
	@Override
	public int getCount() {
		return HintList == null ? 0 : HintList.size();
	}

	@Override
	public Object getItem(int position) {
		return HintList == null ? null : HintList.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_hintlist, null);
			holder.mTvHint = (TextView) convertView
					.findViewById(R.id.tv_item_hintlist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Null entries are skipped, so their row keeps whatever text its view already had.
		if(HintList.get(position)!=null){
			holder.mTvHint.setText(getAnalysedContent(HintList.get(position)));
		}
				
		return convertView;
	}

	private ViewHolder holder;

	public final class ViewHolder {
		private TextView mTvHint;
	}
	
	// URL-decodes the hint and strips any HTML tags
	private String getAnalysedContent(String comments) {
		// The one-argument URLDecoder.decode uses the platform default charset and turns '+' into
		// a space, so "a%20b+c" becomes "a b c". A malformed escape, such as a lone '%', throws
		// IllegalArgumentException. The decoded text is passed to PLog.e before the non-greedy
		// pattern removes tags, so "<b>x</b>" becomes "x".
		String str = URLDecoder.decode(comments);
		PLog.e(getClass(), str);
		     return  str.replaceAll("<.*?>", "");
	
	}
	

	
}
