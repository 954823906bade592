/*
 * Binds PrescriptionNoteResponseBean items to note rows: the note's HTML comments as plain text,
 * the update time through DateUtils, the medication source and name of its prescription, and the
 * first comment image through Picasso. Views are reused through a ViewHolder kept in each view's
 * tag, and a null list counts as empty.
 */
package com.gartenex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.gartenex.android.mvp.bean.response.PrescriptionNoteResponseBean;
import com.gartenex.android.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Prescription notes: the note text without its HTML, the time it was last changed, the
 * prescription it belongs to and its first image.
 */
public class NotesListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<PrescriptionNoteResponseBean> noteList;

	private ViewHolder holder;

	public NotesListAdapter(Context context, List<PrescriptionNoteResponseBean> noteList) {
		mContext = context;
		this.noteList = noteList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return noteList == null ? 0 : noteList.size();
	}

	@Override
	public Object getItem(int position) {
		return noteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_notes, null);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_item_notes_content);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_item_notes_time);
			holder.mTvPrescription = (TextView) convertView.findViewById(R.id.tv_item_notes_prescription);
			holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_item_notes_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PrescriptionNoteResponseBean note = noteList.get(position);
		// Images in the HTML become object characters, which are dropped.
		String comments = note.getComments() == null ? "" : note.getComments();
		// Html.fromHtml followed by toString keeps only the text. trim then removes whitespace
		// left at either end, such as the line breaks that block tags add, so "<p>Rest well</p>"
		// gives "Rest well". A null comment is read as "" before this step.
		holder.mTvContent.setText(Html.fromHtml(comments).toString().replace("\uFFFC", "").trim());
		holder.mTvTime.setText(DateUtils.getDateAndTimeByLong(note.getUpdatedTimestamp()));
		// With no prescription the text is cleared, so a recycled row does not keep another note's
		// prescription.
		if (note.getPrescription() != null) {
			holder.mTvPrescription.setText(note.getPrescription().getMedicationSource() + " "
					+ note.getPrescription().getDicationName());
		} else {
			holder.mTvPrescription.setText("");
		}
		// Only the first image is shown. A null or empty image list hides the image view with
		// GONE, so the row closes up instead of leaving a gap or showing an earlier picture.
		if (note.getCommentImgs() != null && note.getCommentImgs().size() > 0) {
			holder.mIvImage.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(note.getCommentImgs().get(0)).error(R.drawable.icon_img_loading)
					.into(holder.mIvImage);
		} else {
			holder.mIvImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTvContent;
		TextView mTvTime;
		TextView mTvPrescription;
		ImageView mIvImage;
	}
}
