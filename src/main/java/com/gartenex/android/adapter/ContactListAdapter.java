/*
 * Backs a patient contact list grouped under letter headers. It binds PersonBean rows into a
 * recycled item layout and answers SectionIndexer lookups from each bean's sort letters. Rows 0
 * and 1 become fixed entries when they also start their section: row 0 shows a new-patient entry
 * with a count, and row 1 a group entry. getView uses getSectionForPosition and
 * getPositionForSection to place headers and dividers, so the list must be sorted with equal sort
 * letters kept together. updateListView swaps the list and recounts new patients before redrawing.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactListAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<PersonBean> list = null;
	private Context mContext;
	private String newUser;
	private LayoutInflater inflater;
	/**
	 * Count shown on row 0. It starts from the stored "newPatient" preference and is replaced by
	 * updateListView with the number of beans flagged isNewAdd.
	 */
	private int newPatient = 0;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public ContactListAdapter(Context mContext, List<PersonBean> list) {
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		newPatient = sp.getInt("newPatient", 0);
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
		// Recount from zero so the count reflects only the new list; for example, three beans with
		// isNewAdd true give 3, shown on row 0 as "3人".
		newPatient = 0;
		for (PersonBean p: list) {
			if (p.isNewAdd()) {
				newPatient++;
			}
		}
		notifyDataSetChanged();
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
		// A null view means no recycled row was passed in, so a row is inflated and its child
		// views are cached in a ViewHolder tag; recycled rows reuse that holder.
		if (view == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.items_person_list, null);
			viewHolder = new ViewHolder();
			viewHolder.ivHead = (ImageView) view.findViewById(R.id.iv_person_head);
			viewHolder.ivNewPatient = (ImageView) view
					.findViewById(R.id.iv_person_is_new);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_person_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.vGender = (ImageView) view
					.findViewById(R.id.iv_person_gender);
			viewHolder.tvAge = (TextView) view.findViewById(R.id.tv_person_age);
			viewHolder.tvNumber = (TextView) view
					.findViewById(R.id.tv_person_number);
			viewHolder.rlContent = (RelativeLayout) view.findViewById(R.id.content);
			viewHolder.rlDivider = (RelativeLayout) view
					.findViewById(R.id.rl_person_divider);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final PersonBean dto = list.get(position);
		if (null != dto) {
			// A row with a head URL loads it cropped to a circle, falling back to icon_head if
			// loading fails.
			if (null != dto.getHead() && !dto.getHead().equals("")) {
				
				Picasso.with(mContext)
						.load(dto.getHead())
						.error(R.drawable.icon_head).transform(new CircleTransform())
						.into(viewHolder.ivHead);
				
				viewHolder.rlDivider.setVisibility(View.VISIBLE);
			}else{
				// A null or empty head is replaced on the bean itself with a default image URL, so
				// later bindings of the same bean take the branch above.
				dto.setHead("http://images.example/227a138d7a9e2b39d8acb2e4d361177f.JPEG");
				Picasso.with(mContext)
						.load(dto.getHead())
						.error(R.drawable.icon_head).transform(new CircleTransform())
						.into(viewHolder.ivHead);
			}
			// The section is the char code of the first sort letter, for example "B" gives 66. The
			// row gets a header only when it is the first row whose upper-cased first letter has
			// that code.
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				// A star sort letter is shown as a text label instead of the symbol.
				viewHolder.tvLetter
						.setText("☆".equals(dto.getSortLetters()) ? "星标患者"
								: dto.getSortLetters());

				// Rows 0 and 1 reuse the item layout as fixed entries: the header, age and gender
				// are hidden, and the enter arrow takes the new-patient badge slot.
				if (position == 0) {
					Picasso.with(mContext)
							.load(R.drawable.new_patient)
							.error(R.drawable.icon_head).transform(new CircleTransform())
							.into(viewHolder.ivHead);
					// Shows the new-patient count followed by a unit character.
					viewHolder.tvNumber.setText(String.valueOf(newPatient)
							+ "人");
					viewHolder.tvLetter.setVisibility(View.GONE);
					viewHolder.tvAge.setVisibility(View.GONE);
					viewHolder.tvNumber.setVisibility(View.VISIBLE);
					viewHolder.ivNewPatient.setVisibility(View.VISIBLE);
					viewHolder.vGender.setVisibility(View.INVISIBLE);
					viewHolder.rlDivider.setVisibility(View.VISIBLE);
					Picasso.with(mContext).load(R.drawable.enter)
							.error(R.drawable.enter)
							.into(viewHolder.ivNewPatient);
				} else if (position == 1) {
					Picasso.with(mContext).load(R.drawable.group_patient)
							.error(R.drawable.icon_head).transform(new CircleTransform())
							.into(viewHolder.ivHead);
					viewHolder.tvLetter.setVisibility(View.GONE);
					viewHolder.tvAge.setVisibility(View.GONE);
					viewHolder.tvNumber.setVisibility(View.GONE);
					viewHolder.ivNewPatient.setVisibility(View.VISIBLE);
					viewHolder.vGender.setVisibility(View.INVISIBLE);
					viewHolder.rlDivider.setVisibility(View.INVISIBLE);
					Picasso.with(mContext).load(R.drawable.enter)
							.error(R.drawable.enter)
							.into(viewHolder.ivNewPatient);
				} else {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.tvAge.setVisibility(View.VISIBLE);
					viewHolder.tvAge.setText(dto.getAge());
					viewHolder.tvNumber.setVisibility(View.GONE);
					viewHolder.ivNewPatient.setVisibility(View.INVISIBLE);
					viewHolder.vGender.setVisibility(View.VISIBLE);
					// The badge slot was made invisible just above and is shown again only for
					// beans flagged as newly added, because a recycled row keeps the previous
					// row's state.
					if (dto.isNewAdd()) {
						viewHolder.ivNewPatient.setVisibility(View.VISIBLE);
					}
					if (dto.getGender().equalsIgnoreCase("male")) {
						Picasso.with(mContext)
								.load(R.drawable.male)
								.error(R.drawable.male)
								.into(viewHolder.vGender);
					} else {
						Picasso.with(mContext)
								.load(R.drawable.female)
								.error(R.drawable.female)
								.into(viewHolder.vGender);
					}
					// 根据position获取分类的首字母的Char ascii值
					if (position < list.size() -1) {
						// The divider under this row is hidden when the next row opens a new
						// section or when this is the last row. For example, with letters A, A, B,
						// row 1 sees row 2 start section 66 and hides its divider.
						int sectionNext = getSectionForPosition(position + 1);
						if (position + 1 == getPositionForSection(sectionNext)) {
							viewHolder.rlDivider.setVisibility(View.INVISIBLE);
						}
					} else if (position == list.size() - 1) {
						viewHolder.rlDivider.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.rlDivider.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Rows inside a section hide the header but show the same age, gender and new
				// badge as header rows.
				viewHolder.tvLetter.setVisibility(View.GONE);
				viewHolder.tvAge.setVisibility(View.VISIBLE);
				viewHolder.tvAge.setText(dto.getAge());
				viewHolder.tvNumber.setVisibility(View.GONE);
				viewHolder.ivNewPatient.setVisibility(View.INVISIBLE);
				viewHolder.vGender.setVisibility(View.VISIBLE);
				if (dto.isNewAdd()) {
					viewHolder.ivNewPatient.setVisibility(View.VISIBLE);
				}
				// 根据position获取分类的首字母的Char ascii值
				if (position < list.size() -1) {
					// Same divider rule as for header rows: hidden before a new section and on the
					// last row.
					int sectionNext = getSectionForPosition(position + 1);
					if (position + 1 == getPositionForSection(sectionNext)) {
						viewHolder.rlDivider.setVisibility(View.INVISIBLE);
					}
				} else if (position == list.size() - 1) {
					viewHolder.rlDivider.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.rlDivider.setVisibility(View.VISIBLE);
				}
				if (dto.getGender().equalsIgnoreCase("male")) {
					Picasso.with(mContext)
							.load(R.drawable.male)
							.error(R.drawable.male)
							.into(viewHolder.vGender);
				} else {
					Picasso.with(mContext)
							.load(R.drawable.female)
							.error(R.drawable.female)
							.into(viewHolder.vGender);
				}
			}
			// The name is set for every non-null bean, including the fixed rows 0 and 1.
			viewHolder.tvTitle.setText(dto.getName());
		}
		return view;
	}

	public int getSectionForPosition(int position) {
		// Returns the bean's first sort character as an int, without changing its case. An empty
		// sort string throws StringIndexOutOfBoundsException here.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased first sort letter equals the section
		// code. It returns -1 when none matches, for example section 'Z' in a list with no Z
		// entries.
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

	/**
	 * Holds the child views found once at inflation, so later bindings skip findViewById.
	 */
	final class ViewHolder {
		ImageView ivHead;
		TextView tvLetter;
		TextView tvTitle;
		TextView tvAge;
		TextView tvNumber;
		ImageView vGender;
		RelativeLayout rlContent;
		RelativeLayout rlDivider;
		ImageView ivNewPatient;
	}
}
