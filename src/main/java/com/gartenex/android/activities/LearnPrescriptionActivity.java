/*
 * Lets the user narrow a paged list of prescriptions by picking terms, then opens a detail screen
 * for a tapped result. Typing in the search bar swaps the results for a hint list. Tapping a hint
 * or a related term adds it to choosedList, and tapping a chosen term removes it. Each change to
 * choosedList restarts results at page 1 and, while terms remain, also asks for related terms.
 * Three presenters share this activity as their view: mJDT answers in getRelative, mJDTData in
 * getJDTData and mHP in getHint. page and loading together set which results page is asked for
 * next and let the resume and scroll handlers skip a request while one is open.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.JDTDataAdapter;
import com.gartenex.android.adapter.LearningHintAdapter;
import com.gartenex.android.adapter.LearningHoriAdatpter;
import com.gartenex.android.adapter.LearningHoriRelativeAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.JDTDataBean;
import com.gartenex.android.mvp.presenter.JDTPrescriptionPresenter;
import com.gartenex.android.mvp.view.JDTPrescriptionView;
import com.gartenex.android.view.HorizontalListView;
import com.alnevia.tools.PLog;

import java.util.ArrayList;
import java.util.List;

public class LearnPrescriptionActivity extends BaseRoboActivity implements View.OnClickListener , JDTPrescriptionView {
	private MyActivityManager am;
	private Context mContext;
	/** * 头部控件：返回键 */
	private RelativeLayout mRlReturn;
	/** * 头部控件：搜索 */
	private RelativeLayout mRlSearchBar;
	
	/** * 相关性控件：头部 */
	private RelativeLayout mReRelativePanel;
	/** * 相关性控件：已匹配项 */
	private HorizontalListView mHLChoosedType;
	/** * 相关性控件：其他项 */
	private HorizontalListView mHLRelativeType;
	/** * 结果列表（含下拉刷新，上滑加载） */
	private PullToRefreshListView mPLResultList;
	/** * 下拉菜单（症状／药物） */
	private RelativeLayout mRlSelection;
	private TextView mTvSelection;
	/** * 已选择条件和相关筛选条件 */
	private LinearLayout mLlRelativeAndChoosed;
	/** * 已选择条件 */
	private List<String> choosedList;
	/** * List已选择条件 */
	private LearningHoriAdatpter LHchoosedAdapter;
	/** * 相关筛选条件 */
	private List<String> relativeList;
	/** * List相关筛选条件 */
	private LearningHoriRelativeAdapter LHRelativeAdapter;
	/** * 结果数据 */
	private List<JDTDataBean> dataList;
	/** * 搜索条 */
	private EditText mEtSearchBar;
	/** * 提示列表 */
	private PullToRefreshListView mPlvHintList;
	
	/** * 提示列表 */
	private List<String> HintList;
	/** * 提示列表Adapter */
	private LearningHintAdapter LHAdapter;
	/** * 结果列表Adapter */
	private JDTDataAdapter jdtDataAdapter;
	/** * 相关筛选条件的查询 */
	private JDTPrescriptionPresenter mJDT;
	/** * 结果数据的查询 */
	private JDTPrescriptionPresenter mJDTData;
	/** * 提示功能用类 */
	private JDTPrescriptionPresenter mHP;
	
	/** * 选择的类型1为症状，2为药物 */
	private int SELECTION_TYPE = 1;
	/**
	 * Next results page to request, starting at 1. It only advances when a reply has rows.
	 */
	private int page = 1;
	/** A results request is on its way and its reply not yet handled. */
	private boolean loading = false;
	/**
	 * 软键盘的管理
	 */
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_prescription);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		mContext = getApplicationContext();
		getExtra();
		initView();
		setListener();
		// searchTips does nothing here. needToShowCondition then finds no chosen terms and
		// requests page 1 of unfiltered results, which sets loading.
		searchTips();
		needToShowCondition();
	}
	
	private void searchTips() {		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPlvHintList.setVisibility(View.GONE);
		mReRelativePanel.setVisibility(View.VISIBLE);
		mPLResultList.setVisibility(View.VISIBLE);
		// Every return to this screen hides the hint list and reloads results for the current page
		// and chosen terms, unless the request made in onCreate is still on its way.
		if (!loading) {
			getData();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// hintImm also clears the search text; see that method.
		hintImm();
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mRlSearchBar.setOnClickListener(this);
		mRlSelection.setOnClickListener(this);
		mHLChoosedType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PLog.e(getClass(), "");
				// Removing the last chosen term also drops the related terms and falls back to
				// unfiltered results through needToShowCondition. Otherwise results and related
				// terms are requested for the remaining terms.
				choosedList.remove(position);
				LHchoosedAdapter.notifyDataSetChanged();
				if (choosedList.size() == 0) {
					relativeList.clear();
					LHRelativeAdapter.notifyDataSetChanged();
					needToShowCondition();
				} else {
					getRelative();
				}
			}
		});
		mHLRelativeType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped related term becomes a chosen one, and getRelative requests both new
				// results and new related terms for the longer list.
				choosedList.add(relativeList.get(position));
				LHchoosedAdapter.notifyDataSetChanged();// 刷新适配器
				getRelative();
			}
		});
		// Only pulling down refreshes. Further pages come from the last-item listener below.
		mPLResultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPLResultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull restarts at page 1, so the reply replaces the whole list instead of
				// appending to it.
				page = 1;
				getData();
			}
		});
		mPLResultList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Reaching the end of the list requests the page that getJDTData advanced to, once
				// the request before it is answered.
				if (!loading) {
					getData();
				}
			}
		});
		
		mPLResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The code reads position-1, taking row 0 of the pull-to-refresh list as its
				// header, so the first result is at position 1.
				intent.putExtra("id", dataList.get(position-1).getId());
				intent.putExtra("name", dataList.get(position-1).get名称());
				intent.setClass(mContext,PrescriptionDetailActivity.class);
				startActivity(intent);
			}
		});
		
		mEtSearchBar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text is skipped, so the setText("") in hintImm does not bring the hint
				// list back.
				if (!s.toString().equals("")) {
					mPlvHintList.setVisibility(View.VISIBLE);
					mReRelativePanel.setVisibility(View.GONE);
					mPLResultList.setVisibility(View.GONE);
					getHint(s.toString());
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mPlvHintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPlvHintList.setVisibility(View.GONE);
				mReRelativePanel.setVisibility(View.VISIBLE);
				mPLResultList.setVisibility(View.VISIBLE);
				// As with results, position-1 skips the list's header row. needToShowCondition
				// then only shows the chosen-terms panel, since the list now has an entry.
				choosedList.add(HintList.get(position-1));
				LHchoosedAdapter.notifyDataSetChanged();
				getRelative();
				needToShowCondition();
			}
		});
	}

	private void initView() {
		mRlReturn = (RelativeLayout)findViewById(R.id.rl_learn_prescription_return);
		mRlSearchBar = (RelativeLayout)findViewById(R.id.rl_icon_learn_prescription_search);
		mRlSelection = (RelativeLayout)findViewById(R.id.rl_learn_prescription_selection);
		mTvSelection = (TextView)findViewById(R.id.tv_learn_prescription_selection);
		
		mReRelativePanel = (RelativeLayout)findViewById(R.id.rl_prescription_learn_relative);
		mHLChoosedType = (HorizontalListView)findViewById(R.id.hl_prescription_learn_relative_choosed);
		mHLRelativeType = (HorizontalListView)findViewById(R.id.hl_prescription_learn_relative_relative);
		mPLResultList = (PullToRefreshListView)findViewById(R.id.prl_prescription_learn_result);
		mLlRelativeAndChoosed = (LinearLayout)findViewById(R.id.ll_prescription_learn_relative_and_choosed);
		
		mEtSearchBar = (EditText)findViewById(R.id.et_learn_prescription_hint_search);
		mPlvHintList = (PullToRefreshListView)findViewById(R.id.prlv_learn_prescription_hint);
		
		mHLChoosedType.setAdapter(LHchoosedAdapter);
		mHLRelativeType.setAdapter(LHRelativeAdapter);
		SELECTION_TYPE = 1;
		mTvSelection.setText("辨症状");
	}

	private void needToShowCondition() {
		// With no chosen terms the panel is hidden and unfiltered results are loaded from page 1.
		// With terms the panel is only shown, and callers such as getRelative make the requests.
		if (choosedList == null || choosedList.size() == 0) {
			mLlRelativeAndChoosed.setVisibility(View.GONE);
			page = 1;
			getData();
		} else {
			mLlRelativeAndChoosed.setVisibility(View.VISIBLE);
		}
	}

	private void getExtra() {
		mJDT = new JDTPrescriptionPresenter(this);
		mJDTData = new JDTPrescriptionPresenter(this);
		mHP = new JDTPrescriptionPresenter(this);
		choosedList = new ArrayList<String>();
		relativeList = new ArrayList<String>();
		dataList = new ArrayList<JDTDataBean>();
		LHchoosedAdapter = new LearningHoriAdatpter(mContext, choosedList);
		LHRelativeAdapter = new LearningHoriRelativeAdapter(mContext, relativeList);
	}
	
	private void getData(){
		// Cleared only in getJDTData when a reply arrives.
		loading = true;
		// The page number goes into the URL and the chosen terms go with it. SELECTION_TYPE 1 uses
		// the symptom URL, and any other value uses the drug URL.
		if(SELECTION_TYPE == 1){
			mJDTData.SearchData(UrlConstants.searchJDTSymptomsData(page),choosedList);
		}
		else{
			mJDTData.SearchData(UrlConstants.searchJDTDrugsData(page),choosedList);
		}
	}
	
	private void getHint(String s){
		// The current search text is sent to the symptom or drug hint URL. Other SELECTION_TYPE
		// values send nothing.
		if (SELECTION_TYPE == 1) {
			mHP.SearchHint(UrlConstants.searchSymptomHint(s));
		} else if (SELECTION_TYPE == 2) {
			mHP.SearchHint(UrlConstants.searchDrugs(s));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_learn_prescription_return) {
			finish();
		}
	}

	private void clearData() {
		page = 1;
		choosedList.clear();
		relativeList.clear();
		LHchoosedAdapter.notifyDataSetChanged();
		LHRelativeAdapter.notifyDataSetChanged();
		needToShowCondition();
	}

	private void getRelative() {
		// The terms have changed, so results restart at page 1 and related terms are fetched for
		// the same choosedList.
		page = 1;
		getData();
		if(SELECTION_TYPE==1){
			mJDT.SearchRelative(UrlConstants.searchRelativeSymptomHint(),choosedList);
		}
		else{
			mJDT.SearchRelative(UrlConstants.searchRelativeDrugs(),choosedList);
		}		
	}

	@Override
	public void getHint(String jsonStr, List<String> jdtList, int num) {
		if (jdtList != null) {
			// Each reply replaces the hint list and its adapter. A null reply keeps the previous
			// hints.
			HintList = jdtList;
			LHAdapter = new LearningHintAdapter(mContext, HintList);
			mPlvHintList.setAdapter(LHAdapter);
		}
		 
	}
	
	@Override
	public void getRelative(String jsonStr, List<String> jdtList, int num) {
		PLog.e(getClass(),jsonStr);
		// A null reply keeps the related terms already shown. Otherwise they are replaced in place
		// in the list given to the adapter in getExtra.
		if (jdtList == null) {
			return;
		}
		relativeList.clear();
		relativeList.addAll(jdtList);
		LHRelativeAdapter.notifyDataSetChanged();
	}


	
	@Override
	public void getJDTData(String jsonStr, List<JDTDataBean> jdtList) {
		// Cleared before anything else, so the scroll and resume handlers can ask again even when
		// the reply is null.
		loading = false;
		hintImm();
		PLog.e(getClass(), "getJDTData"+jsonStr);
		mPLResultList.onRefreshComplete();
		if (jdtList == null) {
			return;
		}
		// Page 1 replaces the results and builds a new adapter, then sets page to 2 and requests
		// page 2 at once. Later pages append and advance page. An empty page leaves page
		// unchanged, so reaching the end asks for the same page again. Example: 10 rows on page 1
		// and 10 on page 2 show 20 rows and leave page at 3.
		if (page == 1){
			dataList.clear();
			dataList = jdtList;
			jdtDataAdapter = new JDTDataAdapter(mContext, dataList);
			mPLResultList.setAdapter(jdtDataAdapter);
			page ++;
			getData();
		} else if (jdtList.size() == 0) {
			PLog.e(getClass(), "jdtList is empty");

		} else {
			dataList.addAll(jdtList);
			jdtDataAdapter.notifyDataSetChanged();
			page ++;
		}	
	}
	
	/**
	 * Called on pause and on every results reply. It hides the keyboard and empties the search
	 * bar.
	 */
	public void hintImm(){
		imm.hideSoftInputFromWindow(mEtSearchBar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mEtSearchBar.setText("");
	}
	
}
