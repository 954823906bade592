/*
 * Feeds an expandable list of named groups and their named members. Groups come from groupList,
 * and children come from the list at the same index in childList, so both lists must have the same
 * length. Group rows use item_expandable_group and child rows use item_hintlist. A recycled view
 * is reused, and its text is set again on every call.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.net.bean.ExpandableChildBean;
import com.gartenex.android.net.bean.ExpandableGroupBean;

import java.util.List;

/**
 * Groups and their members by name; childList lines up index for index with groupList.
 */
public class ExpandableGroupSeeAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;

	private List<ExpandableGroupBean> groupList;

	private List<List<ExpandableChildBean>> childList;

	public ExpandableGroupSeeAdapter(Context context, List<ExpandableGroupBean> groupList,
			List<List<ExpandableChildBean>> childList) {
		this.groupList = groupList;
		this.childList = childList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Takes the child list at the group's index, so every group needs a list in childList,
		// even an empty one.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child's position, so it is unique within one group and repeats across
		// groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when there is none to recycle. Passing null as the parent
			// means the layout's root layout params are not applied.
			convertView = mInflater.inflate(R.layout.item_expandable_group, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_expandable_group_name)).setText(groupList.get(
				groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hintlist, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_hintlist)).setText(childList.get(groupPosition)
				.get(childPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns true so that taps on member rows reach the list's child-click listener.
		return true;
	}
}
