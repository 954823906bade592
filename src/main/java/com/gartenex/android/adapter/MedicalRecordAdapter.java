/*
 * Binds PatientRecordResponseBean items to listitem_patient_medical_record rows. Each row picks
 * one of two sub-layouts depending on whether the record has a usable first image, which it loads
 * with RoundedCornersTransformation. It then fills in the description, the diagnosis date and time
 * formatted by DateUtils, and the creator's name and role label. The constructor also reads the
 * uid stored in the private "UserInfo" preferences and keeps the delete-event object it is given.
 * Rows are inflated once, their views are cached in a ViewHolder kept as the tag, and recycled
 * rows reuse it.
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
import android.widget.TextView;

import com.gartenex.android.CustomerAppl;
import com.gartenex.android.R;
import com.gartenex.android.fragment.impl.PatientMedicalRecordFragmentDeleteEventImpl;
import com.gartenex.android.mvp.bean.response.PatientRecordResponseBean;
import com.gartenex.android.utils.DateUtils;
import com.gartenex.android.utils.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MedicalRecordAdapter extends BaseAdapter {
	private Context mContext;

	private CustomerAppl appl;
	private LayoutInflater mInflater;
	private SharedPreferences sp;
	/**
	 * May be null, in which case getCount reports zero rows and getItem returns null.
	 */
	private List<PatientRecordResponseBean> medicalRecordList;

	/**
	 * Read once in the constructor, with "" when absent, so a uid stored later does not reach this
	 * adapter instance.
	 */
	private String uid;
	private PatientMedicalRecordFragmentDeleteEventImpl prfdel;

	public MedicalRecordAdapter(Context context,
			List<PatientRecordResponseBean> medicalRecordList,PatientMedicalRecordFragmentDeleteEventImpl prfdel) {
		this.mContext = context;
		this.medicalRecordList = medicalRecordList;
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Reading the preference here means every adapter built for a screen sees the value
		// current at that moment.
		uid = sp.getString("uid", "");
		this.prfdel = prfdel;
		appl = (CustomerAppl) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return medicalRecordList == null ? 0 : medicalRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return medicalRecordList == null ? null : medicalRecordList.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_patient_medical_record,
					null);
			holder.mIvImg = (ImageView) convertView
					.findViewById(R.id.iv_patient_medical_record_img);
			holder.mTvContentwithImg = (TextView) convertView
					.findViewById(R.id.tv_patient_medical_record_content_with_img);
			holder.mTvContentwithoutImg = (TextView) convertView
					.findViewById(R.id.tv_patient_medical_record_content_without_img);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_patient_medical_record_date);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_patient_medical_record_time);
			holder.mTvCreatorType = (TextView) convertView.findViewById(R.id.tv_patient_medical_creater_type);
			holder.mTvCreatorName = (TextView) convertView.findViewById(R.id.tv_patient_medical_creater_name);
			holder.mRlwithImage = (RelativeLayout) convertView.findViewById(R.id.rl_patient_medical_content_with_img);
			holder.mRlwithoutImage = (RelativeLayout) convertView.findViewById(R.id.rl_patient_medical_content_without_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// records with an image use the image layout, others the text-only layout
		List<String> imgUrl = medicalRecordList.get(position).getRecordImgs();
		// A record counts as having an image only when the list is non-null and non-empty and its
		// first entry is neither null nor empty; later entries are never shown. For example, a
		// list of "" followed by "b.jpg" gives the text-only layout.
		if (imgUrl!=null&&imgUrl.size()>0&&imgUrl.get(0)!=null&&!imgUrl.get(0).equalsIgnoreCase("")) {
			// Both sub-layouts are switched on every call, because a recycled row may have shown
			// the other kind of record.
			holder.mRlwithImage.setVisibility(View.VISIBLE);
			holder.mRlwithoutImage.setVisibility(View.GONE);
			Picasso.with(mContext).load(imgUrl.get(0)).transform(new RoundedCornersTransformation(20,20)).into(holder.mIvImg);
			// The description goes only to the text view of the visible sub-layout, so the hidden
			// one keeps whatever it held before.
			holder.mTvContentwithImg.setText(medicalRecordList.get(position).getDescription());
		} else {
			holder.mRlwithImage.setVisibility(View.GONE);
			holder.mRlwithoutImage.setVisibility(View.VISIBLE);
			holder.mTvContentwithoutImg.setText(medicalRecordList.get(position).getDescription());
		}
		

		
		// DateUtils is called twice for each field, once for the null test and once for the value,
		// and a null result is shown as an empty string. Date and time both come from the same
		// diagnosis timestamp.
		holder.mTvTime.setText(DateUtils.getTimeByLong(medicalRecordList.get(position)
				.getDiagnoseTimestamp())==null?"":DateUtils.getTimeByLong(medicalRecordList.get(position)
						.getDiagnoseTimestamp()));
		holder.mTvDate.setText(DateUtils.getDateByLong(medicalRecordList.get(position)
				.getDiagnoseTimestamp())==null?"":DateUtils.getDateByLong(medicalRecordList.get(position)
						.getDiagnoseTimestamp()));
		// A missing creator name is shown as a fixed fallback label.
		holder.mTvCreatorName.setText(medicalRecordList.get(position).getCreatorName()==null?"未知":medicalRecordList.get(position).getCreatorName());
		// The role label is written only when a role is present: exactly "patient"
		// (case-sensitive) gives one label, and any other role gives the other.
		if (medicalRecordList.get(position).getCreatorRoleType() != null) {

			holder.mTvCreatorType.setText(medicalRecordList.get(position).getCreatorRoleType()
					.equals("patient") ? "患者" : "医生");
		}
		return convertView;

	}

	/**
	 * Overwritten at the start of every getView call and meaningful only while that row is being
	 * bound.
	 */
	private ViewHolder holder;

	public final class ViewHolder {
		private ImageView mIvImg;
		private TextView mTvContentwithImg;
		private TextView mTvContentwithoutImg;
		private TextView mTvDate;
		private TextView mTvTime;
		private TextView mTvCreatorType;
		private TextView mTvCreatorName;
		private RelativeLayout mRlwithImage;
		private RelativeLayout mRlwithoutImage;
	}

}
