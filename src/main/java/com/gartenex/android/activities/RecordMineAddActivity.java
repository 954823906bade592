/*
 * Screen for composing a new follow-up plan template: a name plus an ordered list of items, each
 * with an amount and a description. onCreate reads credentials from the "UserInfo" preferences and
 * any prefilled lists from the intent, then seeds a RecordMimeAdapter with rows. The adapter holds
 * the edited rows, and save reads them back from it, validates them and passes a
 * TemplateRequestBean to TemplatePresenter. The presenter answers through the TemplateView
 * callbacks, and only createTem acts on the result.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.RecordMimeAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateTemplateEvent;
import com.gartenex.android.mvp.bean.request.TemplateRequestBean;
import com.gartenex.android.mvp.bean.response.TemplateCreateAgendaResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;
import com.gartenex.android.mvp.presenter.TemplatePresenter;
import com.gartenex.android.mvp.view.TemplateView;
import com.gartenex.android.net.bean.RecordBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for all four buttons and as the TemplateView that receives presenter
 * results.
 */
public class RecordMineAddActivity extends Activity implements View.OnClickListener,TemplateView{
	
	private Context mContext;
	private ListViewForScrollView mListView;
	private EditText mEtType;
	private TextView mTvSave;
	private TextView mTvSaveBottom;
	private MyActivityManager am;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private InputMethodManager imm;
	
	private RelativeLayout mRlRecordAdd;
	private RelativeLayout mRlReturn;
	
	private TemplatePresenter mTP;
	/**
	 * Row list shared with the adapter; onClick reloads it from the adapter before reading, so
	 * edits made in the list are seen.
	 */
	private List<RecordBean> mRecordList;
	private RecordMimeAdapter mAdapter;
	
	/**
	 * Parallel intent lists used to prefill rows; index i of each describes the same row.
	 */
	private ArrayList<String> descList;
	private ArrayList<Integer> amountList;
	private String[] period ={"day","week","month","year"};
	private String uid;
	private String accessToken;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_mine_add);
		mContext=this;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		sp = mContext.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
		editor = sp.edit();
		// Order matters: setData needs the views found by initView and the lists it reads from the
		// intent, and listeners are attached last.
		getExtra();
		initView();
		setData();
		setListener();
	}
	
	/**
	 * Missing keys give empty strings, which are still passed into the create URL.
	 */
	private void getExtra(){
		sp = getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");
	}

	private void initView(){
		mTP = new TemplatePresenter(this);
		descList=getIntent().getStringArrayListExtra("descList");
		amountList = getIntent().getIntegerArrayListExtra("amountList");
		type = getIntent().getStringExtra("type");
		
        mListView =(ListViewForScrollView)findViewById(R.id.lv_record_mine_add);
        mTvSave = (TextView) findViewById(R.id.tv_record_mine_add_save);
        mTvSaveBottom=(TextView)findViewById(R.id.tv_record_mine_add_note_save);
        mEtType = (EditText) findViewById(R.id.et_record_mine_add_name);
        mRlRecordAdd = (RelativeLayout) findViewById(R.id.rl_record_mine_add_add);
        mRlReturn = (RelativeLayout) findViewById(R.id.rl_record_mine_add_return);
	}
	
	private void setData(){
		// A non-null descList means the form is prefilled; amountList must then hold at least as
		// many entries as descList, or amountList.get(i) fails.
		if (descList!=null) {
			mEtType.setText(type);
			mRecordList = new ArrayList<RecordBean>();
			RecordBean mRecordBean = new RecordBean();
			for (int i = 0; i < descList.size(); i++) {
				mRecordBean = new RecordBean();
				mRecordBean.setAmount(amountList.get(i));
				mRecordBean.setDesc(descList.get(i));
				mRecordBean.setCanDelete(true);
				mRecordBean.setCanEdit(true);
				mRecordList.add(mRecordBean);
			}
			// The first row can never be deleted, whichever branch builds the list.
			if (mRecordList.size()>0) {
				mRecordList.get(0).setCanDelete(false);
			}
			mAdapter = new RecordMimeAdapter(RecordMineAddActivity.this, mRecordList);
			mListView.setAdapter(mAdapter);
		}
		else {
			// Default form: a fixed routine-check row with amount 0, plus one blank row whose
			// amount -1 marks a time not yet entered.
			mRecordList = new ArrayList<RecordBean>();
			RecordBean mRecordBean = new RecordBean();
			mRecordBean.setAmount(0);
			mRecordBean.setDesc("常规检查");
			mRecordBean.setCanDelete(false);
			mRecordBean.setCanEdit(true);
			mRecordList.add(mRecordBean);
			mRecordBean = new RecordBean();
			mRecordBean.setAmount(-1);
			mRecordBean.setDesc("");
			mRecordBean.setCanDelete(true);
			mRecordBean.setCanEdit(true);
			mRecordList.add(mRecordBean);
			mAdapter = new RecordMimeAdapter(RecordMineAddActivity.this, mRecordList);
			mListView.setAdapter(mAdapter);
		}
	}
	
	private void setListener(){
		mTvSave.setOnClickListener(this);
		mTvSaveBottom.setOnClickListener(this);
        mRlRecordAdd.setOnClickListener(this);
        mRlReturn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_mine_add_add:
			// New rows use the same -1 and empty-description markers, so save and remindReturn
			// treat them as unfilled.
			RecordMimeAdapter listAdapter = (RecordMimeAdapter) mListView.getAdapter();
            mRecordList = listAdapter.getRecordList();
            RecordBean mRecordBean = new RecordBean();
            mRecordBean.setAmount(-1);
            mRecordBean.setDesc("");
            mRecordBean.setCanDelete(true);
            mRecordBean.setCanEdit(true);
            mRecordList.add(mRecordBean);
            mAdapter.notifyDataSetChanged();
			break;
		case R.id.rl_record_mine_add_return:
			remindReturn();
			break;
		case R.id.tv_record_mine_add_save:
		case R.id.tv_record_mine_add_note_save:
			// This local name shadows the type field; it is the text typed into the name box.
			String type =mEtType.getText().toString();
			if (type.equalsIgnoreCase("")) {
				Toast.makeText(mContext, "请输入随访计划名", Toast.LENGTH_SHORT).show();
				break;
			}
			RecordMimeAdapter listedAdapter = (RecordMimeAdapter)mListView.getAdapter();
			mRecordList = listedAdapter.getRecordList();
			List<TemplateRequestBean.InfoBean> infoList = new ArrayList<TemplateRequestBean.InfoBean>();
				// At least two rows are required, so the default form's single fixed row is not
				// enough on its own.
				if (mRecordList.size()<=1) {
					Toast.makeText(mContext, "请添加随访计划", Toast.LENGTH_SHORT).show();
					break;
				}
				else {
					// Checks stop at the first bad row with a 1-based position in the toast; for
					// the default form, row 1 (amount 0) passes and row 2 (amount -1) reports a
					// missing time. Returning rather than breaking skips the request entirely.
					for (int i = 0; i < mRecordList.size(); i++) {
						if (mRecordList.get(i).getAmount()<0) {
							Toast.makeText(mContext, "请输入第"+(i+1)+"项的计划时间", Toast.LENGTH_SHORT).show();
							return;
						}
						if (mRecordList.get(i).getDesc().equalsIgnoreCase("")) {
							Toast.makeText(mContext, "请输入第"+(i+1)+"项的计划描述", Toast.LENGTH_SHORT).show();
							return;
						}
						TemplateRequestBean.InfoBean mInfoBean = new TemplateRequestBean.InfoBean();
						mInfoBean.setAmount(mRecordList.get(i).getAmount());
						mInfoBean.setDesc(mRecordList.get(i).getDesc());
						// Order sent to the server is the row's 1-based list position, and every
						// item is given the period "day".
						mInfoBean.setInfoOrder(i+1);
						mInfoBean.setPeriod(period[0]);
						infoList.add(mInfoBean);
					}
					TemplateRequestBean temRst = new TemplateRequestBean();
					temRst.setInfos(infoList);
					temRst.setType(type);
					mTP.createTemplate(UrlConstants.getCreateTemplateUrl(uid, accessToken), temRst);
				}
			break;
		default:
			break;
		}
	}
	
	/** Leaves at once if nothing differs from the default form, otherwise asks first. */
	private void remindReturn(){
		// Leaving directly needs an empty name, an unchanged first description, and every later
		// row still blank: an amount below 0 and an empty description.
		boolean exit=false;
		if (mEtType.getText().toString().equalsIgnoreCase("")) {
			if (mRecordList.get(0).getDesc().equalsIgnoreCase("常规检查")) {
				exit =true;
				// For example, a list whose second row has amount 0 and an empty description
				// counts as edited, because 0 >= 0.
				for (int i = 1; i < mRecordList.size(); i++) {
					if (mRecordList.get(i).getAmount()>=0||!mRecordList.get(i).getDesc().equalsIgnoreCase("")) {
						exit =false;
						break;
					}
				}
			}
		}
		if (exit) {
			finish();
			return;
		}
		// The dialog is shown before its window content is replaced, and only then can the title
		// and buttons be found in the custom layout.
		final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
		alertDialogExit.show();
		alertDialogExit.setCanceledOnTouchOutside(false);
		Window window = alertDialogExit.getWindow();
		window.setContentView(R.layout.dialog_common);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		tv_title.setText("退出此次编辑?");
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_dialog_cancel);
		TextView tv_assure = (TextView) window.findViewById(R.id.tv_dialog_assure);
		tv_cancle.setText("取消");
		tv_assure.setText("退出");
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialogExit.cancel();
			}
		});
		tv_assure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses route through the same leave-or-confirm check as the return button.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			remindReturn();
		}
		return false;
	}

	@Override
	public void createTem(String json, TemplateResponseBean tempRsp,
			int status, String msg) {
		// Any 2xx status counts as success; posting UpdateTemplateEvent lets subscribers refresh
		// their template lists before this screen closes.
		if (status>=200&&status<300) {
			Toast.makeText(mContext, "新建成功", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new UpdateTemplateEvent());
			finish();
		}
		else {
			// These checks are independent: an invalid-token message triggers the shared token
			// toast and then, since it does not match the duplicate-name text, also the raw
			// message toast.
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(RecordMineAddActivity.this);
			}
			// This server message is read as a name clash and shown as a request to choose another
			// name.
			if (msg.equalsIgnoreCase("fields are invalid or entity already exists")) {
				Toast.makeText(mContext, "随访计划名称已存在，请换个名称", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(RecordMineAddActivity.this,msg,Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * This screen only calls createTemplate, so this and the other result callbacks below are left
	 * empty.
	 */
	@Override
	public void modifyTem(String json, TemplateResponseBean tempRsp,
			int status, String msg) {
		
	}

	@Override
	public void searchTemp(String json, TemplateResponseBean searchTempById,
			int status, String msg) {
		
	}

	@Override
	public void searchAllTemp(String json, List<TemplateResponseBean> searchTempList,
			int status, String msg) {
		
	}

	@Override
	public void deleteTempById(String json, int status, String msg) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard from whichever view holds focus, so it does not stay open when
		// the screen is paused.
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		MobclickAgent.onPause(this);
	}

	@Override
	public void searchManagerAllTemp(String json, List<TemplateResponseBean> searchTempList,
			int status, String msg) {
		
	}

	@Override
	public void templateAddAgenda(String json,
			TemplateCreateAgendaResponseBean mTCARsp, int status, String msg) {
		
	}
}
