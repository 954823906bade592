/*
 * Shows a fixed, in-memory expandable list of three groups, each holding its own copies of the
 * same three named children, and opens the patient detail screen when a child is tapped. onCreate
 * finds the views, then builds the data and adapter, then wires the listeners; this order matters
 * because initData and setListener both use the views found first. groupList and childList are
 * parallel lists: childList.get(g) holds the children of groupList.get(g), and the click handler
 * relies on that.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartenex.android.R;
import com.gartenex.android.adapter.ExpandableGroupSeeAdapter;
import com.gartenex.android.net.bean.ExpandableChildBean;
import com.gartenex.android.net.bean.ExpandableGroupBean;

import java.util.ArrayList;
import java.util.List;

public class ExpandGroupActivity extends BaseRoboActivity implements View.OnClickListener{

	// 分组列表
	private List<ExpandableGroupBean> groupList;
	// 子列表数据
	private List<List<ExpandableChildBean>> childList;
	private ExpandableListView listView;
	private ExpandableGroupSeeAdapter adapter;
	private RelativeLayout mRlReturn;
	/**
	 * Set to the activity itself, so the detail Intent and the toasts use an activity context.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_group);
		mContext = this;
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_expand_group_return);
		listView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_expand_group_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void initData() {
		groupList = new ArrayList<ExpandableGroupBean>();
		childList = new ArrayList<List<ExpandableChildBean>>();
		// 分组数据
		ExpandableGroupBean group1 = new ExpandableGroupBean();
		group1.setName("风湿病");
		ExpandableGroupBean group2 = new ExpandableGroupBean();
		group2.setName("神经系统病");
		ExpandableGroupBean group3 = new ExpandableGroupBean();
		group3.setName("胃病");
		groupList.add(group1);
		groupList.add(group2);
		groupList.add(group3);
		// 子列表数据
		List<ExpandableChildBean> child1 = new ArrayList<ExpandableChildBean>();
		List<ExpandableChildBean> child2 = new ArrayList<ExpandableChildBean>();
		List<ExpandableChildBean> child3 = new ArrayList<ExpandableChildBean>();
		ExpandableChildBean childBean1 = null;
		ExpandableChildBean childBean2 = null;
		ExpandableChildBean childBean3 = null;
		// Each pass builds three fresh beans and adds them to the list for group i: pass 0 fills
		// child1, pass 1 fills child2 and pass 2 fills child3. No bean instance is shared between
		// groups.
		for (int i = 0; i < 3; i++) {
			childBean1 = new ExpandableChildBean();
			childBean1.setName("王二");
			childBean2 = new ExpandableChildBean();
			childBean2.setName("李三");
			childBean3 = new ExpandableChildBean();
			childBean3.setName("赵四");
			if (i == 0) {
				child1.add(childBean1);
				child1.add(childBean2);
				child1.add(childBean3);
			} else if (i == 1) {
				child2.add(childBean1);
				child2.add(childBean2);
				child2.add(childBean3);
			} else if (i == 2) {
				child3.add(childBean1);
				child3.add(childBean2);
				child3.add(childBean3);
			}
		}
		// Added in the same order as the groups, so index g of childList lines up with group g.
		childList.add(child1);
		childList.add(child2);
		childList.add(child3);
		// 适配器数据
		adapter = new ExpandableGroupSeeAdapter(this, groupList, childList);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Finds the tapped child through the parallel lists; for example, group 1, child 2
				// reads the third bean in child2.
				Toast.makeText(mContext, childList.get(groupPosition).get(childPosition).getName(), Toast.LENGTH_SHORT).show();
				Intent patientDetailInt = new Intent(mContext, PatientDetailActivity.class);
				startActivity(patientDetailInt);
				// Returning true reports the click as handled after the detail screen is started.
				return true;
			}
			
		});
		mRlReturn.setOnClickListener(this);
	}
}
