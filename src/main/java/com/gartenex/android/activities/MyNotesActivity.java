/*
 * Shows the signed-in user's prescription notes as a list and opens a detail screen for a tapped
 * note. onCreate reads the uid and access token from the "UserInfo" preferences, creates the
 * presenter with this activity as its view, and binds the views. onResume asks the presenter for
 * all notes, and the result arrives in searchAllPrescriptionNote, which stores the list and sets a
 * new adapter. The other PrescriptionView callbacks have empty bodies here.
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
import com.alnevia.tools.PLog;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的处方笔记
 * 
 */
public class MyNotesActivity extends BaseRoboActivity implements
		PrescriptionView, View.OnClickListener {
	private RelativeLayout mRlReturn;
	private InputMethodManager imm;
	private Context mContext;
	private MyActivityManager am;
	private PrescriptionPresenter mpp;
	private String accessToken;
	private String uid;
	private SharedPreferences sp;
	private PullToRefreshListView mPlvMyNotes;
	/**
	 * Holds the list from the last successful search and stays null until one arrives; row clicks
	 * index into it, so it must match the data given to the adapter.
	 */
	private List<PrescriptionNoteResponseBean> mPrbList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_note);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = this.getApplicationContext();
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		// Credentials are read only once, in onCreate; a missing key yields an empty string, which
		// is still passed into the request URL.
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		accessToken = sp.getString("accessToken", "");
		uid = sp.getString("uid", "");
		// Creates the presenter, which must exist before onResume calls setData.
		getExtra();
		initView();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here instead of in onCreate reloads the list each time the activity comes back
		// to the foreground, for example after returning from the detail screen.
		setData();
	}

	private void setData() {
		mpp.searchAllPrescriptionNotes(UrlConstants.searchPrescriptionNotes(
				uid, accessToken));
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);

	}

	private void initView() {
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_my_notes_return);
		mPlvMyNotes = (PullToRefreshListView) findViewById(R.id.plv_my_notes);
		// Pull gestures are turned off, so onResume is the only place the list reloads.
		mPlvMyNotes.setMode(PullToRefreshBase.Mode.DISABLED);
		mPlvMyNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are offset by one for the pull-to-refresh header
				Intent intent = new Intent();
				intent.setClass(mContext, MyNotesDetailActivity.class);
				intent.putExtra("comments",
						mPrbList.get(position - 1).getComments());
				intent.putExtra("id", mPrbList.get(position - 1).getId());
				intent.putExtra("updatedtimestamp", mPrbList.get(position - 1)
						.getUpdatedTimestamp());
				intent.putExtra("dicationName",
						mPrbList.get(position - 1).getPrescription()
								.getDicationName());
				intent.putExtra("medicationSource",
						mPrbList.get(position - 1).getPrescription()
								.getMedicationSource());
				// The images go into an ArrayList because putStringArrayListExtra accepts only
				// that type.
				ArrayList<String> imgUrl = new ArrayList<String>();
				imgUrl.addAll(mPrbList.get(position - 1).getCommentImgs());
				intent.putStringArrayListExtra("imgUrl", imgUrl);
				startActivity(intent);
			}

		});
	}

	private void getExtra() {
		// The presenter keeps this activity as its view and reports results through the callback
		// methods below.
		mpp = new PrescriptionPresenter(this);
	}

	@Override
	public void searchAllPrescription(String jsonStr,
			List<PrescriptionResponseBean> prb, int status, String msg) {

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
	public void searchAllPrescriptionNote(String jsonStr,
			List<PrescriptionNoteResponseBean> prblist, int status, String msg) {
		PLog.e(getClass(), jsonStr);
		// Any 2xx status counts as success; a null list on success leaves the current adapter and
		// list in place.
		if (status >= 200 && status < 300) {
			if (prblist != null) {
				mPrbList = prblist;
				// Each response gets a fresh adapter instead of updating the old one.
				NotesListAdapter na = new NotesListAdapter(this, mPrbList);
				mPlvMyNotes.setAdapter(na);
			}
		} else {
			// An exact match on the server message picks the expired-token toast; any other
			// message is shown as is.
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void searchPrescriptionNoteById(String jsonStr,
			List<PrescriptionNoteResponseBean> prblist, int status, String msg) {

	}

	@Override
	public void onClick(View v) {
		// Only the return button is registered with this listener, so that is the only case that
		// acts.
		switch (v.getId()) {
		case R.id.rl_my_notes_return:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void searchPrescriptionDetailById(String jsonStr,
			PrescriptionResponseBean prblist, int status, String msg) {

	}
}
