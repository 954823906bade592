/*
 * Supplies province names to a wheel-style ListView. One blank entry is placed before the
 * provinces and two after, so adapter position p shows province p-1 and the first and last
 * provinces can reach the highlighted slot. The row at selectItem is black at size 20, and the
 * others gray at size 18.
 */
package com.alnevia.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.android.R;
import com.alnevia.wheelBean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * WheelView省份列表适配器
 */
public class WheelProvinceListAdapter extends BaseAdapter {

	List<ProvinceBean> data;

	private Context mContext;

	private LayoutInflater mInflater;

	ViewHolder holder;

	/**
	 * Position 1 is the first real province. updateView only stores the value, so the caller must
	 * call notifyDataSetChanged.
	 */
	private int selectItem = 1;

	public WheelProvinceListAdapter(Context context, List<ProvinceBean> data) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.data = new ArrayList<ProvinceBean>();
		ProvinceBean pb = new ProvinceBean();
		pb.setProvinceName("");
		this.data.add(pb);
		this.data.addAll(data);
		this.data.add(pb);
		// The shared blank instance fills three slots. For example, 30 provinces give getCount 33.
		this.data.add(pb);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its tagged holder instead of inflating again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.items_choose_position_wheel_list, null);
			holder.item = (TextView) convertView
					.findViewById(R.id.items_choose_position_wheel_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item.setText(data.get(position).getProvinceName());
		if (position == selectItem) {
			holder.item.setTextColor(Color.BLACK);
			holder.item.setTextSize(20.0f);
		} else {
			holder.item.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			holder.item.setTextSize(18.0f);
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView item;
	}

	public void updateView(int item) {
		selectItem = item;
	}

}
