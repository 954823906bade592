/*
 * Fills a grid of group members in which two special beans, told apart by utype, act as the add
 * and delete tiles. When a bean's deleting flag is set, those tiles are blanked and member tiles
 * show a delete mark. The grid therefore switches into delete mode when the flag is set on the
 * beans and the grid is redrawn. Member tiles show the name and a circular head image with a
 * fallback icon.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartenex.android.CustomerAppl;
import com.gartenex.android.R;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupPatientAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PersonBean> personList;
	private CustomerAppl appl;
	private ViewHolder holder;

	public GroupPatientAdapter(Context context, List<PersonBean> personList) {
		super();
		this.mContext = context;
		this.personList = personList;
		appl = (CustomerAppl) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return personList == null ? 0 : personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList == null ? null : personList.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The single holder field is set on every call, either from the recycled view's tag or
		// freshly created with a new inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.griditem_group_patient,
					null);
			holder.mDelete = (ImageView) convertView
					.findViewById(R.id.iv_group_patient_delete);
			holder.mIvHead = (ImageView) convertView
					.findViewById(R.id.iv_group_patient_head);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.tv_group_patient_name);
			holder.mLlGroup = (LinearLayout) convertView
					.findViewById(R.id.ll_group_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background and the delete mark are reset on every bind, because grid cells are
		// recycled across positions.
		holder.mIvHead.setBackgroundResource(R.color.white);
		holder.mDelete.setVisibility(View.INVISIBLE);
		// utype "7" marks the add tile. In delete mode its label is hidden and its image is
		// replaced by plain white.
		if (personList.get(position).getUtype().equals("7")) {
			holder.mTvName.setText("增加");
			if (personList.get(position).isDeletingFlag()) {
				holder.mTvName.setVisibility(View.INVISIBLE);
				Picasso.with(mContext).load(R.color.white)
						.into(holder.mIvHead);
			} else {
				holder.mTvName.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(R.drawable.add_patient)
						.into(holder.mIvHead);
			}

		} else if(personList.get(position).getUtype().equals("8")){
			// utype "8" marks the delete tile, which follows the same delete-mode rule as the add
			// tile.
			holder.mTvName.setText("删除");
			if (personList.get(position).isDeletingFlag()) {
				holder.mTvName.setVisibility(View.INVISIBLE);
				Picasso.with(mContext).load(R.color.white)
						.into(holder.mIvHead);
			} else {
				holder.mTvName.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(R.drawable.delete_patient)
						.into(holder.mIvHead);
			}
		} else {
			// Any other utype is a member, and its delete mark shows only when its deleting flag
			// is set.
			if (personList.get(position).isDeletingFlag()) {
				holder.mDelete.setVisibility(View.VISIBLE);
			}
			holder.mTvName.setText(personList.get(position).getName());
			// An empty head is replaced on the bean with a default image URL; if loading fails,
			// icon_head is shown.
			if (null == personList.get(position).getHead()
					|| "".equals(personList.get(position).getHead())) {
				personList
						.get(position)
						.setHead("http://images.example/2de000b862328a4fc861cdc8fd8db540.JPEG");
			}
			Picasso.with(mContext).load(personList.get(position).getHead())
					.error(R.drawable.icon_head)
					.transform(new CircleTransform()).into(holder.mIvHead);
		}
		return convertView;
	}

	public final class ViewHolder {
		private ImageView mIvHead;
		private TextView mTvName;
		private ImageView mDelete;
		private LinearLayout mLlGroup;
	}

}
