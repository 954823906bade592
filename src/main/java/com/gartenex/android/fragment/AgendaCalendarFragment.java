/*
 * Shows a month calendar grid above the agenda list for one day, and fetches both through two
 * AgendaPresenter instances that report back to this fragment. Month navigation moves jumpMonth.
 * timeUtil turns the target month into a Unix-second window, and timeDayUtil does the same for one
 * day; both write the shared fields startTimeUnix and endTimeUnix. mAP2 fetches the month's agenda
 * timestamps, and its callback builds per-day counts and redraws the grid. mAP fetches agenda
 * entries page by page into the list. Because both helpers overwrite the same window fields, each
 * request URL must be built right after the helper that sets its window.
 */
package com.gartenex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.AgendaDetailActivity;
import com.gartenex.android.adapter.CalendarAgendaAdapter;
import com.gartenex.android.calendar.fragment.view.CalendarFragmentAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.AgendaArrangedTimeResponseBean;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.presenter.AgendaPresenter;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.utils.DateUtils;
import com.gartenex.android.view.ListViewForScrollView;
import com.alnevia.callbacktool.DateChangeImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgendaCalendarFragment extends BaseFragment implements View.OnClickListener, AgendaView {

	private DateChangeImpl onDateChanged; // 时间变化监听接口
	/** 滑动手势 */
	private GestureDetector gestureDetector = null;
	/** 日历 Adapter */
	private CalendarFragmentAdapter calV = null;
	/** ViewFlipper 组件 */
	private ViewFlipper flipper = null;
	/** 日历主要组件 */
	private GridView gridView = null;

	/** 往前、往后翻页 作为参数传递给自定义的Adapter ： CalendarFragmentAdapter */
	private int jumpMonth = 0;
	/**
	 * Never changed in this class, so it is always passed as 0 to CalendarFragmentAdapter.
	 */
	private int jumpYear = 0;

	/** 当前 年 月 日 */
	private int year_c = 0;
	/**
	 * Set once from the clock in initCalendarView. Month navigation leaves these alone and moves
	 * jumpMonth instead.
	 */
	private int month_c = 0;
	private int day_c = 0;

	/**
	 * Formatted without zero padding, so "-" splits it into three integer parts.
	 */
	private String currentDate = "";

	/**
	 * Unix seconds of the request window currently in force. timeUtil sets the window from the
	 * first of a month to the first of the next month. timeDayUtil sets 00:00:00 to 23:59:59 of
	 * one day. Whichever ran last decides what the next request covers.
	 */
	private int startTimeUnix, endTimeUnix;

	/** 当前 月、上月、下月 */
	private TextView currentMonth;
	private TextView currentYear;
	private TextView currentWeek;
	private ImageView prevMonth;
	private ImageView nextMonth;
	private Context mContext;

	/**
	 * Used for the paged agenda entry list (searchAllAgenda).
	 */
	private AgendaPresenter mAP;
	/**
	 * Used for the month-wide timestamp request (searchAgendaByTime), whose result feeds the grid
	 * markers and counts.
	 */
	private AgendaPresenter mAP2;

	/**
	 * Stays 0 here, so each new grid is inserted at index 1 of the flipper.
	 */
	private int gvFlag = 0; // 每次添加gridview到viewflipper中时给的标记
	private Resources res;
	private String uid;
	private String accessToken;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private View mView;
	private ListViewForScrollView mListView;
	private CalendarAgendaAdapter mAgendaAdapter;
	private TextView mTvDate, mTvAgendaCount, mTvNumberback, mTvNumberfront;
	private List<AgendaResponseBean> agendaList;

	private MyActivityManager am;

	/**
	 * Comma-joined two-digit day numbers that have agendas, for example "05,17,". It is handed to
	 * CalendarFragmentAdapter and rebuilt by timeUtilToStr.
	 */
	private String mAgendaStr = "00,";
	private PullToRefreshScrollView mScrollView;

	/**
	 * Set only by onClick and never reset afterwards. timeUtilToStr reads its current value to
	 * pick how the grid is redrawn.
	 */
	private int loadDataFlag = 0; // 0 初始加载，1 下个月，2 上个月

	/**
	 * Index of the next page to request. When it is 0, the next list response replaces the list
	 * instead of appending to it.
	 */
	private int page = 0; // 页数

	/**
	 * Number of timestamps in the last month response, which counts agenda items and not distinct
	 * days.
	 */
	private int monthSum = 0; // 本月日程数量

	/**
	 * One entry per distinct day in the month response, holding the two-digit day and how many
	 * timestamps fell on it.
	 */
	private List<AgendaArrangedTimeResponseBean> arrangedTimeList;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DateChangeImpl, or this cast throws ClassCastException.
		onDateChanged = (DateChangeImpl) activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.calendar_fragment, container, false);
		mContext = getActivity();
		// Must run first: it loads the credentials used in every URL and creates arrangedTimeList,
		// which the callbacks clear.
		getExtra();
		// Runs before initPresenter because timeUtil writes its month label into mTvDate.
		initAgendaListView();
		initCalendarView();// 日历布局初始化
		// Needs year_c and month_c, which initCalendarView has just set.
		initPresenter();
		setListener();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreateView, so the first requests
		// are sent here.
		initAgendaDataList();
	}

	private void getExtra() {
		// Missing keys fall back to empty strings, and those are still placed into the request
		// URLs.
		sp = mContext.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");
		res = getResources();
		arrangedTimeList = new ArrayList<AgendaArrangedTimeResponseBean>();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	private void initCalendarView() {// 日历布局初始化

		mAP = new AgendaPresenter(this);
		mAP2 = new AgendaPresenter(this);
		// 获取当前日期
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		// Index 0 is the year, 1 the month and 2 the day, with the month in 1..12.
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		mScrollView = (PullToRefreshScrollView) mView
				.findViewById(R.id.prfs_calendar_fragment);
		currentMonth = (TextView) mView.findViewById(R.id.currentMonth); // 显示月份的
		currentYear = (TextView) mView.findViewById(R.id.currentYear);
		currentWeek = (TextView) mView.findViewById(R.id.currentWeek);

		prevMonth = (ImageView) mView.findViewById(R.id.prevMonth); // 上月
		nextMonth = (ImageView) mView.findViewById(R.id.nextMonth); // 下月

		gestureDetector = new GestureDetector(mContext,
				new MyGestureListener());
		flipper = (ViewFlipper) mView.findViewById(R.id.flipper);
		// The flipper starts empty. The first grid is added by initCalendarData once the first
		// month response arrives with loadDataFlag 0.
		flipper.removeAllViews();


	}

	private void initPresenter() {
		// Only computes the window and sets the label; no request is sent until initAgendaDataList
		// runs.
		timeUtil(year_c, month_c, jumpMonth);
	}

	private void initAgendaListView() {
		mTvDate = (TextView) mView.findViewById(R.id.tv_calendar_date);
		mListView = (ListViewForScrollView) mView
				.findViewById(R.id.list_agenda_calendar_oneday);
		mTvAgendaCount = (TextView) mView
				.findViewById(R.id.tv_agenda_today_task_number);
		mTvNumberfront = (TextView) mView
				.findViewById(R.id.tv_agenda_today_task_number_front);
		mTvNumberback = (TextView) mView
				.findViewById(R.id.tv_agenda_today_task_number_back);
	}

    /**
     * Public way to reload with the same steps as onResume.
     */
    public void updateData() {
        initAgendaDataList();// 数据
    }

	// 默认加载当天数据
	private void initAgendaDataList() { // 数据
		// Order matters here. The month-wide request uses the window of the month shown, whose
		// label is overwritten. The fields are then replaced by a single-day window for today
		// before the list request is sent.
		timeUtil(year_c, month_c, jumpMonth);
		mAP2.searchAgendaByTime(UrlConstants.getAgendaByTimeUrl(uid, accessToken,
				startTimeUnix, endTimeUnix));
		String date = new StringBuilder().append(String.valueOf(year_c))
				.append("年").append(String.valueOf(month_c)).append("月")
				.append(String.valueOf(day_c)).append("日").toString();
		mTvDate.setText(date);
		timeDayUtil(year_c, month_c, day_c);
		page = 0;
		mAP.searchAllAgenda(UrlConstants.getAllAgendaByTimeUrl(uid, accessToken,
				startTimeUnix, endTimeUnix));
	}

	private void setListener() {
		prevMonth.setOnClickListener(this);
		nextMonth.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent detailIntent = new Intent(mContext,
						AgendaDetailActivity.class);
				detailIntent.putExtra("uid", uid);
				detailIntent.putExtra("accessToken", accessToken);
				// position indexes agendaList, the list that the last page-0 response installed in
				// the adapter.
				detailIntent.putExtra("agendaId", agendaList.get(position)
						.getId());
				mContext.startActivity(detailIntent);
			}
		});

		// Only pull-up from the end is enabled, so the empty pull-down handler is never triggered.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Uses whichever window was set last, the month or the selected day, together with
				// the current page.
				mAP.searchAllAgenda(UrlConstants
						.getAllAgendaByTimeUrl(uid, accessToken,
								startTimeUnix, endTimeUnix, page));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both buttons reset paging, move the month offset and set the slide direction for
		// timeUtilToStr. They then set the month window and ask for the month's timestamps and its
		// first page of entries. For example, nextMonth from offset 0 moves to offset 1 and sets
		// loadDataFlag to 1. arrangedTimeList is emptied at once and filled again when the month
		// response arrives.
		switch (v.getId()) {
			case R.id.prevMonth: // 点击向前按钮
				page = 0;// 初始化 此参数
				jumpMonth--; // 上一个月
				loadDataFlag = 2;
				timeUtil(year_c, month_c, jumpMonth);
				mAP2.searchAgendaByTime(UrlConstants.getAgendaByTimeUrl(uid,
						accessToken, startTimeUnix, endTimeUnix));
				mAP.searchAllAgenda(UrlConstants.getAllAgendaByTimeUrl(uid,
						accessToken, startTimeUnix, endTimeUnix));
				arrangedTimeList.clear();
				// 清除原有数据
				break;
			case R.id.nextMonth: // 点击下一个月
				page = 0;// 初始化 此参数
				jumpMonth++; // 下一个月
				loadDataFlag = 1;
				timeUtil(year_c, month_c, jumpMonth);
				mAP2.searchAgendaByTime(UrlConstants.getAgendaByTimeUrl(uid,
						accessToken, startTimeUnix, endTimeUnix));
				mAP.searchAllAgenda(UrlConstants.getAllAgendaByTimeUrl(uid,
						accessToken, startTimeUnix, endTimeUnix));
				arrangedTimeList.clear();
				mTvNumberfront.setText("本月");
				break;
		}
	}

	/**
	 * AgendaView callbacks that this screen does not act on are left empty.
	 */
	@Override
	public void createAgenda(String jsonStr, AgendaResponseBean agendaRsp,
							 int status, String msg) {

	}

	@Override
	public void modifyAgenda(String jsonStr, AgendaResponseBean agendaRsp,
							 int status, String msg) {

	}

	@Override
	public void searchAgendaById(String jsonStr, AgendaResponseBean agendaRsp,
								 int status, String msg) {

	}

	@Override
	public void searchAgendaByTime(String jsonStr,
								   List<Integer> agendaTimeList, int status, String msg) {
		// Any 2xx status counts as success. timeUtilToStr also redraws the calendar, so the grid
		// is refreshed only by this callback.
		if (status >= 200 && status < 300) {
			timeUtilToStr(agendaTimeList);
			// An empty month hides the count views and shows the no-agenda text in their place.
			if (agendaTimeList.size() == 0) {
				mTvNumberback.setVisibility(View.GONE);
				mTvAgendaCount.setVisibility(View.GONE);
				mTvNumberfront.setText("本月暂无日程安排");
			} else {
				mTvNumberfront.setText("本月");
				mTvAgendaCount.setText(String.valueOf(agendaTimeList.size()));
				mTvNumberback.setVisibility(View.VISIBLE);
				mTvAgendaCount.setVisibility(View.VISIBLE);
			}
		} else {
			// An expired token gets its own toast; any other error shows the server message.
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est=ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void searchAllAgendaByTime(String jsonStr,
									  List<AgendaResponseBean> agendaList, int status, String msg) {
		// Stops the pull-up indicator whether the request succeeded or failed.
		mScrollView.onRefreshComplete();
		if (status >= 200 && status < 300) {
			// Page 0 replaces the list and adapter. Later pages append to the same list. page is
			// advanced only on success, so pull-up requests the next page, and a day click, month
			// change or reload resets it to 0 first.
			if (page == 0) {
				this.agendaList = agendaList;
				mAgendaAdapter = new CalendarAgendaAdapter(mContext, agendaList);
				mListView.setAdapter(mAgendaAdapter);
			} else {
				this.agendaList.addAll(agendaList);
				mAgendaAdapter.notifyDataSetChanged();
			}
			page++;
		} else {
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est=ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			} else {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void deleteAgendaById(String jsonStr, int status, String msg) {

	}

	/**
	 * Builds a one-day window in the device's default time zone, from local midnight to 23:59:59,
	 * which is normally 86399 seconds apart. If parsing fails, both Dates keep the current time.
	 */
	public void timeDayUtil(int year, int month, int day) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String startStr, endStr;
		startStr = new StringBuilder().append(Integer.toString(year))
				.append("/").append(Integer.toString(month)).append("/")
				.append(Integer.toString(day)).append(" ")
				.append("00:00:00").toString();
		endStr = new StringBuilder().append(Integer.toString(year))
				.append("/").append(Integer.toString(month)).append("/")
				.append(Integer.toString(day)).append(" ")
				.append("23:59:59").toString();
		Date startDate = new Date();
		Date endDate = new Date();
		try {
			startDate = df.parse(startStr);
			endDate = df.parse(endStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Milliseconds are divided by 1000 before the int cast, giving Unix seconds.
		int startUnixTime = (int) (startDate.getTime() / 1000);
		int endUnixTime = (int) (endDate.getTime() / 1000);
		this.startTimeUnix = startUnixTime;
		this.endTimeUnix = endUnixTime;
	}

	/**
	 * The branch is chosen by the field jumpMonth, while the arithmetic uses the parameter; every
	 * caller passes the field, so the two agree. Worked example: month 11 with jump 3 gives
	 * (11+3-1)=13, so startYear is year+1, startMonth is 13%12+1=2, and the end is month 3.
	 */
	public void timeUtil(int year, int month, int jumpMouth) {
		int startYear = 0;
		int endYear = 0;
		int startMonth = 0;
		int endMonth = 0;
		if (jumpMonth == 0) {
			startYear = year;
			startMonth = month;
			if (startMonth == 12) {
				endYear = startYear + 1;
				endMonth = 1;
			} else {
				endYear = startYear;
				endMonth = startMonth + 1;
			}
		} else if (jumpMonth > 0) {
			// 月份取 1..12
			startYear = year + (month + jumpMouth - 1) / 12;
			startMonth = (month + jumpMouth - 1) % 12 + 1;
			if (startMonth == 12) {
				endYear = startYear + 1;
				endMonth = 1;
			} else {
				endYear = startYear;
				endMonth = startMonth + 1;
			}
		} else if (jumpMonth < 0) {
			// Wraps into the previous year. For example, month 2 with jump -3 gives startYear
			// year-1 and startMonth -3+2+12=11.
			if (month + jumpMouth <= 0) {
				startYear = year - 1;
				startMonth = jumpMonth + month + 12;
				if (startMonth == 12) {
					int i = startYear + 1;
				} else {
					int i = startMonth + 1;
				}
			} else {
				startYear = year;
				startMonth = month + jumpMouth;
				if (startMonth == 12) {
					int i = startYear + 1;
				} else {
					int i = startMonth + 1;
				}

			}
			// The end is the first day of the following month, and December wraps to January of
			// the next year.
			if (startMonth == 12) {
				endYear = startYear + 1;
				endMonth = 1;
			} else {
				endYear = startYear;
				endMonth = startMonth + 1;
			}
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String startStr, endStr;
		startStr = new StringBuilder().append(Integer.toString(startYear))
				.append("/").append(Integer.toString(startMonth)).append("/")
				.append("01 ").append("00:00:00").toString();
		endStr = new StringBuilder().append(Integer.toString(endYear))
				.append("/").append(Integer.toString(endMonth)).append("/")
				.append("01 ").append("00:00:00").toString();
		Date startDate = new Date();
		Date endDate = new Date();
		try {
			startDate = df.parse(startStr);
			endDate = df.parse(endStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Side effect: the selected-date label shows the month, for example 2025年3月, until a later
		// step overwrites it.
		mTvDate.setText(new StringBuilder()
				.append(Integer.toString(startYear)).append("年")
				.append(Integer.toString(startMonth)).append("月").toString());
		int startUnixTime = (int) (startDate.getTime() / 1000);
		int endUnixTime = (int) (endDate.getTime() / 1000);
		this.startTimeUnix = startUnixTime;
		this.endTimeUnix = endUnixTime;
	}

	/**
	 * Rebuilds mAgendaStr and arrangedTimeList from empty, which drops the "00," seed, and then
	 * redraws the grid according to loadDataFlag.
	 */
	public void timeUtilToStr(List<Integer> agendaTimeList) {
		String dateNum;
		Long timestamp;
		mAgendaStr = "";
		arrangedTimeList.clear();
		monthSum = agendaTimeList.size();
		mTvAgendaCount.setText(String.valueOf(monthSum));
		for (int i = 0; i < agendaTimeList.size(); i++) {
			AgendaArrangedTimeResponseBean atr;
			// Each entry is Unix seconds. It is turned into milliseconds and formatted in the
			// default time zone, so the day taken below is the local day.
			timestamp = Long.valueOf(agendaTimeList.get(i).toString()) * 1000;
			String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(new Date(timestamp));
			// Characters 8 to 10 of "yyyy/MM/dd HH:mm:ss" are the zero-padded day, for example
			// "05".
			dateNum = date.substring(8, 10);

			if (mAgendaStr.length() == 0) {
				mAgendaStr = new StringBuilder().append(dateNum).append(",")
						.toString();
				atr = new AgendaArrangedTimeResponseBean();
				atr.setArrangedTime(dateNum);
				atr.setCount(1);
				arrangedTimeList.add(atr);
			} else {
				// Each token is two digits followed by a comma, so a two-digit search can only
				// match a whole token.
				if (mAgendaStr.indexOf(dateNum) < 0) {
					mAgendaStr = new StringBuilder().append(mAgendaStr)
							.append(dateNum).append(",").toString();
					atr = new AgendaArrangedTimeResponseBean();
					atr.setArrangedTime(dateNum);
					atr.setCount(1);
					arrangedTimeList.add(atr);
				} else {
					// The count goes to the last entry, which assumes that timestamps of the same
					// day arrive next to each other.
					int startCount = arrangedTimeList.get(
							arrangedTimeList.size() - 1).getCount();
					arrangedTimeList.get(arrangedTimeList.size() - 1)
							.setCount(++startCount);// 记录某一日的日程数量
				}
			}
		}
		// 0 rebuilds the grid in place, 1 slides in the next month and 2 slides in the previous
		// month.
		if (loadDataFlag == 0) {
			initCalendarData();
		} else if (loadDataFlag == 1) {
			enterNextMonth(gvFlag);
		} else if (loadDataFlag == 2) {
			enterPrevMonth(gvFlag);
		}
	}

	private void initCalendarData() {
		// Passes today's date and the current month offset, so the adapter works out which month
		// to show and marks the days listed in mAgendaStr.
		calV = new CalendarFragmentAdapter(mContext, res, jumpMonth,
				jumpYear, year_c, month_c, day_c, mAgendaStr);
		addGridView(); // 添加一个gridView
		gridView.setAdapter(calV);
		flipper.removeAllViews();
		// Removing every child first leaves the flipper holding exactly this one grid.
		flipper.addView(gridView, 0);
		addTextToTopTextView(currentMonth, currentYear, currentWeek);
	}

	/** 创建向下翻页效果 */
	private void enterNextMonth(int gvFlag) {
		// Resets the month window and month label before the new adapter is built from the current
		// offset.
		timeUtil(year_c, month_c, jumpMonth);
		calV = new CalendarFragmentAdapter(mContext, res, jumpMonth,
				jumpYear, year_c, month_c, day_c, mAgendaStr);
		addGridView();
		gridView.setAdapter(calV);
		addTextToTopTextView(currentMonth, currentYear, currentWeek);
		// The new grid goes in after the current one. showNext animates to it, and then the old
		// grid at index 0 is removed, so the flipper holds one grid again.
		flipper.addView(gridView, gvFlag + 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	/** 创建向上翻页效果 */
	private void enterPrevMonth(int gvFlag) {
		// Here the grid is created before the adapter is rebuilt, so addGridView links the grid to
		// the adapter that was in place before this call.
		addGridView(); // 添加一个gridView
		timeUtil(year_c, month_c, jumpMonth);
		calV = new CalendarFragmentAdapter(mContext, res, jumpMonth,
				jumpYear, year_c, month_c, day_c, mAgendaStr);
		gridView.setAdapter(calV);
		addTextToTopTextView(currentMonth, currentYear, currentWeek);

		flipper.addView(gridView, gvFlag + 1);

		flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_out));
		// As with the next-month slide, the new grid is shown with an animation and then the old
		// grid at index 0 is removed.
		flipper.showPrevious();
		flipper.removeViewAt(0);
	}

	/**
	 * 更新顶部的年、月、星期显示
	 */
	public void addTextToTopTextView(TextView month, TextView year,
									 TextView week) {
		// Reads from calV, so it must run after calV has been replaced for the month now shown.
		// Each text ends with a tab.
		StringBuffer textYear = new StringBuffer();
		StringBuffer textMonth = new StringBuffer();
		StringBuffer textWeek = new StringBuffer();
		textYear.append(calV.getShowYear()).append("年").append("\t");
		textMonth.append(calV.getShowMonth()).append("月").append("\t");
		textWeek.append(calV.getShowWeek()).append("\t");
		month.setText(textMonth);
		year.setText(textYear);
		week.setText(textWeek);
	}


	/**
	 * 创建日历 GridView
	 */
	private void addGridView() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// mContext is cast to Activity here, so the fragment must be attached to an Activity.
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int Width = display.getWidth();
		int Height = display.getHeight();
		gridView = new GridView(mContext);
		gridView.setVerticalScrollBarEnabled(false);
		// Seven columns, one per weekday.
		gridView.setNumColumns(7);

		gridView.setColumnWidth(40);
		if (Width == 720 && Height == 1280) {
			gridView.setColumnWidth(40);
		}
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		// Returning false lets the grid's own touch handling, including item clicks, go ahead.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 选择某天
			@Override
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// A cell is handled only when its position lies between startPosition - 7 and
				// endPosition - 7. For example, start 10 and end 45 accept positions 3 to 38, and
				// any other tap returns without doing anything.
				if (startPosition <= position + 7
						&& position <= endPosition - 7) {
					String scheduleDay = calV.getDateByClickItem(position)
							.split("\\.")[0]; // 这一天的阳历
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					String date = new StringBuilder().append(scheduleYear)
							.append("-").append(scheduleMonth).append("-")
							.append(scheduleDay).toString();
					// Tells the host activity the epoch milliseconds of local midnight for the
					// chosen day, along with its year, month and day.
					onDateChanged.onDateChanged(getDateString2long(date),
							Integer.valueOf(scheduleYear),
							Integer.valueOf(scheduleMonth),
							Integer.valueOf(scheduleDay));

					// Marks the tapped cell in the adapter.
					calV.setColorDataPosition(position);
					String showDate = new StringBuilder().append(scheduleYear)
							.append("年").append(scheduleMonth).append("月")
							.append(scheduleDay).append("日").toString();
					mTvDate.setText(showDate);// 更新选择日期

					// 更新这一天agenda数量
					timeDayUtil(Integer.valueOf(scheduleYear),
							Integer.valueOf(scheduleMonth),
							Integer.valueOf(scheduleDay));
					// The day window just set, with page 0, makes the response replace the list
					// with that day's entries.
					page = 0;
					mAP.searchAllAgenda(UrlConstants.getAllAgendaByTimeUrl(uid,
							accessToken, startTimeUnix, endTimeUnix, page));
					// Each entry that does not match the tapped day hides the count, and the first
					// match shows that day's count and stops the loop. If no entry matches, the
					// no-agenda text stays. If the list is empty, the labels are left as they
					// were.
					for (int i = 0; i < arrangedTimeList.size(); i++) {

						if (Integer.valueOf(scheduleDay) != Integer
								.valueOf(arrangedTimeList.get(i)
										.getArrangedTime())) {
							mTvNumberback.setVisibility(View.GONE);
							mTvAgendaCount.setVisibility(View.GONE);
							mTvNumberfront.setText("本月暂无日程安排");
						} else {
							mTvNumberfront.setText("今日");
							mTvAgendaCount.setText(String
									.valueOf(arrangedTimeList.get(i).getCount()));
							mTvNumberback.setVisibility(View.VISIBLE);
							mTvAgendaCount.setVisibility(View.VISIBLE);
							break;
						}
					}
					// Recomputes the weekday label for the tapped date instead of the month's
					// value from the adapter.
					currentWeek.setText(getShowWeek(scheduleYear, scheduleMonth,
							scheduleDay));
				} else {
					return;
				}
			}
		});
		gridView.setLayoutParams(params);
		// Links the adapter to the grid it fills.
		calV.setGridView(gridView);
	}

	// 用户选择日期转换成Long
	public long getDateString2long(String date) {
		// Numeric fields in SimpleDateFormat accept any number of digits, so unpadded dates such
		// as 2025-3-5 parse under "yyyy-MM-dd". The result is local midnight in epoch
		// milliseconds.
		Date SelectTime = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try{
			SelectTime = formatter.parse(date);
		}catch (ParseException e){
			e.printStackTrace();
		}

		return SelectTime.getTime();
	}

	public String getShowWeek(String y, String m, String d) {
		// Day numbers map 1 to Sunday through 7 to Saturday. Any other value keeps the default of
		// Monday.
		String week = "周一";
		int currentWeek = DateUtils.getDayofweek(new StringBuilder().append(y)
				.append("-").append(m).append("-").append(d).toString());
		switch (currentWeek) {
			case 1:
				week = "周日";
				break;
			case 2:
				week = "周一";
				break;
			case 3:
				week = "周二";
				break;
			case 4:
				week = "周三";
				break;
			case 5:
				week = "周四";
				break;
			case 6:
				week = "周五";
				break;
			case 7:
				week = "周六";
				break;
		}
		return week;
	}

	/**
	 * 移动监听
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {


		/**
		 * A fling of more than 120 pixels sideways in either direction is reported as handled.
		 * Anything shorter returns false, and no fling changes the month.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			// 如果手势是滑动
			if (e1.getX() - e2.getX() > 120) {
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				return true;
			}
			return false;
		}
	}



}
