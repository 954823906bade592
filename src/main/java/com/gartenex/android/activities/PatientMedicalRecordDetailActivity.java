/*
 * Shows one patient medical record and lets its creator delete it. onCreate reads the record keys
 * from the launching Intent and the user id from the "UserInfo" preferences, then asks
 * PatientRecordPresenter to fetch the record. The presenter answers through searchRecordById,
 * which fills the creator, date and time labels and then either shows a text-only footer or builds
 * the image gallery. The gallery has two dot indicators, one in an overlay panel and one in a
 * footer panel, and selection keeps both on the same index. The delete icon opens a confirmation
 * dialog; a successful delete posts a DeletedRecordEvent on EventBus and closes the screen.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.RecordURLAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.DeletedRecordEvent;
import com.gartenex.android.mvp.bean.response.PatientRecordResponseBean;
import com.gartenex.android.mvp.bean.response.RecordCountInfoResponseBean;
import com.gartenex.android.mvp.presenter.PatientRecordPresenter;
import com.gartenex.android.mvp.view.PatientRecordView;
import com.gartenex.android.tools.DensityUtil;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.utils.DateUtils;
import com.gartenex.android.view.MyGalleryWithinOnePage;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Implements PatientRecordView so the presenter reports request results by calling the callback
 * methods below; onClick handles only the return and delete views.
 */
public class PatientMedicalRecordDetailActivity extends BaseRoboActivity
		implements OnClickListener, PatientRecordView {
	private Context mContext;
	/**
	 * Screen size in pixels and a small side margin, read in initView and used by
	 * ImageGalleryAdapter to size every gallery image.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int marginPix = 0;

	private String pid;
	private String accessToken;
	/**
	 * recordId, recordNumber and recordType come from the Intent with -1 as default; recordId goes
	 * into both request URLs and all three go into DeletedRecordEvent.
	 */
	private int recordId;
	private int recordNumber;
	private int recordType;
	/**
	 * Starts as the Intent's "creatorId" and is overwritten by the fetched record's creator id on
	 * a successful search; onClick compares it with uid to allow deletion.
	 */
	private String CreatorId;
	private String CreatorName;
	private String CreatorType;

	private RelativeLayout mRlReturn;
	private MyGalleryWithinOnePage mVpGallery;
	private TextView mTvCreatorName;
	private TextView mTvDate;
	private TextView mTvTime;
	private ImageView mIvDelete;

	/**
	 * Overlay panel; the toggle listeners and searchRecordById show exactly one of it and
	 * mRlFooterView at a time.
	 */
	private RelativeLayout mRlOverLayView;
	private TextView mTvContent;
	private LinearLayout mLlShowOriginImg;
	private ImageView mIvShowOriginImgArrow;
	private LinearLayout mLlPagerIndicator;
	private TextView mTvShowOriginImg;

	private RelativeLayout mRlFooterView;
	private TextView mTvContentFooter;
	private LinearLayout mLlShowOriginImgFooter;
	private ImageView mIvShowOriginImgArrowFooter;
	private TextView mTvShowOriginImgFooter;
	private LinearLayout mLlPagerIndicatorFooter;

	private PatientRecordPresenter mPRP;

	private RecordURLAdapter mURLAdapter;
	private String[] urls;

	/**
	 * Null until searchRecordById succeeds; the panel toggle listeners read its description when
	 * clicked.
	 */
	private PatientRecordResponseBean mPatientRsp;
	private List<String> urlList;
	private SharedPreferences sp;
	private Editor editor;
	private String uid;

	private MyActivityManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_medical_record_detail);
		mContext = this;
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = sp.edit();
		uid = sp.getString("uid", "");
		am = MyActivityManager.getInstance();
		// Order matters: initView finds the views and reads the extras before listeners are
		// attached and before setData sends the request whose callback writes into those views.
		initView();
		setListener();
		setData();
	}

	private void initView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		marginPix = DensityUtil.dip2px(mContext, 5);
		// The presenter is given this activity as its view, so results come back through the
		// PatientRecordView methods here.
		mPRP = new PatientRecordPresenter(this);
		pid = getIntent().getStringExtra("pid");
		accessToken = getIntent().getStringExtra("accessToken");
		recordId = getIntent().getIntExtra("recordId", -1);
		recordNumber = getIntent().getIntExtra("recordNumber", -1);
		recordType = getIntent().getIntExtra("recordType", -1);
		CreatorId = getIntent().getStringExtra("creatorId");
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_patient_medical_record_detail_return);
		mTvCreatorName = (TextView) findViewById(R.id.tv_patient_medical_record_detail_creator);
		mTvDate = (TextView) findViewById(R.id.tv_patient_medical_record_detail_date);
		mTvTime = (TextView) findViewById(R.id.tv_patient_medical_record_detail_time);
		mIvDelete = (ImageView) findViewById(R.id.iv_patient_medical_record_detail_delete);
		mVpGallery = (MyGalleryWithinOnePage) findViewById(R.id.g_patient_medical_gallery);
		initFooterView();
		initOverLayView();
	}

	/**
	 * Called only from searchRecordById when the record has at least one image. Adds one gray dot
	 * per image to each indicator row, marks the first dot blue, and shows the overlay while
	 * hiding the footer. The selection listener then repaints both rows on every gallery change.
	 * The adapter is set last, after the listener is in place.
	 */
	public void initGallery() {
		initOverLayIndicator(mPatientRsp.getRecordImgs().size());
		showOverLayIndicator(0);
		initFooterViewIndicator(mPatientRsp.getRecordImgs().size());
		showFooterViewIndicator(0);
		mRlOverLayView.setVisibility(View.VISIBLE);
		mRlFooterView.setVisibility(View.GONE);

		mTvContent.setText(mPatientRsp.getDescription());
		mVpGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				showOverLayIndicator(position);
				showFooterViewIndicator(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// urlList is the same list returned by getRecordImgs, so the dot count and the page count
		// match.
		mVpGallery.setAdapter(new ImageGalleryAdapter(mContext, urlList));

	}

	/**
	 * 初始化图集的指示器
	 *
	 * @param count
	 */
	private void initOverLayIndicator(int count) {
		// Dot size and side margin come from the row's layout height; with a 30 px row each dot is
		// 21x21 px with 12 px on each side, and with 25 px the casts truncate 17.5 and 10.0 to 17
		// and 10.
		int Ovalheight = (int) (mLlPagerIndicator.getLayoutParams().height * 0.7);
		int Ovalmargin = (int) (mLlPagerIndicator.getLayoutParams().height * 0.4);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				Ovalheight, Ovalheight);
		layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);
		mLlPagerIndicator.setDividerPadding(20);
		mLlPagerIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
		// Each call appends new dots without clearing the row.
		for (int i = 0; i < count; i++) {
			View view = new View(this);
			view.setBackgroundResource(R.drawable.bg_circle_spot_gray);
			view.setLayoutParams(layoutParams);
			mLlPagerIndicator.addView(view);
		}
		mLlPagerIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * 选定某一图集的指示器
	 *
	 * @param index
	 */
	private void showOverLayIndicator(int index) {
		// Paints the dot at index blue and every other dot gray; an index outside the row leaves
		// all dots gray.
		for (int i = 0; i < mLlPagerIndicator.getChildCount(); i++) {
			View view = mLlPagerIndicator.getChildAt(i);
			if (i == index) {
				view.setBackgroundResource(R.drawable.bg_circle_spot_blue);
			} else {
				view.setBackgroundResource(R.drawable.bg_circle_spot_gray);
			}
		}
	}

	/**
	 * 初始化图集的指示器
	 *
	 * @param count
	 */
	private void initFooterViewIndicator(int count) {
		// Same sizing rule as the overlay row, but based on the footer row's height.
		int Ovalheight = (int) (mLlPagerIndicatorFooter.getLayoutParams().height * 0.7);
		int Ovalmargin = (int) (mLlPagerIndicatorFooter.getLayoutParams().height * 0.4);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				Ovalheight, Ovalheight);
		layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);
		mLlPagerIndicatorFooter.setDividerPadding(20);
		mLlPagerIndicatorFooter.setGravity(Gravity.CENTER_HORIZONTAL);
		for (int i = 0; i < count; i++) {
			View view = new View(this);
			view.setBackgroundResource(R.drawable.bg_circle_spot_gray);
			view.setLayoutParams(layoutParams);
			mLlPagerIndicatorFooter.addView(view);
		}
		mLlPagerIndicatorFooter.setVisibility(View.VISIBLE);
	}

	/**
	 * 选定某一图集的指示器
	 *
	 * @param index
	 */
	private void showFooterViewIndicator(int index) {
		// Footer counterpart of showOverLayIndicator, called with the same index so both rows
		// agree.
		for (int i = 0; i < mLlPagerIndicatorFooter.getChildCount(); i++) {
			View view = mLlPagerIndicatorFooter.getChildAt(i);
			if (i == index) {
				view.setBackgroundResource(R.drawable.bg_circle_spot_blue);
			} else {
				view.setBackgroundResource(R.drawable.bg_circle_spot_gray);
			}
		}
	}

	/**
	 * Supplies one ImageView per URL to the gallery, loaded through Picasso.
	 */
	public class ImageGalleryAdapter extends BaseAdapter {
		private Context context;
		List<String> image;
		/**
		 * -3 marks "no height given"; only the three-argument constructor replaces it, and getView
		 * then uses that fixed height instead of one derived from the screen.
		 */
		int height = -3;

		public ImageGalleryAdapter(Context context, List<String> imageList) {
			this.context = context;
			this.image = imageList;
		}

		public ImageGalleryAdapter(Context context, List<String> imageList,
				int height) {
			this.context = context;
			this.image = imageList;
			this.height = height;
		}

		// 获得图片的数目
		public int getCount() {
			return image.size();
		}

		// 获得索引项
		public Object getItem(int position) {
			return image.get(position);

		}

		// 获得索引项的ID
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		// 获取View
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is created on every call; convertView is never reused.
			ImageView iv = new ImageView(this.context);
			iv.setBackgroundColor(Color.WHITE);
			// CENTER_CROP
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setMaxHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setAdjustViewBounds(true);
			// Width is the screen width minus both margins, for example 1080 - 2*15 = 1050 px when
			// marginPix is 15. In the default case the height is the screen height minus the
			// dip2px value for 130.
			if (height == -3)
				iv.setLayoutParams(new Gallery.LayoutParams(screenWidth
						- marginPix * 2, screenHeight
						- DensityUtil.dip2px(mContext, 130)));
			else
				iv.setLayoutParams(new Gallery.LayoutParams(screenWidth
						- marginPix * 2, height));
			// Picasso loads the URL into the view, showing the loading icon while fetching and
			// also when the load fails.
			Picasso.with(context).load(image.get(position))
					.placeholder(R.drawable.icon_img_loading)
					.error(R.drawable.icon_img_loading).into(iv);
			return iv;
		}
	}

	private void setData() {
		try {
			// An exception from showing the progress dialog is only printed, and the fetch below
			// is still sent.
			showProgressDialog("", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URL is built from pid, recordId and accessToken; the result arrives in
		// searchRecordById.
		mPRP.searchRecordById(UrlConstants.getPatientRecordByIdUrl(pid,
				recordId, accessToken));
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
	}

	private void initOverLayView() {
		mRlOverLayView = (RelativeLayout) findViewById(R.id.rl_patient_medical_record_detail_content);
		mTvContent = (TextView) findViewById(R.id.tv_patient_medical_record_detail_content);
		mLlShowOriginImg = (LinearLayout) findViewById(R.id.ll_patient_medical_show_whole_view);
		mIvShowOriginImgArrow = (ImageView) findViewById(R.id.iv_patient_medical_show_whole_view);
		mLlPagerIndicator = (LinearLayout) findViewById(R.id.ll_patient_medical_show_whole_view_indicator);
		mTvShowOriginImg = (TextView) findViewById(R.id.tv_patient_medical_show_whole_view);
		// Expands: hides the overlay, shows the footer with the record description and switches
		// the footer toggle's label text.
		mLlShowOriginImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRlOverLayView.setVisibility(View.GONE);
				mRlFooterView.setVisibility(View.VISIBLE);
				mTvContentFooter.setText(mPatientRsp.getDescription());
				mTvShowOriginImgFooter.setText("收拢原图");
			}
		});
	}

	private void initFooterView() {
		mRlFooterView = (RelativeLayout) findViewById(R.id.rl_patient_medical_record_detail_content_foot);
		mTvContentFooter = (TextView) findViewById(R.id.tv_patient_medical_record_detail_content_foot);
		mLlShowOriginImgFooter = (LinearLayout) findViewById(R.id.ll_patient_medical_show_whole_view_foot);
		mIvShowOriginImgArrowFooter = (ImageView) findViewById(R.id.iv_patient_medical_show_whole_view_foot);
		mLlPagerIndicatorFooter = (LinearLayout) findViewById(R.id.ll_patient_medical_show_whole_view_indicator_foot);
		mTvShowOriginImgFooter = (TextView) findViewById(R.id.tv_patient_medical_show_whole_view_foot);
		// Collapses back: hides the footer and shows the overlay again.
		mLlShowOriginImgFooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRlFooterView.setVisibility(View.GONE);
				mRlOverLayView.setVisibility(View.VISIBLE);
				mTvContentFooter.setText(mPatientRsp.getDescription());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_patient_medical_record_detail_return:
			finish();
			break;
		// 删除
		case R.id.iv_patient_medical_record_detail_delete:
			// If the fetch succeeded, CreatorId holds the fetched creator; otherwise it still
			// holds the Intent value. A mismatch with uid only shows a toast.
			if (!CreatorId.equals(uid)) {
				Toast.makeText(PatientMedicalRecordDetailActivity.this,
						"不是您创建的病例不能删除哦", Toast.LENGTH_SHORT).show();
				break;
			}
			// The custom layout is put on the dialog's window after show(), once the dialog has
			// built its own content.
			final AlertDialog alertDialogExit = new AlertDialog.Builder(this)
					.create();
			alertDialogExit.show();
			// Touching outside does not close the dialog; only the cancel or confirm views do.
			alertDialogExit.setCanceledOnTouchOutside(false);
			Window window = alertDialogExit.getWindow();
			window.setContentView(R.layout.dialog_common);
			TextView tv_content = ((TextView) window
					.findViewById(R.id.tv_dialog_title));
			tv_content.setText("确定删除该病历?");
			TextView tv_cancle = ((TextView) window
					.findViewById(R.id.tv_dialog_cancel));
			TextView tv_assure = ((TextView) window
					.findViewById(R.id.tv_dialog_assure));
			tv_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					alertDialogExit.cancel();
				}
			});
			tv_assure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						showProgressDialog("", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The delete request is sent and the dialog is closed at once; the outcome is
					// handled in deleteRecordById.
					mPRP.deleteRecordById(UrlConstants.getDeletePatientRecordUrl(
							pid, recordId, accessToken));
					alertDialogExit.cancel();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Empty callback required by PatientRecordView; this screen only sends search and delete
	 * requests.
	 */
	@Override
	public void createPatientRecord(String json,
			PatientRecordResponseBean mRecordRsp, int status, String msg) {
	}

	/**
	 * Empty callback required by the interface; this screen never modifies a record.
	 */
	@Override
	public void modifyPatientRecord(String json,
			PatientRecordResponseBean mRecordRsp, int status, String msg) {

	}

	@Override
	public void searchRecordById(String json,
			PatientRecordResponseBean mRecordRsp, int status, String msg) {
		dismissProgressDialog();
		// Any 2xx status counts as success; for example 204 passes and 302 goes to the error
		// branch.
		if (status >= 200 && status < 300) {
			mPatientRsp = mRecordRsp;
			CreatorName = mPatientRsp.getCreatorName();
			CreatorId = mPatientRsp.getCreatorId();
			// Role "doctor" gets the doctor label; any other role value gets the patient label.
			CreatorType = mPatientRsp.getCreatorRoleType().equals("doctor") ? "医生"
					: "患者";
			mTvCreatorName.setText("创建者：" + CreatorName + " " + CreatorType);
			// Date and time are both formatted from the same updated timestamp.
			mTvDate.setText(DateUtils.getDateByLong(mPatientRsp
					.getUpdatedTimestamp()));
			mTvTime.setText(DateUtils.getTimeByLong(mPatientRsp
					.getUpdatedTimestamp()));
			this.urlList = mPatientRsp.getRecordImgs();
			// With no images, only the footer is shown, its dot row and expand toggle are hidden,
			// and the description goes into it; the gallery stays empty.
			if (urlList.size() == 0) {
				mRlFooterView.setVisibility(View.VISIBLE);
				mRlOverLayView.setVisibility(View.GONE);
				mLlPagerIndicatorFooter.setVisibility(View.GONE);
				mLlShowOriginImgFooter.setVisibility(View.GONE);
				mTvContentFooter.setText(mPatientRsp.getDescription());
			} else {
				initGallery();
			}
		} else {
			// The "invalid accessToken" message gets its own toast from ErrorShowToast; any other
			// message is shown as it is.
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			} else
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empty callback; the record list is handled elsewhere.
	 */
	@Override
	public void searchAllRecord(String json,
			List<PatientRecordResponseBean> mRecordListRsp, int status,
			String msg) {

	}

	@Override
	public void deleteRecordById(String json,
			PatientRecordResponseBean mRecordRsp, int status, String msg) {
		dismissProgressDialog();
		if (status >= 200 && status < 300) {
			Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
			// The event carries the Intent's record keys so subscribers can drop the record;
			// finish() then closes this screen.
			EventBus.getDefault().post(
					new DeletedRecordEvent(recordId, recordNumber, recordType));
			finish();
		} else {
			// For an invalid token both the ErrorShowToast toast and the raw message toast are
			// shown.
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(PatientMedicalRecordDetailActivity.this);
			}
			Toast.makeText(PatientMedicalRecordDetailActivity.this, msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empty callback; this screen does not request record counts.
	 */
	@Override
	public void getRecordCountInfo(String json,
			List<RecordCountInfoResponseBean> mRecordCountListRsp, int status,
			String msg) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can time this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
