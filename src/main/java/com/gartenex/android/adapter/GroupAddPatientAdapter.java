/*
 * Binds patients into a letter-grouped list where each row shows a checkbox for whether the
 * patient is already chosen or is being added to a group. Headers appear only on the first row of
 * each sort letter, found through the SectionIndexer methods, so equal letters must stay together
 * in the list. The bean flags alone set the checkbox state, and getList returns the same list so a
 * caller can read those flags.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupAddPatientAdapter extends BaseAdapter implements
		SectionIndexer {
	private String TAG = this.getClass().getSimpleName();
	private List<PersonBean> list = null;
	private Context mContext;
	private LayoutInflater inflater;

	public GroupAddPatientAdapter(Context mContext, List<PersonBean> list) {

		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<PersonBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<PersonBean> getList() {
		return list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Child views are inflated and cached only when no recycled row is passed in.
		if (view == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.items_person_list, null);
			viewHolder = new ViewHolder();
			viewHolder.rlContent = (RelativeLayout) view.findViewById(R.id.rl_person_item);
			viewHolder.ivHead = (ImageView) view.findViewById(R.id.iv_person_head);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_person_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvAge = (TextView) view.findViewById(R.id.tv_person_age);
			viewHolder.mCbChoose = (CheckBox) view
					.findViewById(R.id.cb_sidebar_list);
			viewHolder.vGender = (ImageView) view
					.findViewById(R.id.iv_person_gender);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final PersonBean patient = list.get(position);
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// A row opens its section when it is the first whose upper-cased first sort letter equals
		// its own letter's code; for example, rows "A", "A", "C" get headers at 0 and 2.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter
					.setText("☆".equals(patient.getSortLetters()) ? "星标患者"
							: patient.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		// The checkbox is reset before the flags are applied, because a recycled row keeps the
		// previous row's checked state and background. It is made unclickable so it only mirrors
		// the bean.
		viewHolder.mCbChoose.setVisibility(View.VISIBLE);
		viewHolder.mCbChoose.setChecked(false);
		viewHolder.mCbChoose.setClickable(false);
		viewHolder.mCbChoose.setBackgroundResource(R.color.white);
		// chooseFlag takes precedence over addingGroupFlag: such rows are checked and greyed,
		// while rows only being added are checked on white.
		if (patient.isChooseFlag()) {
			viewHolder.mCbChoose.setChecked(true);
			viewHolder.mCbChoose.setClickable(false);
			viewHolder.mCbChoose.setBackgroundResource(R.color.bg_grey);
		} else if (patient.isAddingGroupFlag()) {
			viewHolder.mCbChoose.setChecked(true);
		} else {
			viewHolder.mCbChoose.setChecked(false);
		}
		viewHolder.tvName.setText(patient.getName());
		viewHolder.tvAge.setText(patient.getAge());
		// A missing head is replaced on the bean with a default image URL before loading, so the
		// bean keeps it for later bindings.
		if (null == patient.getHead() || "".equals(patient.getHead())) {
			patient.setHead("http://images.example/2de000b862328a4fc861cdc8fd8db540.JPEG");
		}

		Picasso.with(mContext).load(patient.getHead())
				.transform(new CircleTransform()).into(viewHolder.ivHead);
		// Any gender other than "male", ignoring case, shows the female icon.
		if (patient.getGender().equalsIgnoreCase("male")) {
			Picasso.with(mContext).load(R.drawable.male)
			.into(viewHolder.vGender);
		} else {
			Picasso.with(mContext).load(R.drawable.female)
			.into(viewHolder.vGender);
		}

		return view;
	}

	public int getSectionForPosition(int position) {
		// The section code is the raw first character of the sort letters. getPositionForSection
		// compares it against upper-cased letters and returns -1 when nothing matches.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public Object[] getSections() {
		return null;
	}

	final class ViewHolder {
		TextView tvLetter;
		TextView tvName;
		ImageView ivHead;
		TextView tvAge;
		CheckBox mCbChoose;
		ImageView vGender;
		RelativeLayout rlContent;
	}
}
