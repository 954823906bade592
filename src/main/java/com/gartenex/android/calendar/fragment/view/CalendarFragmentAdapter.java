package com.gartenex.android.calendar.fragment.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gartenex.android.R;

import java.util.Calendar;

/**
 * Month grid of 42 cells (six weeks, Sunday first) for the month jumpMonth months away from the
 * current one. Cells before and after the month show the neighbouring months' days in grey. Days
 * listed in agendaDays ("dd,dd,") get a mark, and the selected day (today at first) is coloured.
 */
public class CalendarFragmentAdapter extends BaseAdapter {

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private Resources res;
	private LayoutInflater mInflater;
	/** Day number shown in each cell */
	private String[] dayNumber = new String[42];
	/** Column of the month's first day, 0 = Sunday */
	private int dayOfWeek;
	private int daysOfMonth;
	private String showYear;
	private String showMonth;
	private String showWeek;
	private String agendaDays;
	private int todayPosition = -1;
	private int colorDataPosition = -1;
	private GridView gridView;

	public CalendarFragmentAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c,
			int month_c, int day_c, String agendaDays) {
		res = rs;
		mInflater = LayoutInflater.from(context);
		this.agendaDays = agendaDays == null ? "" : agendaDays;
		Calendar calendar = Calendar.getInstance();
		// Cleared and set to day 1, so adding months can't overflow a short month and carries no
		// time of day.
		calendar.clear();
		// month_c is 1-based and Calendar months 0-based. add rolls the year over, e.g. month_c 11
		// with jumpMonth 3 gives month 2 of the next year.
		calendar.set(year_c + jumpYear, month_c - 1, 1);
		calendar.add(Calendar.MONTH, jumpMonth);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		showYear = String.valueOf(year);
		showMonth = String.valueOf(month);
		daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from Sunday = 1, so this gives Sunday = 0, the first column.
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// The length of the previous month fills the leading cells.
		calendar.add(Calendar.MONTH, -1);
		int daysOfLastMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 42 cells always suffice: the first day falls at most in column 6, and 6 + 31 = 37.
		for (int i = 0; i < dayNumber.length; i++) {
			if (i < dayOfWeek) {
				// With dayOfWeek 3 and a 30-day previous month, cells 0..2 show 28, 29, 30.
				dayNumber[i] = String.valueOf(daysOfLastMonth - dayOfWeek + 1 + i);
			} else if (i < dayOfWeek + daysOfMonth) {
				dayNumber[i] = String.valueOf(i - dayOfWeek + 1);
			} else {
				// Trailing cells count up from 1 into the next month.
				dayNumber[i] = String.valueOf(i - dayOfWeek - daysOfMonth + 1);
			}
		}
		// The week shown is today's in the current month, otherwise that of the month's first day.
		int weekDay = dayOfWeek;
		if (year == year_c && month == month_c) {
			// With dayOfWeek 3 and day_c 10, today is cell 12, and 12 % 7 = 5 gives 周五.
			todayPosition = dayOfWeek + day_c - 1;
			colorDataPosition = todayPosition;
			weekDay = todayPosition % 7;
		}
		showWeek = WEEK[weekDay];
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_calendar_day, null);
		}
		TextView tvDay = (TextView) convertView.findViewById(R.id.tv_calendar_day);
		View vMark = convertView.findViewById(R.id.v_calendar_day_mark);
		tvDay.setText(dayNumber[position]);
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
		// The selected colour takes precedence over today's colour and over the grey outside the
		// month.
		if (position == colorDataPosition) {
			convertView.setBackgroundColor(res.getColor(R.color.bg_blue));
			tvDay.setTextColor(res.getColor(R.color.white));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			if (!inMonth) {
				tvDay.setTextColor(res.getColor(R.color.gray));
			} else if (position == todayPosition) {
				tvDay.setTextColor(res.getColor(R.color.bg_blue));
			} else {
				tvDay.setTextColor(Color.BLACK);
			}
		}
		// Padded to two digits so day 5 matches "05," and not the end of "15,".
		String day = dayNumber[position].length() == 1 ? "0" + dayNumber[position] : dayNumber[position];
		// Only days of the shown month get a mark, even when a neighbouring day has the same
		// number.
		vMark.setVisibility(inMonth && agendaDays.contains(day + ",") ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public String getShowYear() {
		return showYear;
	}

	public String getShowMonth() {
		return showMonth;
	}

	public String getShowWeek() {
		return showWeek;
	}

	/** Position of the month's first day plus 7 */
	public int getStartPositon() {
		// With dayOfWeek 3 this gives 10.
		return dayOfWeek + 7;
	}

	/** Position of the month's last day plus 7 */
	public int getEndPosition() {
		// With dayOfWeek 3 and 31 days this gives 40.
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	/** Day number of the cell */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	/** Colours the cell at position as the selected day. */
	public void setColorDataPosition(int position) {
		// Takes a cell position, not a day number.
		colorDataPosition = position;
		notifyDataSetChanged();
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}
}
