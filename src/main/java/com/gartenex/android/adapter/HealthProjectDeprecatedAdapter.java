/*
 * Binds HealthProjectBean items to listitem_health_project rows. Each row shows an avatar loaded
 * from the bean's url through CircleTransform, plus the bean's content, time, name and date
 * strings exactly as they are stored. A row is built once and its views are cached in a ViewHolder
 * kept as the row tag. A recycled row reuses that holder, so only its text and image are
 * rewritten.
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
import com.gartenex.android.net.bean.HealthProjectBean;
import com.gartenex.android.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HealthProjectDeprecatedAdapter extends BaseAdapter{

	private Context mContext;

	private CustomerAppl appl;
	private LayoutInflater mInflater;
	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<HealthProjectBean> healthProjectList;
	
	public HealthProjectDeprecatedAdapter(Context context,List<HealthProjectBean> healthProjectList) {
		this.mContext = context;
		this.healthProjectList = healthProjectList;
		appl = (CustomerAppl)context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		
	}	

	@Override
	public int getCount() {
		return healthProjectList == null ? 0 : healthProjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return healthProjectList == null ? null : healthProjectList.get(position);
	}

	@Override
	public long getItemId(int positon) {
		// The position doubles as the id, so ids follow row order rather than the beans.
		return positon;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row pays for inflation and the five findViewById lookups; a recycled row
		// takes them from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_health_project,null);
			holder.mIvHead = (ImageView)convertView.findViewById(R.id.iv_health_project_item);
			holder.mTvContent = (TextView)convertView.findViewById(R.id.tv_health_project_content);
			holder.mTvDate = (TextView)convertView.findViewById(R.id.tv_health_project_date);
			holder.mTvName = (TextView)convertView.findViewById(R.id.tv_health_project_name);
			holder.mTvTime = (TextView)convertView.findViewById(R.id.tv_health_project_time);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
			
		}
		
		// Loading into the reused ImageView replaces any earlier Picasso request aimed at that
		// view, so a recycled row settles on the image for its current position.
		Picasso.with(mContext).load(healthProjectList.get(position).getUrl()).transform(new CircleTransform()).into(holder.mIvHead);
		
		
		// All four texts are written on every call, so a recycled row never shows strings from its
		// previous item.
		holder.mTvContent.setText(healthProjectList.get(position).getContent());
		holder.mTvTime.setText(healthProjectList.get(position).getTime());
		holder.mTvName.setText(healthProjectList.get(position).getName());
		holder.mTvDate.setText(healthProjectList.get(position).getDate());
		
		return convertView;
	}

	/**
	 * Reassigned on every getView call and valid only while that row is being bound.
	 */
	private ViewHolder holder;

	public final class ViewHolder {
		private ImageView mIvHead;
		private TextView mTvName;
		private TextView mTvContent;
		private TextView mTvDate;
		private TextView mTvTime;
		private View view;
	}

}
