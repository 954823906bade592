/*
 * Shows a swipeable two-page list of health projects, with unfinished projects on page 0 and
 * finished projects on page 1, plus tab areas and an indicator that follow the pager. onCreate
 * registers the activity with the shared activity manager and then runs initView, initViewPager
 * and setListener in that order. The pager setup needs the ViewPager that initView looks up, and
 * the listeners need the tab views. Tapping a tab jumps the pager to that page, and the return
 * area finishes the activity.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.fragment.HealthProjectFinishedFragment;
import com.gartenex.android.fragment.HealthProjectUnfinishedFragment;
import com.gartenex.android.view.MyIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HealthProjectListActivity extends FragmentActivity implements View.OnClickListener{
	private Context mContext;
	private MyActivityManager am;
	private MyIndicatorView titleIndicator;
	
	//顶部选项卡控件
	private RelativeLayout mRlUnfinishedProject;
	private RelativeLayout mRlFinishedProject;
	private RelativeLayout mRlReturn;
	
	private HealthProjectUnfinishedFragment mUnFinishedProject;
	private HealthProjectFinishedFragment mFinishedProject;
	
	/**
	 * The order of this list fixes the page indices: 0 is unfinished and 1 is finished, and the
	 * setCurrentItem calls in onClick depend on that order.
	 */
	private List<BaseFragment> mProjectFragment;
	
	private FragmentTabPagerAdapter mTabPagerProjectAdapter;
	
	private ViewPager mVpProject; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_project_list);
		
		mContext = this;
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		
		initView();
		initViewPager();
		
		setListener();
	}
	
	private void initView(){
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_health_project_list_return);
		mRlFinishedProject = (RelativeLayout) findViewById(R.id.rl_health_project_list_finished);
		mRlUnfinishedProject = (RelativeLayout) findViewById(R.id.rl_health_project_list_unfinished);
		
		mVpProject = (ViewPager) findViewById(R.id.vp_health_project_lists);
	}
	
	private void initViewPager(){
		mProjectFragment = new ArrayList<BaseFragment>();
		mUnFinishedProject = new HealthProjectUnfinishedFragment();
		mFinishedProject = new HealthProjectFinishedFragment();
		
		mProjectFragment.add(mUnFinishedProject);
		mProjectFragment.add(mFinishedProject);
		
		mTabPagerProjectAdapter = new FragmentTabPagerAdapter(mProjectFragment, getSupportFragmentManager());
		
		
		mVpProject.setAdapter(mTabPagerProjectAdapter);
		
		titleIndicator = (MyIndicatorView)findViewById(R.id.indicator_health_project_list_main);
		// Binding at position 0 makes the indicator start on the unfinished tab, matching the
		// pager's initial page.
		titleIndicator.setViewPager(mVpProject, 0);
	}
	private void setListener(){
		mRlReturn.setOnClickListener(this);
		mRlFinishedProject.setOnClickListener(this);
		mRlUnfinishedProject.setOnClickListener(this);
	} 
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.rl_health_project_list_return:
			finish();
			break;
		case R.id.rl_health_project_list_finished:
			// Passing false switches off the scroll animation, so a tap jumps straight to page 1
			// instead of sliding there.
			mVpProject.setCurrentItem(1, false);
			break;
		case R.id.rl_health_project_list_unfinished:
			mVpProject.setCurrentItem(0, false);
			break;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Umeng session timing counts the time between onResume and onPause, so each onResume call
		// here must be matched by the onPause call below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
