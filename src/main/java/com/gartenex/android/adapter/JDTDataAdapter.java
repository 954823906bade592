/*
 * Fills a ListView with the names of prescription results from a list of JDTDataBean, and reuses
 * row views through a ViewHolder kept in each view's tag. An entry whose id is "status_is_false"
 * is drawn as a notice row instead, with its icon hidden and the fixed message in blue.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.JDTDataBean;

import java.util.List;

/**
 * Lists prescription results by name, like JDTSearchPrescriptionAdapter; a special id marks a row
 * that tells the user they are not yet verified.
 */
public class JDTDataAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ViewHolder holder;

	private Context mContext;

	private List<JDTDataBean> list;

	public JDTDataAdapter(Context context, List<JDTDataBean> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return list.size();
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
			// A new holder is made only together with a new view; its two views are looked up once
			// and stored in the tag for reuse.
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
		if ("status_is_false".equals(list.get(position).getId())) {
			holder.mIvDication.setVisibility(View.INVISIBLE);
			holder.mTvDication.setText("您还未通过认证，该功能无法使用，请尽快联系业务员审核通过");
			holder.mTvDication.setTextColor(mContext.getResources().getColor(R.color.bg_blue));
		} else {
			// Both branches set the icon's visibility and the text colour, because a recycled row
			// may come from a notice row and would otherwise keep its hidden icon and blue text.
			holder.mIvDication.setVisibility(View.VISIBLE);
			holder.mTvDication.setTextColor(mContext.getResources().getColor(R.color.calendar_item));
			holder.mTvDication.setText(list.get(position).get名称());
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTvDication;
		ImageView mIvDication;
	}
}
