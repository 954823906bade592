/*
 * Drives a drug-based prescription search screen: the user types a drug name, picks one from a
 * hint list, and the chosen drugs drive two presenter requests, one for related drugs and one for
 * paged prescription results. Typing goes through getHint to a presenter whose callback fills the
 * hint list. Picking a hint or a related drug, or removing a chosen drug while others remain, all
 * lead to getRelative, which resets paging and fires both requests. choosedList, relativeList and
 * dataList are shared with the adapters that display them, so each change is followed by
 * notifyDataSetChanged. The stored verification flag status, read once at startup, gates most
 * interactions and switches results into a single-page mode with a trailing placeholder.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.JDTSearchPrescriptionAdapter;
import com.gartenex.android.adapter.LearningHintAdapter;
import com.gartenex.android.adapter.LearningHoriAdatpter;
import com.gartenex.android.adapter.LearningHoriRelativeAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.JDTDataBean;
import com.gartenex.android.mvp.bean.response.JDTPrescriptionBean;
import com.gartenex.android.mvp.presenter.JDTPrescriptionPresenter;
import com.gartenex.android.mvp.presenter.JDTSearchPrescriptionPresenter;
import com.gartenex.android.mvp.view.JDTPrescriptionView;
import com.gartenex.android.mvp.view.JDTSearchPrescriptionView;
import com.gartenex.android.view.HorizontalListView;
import com.alnevia.tools.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for both presenters, so their replies arrive through the getHint, getRelative
 * and getPrescriptionByDrugs callbacks below.
 */
public class SearchTipsActivity extends BaseRoboActivity implements
		OnClickListener,JDTSearchPrescriptionView,JDTPrescriptionView {

	private RelativeLayout mRlReturn;// 返回
	private RelativeLayout mRlSearchBar;// 药品搜索栏
	private EditText mEtSearchBar;// 药品搜索输入栏
	private RelativeLayout mReRelativePanel;// 相关药品面板
	private LinearLayout mLlRelativeAndChoosed;// 相关与已选panel
	private TextView mTvRelativeLabel;// 相关标签
	private TextView mTvSelection;// 相关/已选
	private HorizontalListView mHLChoosedType;// 已选药品列表
	private HorizontalListView mHLRelativeType;// 相关药品列表
	private TextView mTvStaticHint;// 固定提示字样
	private RelativeLayout mRlStaticHint;// 固定提示字样panel
	private PullToRefreshListView mPlvHintList;// 提示栏
	private PullToRefreshListView mPLResultList;// 药方结果展示列表
	private Context mContext;// 上下文
	private MyActivityManager am;// 管理器
	private JDTPrescriptionPresenter mJDT;
	private JDTSearchPrescriptionAdapter jdtDataAdapter;// 系统提示药品信息
	private JDTPrescriptionPresenter mHP;
	private LearningHintAdapter LHAdapter;// 提示适配器
	/**
	 * Drugs the user has picked; it is sent with every relative and result request, and
	 * LHchoosedAdapter displays this same list object.
	 */
	private List<String> choosedList;// 已选
	private List<String> relativeList;// 相关
	private List<String> HintList;// 提示
	/**
	 * Rows behind the result list; clicks index into it with position-1, so it must stay in step
	 * with the adapter set on mPLResultList.
	 */
	private List<JDTPrescriptionBean> dataList;// 系统提示列表
	private LearningHoriAdatpter LHchoosedAdapter;
	private LearningHoriRelativeAdapter LHRelativeAdapter;
	private SharedPreferences sp;
	private JDTSearchPrescriptionPresenter mJDTData;
	/**
	 * Verification flag read from preferences in getExtra; it is never re-read while this screen
	 * is alive.
	 */
	private boolean status;//用户认证状态
	/**
	 * Next result page to request; 1 means the reply replaces the list, and higher values mean it
	 * is appended.
	 */
	private int page=1;//网络加载页数
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_prescription);
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		mContext = getApplicationContext();
		// getExtra must run before initView and setListener: initView attaches adapters that
		// getExtra creates, and setListener reads status to choose how the search bar behaves.
		getExtra();
		initView();
		setListener();
		// choosedList is still empty here, so this hides every panel and shows the usage text.
		needToShowCondition();
		mPlvHintList.setVisibility(View.GONE);
		mReRelativePanel.setVisibility(View.GONE);
		mPLResultList.setVisibility(View.GONE);
		mTvStaticHint.setVisibility(View.VISIBLE);
	}

	private void searchTips() {
		choosedList.add("黄芪");
		getRelative();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hintImm();
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		
		// Removing a chosen drug by index; if none remain, the related strip is emptied and the
		// screen goes back to the usage text instead of sending a request with no drugs.
		mHLChoosedType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PLog.e(getClass(), "");
				if(status){
				choosedList.remove(position);
				LHchoosedAdapter.notifyDataSetChanged();
				if (choosedList.size() == 0) {
					relativeList.clear();
					LHRelativeAdapter.notifyDataSetChanged();
					needToShowCondition();
				} else {
					getRelative();
				}
				}else{
					Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mHLRelativeType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(status){
				choosedList.add(relativeList.get(position));
				LHchoosedAdapter.notifyDataSetChanged();
				getRelative();
				}else{
					Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Only pull-down refresh is enabled; later pages load when the last item becomes visible,
		// and only for verified users.
		mPLResultList.setMode(Mode.PULL_FROM_START);
		mPLResultList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page=1;
				getData();
			}
		});
		mPLResultList.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(status){
					getData();
				}
			}
		});
		mPLResultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions here run one ahead of dataList, hence position-1. For unverified users
				// the placeholder is the last row, so its position equals dataList.size(): with 3
				// results plus the placeholder, size is 4, a tap at position 4 fails the test, and
				// no detail screen opens.
				if(status||(position!=dataList.size())){
				Intent intent=new Intent();
				intent.putExtra("id", dataList.get(position-1).getId());
				intent.putExtra("治法描述", dataList.get(position-1).get治法描述());
				intent.putExtra("中成药", dataList.get(position-1).get中成药());
				intent.putExtra("主治", dataList.get(position-1).get主治());
				intent.putExtra("伤寒论类别", dataList.get(position-1).get伤寒论类别());
				intent.putExtra("出处", dataList.get(position-1).get出处());
				intent.putExtra("分型", dataList.get(position-1).get分型());
				intent.putExtra("分期", dataList.get(position-1).get分期());
				intent.putExtra("加减描述", dataList.get(position-1).get加减描述());
				intent.putExtra("方剂", dataList.get(position-1).get方剂());
				intent.putExtra("现代剂量", dataList.get(position-1).get现代剂量());
				intent.putExtra("病机描述", dataList.get(position-1).get病机描述());
				intent.putExtra("证型", dataList.get(position-1).get证型());
				intent.putExtra("证型细分", dataList.get(position-1).get证型细分());
				intent.putExtra("辨证论治", dataList.get(position-1).get辨证论治());
				intent.setClass(mContext, JDTPrescriptionMostDetailActivity.class);
				startActivity(intent);
				}
			}
		});
		
		// The search bar is wired once, at setup. Unverified users get a non-focusable field whose
		// click is handled in onClick with a toast, so no hint request can be made.
		if(status){
		mEtSearchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text is skipped, so clearing the field in hintImm does not trigger a hint
				// request.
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
		}else{
			mEtSearchBar.setOnClickListener(this);
			mEtSearchBar.setFocusable(false);
		}
		
		mPlvHintList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mPlvHintList.setVisibility(View.GONE);
						mReRelativePanel.setVisibility(View.VISIBLE);
						mPLResultList.setVisibility(View.VISIBLE);
						// The hint list uses the same one-row offset as the result list.
						choosedList.add(HintList.get(position-1));
						LHchoosedAdapter.notifyDataSetChanged();
						getRelative();
						needToShowCondition();
					}
				});
	
	}

	private void initView() {
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_learn_prescription_return);
		mRlSearchBar = (RelativeLayout) findViewById(R.id.rl_icon_learn_prescription_search);
		mReRelativePanel = (RelativeLayout) findViewById(R.id.rl_prescription_learn_relative);
		mHLChoosedType = (HorizontalListView) findViewById(R.id.hl_prescription_learn_relative_choosed);
		mHLRelativeType = (HorizontalListView) findViewById(R.id.hl_prescription_learn_relative_relative);
		mPLResultList = (PullToRefreshListView) findViewById(R.id.prl_prescription_learn_result);
		mLlRelativeAndChoosed = (LinearLayout) findViewById(R.id.ll_prescription_learn_relative_and_choosed);
		mEtSearchBar = (EditText) findViewById(R.id.et_learn_prescription_hint_search);
		mPlvHintList = (PullToRefreshListView) findViewById(R.id.prlv_learn_prescription_hint);
		mTvRelativeLabel = (TextView) findViewById(R.id.tv_prescription_learn_relative_relative);
		mRlStaticHint=(RelativeLayout) findViewById(R.id.rl_prescription_final_hint);
		mTvStaticHint = (TextView) findViewById(R.id.tv_prescription_final_hint);
		mTvStaticHint.setText("使用说明：\n"+
    "    1.用户在上方检索框中输入需要检索的药品，如：生地\n"+
    "    2.系统检索后，弹出药品提示列表供您选择，如：生地、生地黄、...\n"+
    "    3.用户选择与患者病情最相似的药品提示，如：生地\n"+
    "    4.系统分析后，展示与药品相关的方剂学习列表供用户学习，同时弹出患者可能相关的药品供进一步选择\n"+
    "    5.用户可以通过删除已选药品、选择相关药品，或继续在检索框中检索药品，进行方剂学习列表的优化.");
		// These adapters are non-null only because getExtra has already run.
		mHLChoosedType.setAdapter(LHchoosedAdapter);
		mHLRelativeType.setAdapter(LHRelativeAdapter);
	}

	private void needToShowCondition() {
		// The null check allows this to be called before getExtra creates the list.
		if (choosedList == null || choosedList.size() == 0) {
			mLlRelativeAndChoosed.setVisibility(View.GONE);
			mPlvHintList.setVisibility(View.GONE);
			mReRelativePanel.setVisibility(View.GONE);
			mPLResultList.setVisibility(View.GONE);
			mTvStaticHint.setVisibility(View.VISIBLE);
		} else {
			mLlRelativeAndChoosed.setVisibility(View.VISIBLE);
			mTvStaticHint.setVisibility(View.GONE);
		}
	}

	private void getExtra() {
		mJDT = new JDTPrescriptionPresenter(this);
		mJDTData=new JDTSearchPrescriptionPresenter(this);
		mHP=new JDTPrescriptionPresenter(this);
		choosedList = new ArrayList<String>();
		relativeList = new ArrayList<String>();
		dataList=new ArrayList<JDTPrescriptionBean>();
		LHchoosedAdapter = new LearningHoriAdatpter(mContext, choosedList);
		LHRelativeAdapter = new LearningHoriRelativeAdapter(mContext,
				relativeList);
		sp=mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// If the key is missing, the user is treated as unverified.
		status=sp.getBoolean("status", false);
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		// The page number goes into the URL and the whole chosen list goes with the request; the
		// reply arrives in getPrescriptionByDrugs.
		mJDTData.getPrescriptionByDrugs(UrlConstants.searchJDTPrescriptionByDrug(page),choosedList);
	}
	
	/**
	 * 查询提示
	 */
	private void getHint(String drugName){
		mHP.SearchHint(UrlConstants.searchDrugs(drugName));
	}

	@Override
	public void onClick(View v) {
		// The search bar id only reaches this method when the user is unverified, because only
		// then does it get this click listener.
		if (v.getId() == R.id.rl_learn_prescription_return) {
			finish();
		}
		if(v.getId() == R.id.et_learn_prescription_hint_search){
			Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT).show();
		}
	}

	private void clearData() {
		// Resets paging and both drug lists, then updates the panels, which shows the usage text
		// because choosedList is now empty.
		page=1;
		choosedList.clear();
		relativeList.clear();
		LHchoosedAdapter.notifyDataSetChanged();
		LHRelativeAdapter.notifyDataSetChanged();
		needToShowCondition();
	}

	/**
	 * 查询相关药品
	 */
	private void getRelative() {
		// Resetting to 1 makes the next result reply replace the list rather than append to it.
		page=1;
		getData();
		mJDT.SearchRelative(UrlConstants.searchRelativeDrugs(),choosedList);
	}

	@Override
	public void getHint(String jsonStr, List<String> jdtList, int num) {
			// A null reply keeps the previous hints; otherwise a fresh adapter is built around the
			// new list.
			if (jdtList != null) {
				HintList = jdtList;
				LHAdapter = new LearningHintAdapter(mContext,HintList);
				mPlvHintList.setAdapter(LHAdapter);
			}
	}

	@Override
	public void getRelative(String jsonStr, List<String> jdtList, int num) {
		PLog.e(getClass(), jsonStr);
		// A null reply leaves the current related drugs in place, while an empty reply clears them
		// and shows the "暂无相关" label.
		if (jdtList == null) {
			return;
		}
		relativeList.clear();
		relativeList.addAll(jdtList);
		LHRelativeAdapter.notifyDataSetChanged();
		if(relativeList.size()==0){
			mTvRelativeLabel.setText("暂无相关");
			mHLRelativeType.setVisibility(View.GONE);
		}else{
			mTvRelativeLabel.setText("相关");
			mHLRelativeType.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void getJDTData(String jsonStr, List<JDTDataBean> jdtList) {
		

	}
	
	public void hintImm(){
		// Hides the keyboard and empties the field; the empty text does not start a new hint
		// search.
		imm.hideSoftInputFromWindow(mEtSearchBar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mEtSearchBar.setText("");
	}

	@Override
	public void getPrescriptionByDrugs(String jsonStr,
			List<JDTPrescriptionBean> jdtList) {
		mTvStaticHint.setVisibility(View.GONE);
		hintImm();
		PLog.e(getClass(), "getJDTData"+jsonStr);
		// Refresh is marked complete before the null check, so the pull indicator stops even on a
		// failed reply.
		mPLResultList.onRefreshComplete();
		if (jdtList == null) {
			return;
		}
		if(status){
		// Page 1 swaps in the reply list with a new adapter and then fetches page 2 straight away.
		// For example, a page 1 reply sets page to 2 and requests page 2. A non-empty reply to
		// that is appended and sets page to 3, while an empty one leaves page at 2, so the next
		// last-item event asks for page 2 again.
		if(page==1){
			dataList.clear();
			// From here dataList refers to the reply list itself, so appending later pages changes
			// that object.
			dataList=jdtList;
			jdtDataAdapter=new JDTSearchPrescriptionAdapter(mContext, dataList);
			mPLResultList.setAdapter(jdtDataAdapter);
			jdtDataAdapter.notifyDataSetChanged();
			page++;
			getData();
		}else{
			if(jdtList.size()==0){
				PLog.e(getClass(), "jdtList is empty");
				jdtDataAdapter.notifyDataSetChanged();
				
			}else{
				dataList.addAll(jdtList);
				jdtDataAdapter.notifyDataSetChanged();
				page++;
			}
		}
		}else{
			// Unverified mode: one page of results is copied in and page is never advanced, and
			// the last-item listener does nothing while status is false.
			dataList.clear();
			dataList.addAll(jdtList);
			// 未认证时在列表末尾追加一个占位项
			JDTPrescriptionBean noDefinedDoctor=new JDTPrescriptionBean();
			// The placeholder is marked only by this id and is what the click guard above skips.
			noDefinedDoctor.setId("status_is_false");
			dataList.add(noDefinedDoctor);
			jdtDataAdapter=new JDTSearchPrescriptionAdapter(mContext, dataList);
			mPLResultList.setAdapter(jdtDataAdapter);
		}
	}

	@Override
	public void getPrescriptionBySymptom(String jsonStr,
			List<JDTPrescriptionBean> jdtList) {
		
	}
}
