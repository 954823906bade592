/*
 * Shows the signed-in doctor's own profile page inside a host activity, which must implement
 * HomeMineFragmentScrollImpl. onCreateView reads credentials from preferences, binds views and
 * listeners, and the LOAD_DATA runnable is posted on resume and whenever the page becomes visible.
 * With a network, getData asks DoctorPresenter and QrCodePresenter for data, and their callbacks,
 * setDoctorDetail and searchQrCode, fill the views and cache the values in the "DoctorInfoMation"
 * preferences. Without a network, getLocalData rebuilds the page from that cache. Leaving
 * description edit mode sends a modify request through saveData, and the reply in
 * modifyDoctorDetail becomes the new comparison baseline.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.appmonitor.tiptool.DensityUtil;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.Constant;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateRecordEvent;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.fragment.impl.HomeMineFragmentScrollImpl;
import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.QRcodeResponseBean;
import com.gartenex.android.mvp.presenter.DoctorPresenter;
import com.gartenex.android.mvp.presenter.QrCodePresenter;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.mvp.view.QrCodeView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.NetAnalyse;
import com.gartenex.android.utils.CircleTransform;
import com.gartenex.android.view.ScrollViewWithPosition;
import com.gartenex.android.view.ScrollViewWithPositionImpl;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for both presenters, so their network replies arrive through the DoctorView and
 * QrCodeView callbacks below.
 */
public class HomeMineActivity extends BaseFragment implements View.OnClickListener,
		DoctorView, QrCodeView {
	private Context mContext;
	private DoctorPresenter mDP;
	private ImageView mIvHead;
	private EventBus eventBus;
	private ImageView mIvQrCode;
	private RelativeLayout mRlRecord;
	private RelativeLayout mRlWorkday;
	private RelativeLayout mRlAbout;
	private RelativeLayout mRlSetting;
	private String uid;
	private String accessToken;
	/**
	 * Starts as an empty bean in initView and is replaced only by a successful load or modify
	 * reply; saveData copies its fields and onClick compares the edited text against its
	 * description.
	 */
	private DoctorDetailResponseBean doctorDetail;
	private TextView mEtDescripe;
	private ScrollViewWithPosition mSvMine;
	private TextView mTvName;
	private TextView mTvHospital;
	private ImageView mIvBgHead;
	private int head_bonder;
	private TextView mTvAddress;
	private RelativeLayout mRlMineDesc;
	private TextView mTvStatus;
	private int bg_head_bonder;
	private QrCodePresenter mQrP;
	private TextView mTvEdit;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ImageView mIvAboutNext;
	private ImageView mIvGender;

	public View mView;
	/**
	 * Holds the QR URL cached before searchQrCode overwrites it, so the new URL can be compared
	 * with the old one.
	 */
	private Object myQRUrl;

	/**
	 * Profile cache: setDoctorDetail and searchQrCode write it, and getLocalData and saveData read
	 * it.
	 */
	private SharedPreferences sp2;
	/**
	 * Holds saved pixel bounds for the head and background images under the keys bgl to hb, read
	 * back by the layout listener in setDoctorDetail.
	 */
	private SharedPreferences sp3;
	private SharedPreferences.Editor editor2;
	private SharedPreferences.Editor editor3;
	private String LocalQrIcon;
	private boolean LocalStatus;
	private String LocalGender;
	private String LocalAddress;
	private String LocalName;
	private String LocalHospital;
	private Boolean onLineFlag;
	private String LocalDescripetion;
	private String LocalHeadIcon;
	private MyActivityManager am;

	/**
	 * The host activity cast in onAttach; each scroll of the page is reported to it.
	 */
	private HomeMineFragmentScrollImpl scrollImpl;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 在这里让Activity与Fragment建立关联
		scrollImpl = (HomeMineFragmentScrollImpl) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_main_mine, container, false);
		mContext = getActivity();
		am = MyActivityManager.getInstance();

		// getExtra must run first because it opens the preferences and credentials used later.
		// initView must come before setListener, which attaches listeners to the views it finds.
		getExtra();
		initView(mView);
		setListener();
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any pending load so the runnable cannot touch views after they are gone. The
		// unregister call pairs with the register call in getExtra, which runs each time the view
		// is created.
		handler.removeCallbacks(LOAD_DATA);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A zero delay still defers the load to a later pass of the main loop, after resume
		// finishes; setUserVisibleHint can post the same runnable again.
		handler.postDelayed(LOAD_DATA, 0);
		head_bonder = DensityUtil.dip2px(mContext, 80);
		bg_head_bonder = DensityUtil.dip2px(mContext, 100);
	};

	/*
	 * 可见时加载数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible schedules a load after 500 ms, and becoming hidden cancels any load
		// still pending.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			handler.postDelayed(LOAD_DATA, 500);
		} else {
			handler.removeCallbacks(LOAD_DATA);
		}
	}

	/**
	 * Offline path: an empty cached URL skips the image load and leaves the layout's own image in
	 * place. Any gender other than "male", including none cached, shows the female icon.
	 */
	private void getLocalData() {

		LocalHeadIcon = sp2.getString("headicon", "");
		LocalName = sp2.getString("name", "");
		LocalHospital = sp2.getString("hospital", "");
		LocalDescripetion = sp2.getString("desc", "");
		LocalQrIcon = sp2.getString("myqrurl", "");
		LocalGender = sp2.getString("gender", "");
		LocalAddress = sp2.getString("address", "");
		LocalStatus = sp2.getBoolean("status", false);

		if (!LocalHeadIcon.equals("")) {
			Picasso.with(mContext).load(LocalHeadIcon).placeholder(R.drawable.icon_head).error(R.drawable.icon_head)
					.transform(new CircleTransform()).into(mIvHead);
		}
		if (!LocalQrIcon.equals("")) {
			Picasso.with(mContext).load(LocalQrIcon)
					.into(mIvQrCode);
		}
		if (LocalGender.equals("male")) {
			Picasso.with(mContext).load(R.drawable.male_white)
					.into(mIvGender);
		} else {
			Picasso.with(mContext).load(R.drawable.female_white)
					.into(mIvGender);
		}
		// A missing status is read as false and shows the page as not certified.
		if (LocalStatus) {
			mTvStatus.setText("已认证");
			mTvStatus
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rounded_button_7dabe2));
		} else {
			mTvStatus.setText("未认证");
			mTvStatus.setBackgroundColor(getResources().getColor(
					R.color.half_gray));
		}

		mTvName.setText(LocalName);
		mEtDescripe.setText(LocalDescripetion);
		// Kept read-only because the edit button is hidden offline and no save can happen.
		mEtDescripe.setEnabled(false);
		mTvHospital.setText(LocalHospital);
		mTvAddress.setText(LocalAddress);

	}

	/**
	 * Opens the three preference files and keeps their editors for later writes. The uid and
	 * access token read here go into every request URL.
	 */
	private void getExtra() {
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sp2 = mContext.getSharedPreferences("DoctorInfoMation", Context.MODE_PRIVATE);
		sp3 = mContext.getSharedPreferences("AnimationInfoMation", Context.MODE_PRIVATE);

		editor = sp.edit();
		editor2 = sp2.edit();
		editor3 = sp3.edit();
		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");
		onLineFlag = sp.getBoolean("onLineFlag", true);
		// Registers for event delivery. onEventMainThread is the receiving method. onDestroyView
		// unregisters.
		EventBus.getDefault().register(this);
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

		// Screen size in pixels from the default display.
		Screenwidth = wm.getDefaultDisplay().getWidth();

		Screenheight = wm.getDefaultDisplay().getHeight();
	}

	private int Screenwidth = 0;
	private int Screenheight = 0;
	/**
	 * Saved bounds of the background image (bg*) and the head image (h*), filled from sp3 just
	 * before they are applied.
	 */
	int bgl = 0;
	int bgr = 0;
	int bgt = 0;
	int bgb = 0;

	int hl = 0;
	int hr = 0;
	int ht = 0;
	int hb = 0;
	/**
	 * Both presenters get this fragment as their view, so their callbacks come back here.
	 * viewIsAdded is set last, which lets a reposted LOAD_DATA go ahead.
	 */
	private void initView(View myView) {
		mDP = new DoctorPresenter(this);
		mQrP = new QrCodePresenter(this);

		mIvHead = (ImageView) myView.findViewById(R.id.iv_mine_head);
		mIvBgHead = (ImageView) myView.findViewById(R.id.iv_mine_bg_head);
		mTvName = (TextView) myView.findViewById(R.id.tv_mine_nickname);
		mTvHospital = (TextView) myView.findViewById(R.id.tv_mine_hospital);
		mIvQrCode = (ImageView) myView.findViewById(R.id.iv_mine_qrcode);
		mRlRecord = (RelativeLayout) myView.findViewById(R.id.rl_mine_record);
		mRlWorkday = (RelativeLayout) myView.findViewById(R.id.rl_mine_workday);
		mRlAbout = (RelativeLayout) myView.findViewById(R.id.rl_mine_about);
		mRlSetting = (RelativeLayout) myView.findViewById(R.id.rl_mine_setting);
		mSvMine = (ScrollViewWithPosition) myView
				.findViewById(R.id.sv_home_mine_activity);
		mTvAddress = (TextView) myView.findViewById(R.id.tv_mine_address);
		mRlMineDesc = (RelativeLayout) myView
				.findViewById(R.id.rl_mine_descripe);
		mTvStatus = (TextView) myView.findViewById(R.id.tv_mine_status);
		doctorDetail = new DoctorDetailResponseBean();
		mTvEdit = (TextView) myView.findViewById(R.id.tv_desc_edit);
		// Declared as TextView but created as EditText; only getText and setEnabled are used on
		// it.
		mEtDescripe = (EditText) myView.findViewById(R.id.et_rl_mine_descripe);
		mIvAboutNext = (ImageView) myView
				.findViewById(R.id.iv_mine_about_next);
		mIvGender = (ImageView) myView.findViewById(R.id.iv_home_mine_gender);
		viewIsAdded = true;
	}

	private void setListener() {
		mIvQrCode.setOnClickListener(this);
		mRlRecord.setOnClickListener(this);
		mRlWorkday.setOnClickListener(this);
		mRlAbout.setOnClickListener(this);
		mRlSetting.setOnClickListener(this);
		mIvHead.setOnClickListener(this);
		mTvEdit.setOnClickListener(this);
		// Passes each vertical offset to the host and records the last x and y; opening the
		// description panel reuses the recorded x.
		mSvMine.setScrollViewListener(new ScrollViewWithPositionImpl() {

			@Override
			public void onScrollChanged(ScrollViewWithPosition scrollView, int x,
					int y, int oldx, int oldy) {
				//将y交给activity
				scrollImpl.ScrollChangedTo(y);
				lastScrollPositiony = y;
				lastScrollPositionx = x;
			}

		});
	}

	private int lastScrollPositiony = 0;
	private int lastScrollPositionx = 0;
	private long mPreReturnClick = 0;
	public int UPDATE_ICON = Constant.getUpdateIconType();
	private boolean viewIsAdded = false;
	/**
	 * Builds the modify request from the last loaded profile. Busy days are copied one by one into
	 * the request's own bean type, and the description comes from the edit box.
	 */
	private void saveData() {
		DoctorDetailModifyRequestBean DDmodRst = new DoctorDetailModifyRequestBean();
		List<DoctorDetailModifyRequestBean.DoctorBusyBean> dbb = new ArrayList<DoctorDetailModifyRequestBean.DoctorBusyBean>();
		for (DoctorDetailResponseBean.DoctorBusyBean d : doctorDetail
				.getBusyDays()) {
			DoctorDetailModifyRequestBean.DoctorBusyBean db = new DoctorDetailModifyRequestBean.DoctorBusyBean();
			db.setDaypart(d.getDaypart());
			db.setWeekday(d.getWeekday());
			dbb.add(db);
		}
		DDmodRst.setBusyDays(dbb);
		DDmodRst
				.setFaviconUrl(sp2.getString("headicon", "").equals("") ? doctorDetail
						.getFaviconUrl() : sp2.getString("headicon", ""));
		DDmodRst.setGender(doctorDetail.getGender());
		DoctorDetailModifyRequestBean.HospitalModifyBean hmb = new DoctorDetailModifyRequestBean.HospitalModifyBean();
		// A doctor without a hospital sends none, and the server keeps it so.
		if (doctorDetail.getHospital() != null) {
			hmb.setId(doctorDetail.getHospital().getId());
			DDmodRst.setHospital(hmb);
		}
		DDmodRst.setPhone(doctorDetail.getPhone());
		DDmodRst.setProjectTypes(doctorDetail.getProjectTypes());
		DDmodRst.setRealName(doctorDetail.getRealName());
		DDmodRst.setDesc(getDesc());
		mDP.modifyDetail(UrlConstants.getModifyDoctorUrl(uid, accessToken),
				DDmodRst);
	}

	private String getDesc() {
		return mEtDescripe.getText().toString();
	}  

	public void onEventMainThread(UpdateRecordEvent event) {
	}

	/**
	 * Every screen opened here gets the uid, and all of them except the QR screen also get the
	 * access token. The head upload starts with request code 11, and settings with request code 0.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_mine_head:
			Intent headIconIntent = new Intent(mContext,
					UpLoadHeadIconActivity.class);
			headIconIntent.putExtra("uid", uid);
			headIconIntent.putExtra("accessToken", accessToken);
			startActivityForResult(headIconIntent, 11);
			break;
		case R.id.iv_mine_qrcode:
			Intent qrIntent = new Intent(mContext, QrCodeActivity.class);
			qrIntent.putExtra("uid", uid);
			startActivity(qrIntent);
			break;
		case R.id.rl_mine_record:
			Intent mineRecordIntent = new Intent(mContext,
					MineRecordActivity.class);
			mineRecordIntent.putExtra("uid", uid);
			mineRecordIntent.putExtra("accessToken", accessToken);
			startActivity(mineRecordIntent);
			break;
		case R.id.rl_mine_workday:
			Intent chuzhenIntent = new Intent(mContext,
					MineWorkdayActivity.class);
			chuzhenIntent.putExtra("uid", uid);
			chuzhenIntent.putExtra("accessToken", accessToken);
			startActivity(chuzhenIntent);

			break;
		case R.id.rl_mine_setting:
			Intent mineSettingIntent = new Intent(mContext,
					MineSettingActivity.class);
			mineSettingIntent.putExtra("uid", uid);
			mineSettingIntent.putExtra("accessToken", accessToken);
			startActivityForResult(mineSettingIntent, 0);
			break;
		case R.id.rl_mine_about:
			// Toggles the description panel and its arrow. Opening it jumps to the top, then
			// starts a smooth scroll there, while keeping the last horizontal offset.
			if (isDescShowed) {
				mRlMineDesc.setVisibility(View.GONE);
				Picasso.with(mContext).load(R.drawable.arrow_down)
						.into(mIvAboutNext);
				isDescShowed = false;
			} else {
				mRlMineDesc.setVisibility(View.VISIBLE);
				mSvMine.scrollTo(lastScrollPositionx, 0);
				mSvMine.smoothScrollTo(lastScrollPositionx, 0);
				Picasso.with(mContext).load(R.drawable.arrow_up)
						.into(mIvAboutNext);
				isDescShowed = true;
			}
			break;
		case R.id.tv_desc_edit:
			// The button label switches between "编辑" (edit) and "保存" (save), and the edit box is
			// enabled only while in edit mode.
			if (isEditting) {
				mTvEdit.setText("编辑");
				mEtDescripe.setEnabled(false);
				isEditting = false;
				// Leaving edit mode sends a save request only if the text differs from the loaded
				// or last saved description.
				if (!getDesc().equals(doctorDetail.getDesc())) {
					saveData();
				}
			} else {
				mTvEdit.setText("保存");
				mEtDescripe.setEnabled(true);
				isEditting = true;
			}

		default:
			break;
		}
	}

	private boolean isDescShowed = false;
	private boolean isEditting = false;

	/**
	 * Bound to the looper of the thread that creates the fragment, so LOAD_DATA runs on that
	 * thread and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Loads the page once the views exist. Until initView has set viewIsAdded, it reposts itself
	 * every second. With a network it fetches fresh data and shows the edit button, which a failed
	 * load hides again. Without one it fills the page from the cache and hides the edit button, so
	 * a description edited offline cannot be saved.
	 */
	private Runnable LOAD_DATA = new Runnable() {

		@Override
		public void run() {
			// Example: if the runnable fires before initView, it reposts itself at 1000 ms
			// intervals until viewIsAdded becomes true.
			if (viewIsAdded) {
				if(NetAnalyse.isNetworkAvailable(mContext)){
					//有网
					getData();
					mTvEdit.setVisibility(View.VISIBLE);
				}else{
					// 无网
					getLocalData();
					mTvEdit.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, "网络连接失败，请查看您的网络连接！！！", Toast.LENGTH_SHORT)
					.show();
				}
			}else{
				handler.postDelayed(this, 1 * 1000);
			}
		}

	};

	private boolean isHeadFirstAdded = true;

	/**
	 * Any status from 200 to 299 counts as success; for example, 204 fills the page, while 401
	 * falls through to the error branches. Every shown field is also cached, so an offline visit
	 * shows the same text.
	 */
	@Override
	public void setDoctorDetail(String jsonStr, DoctorDetailResponseBean doctorDetail,
			int status, String msg) {
		// A reply ends any pending load, so it does not fetch again.
		handler.removeCallbacks(LOAD_DATA);
		// Saving needs a loaded profile, so a failed load takes the edit button away.
		mTvEdit.setVisibility(status >= 200 && status < 300 ? View.VISIBLE : View.INVISIBLE);
		// Refreshes the head URL from the cache and keeps the current value when no URL is stored.
		LocalHeadIcon = sp2.getString("headicon", LocalHeadIcon);
		if (status >= 200 && status < 300) {
			try {
				this.doctorDetail = doctorDetail;
				if (doctorDetail.getFaviconUrl()==null||doctorDetail.getFaviconUrl().equals("")) {
					Picasso.with(mContext).load(R.drawable.icon_head).error(R.drawable.icon_head)
					.transform(new CircleTransform()).into(mIvHead);
				}else{
					editor2.putString("headicon", doctorDetail.getFaviconUrl());
					editor2.commit();
					Picasso.with(mContext).load(doctorDetail.getFaviconUrl())
					.error(R.drawable.icon_head)
					.transform(new CircleTransform()).into(mIvHead);
					
					// The listener removes itself on its first call, so it runs once. It applies
					// the saved bounds only when a nonzero top is stored, and layout() places the
					// views directly until the next layout pass.
					ViewTreeObserver vto2 = mIvHead.getViewTreeObserver();
					vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							mIvHead.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							// 恢复保存的头像及背景位置
							bgt = sp3.getInt("bgt", 0);
							if (bgt != 0) {
								bgt = sp3.getInt("bgt", 0);
								bgl = sp3.getInt("bgl", 0);
								bgr = sp3.getInt("bgr", 0);
								bgb = sp3.getInt("bgb", 0);
								hl = sp3.getInt("hl", 0);
								ht = sp3.getInt("ht", 0);
								hr = sp3.getInt("hr", 0);
								hb = sp3.getInt("hb", 0);
								mIvBgHead.layout(bgl, bgt, bgr, bgb);
								mIvHead.layout(hl, ht, hr, hb);
							}
						}
					});
				}

				if (doctorDetail.isStatus()) {
					mTvStatus.setText("已认证");
					mTvStatus
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.rounded_button_blue));

				} else {
					mTvStatus.setText("未认证");
					mTvStatus.setBackgroundColor(getResources().getColor(
							R.color.half_gray));
				}
				// Any value other than "male" shows the female icon; a null gender throws and ends
				// in the catch below.
				if (doctorDetail.getGender().equals("male")) {
					Picasso.with(mContext).load(R.drawable.male_white)
							.into(mIvGender);
				} else {
					Picasso.with(mContext).load(R.drawable.female_white)
							.into(mIvGender);
				}
				mEtDescripe.setText(doctorDetail.getDesc());
				mTvEdit.setText("编辑");
				mEtDescripe.setEnabled(false);
				mTvName.setText(doctorDetail.getRealName());
				mTvAddress.setText(doctorDetail.getHospital() == null ? "" : doctorDetail.getHospital().getAddress());
				if (doctorDetail.getHospital() == null) {
					mTvHospital.setText("未知");
				} else {
					mTvHospital.setText(doctorDetail.getHospital()
							.getHospitalName());
				}

				editor2.putString("name", doctorDetail.getRealName());
				// The hospital is cached as displayed text, so a doctor without a hospital caches
				// "未知" and an empty address.
				editor2.putString("hospital", mTvHospital.getText().toString());
				editor2.putString("phone", doctorDetail.getPhone());
				editor2.putString("gender", doctorDetail.getGender());
				editor2.putString("address", mTvAddress.getText().toString());
				editor2.putString("desc", doctorDetail.getDesc());
				editor2.putBoolean("status", doctorDetail.isStatus());
				editor2.commit();

				// Also copied into the UserInfo preferences, next to the uid and access token.
				editor.putBoolean("status", doctorDetail.isStatus());
				editor.commit();

			} catch (Exception e) {
				// Reports the exception and the reply's status and message to analytics; views set
				// before the throw keep their new values.
				MobclickAgent.reportError(mContext, e);
				MobclickAgent.reportError(mContext, "HomeMineActivity setDoctorDetail status="+status+" msg="+msg);
			}

		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On success, the returned profile becomes the baseline, so leaving edit mode again with the
	 * same text sends nothing. A failed save leaves the old profile and shows no message.
	 */
	@Override
	public void modifyDoctorDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status, String msg) {
		if (status >= 200 && status < 300) {
			this.doctorDetail = doctorDetail;
		}
	}

	@Override
	public void modifyPasswordDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status, String msg) {

	}
	/**
	 * Sends two independent requests; their callbacks may arrive in either order.
	 */
	private void getData() {
		mDP.loadDoctor(UrlConstants.getDoctorUrl(uid, accessToken));
		mQrP.getQrCode(UrlConstants.getQrCode(uid, accessToken));

	}

	/**
	 * Builds the QR image URL from the URL-decoded ticket; for example, a ticket "a%2Bb" becomes
	 * "a+b". A missing bean or ticket leaves the ticket part empty.
	 */
	@Override
	public void searchQrCode(String jsonStr, QRcodeResponseBean mQrBean,
			int status, String msg) {
		// Read before the cache is overwritten so the comparison below sees the previous URL.
		myQRUrl=sp2.getString("myqrurl", "");
		if (status >= 200 && status < 300) {
			String ticketEncode="";
			if(mQrBean!=null&&mQrBean.getTicket()!=null){
				try {
					ticketEncode = URLDecoder.decode(mQrBean.getTicket(),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				};
			}
			editor2.putString("myqrurl", "https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=" + ticketEncode);
			editor2.commit();
			// The URL is loaded when it differs from the cached one, and the call after this block
			// loads it again, so every successful reply sets the image.
			if(!myQRUrl.equals("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket="+ticketEncode)){
				Picasso.with(mContext).load("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket="+ticketEncode).into(mIvQrCode);
			}
			Picasso.with(mContext).load("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket="+ticketEncode).into(mIvQrCode);
		
		} else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
