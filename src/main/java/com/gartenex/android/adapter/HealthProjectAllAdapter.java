/*
 * Binds a list of ProjectResponseBean items to rows of listitem_health_project_all for an
 * AdapterView. The view asks getCount for the row count, then calls getView for each visible
 * position. getView either inflates a row and caches its child views in a ViewHolder kept as the
 * row's tag, or reuses the holder of a recycled row. It then fills in the patient avatar, the
 * project type, the patient name, and the date and time halves of the project timestamp. The list
 * is held by reference, so changes to it show only after the view asks for its rows again.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.CustomerAppl;
import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.utils.CircleTransform;
import com.gartenex.android.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HealthProjectAllAdapter extends BaseAdapter{

	private Context mContext;

	private CustomerAppl appl;
	private LayoutInflater mInflater;
	
	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<ProjectResponseBean> healthProjectList;
	
	public HealthProjectAllAdapter(Context context,List<ProjectResponseBean> healthProjectList) {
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
			holder.mTvDate = (TextView)convertView.findViewById(R.id.tv_health_project_all_time);
			holder.mTvTime = (TextView)convertView.findViewById(R.id.tv_health_project_all_detail_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A null or an empty avatar address falls back to the bundled icon_head drawable, and both
		// kinds of image are cropped to a circle by CircleTransform.
		if (healthProjectList.get(position).getPatient().getFaviconUrl()!=null&&
				!healthProjectList.get(position).getPatient().getFaviconUrl().equals("")) {

			Picasso.with(mContext).load(healthProjectList.get(position).getPatient().getFaviconUrl()).transform(new CircleTransform()).into(holder.mIvHead);
		}else{
			Picasso.with(mContext).load(R.drawable.icon_head).transform(new CircleTransform()).into(holder.mIvHead);
		}
				
		holder.mTvContent.setText(healthProjectList.get(position).getProjectType());
		// The timestamp is formatted separately for each view and split on a space: index 0 goes
		// to the date view and index 1 to the time view. The formatted text must therefore contain
		// a space, or the index 1 lookup throws.
		holder.mTvDate.setText(DateUtils.getDateAndTimeByLong(healthProjectList.get(position).getDateTimestamp()).split(" ")[0]);
		holder.mTvName.setText(healthProjectList.get(position).getPatient().getRealname());
		holder.mTvTime.setText(DateUtils.getDateAndTimeByLong(healthProjectList.get(position).getDateTimestamp()).split(" ")[1]);
		// finished projects are shown greyed out; a recycled row gets the plain colour back
		if (healthProjectList.get(position).isStatus()) {
			holder.mTvContent.setTextColor(Color.rgb(169, 169, 169));
		} else {
			// The plain colour is copied from the date view's ColorStateList, so it follows
			// whatever colour the layout gives that view.
			holder.mTvContent.setTextColor(holder.mTvDate.getTextColors());
		}
		return convertView;
		
	}

	/**
	 * Reassigned at the start of every getView call, so it refers only to the holder of the row
	 * being bound during that call.
	 */
	private ViewHolder holder;

	public final class ViewHolder {
		private ImageView mIvHead;
		private TextView mTvName;
		private TextView mTvContent;
		private TextView mTvDate;
		private TextView mTvTime;
	}

}
