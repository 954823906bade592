/*
 * Builds a home page with a 16:9 banner carousel, counts of upcoming agenda items and unseen news,
 * a new-project hint and shortcut tiles that open other activities. It is the view for four kinds
 * of presenter. When the page becomes visible or resumes, LOAD_DATA sends five requests, and the
 * presenters answer through searchAllAgendaByTime, searchAllCampaign, searchAllProject and
 * setDoctorDetail, which update the widgets. Banner and news replies share searchAllCampaign and
 * are told apart by requestType 0 and 1. Without a network, the banner is rebuilt from the file
 * cache that the last successful banner reply wrote. The callbacks share mris, newsList,
 * latestMris and the preference values read in getExtra.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.NewsAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateRecordEvent;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.bean.response.CampaignResponseBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.mvp.bean.response.ProjectTypeResponseBean;
import com.gartenex.android.mvp.presenter.AgendaPresenter;
import com.gartenex.android.mvp.presenter.CampaignPresenter;
import com.gartenex.android.mvp.presenter.DoctorPresenter;
import com.gartenex.android.mvp.presenter.ProjectPresenter;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.mvp.view.CampaignView;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.mvp.view.ProjectView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.tools.NetAnalyse;
import com.gartenex.android.view.MyBannerGallery;
import com.alnevia.tools.PLog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeMainPageActivity extends BaseFragment implements ProjectView,AgendaView,
												CampaignView,View.OnClickListener,DoctorView{
	/**
	 * Holds the publish time of the last news item the user has seen, read from the "latestNews"
	 * preference. News published at or before it is not counted, and 345677 is used when the
	 * preference was never written.
	 */
	long currentPushTime ;
	private SharedPreferences.Editor editor,editor2;
	private MyBannerGallery gallery;
	LinearLayout ovalLayout;
	
	Runnable rn;
	private FileInfoRecording fi;
	private final String TAG = getClass().getSimpleName();
	
	private Context mContext;
	private String uid;
	private String accessToken;
	private Calendar calendar = Calendar.getInstance();
	private MyActivityManager am;
	EventBus eventBus;
	private Handler mHandler = new Handler();
	private List<ProjectResponseBean> healthProjectList;
	private List<CampaignResponseBean> newsList;
	
	private ProjectPresenter mProjectP;
	private AgendaPresenter mAgendaP;
	private CampaignPresenter mCampaignP,mCampaignP2;
	private DoctorPresenter mDoctor;
	
	private SharedPreferences sp,sp2;
	private Boolean onLineFlag;
	
	private RelativeLayout mRlBanner,mRlActivity,mRlAgenda;
	
	private TextView mTvAgendaNumber,mTvActivityNumber;
	/**
	 * This array is always empty; it is passed to gallery.start together with the URL array.
	 */
	private int[] imageId = new int[]{};
	/**
	 * Holds the banner image URLs, at most four of them. Until a banner reply or the cache
	 * replaces it, it is four null entries.
	 */
	private String[] mris = new String[4];
	
	private TextView mTvAllHealthProject;
	
	private NewsAdapter mNewsAdapter;
	
	/**
	 * Set to true only after onCreateView has inflated and wired the view. LOAD_DATA checks it so
	 * that it never sends requests or builds the banner before the widgets exist.
	 */
	private boolean viewIsAdded = false;
	
	private long mPreReturnClick = 0;
	
	private ImageView mIvProjectHint;
	
	private View mVproject;
	private View mVprojectNull;
	
	
	private RelativeLayout mRlLearnPrescription,mRlSeachTips,mRlCheckSymptom,mRlTools;
	
	/**
	 * All LOAD_DATA posts and cancellations go through this one handler, so any removeCallbacks
	 * call on it drops every pending load.
	 */
	Handler handler = new Handler();
	public void onActivityCreate(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
	}	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);

		// Loading waits 500 ms after the page becomes visible. If the page is hidden before then,
		// the queued run is removed and no requests are sent.
		if (isVisibleToUser) {
			handler.postDelayed(LOAD_DATA, 500);
		}else{
			handler.removeCallbacks(LOAD_DATA);
		}
	}
	
	// 视图创建前每秒重试；无网络时使用本地缓存的banner
	private Runnable LOAD_DATA = new Runnable() {
		@Override
		public void run() {
			if(viewIsAdded){
				
				if (!NetAnalyse.isNetworkAvailable(mContext)) {
					setLocalBanner();
				}else{
					initHealthListData();
				}	
			}else{
				handler.postDelayed(LOAD_DATA, 1000);
			}
			
		}
	};


	private void setLocalBanner(){
		
		// Cached lists with more than three entries are cut to their first four URLs; for example,
		// 6 cached entries give 4 URLs and 2 give 2. An empty list keeps the old mris but still
		// replaces newsList and calls initBanner.
		if(fi.getBannerList() != null ){
			List<CampaignResponseBean> campRspList = fi.getBannerList();
			
			if(campRspList.size()!=0){
				
				if(campRspList.size()>3){
					mris = new String[]{
							campRspList.get(0).getBannerImageURL(),
							campRspList.get(1).getBannerImageURL(),
							campRspList.get(2).getBannerImageURL(),
							campRspList.get(3).getBannerImageURL()
							}; 
				}else{
					mris = new String[campRspList.size()];
					for (int i = 0; i < campRspList.size(); i++) {
						mris[i] = campRspList.get(i).getBannerImageURL();
					}
				}
				
			}
			newsList = campRspList;
			initBanner(mView);
			handler.removeCallbacks(rn);
		}
	}
	
	@Override  
    public void onDestroyView() 
    {
		super.onDestroyView();
		// This matches the register call in onCreateView, so each newly created view can register
		// again without a duplicate subscriber.
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(LOAD_DATA);
		// The next view's gallery is new, so the next banner reply must start it again.
		latestMris = "";
    }
	View mView;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		
		mView = inflater.inflate(R.layout.activity_main_homepage, container,false);
		mContext = getActivity();
		
		getExtra();
		
		// Converts milliseconds to seconds, taken once per view creation; for example, 12345678 ms
		// becomes 12345 s. The agenda query uses this value as its lower time bound.
		currentTime = calendar.getTime().getTime()/1000; 
		EventBus.getDefault().register(this);
		
		am = MyActivityManager.getInstance();
		
		fi = FileInfoRecording.getInstance(mContext);	
		
		initView(mView);
		viewIsAdded = true;
		setListener();
		
		return mView;
	}
	 
	@Override
	public void onResume(){
		super.onResume();
		handler.postDelayed(LOAD_DATA, 0);
	}
	long currentTime;
	public void onEventMainThread(UpdateRecordEvent event) {
	}	
	
	private void getExtra(){
		
		// "UserInfo" supplies the uid, the token, the online flag and the news and project
		// timestamps, and a missing uid or token becomes an empty string. "DoctorInfoMation" only
		// receives the doctor status in setDoctorDetail.
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		sp2 = mContext.getSharedPreferences("DoctorInfoMation", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor2 = sp2.edit();
		onLineFlag = sp.getBoolean("onLineFlag", true);
		
		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");
		currentPushTime = sp.getLong("latestNews", 345677);
	} 
	
	private void initView(View myView){
		
		mProjectP = new ProjectPresenter(this);
		mAgendaP = new AgendaPresenter(this);
		mDoctor	= new DoctorPresenter(this);
		
		mCampaignP = new CampaignPresenter(this);
		mCampaignP2 = new CampaignPresenter(this);
		mRlActivity = (RelativeLayout) myView.findViewById(R.id.rl_homepage_news);
		mRlAgenda = (RelativeLayout) myView.findViewById(R.id.rl_homepage_agenda);
		mRlBanner = (RelativeLayout) myView.findViewById(R.id.rl_homepage_banner);
		
		mTvActivityNumber = (TextView) myView.findViewById(R.id.tv_homepage_news_number);
		mTvAgendaNumber = (TextView) myView.findViewById(R.id.tv_homepage_agenda_number);
		
		mTvAllHealthProject = (TextView) myView.findViewById(R.id.tv_all_health_project);

		mIvProjectHint = (ImageView) myView.findViewById(R.id.iv_home_main_medical_learning_hint);
		
		mRlLearnPrescription = (RelativeLayout) myView.findViewById(R.id.rl_home_main_learn_prescription);
		mRlSeachTips = (RelativeLayout) myView.findViewById(R.id.rl_home_main_search_tips);
		mRlCheckSymptom = (RelativeLayout) myView.findViewById(R.id.rl_home_main_check_symptom);
		mRlTools = (RelativeLayout) myView.findViewById(R.id.rl_home_main_tools);
		
		initBannerHeight();
		
		mIvProjectHint.setVisibility(View.GONE);
	}
	
	private void initBannerHeight(){
		//动态设置banner的宽高
		WindowManager wm = (WindowManager) mContext
		.getSystemService(Context.WINDOW_SERVICE);
		
		int width = wm.getDefaultDisplay().getWidth();
		
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mRlBanner.getLayoutParams();
		linearParams.width = width;
		// Integer division truncates the height; for example, a width of 1080 gives 1080*9/16 =
		// 607, not 607.5.
		linearParams.height = width*9/16;// 宽高比16:9
		
		mRlBanner.setLayoutParams(linearParams);
		
	}
	
	private void initHealthListData(){
		
		// Asks for agenda items from currentTime up to Integer.MAX_VALUE, and the reply sets the
		// agenda count badge.
		mAgendaP.searchAllAgenda(UrlConstants.getAllAgendaByTimeUrl(uid, accessToken, 0, 10, currentTime, Integer.MAX_VALUE));
		// This is the banner request, so its reply arrives in searchAllCampaign with requestType
		// 0.
		mCampaignP2.searchAllCampaign(UrlConstants.getAllBannerCampaignUrl(true, 0, 4),0);
		// News-list request, type 1: counts the news newer than the last seen "latestNews".
		currentPushTime = sp.getLong("latestNews", 345677);
		mCampaignP.searchAllCampaign(UrlConstants.getAllBannerCampaignUrl(0, 10),1);
		// The reply compares the newest project timestamp with "latestProjectTimeStamp" to decide
		// whether the project hint is shown.
		mProjectP.searchAllProject(UrlConstants.getAllProjectUrl(uid, accessToken, false));
		mDoctor.loadDoctor(UrlConstants.getDoctorUrl(uid, accessToken));
	}

	private void initBanner(View myView){
		FinalBitmap.create(mContext);
		gallery=(MyBannerGallery)myView.findViewById(R.id.adgallery);
		ovalLayout=(LinearLayout)myView.findViewById(R.id.ovalLayout);
		
		
		// With no URLs, the gallery is neither started nor given a click listener, so nothing
		// changes on screen.
		if(mris.length != 0){
			gallery.start(mContext, mris, imageId, 2000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal);
	        gallery.setMyOnItemClickListener(new MyBannerGallery.MyOnItemClickListener() {  
  	            @Override  
  	            public void onItemClick(int curviewPagerIndex) {  
  	            	Intent bannerDetailInt = new Intent(mContext,NewsDetailActivity.class);
					// The tapped page index goes straight into newsList. This only lines up
					// because mris and newsList are built from the same list in the same order, so
					// banner page 2 opens newsList.get(2).
					bannerDetailInt.putExtra("cid", newsList.get(curviewPagerIndex).getId());
					startActivity(bannerDetailInt);
  	            }
  	        });
	        gallery.startTimer();
		}
       
	}
	private void setListener(){
		mRlActivity.setOnClickListener(this);
		mRlAgenda.setOnClickListener(this);
		
		mRlLearnPrescription.setOnClickListener(this);
		mRlSeachTips.setOnClickListener(this);
		mRlCheckSymptom.setOnClickListener(this);
		mRlTools.setOnClickListener(this);
		mTvActivityNumber.setOnClickListener(this);
	} 
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.rl_homepage_news:
			Intent healthProListInt = new Intent(mContext,HealthProjectListActivity.class);
			healthProListInt.putExtra("uid", uid);
			healthProListInt.putExtra("accessToken", accessToken);
			healthProListInt.putExtra("isFinished", false);
			startActivity(healthProListInt);
			break;
		case R.id.tv_homepage_news_number:
			startActivity(new Intent(mContext,NewsActivity.class));
			break;
		case R.id.rl_homepage_agenda:
			Intent agendaIntent = new Intent(mContext,AgendaActivity.class);
			agendaIntent.putExtra("uid", uid);
			agendaIntent.putExtra("accessToken", accessToken);
			startActivity(agendaIntent);
			break;
		case R.id.rl_home_main_learn_prescription:
			Intent learnPrescription = new Intent(mContext,ChineseMedicalLearningActivity.class);
			startActivity(learnPrescription);
			break;
		case R.id.rl_home_main_check_symptom :
			Intent check_symptom = new Intent(mContext,CheckSymptomActivity.class);
			startActivity(check_symptom);
			break;
		case R.id.rl_home_main_search_tips :
			Intent search_tips = new Intent(mContext,SearchTipsActivity.class);
			startActivity(search_tips);
			break;
		case R.id.rl_home_main_tools:
			Intent tools = new Intent(mContext,JDTToolsActivity.class);
			startActivity(tools);
			break;
		}
	}
	
	@Override  
    public void onStop() 
    {
		super.onStop();
    }
	@Override
	public void onStart(){    
		super.onStart();
    } 
	@Override
	public void searchProjectById(String jsonStr, ProjectResponseBean proRsp,
			int status, String msg) {
		
	}
	
	@Override
	public void searchAllProject(String jsonStr,List<ProjectResponseBean> proRspList, int status, String msg) {
			// A 2xx status counts as success. If the first project is newer than the stored time,
			// for example 1500 against 1200, the hint is shown; otherwise it is hidden. An empty
			// or null list leaves the hint as it was, which at first is GONE from initView.
			if(status >= 200 && status < 300){
				healthProjectList = proRspList;
				if(healthProjectList != null && healthProjectList.size() != 0){
					long onLineLatestTime = healthProjectList.get(0).getCreatedTimestamp();
					long localLatestTime = sp.getLong("latestProjectTimeStamp", 0);
					if (onLineLatestTime > localLatestTime){
						mIvProjectHint.setVisibility(View.VISIBLE);
					}else{
						mIvProjectHint.setVisibility(View.GONE);
					}
				}
			}else{
				// A failed reply whose message is "invalid accessToken" gets the dedicated token
				// toast. Any other failure message is shown as it is.
				if(msg.equals("invalid accessToken")){
					
					ErrorShowToast est = ErrorShowToast.getInstance();
        			est.showErrorAccesstokenToast(mContext);
				}else{
					
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					
				}
			}
	}

	@Override
	public void modifyProjectById(String jsonStr, ProjectResponseBean proRsp,
			int status, String msg) {
		
	}
	@Override
	public void searchCampaignById(String jsonStr,
			CampaignResponseBean campRsp, int status, String msg) {
		
	}
	/**
	 * Holds the first banner URL that was last shown. A banner reply whose first URL equals it is
	 * ignored, so unchanged data does not restart the carousel.
	 */
	private String latestMris = "";
	@Override
	public void searchAllCampaign(String jsonStr,
			List<CampaignResponseBean> campRspList, int status, String msg,int requestType) {
		if (status >= 200 && status < 300) {
			try {
				
				if(campRspList != null){
					int count = 0;
					// For an empty list, get(0) throws before the size check below is reached. The
					// catch then reports the exception and the banner stays as it was. News
					// replies skip this, because the requestType test fails first.
					if (requestType == 0 && latestMris != null
							&& !latestMris.equals(campRspList.get(0)
									.getBannerImageURL())) {
						if (campRspList.size() != 0) {

							if (campRspList.size() > 3) {
								mris = new String[] {
										campRspList.get(0).getBannerImageURL(),
										campRspList.get(1).getBannerImageURL(),
										campRspList.get(2).getBannerImageURL(),
										campRspList.get(3).getBannerImageURL() };
							} else {
								mris = new String[campRspList.size()];
								for (int i = 0; i < campRspList.size(); i++) {
									mris[i] = campRspList.get(i)
											.getBannerImageURL();
								}
							}

						}
						newsList = campRspList;
						
						initBanner(mView);
						handler.removeCallbacks(rn);
						
						// This is the cache that setLocalBanner reads when there is no network.
						fi.setBannerList(campRspList);
						// Stored only after the carousel has started, so the next reply with the
						// same first URL is skipped.
						latestMris = mris[0];
					}
					if (requestType == 1) {
						count = campRspList.size();
						int j = campRspList.size();
						// Walks back from the end of the list, dropping items with publishTime <=
						// currentPushTime until it reaches a newer one. For example, times
						// [50,40,30,20] with currentPushTime 35 drop 20 and 30, stop at 40 and
						// give a count of 2. The count is exact only when the list is ordered
						// newest first.
						while (j > 0) {
							if (campRspList.get(j - 1).getPublishTime() < currentPushTime + 1) {
								--j;
								--count;
							} else {
								break;
							}

						}
						// Counts above nine are shown as "9+"; for example, 10 new items display
						// "9+".
						if (count > 9) {
							mTvActivityNumber.setText("9+");
						} else {
							mTvActivityNumber.setText(String.valueOf(count));
						}
						fi.setActiveList(campRspList);
						return;
					} 
				}else{
					// A null list shows zero in the news badge, whichever request it answers.
					mTvActivityNumber.setText("0");
				}
				} catch (Exception e) {
				MobclickAgent.reportError(mContext, e);// 错误统计
			}
		} else {
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			} else {

				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

			}
		}
	}
	@Override
	public void createAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
		
	}
	@Override
	public void modifyAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
		
	}
	@Override
	public void searchAgendaById(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String msg) {
		
	}
	@Override
	public void searchAgendaByTime(String jsonStr, List<Integer> agendaTimeList,
			int status, String msg) {
		
	}
	@Override
	public void searchAllAgendaByTime(String jsonStr,
			List<AgendaResponseBean> agendaList, int status, String msg) {
		
		// Any agenda reply, success or failure, removes pending LOAD_DATA runs, so a reload
		// already queued by a visibility change or resume does not fire.
		handler.removeCallbacks(LOAD_DATA);
		if (status >= 200 && status < 300) {
			try {
				// The agenda badge also caps at "9+". An exception here is reported to Umeng
				// instead of crashing the page.
				if(agendaList.size() > 9){
					mTvAgendaNumber.setText("9+");
				}else{
					mTvAgendaNumber.setText(String.valueOf(agendaList.size()));
				}
			} catch (Exception e) {
				MobclickAgent.reportError(mContext, e);// 错误统计
			}
		} else {
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			} else {

				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

			}
		}
	}
	@Override
	public void deleteAgendaById(String jsonStr, int status, String msg) {
		
	}
	@Override
	public void searchAllProjectType(String jsonStr,
			ProjectTypeResponseBean proRsp, int status, String msg) {
		
	}
	@Override
	public void updateProjectType(String jsonStr,
			ProjectTypeResponseBean proRsp, int status, String msg) {
		
	}
	@Override
	public void setDoctorDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status,
			String msg) {
		if( status >= 200 && status < 300){
			PLog.e(getClass(), "doctor status="+String.valueOf(doctorDetail.isStatus()));
			// The doctor status is written to both preference files. commit writes synchronously,
			// so later reads of either file see the new value.
			editor.putBoolean("status", doctorDetail.isStatus());
			editor.commit();
			
			editor2.putBoolean("status", doctorDetail.isStatus());
			editor2.commit();
			
		}else{
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			} else {

				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

			}
		}
		
	}
	@Override
	public void modifyDoctorDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status,
			String msg) {
		
	}
	@Override
	public void modifyPasswordDetail(String jsonStr,
			DoctorDetailResponseBean doctorDetail, int status,
			String msg) {
		
	}
	
}
