package com.gartenex.android.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.net.bean.RecordBean;

import java.util.List;

/**
 * Editable rows of a follow-up plan: a description and a time in days (-1 while not entered).
 * Edits are written into the beans at once, so getRecordList returns the list as the user left
 * it. A row is editable when canEdit is set and has a delete button when canDelete is set.
 */
public class RecordMimeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<RecordBean> recordList;

	public RecordMimeAdapter(Context context, List<RecordBean> recordList) {
		this.recordList = recordList;
		mInflater = LayoutInflater.from(context);
	}

	/** The same list the adapter was given, with the user's edits. */
	public List<RecordBean> getRecordList() {
		return recordList;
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
		// final, so the listeners below can read holder.position, which changes as the view is
		// recycled.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_record_mime, null);
			holder.mEtDesc = (EditText) convertView.findViewById(R.id.et_item_record_mime_desc);
			holder.mEtAmount = (EditText) convertView.findViewById(R.id.et_item_record_mime_amount);
			holder.mTvDelete = (TextView) convertView.findViewById(R.id.tv_item_record_mime_delete);
			// The watchers are added once per view and look up the row at edit time, so they
			// follow the row the view now shows.
			holder.mEtDesc.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					recordList.get(holder.position).setDesc(s.toString());
				}
			});
			holder.mEtAmount.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// An empty or unreadable time counts as not entered.
					int amount = -1;
					try {
						amount = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					recordList.get(holder.position).setAmount(amount);
				}
			});
			holder.mTvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the bean from the caller's list, so getRecordList reflects the
					// deletion.
					recordList.remove(holder.position);
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is set first, so the texts set below are written back to this row's bean.
		holder.position = position;
		RecordBean record = recordList.get(position);
		holder.mEtDesc.setText(record.getDesc());
		// Amounts below 0 show as empty; the watcher then writes -1 back.
		holder.mEtAmount.setText(record.getAmount() < 0 ? "" : String.valueOf(record.getAmount()));
		// Each row is enabled on its own, because a recycled view may come from a row with
		// different rights.
		holder.mEtDesc.setEnabled(record.isCanEdit());
		holder.mEtAmount.setEnabled(record.isCanEdit());
		holder.mTvDelete.setVisibility(record.isCanDelete() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		int position;
		EditText mEtDesc;
		EditText mEtAmount;
		TextView mTvDelete;
	}
}
