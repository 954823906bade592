/*
 * Supplies agenda rows to a list, each showing the patient's head image, name, the entry's detail
 * text, its date and time, and a label for how early the reminder fires. Rows are recycled by
 * storing a ViewHolder as the row's tag. A null list counts as empty, and getItemId returns the
 * position itself. Head images load through Picasso with CircleTransform, using the icon_head
 * drawable when the patient has no image URL or loading fails.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.CustomerAppl;
import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.utils.CircleTransform;
import com.gartenex.android.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 日程列表adapter
 * 
 */
public class AgendaListAdapter extends BaseAdapter
{
	/** 上下文 */
	private Context mContext;
	/** 日程列表 */
	private List<AgendaResponseBean> agendaList;
	/** 今天日期 */
	private String today;

	private CustomerAppl appl;

	private LayoutInflater mInflater;

	public AgendaListAdapter(Context context, List<AgendaResponseBean> agendaList)
	{
		super();
		mContext = context;
		this.agendaList = agendaList;
		// Today's date is taken once, when the adapter is made.
		today = DateUtils.getToday();
		appl = (CustomerAppl)context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so getView is never asked for a row.
		return agendaList == null ? 0 : agendaList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return agendaList == null ? null : agendaList.get(position);
	}

	@Override
	public long getItemId(int positon)
	{
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A new row inflates listitem_agenda and keeps its views in a holder tag; a recycled row
		// takes that holder back and skips all findViewById calls.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_agenda, null);
			holder.mIvHead = (ImageView)convertView.findViewById(R.id.iv_agenda_user_item);
			holder.mTvAgendaDate = (TextView)convertView.findViewById(R.id.tv_agenda_date_item);
			holder.mTvAgendaName = (TextView)convertView.findViewById(R.id.tv_agenda_name_item);
			holder.mTvAgendaTime = (TextView)convertView.findViewById(R.id.tv_agenda_time_item);
			holder.mTvAgendaTitle = (TextView)convertView.findViewById(R.id.tv_agenda_title_item);
			holder.mTvAgendaPreText = (TextView)convertView.findViewById(R.id.tv_agenda_preremind);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		DateUtils.getDateByLong(agendaList.get(position).getDateTimestamp());
		String timeString = DateUtils.getTimeByLong(agendaList.get(position).getDateTimestamp());
		holder.mTvAgendaName.setText(agendaList.get(position).getPatient().getRealname());
		holder.mTvAgendaTitle.setText(agendaList.get(position).getDetailedInformation());
		holder.mTvAgendaTime.setText(timeString);
		holder.mTvAgendaPreText.setText(getPreRemindText(agendaList.get(position).getPreTimeAmount()));
		holder.mTvAgendaDate.setText(DateUtils.getDateByLong(agendaList.get(position).getDateTimestamp()));
		// A null URL is replaced by "" in the bean itself, so the next check covers both null and
		// empty and later rows see "".
		if (agendaList.get(position).getPatient().getFaviconUrl() == null)
		{
			agendaList.get(position).getPatient().setFaviconUrl("");
		}
		if (agendaList.get(position).getPatient().getFaviconUrl().equals(""))
		{
			// With no URL the bundled head image is loaded directly; otherwise the remote image is
			// loaded and icon_head is shown if that load fails.
			Picasso.with(mContext).load(R.drawable.icon_head).transform(new CircleTransform()).into(holder.mIvHead);
		}
		else
		{
			Picasso.with(mContext).load(agendaList.get(position).getPatient().getFaviconUrl()).transform(new CircleTransform())
					.error(R.drawable.icon_head).into(holder.mIvHead);
		}
		return convertView;
	}

	/**
	 * 通过时间返回text显示
	 * 
	 * @param pretime
	 *            时间
	 * @return text显示
	 */
	public String getPreRemindText(int pretime)
	{
		// Only 30, 60, 180 and 1440 have their own labels; any other value, e.g. 45, keeps the
		// "30分钟" default.
		String text = "30分钟";
		switch (pretime)
		{
			case 30:
				text = "30分钟";
				break;
			case 60:
				text = "一个小时";
				break;
			case 180:
				text = "三个小时";
				break;
			case 1440:
				text = "一天";
				break;
			default:
				break;
		}
		return text;
	}

	public final class ViewHolder
	{
		private ImageView mIvHead;
		private TextView mTvAgendaDate;
		private TextView mTvAgendaName;
		private TextView mTvAgendaTitle;
		private TextView mTvAgendaTime;
		private TextView mTvAgendaPreText;
		private View view;

	}

	/**
	 * Overwritten on every getView call, so it is only valid inside the call that set it.
	 */
	private ViewHolder holder;
}
