/*
 * Shows one prescription's details and up to two of the user's notes on it, fetched in two chained
 * requests through the presenter. onCreate reads credentials and a verification flag from the
 * "UserInfo" preferences, and the prescription id and name from the intent. Each onResume requests
 * the detail. searchPrescriptionDetailById fills the text views and copies fields, then setData
 * requests the notes, and searchPrescriptionNoteById displays them. The copied fields (id,
 * dicationName, medicationSource) feed the intents that onClick starts, and mPrbList feeds the
 * list's item click.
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

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.NotesListAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.PrescriptionNoteResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionResponseBean;
import com.gartenex.android.mvp.presenter.PrescriptionPresenter;
import com.gartenex.android.mvp.view.PrescriptionView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.view.ListViewForScrollView;
import com.alnevia.tools.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方的activity
 */
public class PrescriptionDetailActivity extends BaseRoboActivity implements View.OnClickListener, PrescriptionView{
	/**
	 * User id read from "UserInfo" (empty if absent); with accessToken it goes into the notes
	 * request URL.
	 */
	private String uid;
	private String accessToken;
	private SharedPreferences sp;
	private Context mContext;
	private MyActivityManager am;
	// 现部位
	private TextView mTvNowMedication;
	// 老部位
	private TextView mTvOldMedication;
	// 来源
	private TextView mTvDicationName;
	// 适应症
	private TextView mTvIndications;
	// 处方名称
	private TextView mTvTitle;
	// 返回键
	private RelativeLayout mRlreturn;
	// 查看所有处方笔记
	private RelativeLayout mRlMoreNote;
	// 写处方笔记
	private RelativeLayout mRlWriteNote;
	// 处方笔记展示
	private ListViewForScrollView mLvMyNotes;
	// 无处方笔记
	private RelativeLayout mRlNoteNothing;
	// 查看所有处方笔记
	private RelativeLayout mRlAllMyNotes;
	private TextView mTvProcess;
	// 处方实体类
	private PrescriptionResponseBean prescription;
	// 处方笔记列表
	private List<PrescriptionNoteResponseBean> mPrbList;
	// 其余数据
	private String dicationName;
	private String indications;
	/**
	 * Prescription id from the detail response. It stays 0 until that response arrives and is sent
	 * as the int "id" extra by the write-note and notes buttons.
	 */
	private int id;
	private String knowledgeId;
	private String medicationSource;
	/**
	 * Identifier and name received as the "id" and "name" string extras; together they build the
	 * detail request URL on every resume.
	 */
	private String JDTprescriptionId;
	private String JDTprescriptionName;
	private String nowMedicationParts;
	private String oldMedicationParts;
	// p层
	private PrescriptionPresenter mpp;
	private InputMethodManager imm;
	// 医生认证
	private boolean status;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_detail);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		mContext = this.getApplicationContext();
		sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Read only here, so a change made while this screen is open is not seen until it is
		// recreated. When false, the three note buttons in onClick only show a toast.
		status = sp.getBoolean("status", false);// 认证
		accessToken = sp.getString("accessToken", "");
		uid = sp.getString("uid", "");// 用户id
		// getExtra must come first because it creates the presenter that onResume uses. initView
		// must precede setListener, which attaches listeners to the views it finds.
		getExtra();
		initView();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen reloads the detail and, through
		// setData, the notes.
		getData();
	}

	private void getData() {
		mpp.searchPrescriptionById(UrlConstants.getPrescriptionById(JDTprescriptionId, JDTprescriptionName));
	}

	private void setData() {
		// Shows the empty-notes placeholder first. searchPrescriptionNoteById hides it only when
		// at least one note arrives, so a null or empty list leaves it visible.
		mRlNoteNothing.setVisibility(View.VISIBLE);
		// Write-note is attached only here, after a detail response. Before that, tapping it does
		// nothing, and the extras it sends are not yet set.
		mRlWriteNote.setOnClickListener(this);
		// This reads prescription.getId(), so it may only run after a detail response has set
		// prescription.
		mpp.searchAllPrescriptionNotesById(UrlConstants.searchPrescriptionNotesById(uid, prescription.getId(), accessToken));
	}
	private void setListener() {
		mRlAllMyNotes.setOnClickListener(this);
		mRlreturn.setOnClickListener(this);
		mRlMoreNote.setOnClickListener(this);
		// position indexes mPrbList, the full list. The adapter shows only its first two entries,
		// which match positions 0 and 1.
		mLvMyNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyNotesDetailActivity.class);
				intent.putExtra("comments", mPrbList.get(position).getComments());
				intent.putExtra("id", mPrbList.get(position).getId());
				intent.putExtra("updatedtimestamp", mPrbList.get(position).getUpdatedTimestamp());
				intent.putExtra("dicationName", mPrbList.get(position).getPrescription().getDicationName());
				intent.putExtra("medicationSource", mPrbList.get(position).getPrescription().getMedicationSource());
				// Copies the image URLs into an ArrayList because putStringArrayListExtra requires
				// that type.
				ArrayList<String> imgUrl = new ArrayList<String>();
				imgUrl.addAll(mPrbList.get(position).getCommentImgs());
				intent.putStringArrayListExtra("imgUrl", imgUrl);
				startActivity(intent);
			}
		});
	}
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_prescription_detail_title);
		mTvIndications = (TextView) findViewById(R.id.tv_prescription_detail_indication_content);
		mTvOldMedication = (TextView) findViewById(R.id.tv_prescription_detail_old_medical_parts_content);
		mTvNowMedication = (TextView) findViewById(R.id.tv_prescription_detail_medical_now_medical_parts_content);
		mTvDicationName = (TextView) findViewById(R.id.tv_prescription_detail_medical_source_content);
		mRlreturn = (RelativeLayout) findViewById(R.id.rl_prescription_detail_return);
		mRlMoreNote = (RelativeLayout) findViewById(R.id.rl_prescription_detail_note);
		mRlNoteNothing = (RelativeLayout) findViewById(R.id.rl_prescription_detail_note_nothing);
		mRlAllMyNotes = (RelativeLayout) findViewById(R.id.rl_prescription_detail_all_my_notes);
		mRlWriteNote = (RelativeLayout) findViewById(R.id.rl_prescription_detail_write_note);
		mLvMyNotes = (ListViewForScrollView) findViewById(R.id.lv_prescription_detail_note);
	}
	/**
	 * 获得上一个activity的传值
	 */
	private void getExtra() {
		Intent intent = getIntent();
		JDTprescriptionId = intent.getStringExtra("id");
		JDTprescriptionName = intent.getStringExtra("name");
		// The presenter is created before initView, so it exists by the first onResume.
		mpp = new PrescriptionPresenter(this);
	}
	@Override
	public void onClick(View v) {
		// Each id is tested separately. Return just finishes; the other three are gated on status.
		if (v.getId() == R.id.rl_prescription_detail_all_my_notes) {
			if (status == false) {
				Toast.makeText(PrescriptionDetailActivity.this, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(PrescriptionDetailActivity.this, MyNotesActivity.class);
				startActivity(intent);
			}
		}
		if (v.getId() == R.id.rl_prescription_detail_return) {
			finish();
		}
		// 写笔记
		if (v.getId() == R.id.rl_prescription_detail_write_note) {
			if (status == false) {
				Toast.makeText(PrescriptionDetailActivity.this, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(PrescriptionDetailActivity.this, WritePrescriptionNoteActivity.class);
				intent.putExtra("dicationName", dicationName);
				intent.putExtra("medicationSource", medicationSource);
				// This is the int id taken from the detail response, not the string "id" extra
				// this screen received.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}

		if (v.getId() == R.id.rl_prescription_detail_note) {
			if (status == false) {
				Toast.makeText(PrescriptionDetailActivity.this, "您还未通过认证，该功能无法使用，请尽快联系业务员审核通过", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(PrescriptionDetailActivity.this, MyNotesInPrescriptionActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("dicationName", dicationName);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void searchAllPrescription(String jsonStr, List<PrescriptionResponseBean> prb, int status, String msg) {
	}
	@Override
	public void addPrescriptionNote(String jsonStr, PrescriptionNoteResponseBean prb, int status, String msg) {
	}
	@Override
	public void modifyPrescriptionNote(String jsonStr, PrescriptionNoteResponseBean prb, int status, String msg) {
	}
	@Override
	public void deletePrescriptionNote(String jsonStr, int status, String msg) {
	}
	@Override
	public void searchAllPrescriptionNote(String jsonStr, List<PrescriptionNoteResponseBean> prblist, int status, String msg) {
	}
	@Override
	public void searchPrescriptionNoteById(String jsonStr, List<PrescriptionNoteResponseBean> prblist, int status, String msg) {
		// A null msg drops the reply without any feedback. Any 2xx status counts as success. The
		// exact text "invalid accessToken" gets the shared token toast, and any other message is
		// shown as is.
		if (msg != null) {
			PLog.e(this.getClass(), jsonStr);
			if (status >= 200 && status < 300) {
				// The whole list is kept for item clicks even though only two notes are displayed.
				mPrbList = prblist;
				// For null or empty lists only the list is hidden; the placeholder made visible in
				// setData stays.
				if (prblist == null) {
					mLvMyNotes.setVisibility(View.GONE);
				} else if (prblist.size() == 0) {
					mLvMyNotes.setVisibility(View.GONE);
				} else {
					mLvMyNotes.setVisibility(View.VISIBLE);
					mRlNoteNothing.setVisibility(View.GONE);
					// 只展示前两条笔记
					List<PrescriptionNoteResponseBean> plist = new ArrayList<PrescriptionNoteResponseBean>();
					// For example, five notes put items 0 and 1 into plist, while a single note
					// puts only item 0.
					plist.add(prblist.get(0));
					if (prblist.size() > 1) {
						plist.add(prblist.get(1));
					}
					NotesListAdapter na = new NotesListAdapter(this, plist);
					mLvMyNotes.setAdapter(na);
				}
			}
			// accesstoken失效
			else if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void searchPrescriptionDetailById(String jsonStr, PrescriptionResponseBean prescriptionRsp, int status, String msg) {
		// Same status handling as the notes reply. A 2xx reply with a null body changes nothing
		// and makes no notes request.
		if (msg != null) {
			if (status >= 200 && status < 300) {
				if (prescriptionRsp != null) {
					prescription = prescriptionRsp;
					// These fields outlive the response; onClick sends id, dicationName and
					// medicationSource to the next screens.
					id = prescription.getId();
					indications = prescription.getIndications();
					dicationName = prescription.getDicationName();
					knowledgeId = prescription.getKnowledgeId();
					medicationSource = prescription.getMedicationSource();
					nowMedicationParts = prescription.getNowMedicationParts();
					oldMedicationParts = prescription.getOldMedicationParts();
					mTvTitle.setText(prescriptionRsp.getDicationName());
					mTvIndications.setText(prescriptionRsp.getIndications());
					mTvDicationName.setText(prescriptionRsp.getMedicationSource());
					mTvOldMedication.setText(prescriptionRsp.getOldMedicationParts());
					mTvNowMedication.setText(prescriptionRsp.getNowMedicationParts());
					// Requesting notes only after prescription is set satisfies the precondition
					// in setData.
					setData();
				}
			} else if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
