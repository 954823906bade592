/*
 * Supplies city names to a wheel-style ListView. The list is padded with one blank entry before
 * the cities and two after, so adapter position p shows city p-1 and the first and last cities can
 * reach the highlighted slot. The row at selectItem is drawn black at size 20, and the others gray
 * at size 18.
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
import com.alnevia.wheelBean.CitiesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * WheelView城市列表适配器
 */
public class WheelCityListAdapter extends BaseAdapter {

	List<CitiesBean> data;

	private Context mContext;

	private LayoutInflater mInflater;

	ViewHolder holder;

	/**
	 * Position 1 is the first real city. updateView only stores the value, so the caller must call
	 * notifyDataSetChanged to redraw.
	 */
	private int selectItem = 1;

	public WheelCityListAdapter(Context context, List<CitiesBean> cities) {
		mContext = context;
		data = new ArrayList<CitiesBean>();
		mInflater = LayoutInflater.from(mContext);
		CitiesBean pb = new CitiesBean();
		pb.setCityName("");
		data.add(pb);
		// The same blank instance is added three times. For example, 4 cities give getCount 7.
		data.addAll(cities);
		data.add(pb);
		data.add(pb);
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
		// A recycled row reuses the holder stored in its tag instead of inflating the layout
		// again.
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

		holder.item.setText(data.get(position).getCityName());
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

	public void updateView(int item) {
		selectItem = item;
	}

	/**
	 * 实例化数据 新的地市
	 */
	public void setNewList(List<CitiesBean> list) {
		data.clear();
		CitiesBean pb = new CitiesBean();
		pb.setCityName("");
		data.add(pb);
		data.addAll(list);
		data.add(pb);
		data.add(pb);
		// Moves the highlight back to the first city of the new list, and a notifyDataSetChanged
		// call is still needed.
		selectItem = 1;
	}

	class ViewHolder {
		public TextView item;
	}

}
