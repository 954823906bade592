/*
 * Picks a search key and hands it back, through setResult, to the screen that started this one.
 * The "typeid" extra chooses symptom (1) or drug (2) hints. Each edit of the search text asks mHP
 * for hints, and getHint shows the reply. Tapping a hint returns it, and the search button returns
 * the typed text, both with RESULT_OK. The return button gives RESULT_CANCELED.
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
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.LearningHintAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.JDTDataBean;
import com.gartenex.android.mvp.presenter.JDTPrescriptionPresenter;
import com.gartenex.android.mvp.view.JDTPrescriptionView;

import java.util.List;

public class LearningHintActivity extends BaseRoboActivity implements View.OnClickListener , JDTPrescriptionView {
	private MyActivityManager am;
	private Context mContext;
	private RelativeLayout mRlReturn;
	private EditText mEtSearchBar;
	private RelativeLayout mRlSearch;
	private PullToRefreshListView mPlvHintList;
	private List<String> HintList;
	private LearningHintAdapter LHAdapter;
	private JDTPrescriptionPresenter mHP;
	/**
	 * 传递了一个TYPEID过来用于判断是症状还是药物，类型1为症状，2为药物 
	 */
	private int typeid;
	/**
	 * 软键盘的管理
	 */
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_hint);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		mContext = getApplicationContext();
		// The presenter is created before the listeners, which send hint requests through it on
		// every text change.
		mHP = new JDTPrescriptionPresenter(this);
		getExtra();
		initView();
		setListener();
		searchTips();
	}
	
	private void searchTips() {
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mRlSearch.setOnClickListener(this);
		// Pull-to-refresh is off, so the list only shows hints.
		mPlvHintList.setMode(PullToRefreshBase.Mode.DISABLED);
		mEtSearchBar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change, including a change to empty text, sends the whole current text. A
				// typeid other than 1 or 2 sends nothing.
				if (typeid == 1) {
					mHP.SearchHint(UrlConstants.searchSymptomHint(s.toString()));
				} else if(typeid == 2){
					mHP.SearchHint(UrlConstants.searchDrugs(s.toString()));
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
				Intent intent = new Intent();
				// position-1 skips the list's header row at position 0. The chosen hint goes back
				// as "searchKey".
				intent.putExtra("searchKey", HintList.get(position-1));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initView() {
		mRlReturn = (RelativeLayout)findViewById(R.id.rl_learning_hint_return);
		mEtSearchBar = (EditText)findViewById(R.id.et_learning_hint_search);
		mRlSearch = (RelativeLayout)findViewById(R.id.rl_learning_hint_search);
		mPlvHintList = (PullToRefreshListView)findViewById(R.id.prlv_learning_hint);
	}

	private void getExtra() {
		// Defaults to 0 when the caller sets no "typeid", and then no hint request is ever sent.
		typeid = getIntent().getIntExtra("typeid", 0);
	}

	@Override
	public void getHint(String jsonStr, List<String> jdtList, int num) {
		if (jdtList != null) {
			// Each reply replaces the hints and the adapter. A null reply keeps the previous ones.
			HintList = jdtList;
			LHAdapter = new LearningHintAdapter(mContext, HintList);
			mPlvHintList.setAdapter(LHAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_learning_hint_return) {
			setResult(RESULT_CANCELED);
			finish();
		}
		if (v.getId() == R.id.rl_learning_hint_search) {
			Intent intent = new Intent();
			// Returns the typed text as it is, which may be empty.
			intent.putExtra("searchKey", mEtSearchBar.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			
		}
	}

	/**
	 * This screen only asks for hints, so these callbacks are left empty.
	 */
	@Override
	public void getRelative(String jsonStr, List<String> jdtList, int num) {
		
	}

	@Override
	public void getJDTData(String jsonStr, List<JDTDataBean> jdtList) {
		
	}
	@Override
	protected void onPause() {
		// The keyboard is hidden before the screen is left.
		imm.hideSoftInputFromWindow(mEtSearchBar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}

}
