/*
 * Shows the notes attached to one prescription in a list that cannot be pulled to refresh or load
 * more, and opens a note's detail screen when a row is tapped. onCreate reads the access token and
 * uid from the "UserInfo" preferences and the prescription id and name from the starting intent.
 * It then builds the views, wires the listeners and asks PrescriptionPresenter for the notes. The
 * presenter answers through searchPrescriptionNoteById, which stores the list that the row click
 * handler later indexes. Of the PrescriptionView callbacks, only that one has a body.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.NotesListAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.PrescriptionNoteResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionResponseBean;
import com.gartenex.android.mvp.presenter.PrescriptionPresenter;
import com.gartenex.android.mvp.view.PrescriptionView;
import com.gartenex.android.tools.ErrorShowToast;

import java.util.ArrayList;
import java.util.List;

public class MyNotesInPrescriptionActivity extends BaseRoboActivity implements PrescriptionView,View.OnClickListener{

	private TextView mTitle;
	private RelativeLayout mRlReturn;
	private PullToRefreshListView mPlvNotes;
	/**
	 * Holds the note list from the last successful answer; it stays null until the first 2xx
	 * callback arrives.
	 */
	private List<PrescriptionNoteResponseBean> mPrbList;
	private MyActivityManager am;
	private SharedPreferences sp;
	private String accessToken;
	private String uid;
	private InputMethodManager imm;
	
	private Context mContext;
	/**
	 * Set to -1 when the intent has no "id" extra, and sent unchanged in the request URL.
	 */
	private int prescription_id;
	private String dicationName;
	private PrescriptionPresenter mpp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_note);
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		
		mContext = getApplicationContext();
		
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Missing keys give empty strings, which are passed into the request URL as they are.
		accessToken = sp.getString("accessToken", "");
		uid = sp.getString("uid", "");
		// getExtra has to run first, because it creates the presenter and reads the id and name
		// that initView and setData use.
		getExtra();
		
		initView();
		setListener();
		setData();
		
	}

	/**
	 * Starts the lookup only; the notes arrive later in searchPrescriptionNoteById, not as a
	 * return value.
	 */
	private void setData() {
		mpp.searchAllPrescriptionNotesById(
				UrlConstants.searchPrescriptionNotesById(uid, prescription_id, accessToken));
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		//不可以上拉加载和下拉刷新
		mPlvNotes.setMode(PullToRefreshBase.Mode.DISABLED);
		// Each tap copies the tapped note's comments, id, update timestamp, prescription name,
		// medication source and image URLs into extras for MyNotesDetailActivity.
		mPlvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyNotesDetailActivity.class);
				//减1是因为有一个ListView的headerView
				intent.putExtra("comments",mPrbList.get(position-1).getComments());
				intent.putExtra("id", mPrbList.get(position-1).getId());
				intent.putExtra("updatedtimestamp", mPrbList.get(position-1).getUpdatedTimestamp());
				intent.putExtra("dicationName", mPrbList.get(position-1).getPrescription().getDicationName());
				intent.putExtra("medicationSource", mPrbList.get(position-1).getPrescription().getMedicationSource());
				// The images are copied into an ArrayList because putStringArrayListExtra accepts
				// only that type.
				ArrayList<String> imgUrl = new ArrayList<String>();
				imgUrl.addAll(mPrbList.get(position-1).getCommentImgs());
				intent.putStringArrayListExtra("imgUrl", imgUrl);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		mTitle = (TextView)findViewById(R.id.tv_my_notes_title);
		mRlReturn = (RelativeLayout)findViewById(R.id.rl_my_notes_return);
		mPlvNotes = (PullToRefreshListView)findViewById(R.id.plv_my_notes);
		
		// If the intent has no "dicationName", string concatenation puts the text "null" in front
		// of the suffix.
		mTitle.setText(dicationName+" 笔记");
	}

	private void getExtra() {
		Intent intent = getIntent();
		mpp = new PrescriptionPresenter(this);
		prescription_id = intent.getIntExtra("id", -1);
		dicationName = intent.getStringExtra("dicationName");
	}
	
	
	@Override
	public void searchAllPrescription(String jsonStr,
			List<PrescriptionResponseBean> prb, int status, String msg) {

	}

	@Override
	public void searchAllPrescriptionNote(String jsonStr,
			List<PrescriptionNoteResponseBean> prblist, int status, String msg) {
		
	}

	@Override
	public void searchPrescriptionNoteById(String jsonStr,
			List<PrescriptionNoteResponseBean> prblist, int status, String msg) {
		// Any status from 200 to 299 counts as success: the list is kept for the click handler,
		// and a new NotesListAdapter replaces any earlier one. Otherwise the message "invalid
		// accessToken" gets the shared token-error toast, and any other message is shown as a
		// short toast.
		if(status >= 200 && status < 300){
			mPrbList =  prblist;
			NotesListAdapter na = new NotesListAdapter(this, prblist);
			mPlvNotes.setAdapter(na);
		}else if(msg.equals("invalid accessToken")){
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		}else{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void addPrescriptionNote(String jsonStr,
			PrescriptionNoteResponseBean prb, int status, String msg) {

	}

	@Override
	public void modifyPrescriptionNote(String jsonStr,
			PrescriptionNoteResponseBean prb, int status, String msg) {

	}

	@Override
	public void deletePrescriptionNote(String jsonStr, int status, String msg) {

	}

	@Override
	public void onClick(View v) {
		// Only the return bar is handled here, and tapping it closes the screen.
		switch(v.getId()){
		case R.id.rl_my_notes_return:
			finish();
		}
	}

	@Override
	public void searchPrescriptionDetailById(String jsonStr,
			PrescriptionResponseBean prblist, int status, String msg) {
		
	}
}
