/*
 * Lets the user build a set of chosen symptoms and shows related symptoms and matching
 * prescriptions. Symptoms are added by tapping a hint (hints are fetched as the user types) or a
 * related entry, and removed by tapping a chosen entry. Each change calls getRelative, which
 * resets paging and asks the presenters for both the prescriptions and the related symptoms.
 * Results come back through the getHint, getRelative and getPrescriptionBySymptom callbacks. A
 * stored "status" flag gates editing and paging: when it is false, the user gets a toast instead
 * of input and sees a marker row after the results.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class CheckSymptomActivity extends BaseRoboActivity implements
		View.OnClickListener, JDTSearchPrescriptionView, JDTPrescriptionView {

	private MyActivityManager am;
	private Context mContext;
	private RelativeLayout mRlReturn;
	private RelativeLayout mRlSearchBar;
	private RelativeLayout mReRelativePanel;
	private HorizontalListView mHLChoosedType;
	private HorizontalListView mHLRelativeType;
	private PullToRefreshListView mPLResultList;
	/**
	 * mJDT fetches related symptoms, mHP fetches typed hints, and mJDTData fetches prescriptions
	 * for the chosen symptoms.
	 */
	private JDTPrescriptionPresenter mJDT;
	private JDTSearchPrescriptionPresenter mJDTData;
	private JDTPrescriptionPresenter mHP;
	private LearningHoriAdatpter LHchoosedAdapter;
	private LearningHoriRelativeAdapter LHRelativeAdapter;
	private List<String> HintList;
	private LearningHintAdapter LHAdapter;
	/**
	 * The chosen-symptom adapter is built from this list, and the list is only changed in place
	 * followed by notifyDataSetChanged.
	 */
	private List<String> choosedList;
	private List<String> relativeList;
	/**
	 * Replaced by the callback's own list when page 1 arrives for a user whose status is true.
	 */
	private List<JDTPrescriptionBean> dataList;
	private LinearLayout mLlRelativeAndChoosed;
	private EditText mEtSearchBar;
	private PullToRefreshListView mPlvHintList;
	private TextView mTvSelection;
	private TextView mTvRelativeLabel;
	private TextView mTvStaticHint;
	/**
	 * Next page to request; refresh and getRelative reset it to 1.
	 */
	private int page = 1;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_prescription);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		mContext = getApplicationContext();
		getExtra();
		initView();
		setListener();
		// The chosen list starts empty, so the first screen shows only the static hint.
		needToShowCondition();
	}

	private void searchTips() {
		choosedList.add("发热");
		getRelative();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard and empties the search box when the screen leaves the foreground.
		hintImm();
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);

		mHLChoosedType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PLog.e(getClass(), "");
				if (status) {
					// Removing the last chosen symptom clears the related strip and returns to the
					// static hint without a request. Otherwise the remaining set is queried again.
					choosedList.remove(position);
					LHchoosedAdapter.notifyDataSetChanged();
					if (choosedList.size() == 0) {
						relativeList.clear();
						LHRelativeAdapter.notifyDataSetChanged();
						needToShowCondition();
					} else {
						getRelative();
					}
				} else {
					Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mHLRelativeType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (status) {
					// The related entry is added without a duplicate check, so tapping it twice
					// lists it twice.
					choosedList.add(relativeList.get(position));
					LHchoosedAdapter.notifyDataSetChanged();
					getRelative();
				} else {
					Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Pulling down restarts from page 1. Later pages load only when the last item becomes
		// visible and status is true.
		mPLResultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPLResultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getData();
			}
		});
		mPLResultList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (status) {
							getData();
						}
					}
				});
		mPLResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!status) {
					// Rows are taken from dataList at position - 1. For example, 3 results plus
					// the marker give size 4, so a tap at position 4 is the marker and is ignored.
					if (position == dataList.size()) {
						return;// 未认证时最后一项是提示项
					}
				}
				// Each field of the tapped prescription is passed as its own extra, keyed by the
				// field's name.
				Intent intent = new Intent();
				intent.putExtra("id", dataList.get(position - 1).getId());
				intent.putExtra("治法描述", dataList.get(position - 1).get治法描述());
				intent.putExtra("中成药", dataList.get(position - 1).get中成药());
				intent.putExtra("主治", dataList.get(position - 1).get主治());
				intent.putExtra("伤寒论类别", dataList.get(position - 1)
						.get伤寒论类别());
				intent.putExtra("出处", dataList.get(position - 1).get出处());
				intent.putExtra("分型", dataList.get(position - 1).get分型());
				intent.putExtra("分期", dataList.get(position - 1).get分期());
				intent.putExtra("加减描述", dataList.get(position - 1).get加减描述());
				intent.putExtra("方剂", dataList.get(position - 1).get方剂());
				intent.putExtra("现代剂量", dataList.get(position - 1).get现代剂量());
				intent.putExtra("病机描述", dataList.get(position - 1).get病机描述());
				intent.putExtra("证型", dataList.get(position - 1).get证型());
				intent.putExtra("证型细分", dataList.get(position - 1).get证型细分());
				intent.putExtra("辨证论治", dataList.get(position - 1).get辨证论治());
				intent.setClass(mContext, JDTPrescriptionMostDetailActivity.class);
				startActivity(intent);
			}
		});
		// status is read once, here. Without it the box cannot take focus, and a tap on it shows
		// the toast from onClick.
		if (status) {
			mEtSearchBar.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Empty text, such as after hintImm clears the box, is ignored and changes no
					// panel.
					if (!s.toString().equals("")) {
						mPlvHintList.setVisibility(View.VISIBLE);
						mReRelativePanel.setVisibility(View.GONE);
						mPLResultList.setVisibility(View.GONE);
						getHint(s.toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else {
			mEtSearchBar.setFocusable(false);
			mEtSearchBar.setOnClickListener(this);
		}
		mPlvHintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPlvHintList.setVisibility(View.GONE);
				mReRelativePanel.setVisibility(View.VISIBLE);
				mPLResultList.setVisibility(View.VISIBLE);
				// Hint rows use the same offset of one as the result list.
				choosedList.add(HintList.get(position - 1));
				LHchoosedAdapter.notifyDataSetChanged();
				getRelative();
				// Makes the chosen/related strip visible now that the list is non-empty.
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
		mTvStaticHint = (TextView) findViewById(R.id.tv_prescription_final_hint);
		// The adapters come from getExtra, which onCreate calls before initView.
		mHLChoosedType.setAdapter(LHchoosedAdapter);
		mHLRelativeType.setAdapter(LHRelativeAdapter);
		mEtSearchBar.setHint("输入症状名称查询组方");
	}

	/**
	 * With no chosen symptoms, only the static hint is visible. Otherwise the strip is shown, and
	 * the other panels keep whatever visibility they had.
	 */
	private void needToShowCondition() {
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
		mJDTData = new JDTSearchPrescriptionPresenter(this);
		mHP = new JDTPrescriptionPresenter(this);
		choosedList = new ArrayList<String>();
		relativeList = new ArrayList<String>();
		dataList = new ArrayList<JDTPrescriptionBean>();
		LHchoosedAdapter = new LearningHoriAdatpter(mContext, choosedList);
		LHRelativeAdapter = new LearningHoriRelativeAdapter(mContext,
				relativeList);
		// A missing "status" value reads as false, so such users get the restricted behaviour.
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		status = sp.getBoolean("status", false);
	}

	private void getData() {
		PLog.e(getClass(), UrlConstants.searchJDTPrescriptionBySymptom(page));
		// Each request sends the whole chosen list for the current page.
		mJDTData.getPrescriptionBySymptom(
				UrlConstants.searchJDTPrescriptionBySymptom(page), choosedList);

	}

	private void getHint(String s) {
		mHP.SearchHint(UrlConstants.searchSymptomHint(s));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_learn_prescription_return) {
			finish();
		}
		// The two id checks are independent, so each tap takes at most one branch.
		if (v.getId() == R.id.et_learn_prescription_hint_search) {
			Toast.makeText(mContext, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT)
					.show();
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
		// The new symptom set always starts from the first page.
		page = 1;
		getData();
		mJDT.SearchRelative(UrlConstants.searchRelativeSymptomHint(),
				choosedList);
	}

	@Override
	public void getHint(String jsonStr, List<String> jdtList, int num) {
		// A null result keeps the old hints. Each reply gets a fresh adapter.
		if (jdtList != null) {
			HintList = jdtList;
			LHAdapter = new LearningHintAdapter(mContext, HintList);
			mPlvHintList.setAdapter(LHAdapter);
		}
	}

	@Override
	public void getRelative(String jsonStr, List<String> jdtList, int num) {
		PLog.e(getClass(), jsonStr);
		// A null result leaves the related list as it was. An empty one swaps the label and hides
		// the strip.
		if (jdtList != null) {
			relativeList.clear();
			relativeList.addAll(jdtList);
			LHRelativeAdapter.notifyDataSetChanged();
			if (relativeList.size() == 0) {
				mTvRelativeLabel.setText("暂无相关");
				mHLRelativeType.setVisibility(View.GONE);
			} else {
				mTvRelativeLabel.setText("相关");
				mHLRelativeType.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void getJDTData(String jsonStr, List<JDTDataBean> jdtList) {

	}

	public void hintImm() {
		// Every prescription result calls this too, so the search box empties after each load.
		imm.hideSoftInputFromWindow(mEtSearchBar.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mEtSearchBar.setText("");
	}

	// 新加载出的数据放到jdtDataAdapter中来
	private JDTSearchPrescriptionAdapter jdtDataAdapter;
	/**
	 * Loaded in getExtra before setListener, which reads it while wiring the search box.
	 */
	private boolean status;
	private SharedPreferences sp;

	@Override
	public void getPrescriptionByDrugs(String jsonStr,
			List<JDTPrescriptionBean> jdtList) {

	}

	@Override
	public void getPrescriptionBySymptom(String jsonStr,
			List<JDTPrescriptionBean> jdtList) {
		// The refresh indicator is stopped before the null check, so a failed load still ends the
		// pull gesture.
		hintImm();
		PLog.e(getClass(), "getJDTData" + jsonStr);
		mPLResultList.onRefreshComplete();
		if (jdtList == null) {
			return;
		}
		if (status) {
			// Page 1 replaces the list and requests page 2 at once. Later non-empty pages append
			// and advance page, e.g. 1 then 2 then 3. An empty page leaves page unchanged, so
			// reaching the end asks for the same page again.
			if (page == 1) {
				// Empties the previous list object before the field is pointed at the callback's
				// list.
				dataList.clear();
				dataList = jdtList;
				jdtDataAdapter = new JDTSearchPrescriptionAdapter(mContext,
						dataList);
				mPLResultList.setAdapter(jdtDataAdapter);
				jdtDataAdapter.notifyDataSetChanged();
				page++;
				getData();
			} else {// page 不等于1
				if (jdtList.size() == 0) {
					PLog.e(getClass(), "jdtList is empty");
					jdtDataAdapter.notifyDataSetChanged();
					// 如果为空，不管，不刷新了
				} else {
					dataList.addAll(jdtList);
					jdtDataAdapter.notifyDataSetChanged();
					page++;
				}
			}
		} else {// 用户未通过认证
			// Without status only this single result is shown, and page stays put. A bean with id
			// "status_is_false" is appended as the last row, which the item click skips.
			dataList.clear();
			dataList.addAll(jdtList);
			JDTPrescriptionBean noDefinedDoctor = new JDTPrescriptionBean();
			noDefinedDoctor.setId("status_is_false");
			dataList.add(noDefinedDoctor);
			jdtDataAdapter = new JDTSearchPrescriptionAdapter(mContext,
					dataList);
			mPLResultList.setAdapter(jdtDataAdapter);
		}
	}

}
