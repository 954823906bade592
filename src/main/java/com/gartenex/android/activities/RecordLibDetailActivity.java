/*
 * Shows a library template read-only on the same layout used for the user's own templates. The
 * desc and time lists from the intent are paired by index into RecordBean rows that can't be
 * edited, and RecordMimeAdapter displays them. The edit, save, delete and add controls are hidden,
 * and the note button becomes "use this template". That button passes the same lists and type to
 * RecordMineAddActivity.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.RecordMimeAdapter;
import com.gartenex.android.net.bean.RecordBean;
import com.gartenex.android.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of a library template on the template detail layout (extras desc and time,
 * index-aligned, and type). "使用该模板" opens RecordMineAddActivity pre-filled with it.
 */
public class RecordLibDetailActivity extends Activity implements View.OnClickListener {
	private ArrayList<String> descList;
	/**
	 * Holds the "time" extra, read as integers and paired by index with descList.
	 */
	private ArrayList<Integer> amountList;
	private String type;
	private TextView mTvUse;
	private MyActivityManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_mine_detail);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		descList = getIntent().getStringArrayListExtra("desc");
		amountList = getIntent().getIntegerArrayListExtra("time");
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView() {
		EditText mEtType = (EditText) findViewById(R.id.et_record_mine_detail_name);
		mEtType.setText(type);
		mEtType.setEnabled(false);
		// Only viewing and "use" are offered for a library template.
		findViewById(R.id.tv_record_mine_detail_save).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_record_mine_detail_edit).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_record_mine_detail_delete).setVisibility(View.GONE);
		findViewById(R.id.rl_record_mine_detail_add).setVisibility(View.GONE);
		findViewById(R.id.v_record_mine_detail_add).setVisibility(View.GONE);
		findViewById(R.id.rl_record_mine_detail_return).setOnClickListener(this);
		mTvUse = (TextView) findViewById(R.id.tv_record_mine_detail_note_add);
		// The note-add button is reused as the "use this template" action, and onClick handles it
		// under its original id.
		mTvUse.setText("使用该模板");
		mTvUse.setOnClickListener(this);

		List<RecordBean> mRecordList = new ArrayList<RecordBean>();
		// The loop runs over descList, so amountList must hold at least as many entries as
		// descList.
		for (int i = 0; i < descList.size(); i++) {
			RecordBean mRecordBean = new RecordBean();
			mRecordBean.setDesc(descList.get(i));
			mRecordBean.setAmount(amountList.get(i));
			// Both flags are off, so the adapter shows these rows without delete or edit actions.
			mRecordBean.setCanDelete(false);
			mRecordBean.setCanEdit(false);
			mRecordList.add(mRecordBean);
		}
		ListViewForScrollView mListView = (ListViewForScrollView) findViewById(R.id.lv_record_mine_detail);
		mListView.setAdapter(new RecordMimeAdapter(this, mRecordList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_mine_detail_return:
			finish();
			break;
		case R.id.tv_record_mine_detail_note_add:
			Intent addIntent = new Intent(this, RecordMineAddActivity.class);
			// The lists are passed under new keys, descList and amountList, which are the names
			// RecordMineAddActivity receives them by.
			addIntent.putExtra("descList", descList);
			addIntent.putExtra("amountList", amountList);
			addIntent.putExtra("type", type);
			// This screen does not finish, so pressing back from the add screen returns here.
			startActivity(addIntent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
