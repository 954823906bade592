/*
 * Shows the doctor's followed patients as a letter-indexed list that can be opened to view a
 * patient's details. On start it reads the user id and token from the "UserInfo" preferences and
 * builds the view. When online, onResume starts a page chain: getData asks for page 0, and each
 * getAllRelation reply adds its patients and asks for the next page, until an empty page ends the
 * chain and the list is saved to the patient file. When offline, the list saved by that file is
 * shown instead. The LOAD_DATA runnable reloads the saved list whenever the file reports it
 * changed.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.ContactListAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.SideBarGoneEvent;
import com.gartenex.android.fragment.BaseFragment;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.CustomServicePresenter;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.CustomServiceView;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.tools.NetAnalyse;
import com.gartenex.android.utils.DateUtils;
import com.gartenex.android.wxcontact.view.CharacterParser;
import com.gartenex.android.wxcontact.view.PinyinComparator;
import com.gartenex.android.wxcontact.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomePatientActivity extends BaseFragment implements View.OnClickListener, SideBar.OnTouchingLetterChangedListener,PatientRelationView,CustomServiceView {
	private String TAG=getClass().getSimpleName();
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private Context mContext;
	private View mView;
	private PullToRefreshListView mPullToRefreshListView;
	private SideBar msideBar;
	private TextView mDialog;
	/**
	 * Rows in display order; index i is list position i+1, because the pull-to-refresh header
	 * takes position 0.
	 */
	private List<PersonBean> sortDataList=new ArrayList<PersonBean>();
	private ContactListAdapter mAdapter;
	private Handler mHandler = new Handler();
	private Boolean firstLoad = false;
	private long mPreReturnClick = 0;
	private MyActivityManager am;
	private PatientRelationPresenter mPRP;// 患者关系的Presenter
	private String uid,accessToken;
	/**
	 * Running count of relations marked new, stored back to the "newPatient" preference each time
	 * it grows.
	 */
	private int newPatient=0;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private FileInfoRecording patientFile;
	private EditText mSearchInput;
	private RelativeLayout newPatientAct,groupPatientAct;
	private TextView newPatientCount,mTvDialog;
	private boolean onLineFlag;
	/**
	 * Page number of the next request; 0 means the reply rebuilds the list from scratch.
	 */
	private int page=0;//加载更多第一页
	private boolean pagesLoading=false;// a page chain is running
	private CustomServicePresenter mCSP;//客服的Presenter
	/**
	 * Set once initView has looked up the views; LOAD_DATA waits for it before touching the
	 * adapter or list.
	 */
	private boolean viewIsAdded=false;

	//刷新数据
	private Handler handler=new Handler();
	/**
	 * Until the view exists, this reposts itself every second. After that it reloads the saved
	 * list only if the file is flagged as updated, then clears the flag so the same data is not
	 * loaded again. It ends without reposting, so each later reload needs a new post, such as the
	 * one from setUserVisibleHint.
	 */
	private Runnable LOAD_DATA=new Runnable() {
		@Override
		public void run() {
			if(viewIsAdded){
				if(patientFile.getUpdated()){
					sortDataList=patientFile.readPatientList();
					if(sortDataList!=null){
						if(mAdapter==null){
							mAdapter=new ContactListAdapter(mContext,sortDataList);
							mPullToRefreshListView.setAdapter(mAdapter);

						}else{
							mAdapter.updateListView(sortDataList);
						}
					}
					patientFile.setUpDated(false);
				}
			}else{
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_main_patient, container, false);
		mContext = getActivity();
		patientFile=FileInfoRecording.getInstance(mContext);
		getExtra();
		am = MyActivityManager.getInstance();
		// Posted before initView, but the runnable only runs on a later turn of the handler's
		// message queue. If it runs before the views exist, the viewIsAdded check makes it retry.
		handler.postDelayed(LOAD_DATA, 0);
		initView(mView);
		setListener();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Offline, the last saved list is shown as it is. Online, the list is reloaded from the
		// server.
		if(!NetAnalyse.isNetworkAvailable(mContext)){
			
			  sortDataList=patientFile.readPatientList();
			  if(sortDataList!=null){
				  if(mAdapter==null){
						mAdapter=new ContactListAdapter(mContext,sortDataList);
						mPullToRefreshListView.setAdapter(mAdapter);
					}else{
						mAdapter.updateListView(sortDataList);
					}
			  }
		}else{
			getData();
		}
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			handler.postDelayed(LOAD_DATA, 500);
		}else{
			// Hidden pages stop polling the file; becoming visible again schedules a reload after
			// 500 ms.
			handler.removeCallbacks(LOAD_DATA);
		}
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(LOAD_DATA);
	}

	

	/**
	 * Clears the "newPatient" counter on each view creation. getAllRelation rebuilds the count
	 * from the relations marked new.
	 */
	private void getExtra(){
		sp=mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor=sp.edit();
		uid=sp.getString("uid", "");
		accessToken=sp.getString("accessToken", "");
		editor.putInt("newPatient", 0);
		editor.commit();
		onLineFlag=sp.getBoolean("onLineFlag",true);
	}

	private void initView(View myView) {
		mPRP = new PatientRelationPresenter(this);
		mCSP = new CustomServicePresenter(this);

		// 关注的患者ListView
		mPullToRefreshListView=(PullToRefreshListView)myView.findViewById(R.id.pl_list_friend_member);

		msideBar = (SideBar) myView.findViewById(R.id.school_friend_sidrbar);
		mDialog = (TextView) myView.findViewById(R.id.school_friend_dialog);
		msideBar.setTextView(mDialog);

		msideBar.setOnTouchingLetterChangedListener(this);
		pinyinComparator = new PinyinComparator();

		viewIsAdded=true;

	}
	/**
	 * The reply handler reads the page field to decide whether to rebuild or append, so page is
	 * reset to 0 before the first request. The 7 is passed to the URL builder unchanged in every
	 * request.
	 */
	private void getData() {
		// A running page chain already reloads the whole list; a second chain would interleave
		// with it, since a reply does not say which page it is.
		if (pagesLoading) return;
		pagesLoading = true;
		editor.putInt("newPatient", 0);
		editor.commit();
		page = 0;
		mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid,
				accessToken, 7, page));
	}
	private void setListener() {
		// With the mode disabled, the pull gesture is off, so the refresh listener below is not
		// reached through a pull.
		mPullToRefreshListView
				.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								editor.putInt("newPatient", 0);
								editor.commit();
								page = 0;
								mPRP.getAllRelation(UrlConstants
										.getAllPatientRelationUrl(uid,
												accessToken, 7, page));
							}
						}, 1000);
					}
				});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				
				
			}
			
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 is the list header. Positions 1 and 2 are taken to be the fixed
				// "新的患者" and "分组查看" rows, and each opens its own screen with the user's
				// credentials.
				if(position==1){
					//新的患者，跳转到一个添加新患者界面
					Intent newPatientInt=new Intent(mContext,NewPatientActivity.class);
					newPatientInt.putExtra("uid", uid);
					newPatientInt.putExtra("accessToken", accessToken);
					startActivity(newPatientInt);
				}else if(position==2){
					//分组查看
					Intent expandGroupInt=new Intent(mContext,GroupPatientActivity.class);
					expandGroupInt.putExtra("uid", uid);
					expandGroupInt.putExtra("accessToken", accessToken);
					startActivity(expandGroupInt);
				}else{
					// position-1 converts the list position to an index in sortDataList. Only
					// patients whose status is true open the detail screen; the rest get a toast.
					if(sortDataList.get(position-1).getStatus()){
						Intent patientDetailInt=new Intent(mContext,PatientDetailActivity.class);
						patientDetailInt.putExtra("uid", uid);
						patientDetailInt.putExtra("accessToken", accessToken);
						patientDetailInt.putExtra("pid", sortDataList.get(position-1).getUserId());
						patientDetailInt.putExtra("head", sortDataList.get(position-1).getHead());
						patientDetailInt.putExtra("name", sortDataList.get(position-1).getName());
						patientDetailInt.putExtra("age", sortDataList.get(position-1).getAge());
						patientDetailInt.putExtra("phone", sortDataList.get(position-1).getPhone());
						patientDetailInt.putExtra("gender", sortDataList.get(position-1).getGender());
						patientDetailInt.putExtra("relationId", sortDataList.get(position - 1).getRelationId());
						startActivity(patientDetailInt);
					}else{
						//该患者没有完善资料
						Toast.makeText(mContext, "该患者没有完善资料，不能查看他的信息！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	@Override
	public void onClick(View view) {

	}


	/**
	 * Scrolls the list to the first row of the touched letter (one more for the pull-to-refresh
	 * header row); a letter with no rows leaves the list where it is.
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		if (mAdapter != null){
			int position = mAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				mPullToRefreshListView.getRefreshableView().setSelection(position + 1);
			}
		}
	}

	/**
	 * Sets each row's sort letter and short spelling. It needs characterParser, which
	 * getAllRelation sets before its first call. Rows with a null name are skipped. The two fixed
	 * rows get "?" and "$". Any other row whose converted spelling starts with a letter A–Z gets
	 * that letter in upper case. All remaining rows get "#".
	 */
	private void fillData(List<PersonBean> list) {
		for (PersonBean patient : list) {
			if (patient == null || patient.getName() == null) {
				continue;
			}
			String pinyin = characterParser.getSelling(patient.getName());
			String suoxie = CharacterParser.getFirstSpell(patient.getName());
			patient.setSuoxie(suoxie);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if(patient.getName().equals("新的患者")){
				patient.setSortLetters("?");
				continue;
			}
			if(patient.getName().equals("分组查看")){
				patient.setSortLetters("$");
				continue;
			}
			// 正则表达式，判断首字母是否是英文字母

			if (sortString.matches("[A-Z]")) {
				patient.setSortLetters(sortString);
			} else {
				patient.setSortLetters("#");
			}
		}
	}

	/**
	 * Hides the floating letter shown while the side bar is touched.
	 */
	public void onEventMainThread(SideBarGoneEvent event){
		mDialog.setVisibility(View.GONE);
	}

	@Override
	public void getAllRelation(String json, List<PatientRelationResponseBean> mPatientRlList, int status, String msg) {
		// Always stops any refresh spinner, whether the reply succeeded or failed.
		mPullToRefreshListView.onRefreshComplete();
		if(status>=200&&status<300){
			PersonBean newPatientb;
			PersonBean groupingb;
			// Page 0 replaces the list: two fixed rows first, then one row per relation. For
			// example, a first reply with 3 relations gives 5 rows and moves page to 1.
			if(page==0){
				sortDataList=new ArrayList<PersonBean>();
				//手动添加新的患者和分组查看列表
				newPatientb=new PersonBean();
				newPatientb.setName("新的患者");

				groupingb=new PersonBean();
				groupingb.setName("分组查看");

				sortDataList.add(newPatientb);
				sortDataList.add(groupingb);
				try{
					characterParser=CharacterParser.getInstance();
					for (PatientRelationResponseBean p:mPatientRlList){
						PersonBean newP = new PersonBean();
						// A missing real name is stored as the text "null" rather than left as
						// null, so fillData still sorts the row.
						if(p.getPatient().getRealname()==null){
							newP.setName("null");
						}else{
							newP.setName(p.getPatient().getRealname());
						}
						// Each new relation raises the stored counter by one, starting from the
						// value already saved.
						if(p.isNew()){
							newPatient=sp.getInt("newPatient", 0);
							newPatient++;
							editor.putInt("newPatient", newPatient);
							editor.commit();
							newP.setNewAdd(true);
						}
						newP.setRelationId(p.getId());
						newP.setStatus(p.getStatus());
						newP.setAge(DateUtils.getAgeByLong(p.getPatient().getBirthday()));
						newP.setHead(p.getPatient().getFaviconUrl());
						newP.setUserId(p.getPatient().getId());
						newP.setPhone(p.getPatient().getPhone());
						newP.setGender(p.getPatient().getGender());
						sortDataList.add(newP);
					}
				}catch (NullPointerException e){
					MobclickAgent.reportError(mContext,e);
					MobclickAgent.reportError(mContext,"homePatientActivity getAllrelation null point"+json);
				}

				fillData(sortDataList);
				Collections.sort(sortDataList, pinyinComparator);
				// A fresh adapter is built over the new list object, because the old adapter still
				// refers to the list that was replaced.
				mAdapter=new ContactListAdapter(mContext,sortDataList);
				mPullToRefreshListView.setAdapter(mAdapter);

			// The next page is requested straight away, so the chain goes on without any user
			// action.
			page++;
			mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, accessToken, 7, page));
			}else{
				// A non-empty later page is appended, and the list is re-lettered and re-sorted
				// after each added row. An empty page means no more data: the chain ends and the
				// full list is saved for offline use and for LOAD_DATA.
				if(mPatientRlList.size()!=0){
					for (PatientRelationResponseBean p:mPatientRlList){
						PersonBean newP = new PersonBean();
						if(p.getPatient().getRealname()==null){
							newP.setName("null");
						}else{
							newP.setName(p.getPatient().getRealname());
						}
						if(p.isNew()){
							newPatient=sp.getInt("newPatient", 0);
							newPatient++;
							editor.putInt("newPatient", newPatient);
							editor.commit();
							newP.setNewAdd(true);
						}
						newP.setRelationId(p.getId());
						newP.setStatus(p.getStatus());
						newP.setAge(DateUtils.getAgeByLong(p.getPatient().getBirthday()));
						newP.setHead(p.getPatient().getFaviconUrl());
						newP.setUserId(p.getPatient().getId());
						newP.setPhone(p.getPatient().getPhone());
						newP.setGender(p.getPatient().getGender());
						sortDataList.add(newP);
						fillData(sortDataList);
						Collections.sort(sortDataList, pinyinComparator);
						mAdapter.updateListView(sortDataList);
					}
					page++;
					mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, accessToken, 7, page));
				}else{
					pagesLoading = false;
					patientFile.savePatientList(sortDataList);
				}
			}
		}else{
			// Any non-2xx status ends the chain, so the next onResume can start a new one. An
			// invalid token gets its own toast; any other message is shown as it is.
			pagesLoading = false;
			if(msg.equals("invalid accessToken")){
				ErrorShowToast est=ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			}else{
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * This screen only uses the full relation list. The other presenter callbacks have nothing to
	 * do here.
	 */
	@Override
	public void getOneRelation(String json, PatientRelationResponseBean mPatientRl, int status, String msg) {
		
	}

	@Override
	public void deleteOneRelation(String json, int status) {
		
	}

	@Override
	public void createPatientGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
		
	}

	@Override
	public void deleteGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
	
	}

	@Override
	public void removePatientFromGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
	
	}
	@Override
	public void getCustomService(String json,
                                 List<DoctorDetailResponseBean> mCustomServiceList, int status,
                                 String msg) {
		
	}

	@Override
	public void getOneRelationByPid(String json,
			GetOneRelationByPidResponseBean mPatientRlList, int status,
			String msg) {
		
	}

	@Override
	public void getNewPatientList(String json,
			List<PatientDetailResponseBean> mNewPatient, int status, String msg) {
		
	}

}
