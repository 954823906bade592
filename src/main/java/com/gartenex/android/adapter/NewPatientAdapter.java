/*
 * Binds PersonBean items to items_person_list rows showing a circle-cropped head image, the name,
 * the age and a gender icon, with the catalog header view hidden. A missing head address is
 * replaced in the bean itself by a fixed default before loading. If the load fails, Picasso shows
 * icon_head instead. Rows are built once, with their views cached in a ViewHolder set as the tag
 * and reused when the row is recycled.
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
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewPatientAdapter extends BaseAdapter {
	private Context mContext;

	private CustomerAppl appl;
	private LayoutInflater mInflater;
	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<PersonBean> newsPatientList;

	public NewPatientAdapter(Context context,
			List<PersonBean> newsPatientList) {
		this.mContext = context;
		this.newsPatientList = newsPatientList;
		appl = (CustomerAppl) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return newsPatientList == null ? 0 : newsPatientList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsPatientList == null ? null : newsPatientList.get(position);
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
			convertView = mInflater.inflate(R.layout.items_person_list, null);
			holder.mIvHead = (ImageView) convertView
					.findViewById(R.id.iv_person_head);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.tv_person_name);
			holder.mTvAge = (TextView) convertView
					.findViewById(R.id.tv_person_age);
			holder.mGender = (ImageView) convertView
					.findViewById(R.id.iv_person_gender);

			holder.tag = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every call, so no row from this adapter shows the catalog header, recycled or
		// not.
		holder.tag.setVisibility(View.GONE);

		// fall back to a default head image when none is set
		if (newsPatientList.get(position).getHead()==null||
				newsPatientList.get(position).getHead().equals("")){
			
			// The default is written back into the bean, so the list keeps it and later calls for
			// this position skip this branch.
			newsPatientList.get(position).setHead("http://assets.example/2de000b862328a4fc861cdc8fd8db540.JPEG");
		}
		
		// The error drawable appears when the download or decode fails; a successful image is
		// cropped to a circle by CircleTransform.
		Picasso.with(mContext)
				.load(newsPatientList.get(position).getHead())
				.error(R.drawable.icon_head)
				.transform(new CircleTransform()).into(holder.mIvHead);
		holder.mTvName.setText(newsPatientList.get(position).getName());
		holder.mTvAge.setText(newsPatientList.get(position).getAge());

		// Any value other than "male", in any case, shows the female icon; so does a missing one.
		if ("male".equalsIgnoreCase(newsPatientList.get(position).getGender())) {
			Picasso.with(mContext).load(R.drawable.male)
					.into(holder.mGender);
		} else {
			Picasso.with(mContext).load(R.drawable.female)
			.into(holder.mGender);
		}

		return convertView;

	}

	/**
	 * Reassigned on every getView call and valid only while that row is being bound.
	 */
	private ViewHolder holder;

	public final class ViewHolder {
		private ImageView mIvHead;
		private ImageView mGender;
		private TextView mTvName;
		private TextView mTvAge;
		private TextView tag;
	}

}
