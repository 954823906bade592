/*
 * Supplies the rows of a calendar day's agenda list, each showing the patient's name, the entry's
 * detail text, its time and the patient's head image. A new row inflates listitem_calendar_agenda
 * and stores its views in a ViewHolder tag; recycled rows reuse that holder. A null list counts as
 * empty, and getItemId returns the position. Head images load through Picasso with
 * CircleTransform, falling back to icon_head.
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
 * 日历日程adapter
 * 
 */
public class CalendarAgendaAdapter extends BaseAdapter
{

	/** 上下文 */
	private Context mContext;
	/** 数据 */
	private List<AgendaResponseBean> agendaList;

	private CustomerAppl appl;

	private LayoutInflater mInflater;

	public CalendarAgendaAdapter(Context context, List<AgendaResponseBean> agendaList)
	{
		super();
		mContext = context;
		this.agendaList = agendaList;
		appl = (CustomerAppl)context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		// A null list gives zero rows, so getView is never reached for it.
		return agendaList == null ? 0 : agendaList.size();
	}

	public Object getItem(int position)
	{
		return agendaList == null ? null : agendaList.get(position);
	}

	public long getItemId(int positon)
	{
		return positon;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Inflation and findViewById run only for a new row; a recycled row takes its holder back
		// from the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_calendar_agenda, null);
			holder.mTvAgendaName = (TextView)convertView.findViewById(R.id.tv_calendar_agenda_name_item);
			holder.mTvAgendaTitle = (TextView)convertView.findViewById(R.id.tv_calendar_agenda_title_item);
			holder.mTvAgendaTime = (TextView)convertView.findViewById(R.id.tv_calendar_agenda_time_item);
			holder.mIvAgendaHead=(ImageView)convertView.findViewById(R.id.iv_agenda_calender_head_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.mTvAgendaName.setText(agendaList.get(position).getPatient().getRealname());
		holder.mTvAgendaTitle.setText(agendaList.get(position).getDetailedInformation());
		// Only the time is shown here, not the date, since the list belongs to one calendar day.
		holder.mTvAgendaTime.setText(DateUtils.getTimeByLong(agendaList.get(position).getDateTimestamp()));
		// Null and "" fall back to the default head, as in AgendaListAdapter.
		if (agendaList.get(position).getPatient().getFaviconUrl() == null || agendaList.get(position).getPatient().getFaviconUrl().equals(""))
		{
			Picasso.with(mContext).load(R.drawable.icon_head).transform(new CircleTransform()).into(holder.mIvAgendaHead);
		}
		else
		{
			// A load failure shows the bundled head image instead of an empty view.
			Picasso.with(mContext).load(agendaList.get(position).getPatient().getFaviconUrl()).transform(new CircleTransform())
					.error(R.drawable.icon_head).into(holder.mIvAgendaHead);
		}
		return convertView;
	}

	public final class ViewHolder
	{
		private ImageView mIvAgendaHead;
		private TextView mTvAgendaName;
		private TextView mTvAgendaTitle;
		private TextView mTvAgendaTime;

	}

	/**
	 * Overwritten on every getView call, so it is only valid inside the call that set it.
	 */
	private ViewHolder holder;

}
