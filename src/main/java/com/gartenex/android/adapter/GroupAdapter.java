/*
 * Lists patient groups, with one row per GroupPatientBean. getView reuses a recycled row through
 * the ViewHolder stored in its tag, then fills the group name with its member count and the
 * members' real names. A null list counts as empty.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.net.bean.GroupPatientBean;

import java.util.List;

/**
 * Patient groups: the group name with its size, and the names of its members.
 */
public class GroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<GroupPatientBean> groupList;

	/**
	 * Stored as a field but reassigned on every getView call, so it only ever refers to the row
	 * being filled.
	 */
	private ViewHolder holder;

	public GroupAdapter(Context context, List<GroupPatientBean> groupList) {
		this.groupList = groupList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem and getView still index the list directly.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_group, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_item_group_name);
			holder.mTvMembers = (TextView) convertView.findViewById(R.id.tv_item_group_members);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupPatientBean group = groupList.get(position);
		// The count comes from the member list's size: a group with three members shows as its
		// name followed by "(3)", and an empty group shows "(0)".
		holder.mTvName.setText(group.getGroupName() + "(" + group.getPatientRlList().size() + ")");
		StringBuilder members = new StringBuilder();
		for (PatientRelationResponseBean p : group.getPatientRlList()) {
			// The separator goes only between names, so patients A and B give "A、B". An empty
			// group leaves the text empty, which also clears text left over from a recycled row.
			if (members.length() > 0) {
				members.append("、");
			}
			members.append(p.getPatient().getRealname());
		}
		holder.mTvMembers.setText(members.toString());
		return convertView;
	}

	class ViewHolder {
		TextView mTvName;
		TextView mTvMembers;
	}
}
