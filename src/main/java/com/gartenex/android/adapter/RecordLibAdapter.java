/*
 * Fills template library grid cells with the record name of each MineRecordBean, using the
 * item_record_lib layout; a null list counts as empty.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.net.bean.MineRecordBean;

import java.util.List;

/**
 * Grid cells of the template library, each showing the template type.
 */
public class RecordLibAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<MineRecordBean> recordList;

	public RecordLibAdapter(Context context, List<MineRecordBean> recordList) {
		this.recordList = recordList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return recordList == null ? 0 : recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A cell is inflated only when none is recycled. The name view is looked up on each
			// call because no holder is kept, and the name is reset every time, so a reused cell
			// never shows another record.
			convertView = mInflater.inflate(R.layout.item_record_lib, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_record_lib_name)).setText(recordList.get(position)
				.getRecordName());
		return convertView;
	}
}
