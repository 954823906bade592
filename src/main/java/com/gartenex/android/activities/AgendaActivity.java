/*
 * Agenda screen with two pages, a list at index 0 and a calendar at index 1, plus an add button
 * that opens AgendaAddActivity. uid and accessToken arrive as intent extras and are passed on
 * unchanged. The calendar reports date picks through onDateChanged, which stores the date and
 * decides whether the add button shows; onPageSelected reapplies that decision whenever page 1 is
 * shown. Leaving by the return button or the back key posts an UpdateRecordEvent before finishing.
 */
package com.gartenex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.FragmentTabPagerAdapter;
import com.gartenex.android.constant.Constant;
import com.gartenex.android.eventbus.UpdateRecordEvent;
import com.gartenex.android.fragment.AgendaCalendarFragment;
import com.gartenex.android.fragment.AgendaListFragment;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.view.MyIndicatorView;
import com.alnevia.callbacktool.DateChangeImpl;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AgendaActivity extends FragmentActivity implements
		View.OnClickListener, AgendaListFragment.OnArticleSelectedListener, DateChangeImpl {
	private RelativeLayout mRlReturn, mRlAdd, mRlAgendaList, mRlAgendaCalendar;
	private ViewPager mVpAgenda;
	private FragmentTabPagerAdapter mTabPagerAgendaAdapter;
	private List<BaseFragment> mAgendaFragment;
	private UnderlinePageIndicator titleIndicator;
	private MyIndicatorView titleIndicator2;
	private AgendaListFragment mFgList;
	private AgendaCalendarFragment mFgCalendar;
	private MyActivityManager am;
	/**
	 * Holds the page the add button acts for, 0 for the list or 1 for the calendar. It is set by
	 * page selection and by the tab clicks.
	 */
	private int currentPage;
	private int agendaCount;
	private String uid;
	private String accessToken;
	public final int AGENDACOUNTCHANGE = 101;
	private long selectedTime;
	private int Syear, Smonth, Sday;
	/**
	 * Records whether the add button should show on the calendar page, as last decided by
	 * onDateChanged. It starts as true.
	 */
	private boolean visible = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda);
		am = MyActivityManager.getInstance();
		// Registers this screen with the shared manager so MyActivityManager.exit() can finish it;
		// onDestroy removes it again.
		am.addActivity(this);

		initView();
		initViewPager();
		setListener();
	}

	private void initView() {
		uid=this.getIntent().getStringExtra("uid");
		accessToken=this.getIntent().getStringExtra("accessToken");
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_agenda_return);
		mRlAdd = (RelativeLayout) findViewById(R.id.rl_agenda_add);
		mRlAgendaList = (RelativeLayout) findViewById(R.id.rl_agenda_list);
		mRlAgendaCalendar = (RelativeLayout) findViewById(R.id.rl_agenda_calendar);
		mVpAgenda = (ViewPager) findViewById(R.id.vp_agendas);
		titleIndicator2 = (MyIndicatorView) findViewById(R.id.miv_indicator);
	}

	private void initViewPager() {
		mAgendaFragment = new ArrayList<BaseFragment>();
		mFgList = new AgendaListFragment();
		mFgCalendar = new AgendaCalendarFragment();
		// Order matters: position 0 must be the list and position 1 the calendar, matching
		// currentPage and the tab clicks.
		mAgendaFragment.add(mFgList);
		mAgendaFragment.add(mFgCalendar);
		mTabPagerAgendaAdapter = new FragmentTabPagerAdapter(mAgendaFragment,
				this.getSupportFragmentManager());
		mVpAgenda.setAdapter(mTabPagerAgendaAdapter);
		titleIndicator2.setViewPager(mVpAgenda, 0);
		titleIndicator2.setOnPageChangeListener(new MyIndicatorView.PageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On the list page the add button always shows. On the calendar page it follows
				// visible, so a date picked earlier that hid it keeps it hidden.
				if (position == 0) {
					mRlAdd.setVisibility(View.VISIBLE);
					currentPage = 0;
				}
				if (position == 1) {
					currentPage = 1;
					if(visible){
						mRlAdd.setVisibility(View.VISIBLE);
					}else{
						mRlAdd.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mRlAdd.setOnClickListener(this);
		mRlAgendaList.setOnClickListener(this);
		mRlAgendaCalendar.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_agenda_return:
			// Posts the event before finish so subscribers receive Constant's agenda number as
			// this screen closes; the back key does the same.
			EventBus.getDefault().post(new UpdateRecordEvent(Constant.getUpdateAgendaNumber()));
			finish();
			break;
		case R.id.rl_agenda_add:
			if(currentPage==0){
				Intent agendaAddIntent = new Intent(AgendaActivity.this,
						AgendaAddActivity.class);
				agendaAddIntent.putExtra("uid", uid);
				agendaAddIntent.putExtra("accessToken", accessToken);
				startActivity(agendaAddIntent);
			}else{
				Intent agendaAddIntent = new Intent(AgendaActivity.this,
						AgendaAddActivity.class);
				agendaAddIntent.putExtra("uid", uid);
				agendaAddIntent.putExtra("selectedTime", selectedTime);
				agendaAddIntent.putExtra("Syear", Syear);
				agendaAddIntent.putExtra("Smonth", Smonth);
				agendaAddIntent.putExtra("Sday", Sday);
				agendaAddIntent.putExtra("accessToken", accessToken);
				agendaAddIntent.putExtra("FromCurrentPage", 1);
				startActivity(agendaAddIntent);
			}
			break;
		case R.id.rl_agenda_list:
			mVpAgenda.setCurrentItem(0, false);
			currentPage=0;
			break;
		case R.id.rl_agenda_calendar:
			mVpAgenda.setCurrentItem(1, false);
			currentPage=1;
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not run; finish is
		// called here instead.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			EventBus.getDefault().post(new UpdateRecordEvent(Constant.getUpdateAgendaNumber()));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics session covers this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate so the manager no longer holds this finished
		// activity.
		am.removeActivity(this);
	}

	@Override
	public void onArticleSelected(int number) {
		agendaCount = number;
	}

	@Override
	public void onDateChanged(long selectedDay, int year, int month, int day) {
		Syear = year;
		Smonth=month;
		Sday=day;
		long max = 99999999;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-mm-dd");
		selectedTime = selectedDay;
		long currentTime = System.currentTimeMillis();
		
		// The button hides once now is at least 99,999,999 ms (about 27.8 hours) after
		// selectedDay. With selectedDay 0 and now 100,000,000, adding is hidden; with now
		// 50,000,000, it shows.
		if (currentTime >= selectedDay + max) {
			mRlAdd.setVisibility(View.INVISIBLE);
			visible = false;
		} else {
			mRlAdd.setVisibility(View.VISIBLE);
			visible = true;
		}
	}
}
