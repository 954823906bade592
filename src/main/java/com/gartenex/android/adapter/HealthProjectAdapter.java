/*
 * Binds health project records into list rows. Each row shows the patient's circular head image
 * and real name, the project type, and a date and a time both derived through DateUtils from the
 * record's single timestamp. Views are inflated once and reused through a ViewHolder stored in the
 * row's tag.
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
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.utils.CircleTransform;
import com.gartenex.android.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HealthProjectAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ProjectResponseBean> healthProjectList;
	private CustomerAppl appl;
	private ViewHolder holder;

	public HealthProjectAdapter(Context context,
			List<ProjectResponseBean> healthProjectList) {
		super();
		this.mContext = context;
		this.healthProjectList = healthProjectList;
		appl = (CustomerAppl) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, and getItem returns null for it.
		return healthProjectList == null ? 0 : healthProjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return healthProjectList == null ? null : healthProjectList
				.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and findViewById run only for new rows; recycled rows supply their holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_health_project,
					null);
			holder.mIvHead = (ImageView) convertView
					.findViewById(R.id.iv_health_project_item);
			holder.mTvContent = (TextView) convertView
					.findViewById(R.id.tv_health_project_content);
			holder.mTvDate = (TextView) convertView
					.findViewById(R.id.tv_health_project_date);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.tv_health_project_name);
			holder.mTvTime = (TextView) convertView
					.findViewById(R.id.tv_health_project_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing favicon URL is written back onto the record's patient as a default before
		// loading, so later bindings of the same record reuse it.
		if (null == healthProjectList.get(position).getPatient().getFaviconUrl()
				|| "".equals(healthProjectList.get(position).getPatient().getFaviconUrl())) {
			healthProjectList
					.get(position)
					.getPatient()
					.setFaviconUrl(
							"http://images.example/2de000b862328a4fc861cdc8fd8db540.JPEG");
		}
		Picasso.with(mContext)
				.load(healthProjectList.get(position).getPatient().getFaviconUrl())
				.transform(new CircleTransform()).into(holder.mIvHead);
		holder.mTvContent.setText(healthProjectList.get(position).getProjectType());
		// The time and date texts both come from getDateTimestamp, formatted separately by
		// DateUtils.
		holder.mTvTime.setText(DateUtils.getTimeByLong(healthProjectList.get(position)
				.getDateTimestamp()));
		holder.mTvName.setText(healthProjectList.get(position).getPatient().getRealname());
		holder.mTvDate.setText(DateUtils.getDateByLong(healthProjectList.get(position).getDateTimestamp()));
		return convertView;
	}

	public final class ViewHolder {
		private ImageView mIvHead;
		private TextView mTvName;
		private TextView mTvDate;
		private TextView mTvContent;
		private TextView mTvTime;
	}

}
