/*
 * Binds HealthProjectBean items to the same listitem_health_project_all layout as the
 * ProjectResponseBean adapter. Each row is inflated once, its views are cached in a ViewHolder
 * kept as the row tag, and a recycled row reuses that holder. Each row shows the bean's url as a
 * circle-cropped image and its content, time and name as plain text.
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

public class HealthProjectAllDeprecatedAdapter extends BaseAdapter{

	private Context mContext;

	private CustomerAppl appl;
	private LayoutInflater mInflater;
	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<HealthProjectBean> healthProjectList;
	
	public HealthProjectAllDeprecatedAdapter(Context context,List<HealthProjectBean> healthProjectList) {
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
		// The position doubles as the id.
		return positon;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_health_project_all,null);
			holder.mIvHead = (ImageView)convertView.findViewById(R.id.iv_health_project_all_item);
			holder.mTvContent = (TextView)convertView.findViewById(R.id.tv_health_project_all_content);
			holder.mTvName = (TextView)convertView.findViewById(R.id.tv_health_project_all_name);
			// The bean's single time string goes into tv_health_project_all_time, the view the
			// ProjectResponseBean adapter uses for the date half of its timestamp.
			holder.mTvTime = (TextView)convertView.findViewById(R.id.tv_health_project_all_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The url goes to Picasso as it is, with no default image when it is missing.
		Picasso.with(mContext).load(healthProjectList.get(position).getUrl()).transform(new CircleTransform()).into(holder.mIvHead);
		
		// All three texts are set on every call, so a recycled row never keeps the strings of the
		// item it showed before.
		holder.mTvContent.setText(healthProjectList.get(position).getContent());
		holder.mTvTime.setText(healthProjectList.get(position).getTime());
		holder.mTvName.setText(healthProjectList.get(position).getName());
		return convertView;
	}

	/**
	 * Overwritten at the start of every getView call and only meaningful while a row is being
	 * bound.
	 */
	private ViewHolder holder;

	public final class ViewHolder {
		private ImageView mIvHead;
		private TextView mTvName;
		private TextView mTvContent;
		private TextView mTvTime;
	}

}
