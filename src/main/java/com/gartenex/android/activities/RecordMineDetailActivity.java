/*
 * Shows one saved follow-up plan template, fetched by id, and lets the user rename it, edit its
 * items, delete it, or pass it on to the agenda-add screen. onCreate reads uid, token and rid from
 * the intent and asks TemplatePresenter to load the template. The presenter answers through the
 * TemplateView callbacks searchTemp, modifyTem and deleteTempById, and each of these first
 * dismisses the progress dialog shown before its request. The loaded items live in mRecordList and
 * are shown by RecordMimeAdapter. The edit button's visibility doubles as the mode flag: INVISIBLE
 * means edit mode. A successful save or delete posts UpdateTemplateEvent on EventBus.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Acts as the presenter's TemplateView, so request results come back into this activity as
 * callbacks rather than as return values.
 */
public class RecordMineDetailActivity extends BaseRoboActivity implements OnClickListener,TemplateView{
	//声明主使用上下文对象
	private Context mContext;
	//声明输入法
	private InputMethodManager imm;
	//声明用户ID
	private String uid;
	//声明AccessToken
	private String accessToken;
	//声明RecordBean
	private List<RecordBean> mRecordList;
	//声明RecordMimeAdapter
	private RecordMimeAdapter mAdapter;
	//声明模板ID
	private int rid;

	//声明ListView
	private ListViewForScrollView mListView;

	//声明类别输入框
	private EditText mEtType;
	//声明编辑保存完成的按钮
	private TextView mTvSave;
	//声明编辑按钮
	private TextView mTvEdit;
	//声明删除模板按钮
	private RelativeLayout mRlDelete;
	//声明添加计划项按钮
	private RelativeLayout mRlRecordAdd;
	//声明返回键
	private RelativeLayout mRlReturn;
	//声明添加到日程
	private TextView mTvNoteAdd;
	//声明添加模板与添加到日程的分割线
	private View mVAdd;
	//声明TemplateResponseBean
	private TemplateResponseBean templateResponseBean;
	//	声明 MyActivityManager对象
	private MyActivityManager am;
	//声明SharedPreferences
	private SharedPreferences sp;
	private Editor editor;
	//声明TemplatePresenter
	private TemplatePresenter mTP;
	//是否退出当前Activity
	private boolean isExit = false;
	//初始化时间数组
	private String[] period = new String[] { "day", "week", "month", "year" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_record_mine_detail);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = this;

		am = MyActivityManager.getInstance();
		sp = mContext.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		editor = sp.edit();
		// The order matters: initView creates the presenter and reads the ids, setListener needs
		// the views it finds, and setData then uses both.
		am.addActivity(this);
		initView();
		setListener();
		setData();
	}

	private void initView() {
		mTP = new TemplatePresenter(this);
		uid = getIntent().getStringExtra("uid");
		accessToken = getIntent().getStringExtra("accessToken");
		rid = getIntent().getIntExtra("rid", -1);

		mListView = (ListViewForScrollView) findViewById(R.id.lv_record_mine_detail);
		mEtType = (EditText) findViewById(R.id.et_record_mine_detail_name);
		// The name field starts read-only, and only the edit button enables it.
		mEtType.setEnabled(false);
		mTvSave = (TextView) findViewById(R.id.tv_record_mine_detail_save);
		mTvEdit = (TextView) findViewById(R.id.tv_record_mine_detail_edit);
		mRlDelete = (RelativeLayout) findViewById(R.id.rl_record_mine_detail_delete);
		mRlRecordAdd = (RelativeLayout) findViewById(R.id.rl_record_mine_detail_add);
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_record_mine_detail_return);
		mTvNoteAdd = (TextView) findViewById(R.id.tv_record_mine_detail_note_add);
		mVAdd = findViewById(R.id.v_record_mine_detail_add);
	}

	private void setListener() {
		mTvSave.setOnClickListener(this);
		mTvEdit.setOnClickListener(this);
		mRlRecordAdd.setOnClickListener(this);
		mTvNoteAdd.setOnClickListener(this);
		mRlReturn.setOnClickListener(this);
		mRlDelete.setOnClickListener(this);
	}

	private void setData() {
		try {
			// A failure to show the dialog is only logged, so the load request is still sent.
			showProgressDialog("", "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The result arrives asynchronously in searchTemp.
		mTP.searchTempById(UrlConstants.getTemplateByIdUrl(uid, rid, accessToken));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_mine_detail_return:
			finish();
			break;
		case R.id.rl_record_mine_detail_add:
			RecordMimeAdapter listAdapter = (RecordMimeAdapter) mListView.getAdapter();
			mRecordList = listAdapter.getRecordList();
			RecordBean mRecordBean = new RecordBean();
			// An amount of -1 marks a new row with no time yet, and saveData rejects any row below
			// zero until it is filled.
			mRecordBean.setAmount(-1);
			mRecordBean.setDesc("");
			mRecordBean.setCanDelete(true);
			mRecordBean.setCanEdit(true);
			mRecordList.add(mRecordBean);

			// mAdapter is the adapter that searchTemp or modifyTem last set on the list view, so
			// this refreshes the same list that was just extended.
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_record_mine_detail_save:
			saveData();
			break;
		case R.id.tv_record_mine_detail_edit:
			// INVISIBLE rather than GONE is what onKeyDown checks to detect edit mode.
			mTvEdit.setVisibility(View.INVISIBLE);
			mTvSave.setVisibility(View.VISIBLE);
			mVAdd.setVisibility(View.VISIBLE);
			mRlRecordAdd.setVisibility(View.VISIBLE);
			// Relabelling the bottom button makes its click fall through to saveData in the
			// note_add branch.
			mTvNoteAdd.setText("保存");
			// mRecordList was filled by a successful load; searchTemp hides the edit button after a
			// failed one.
			for (RecordBean r : mRecordList) {
				r.setCanDelete(true);
				r.setCanEdit(true);
			}
			// In edit mode every row becomes editable and deletable except the first, which stays
			// undeletable.
			mRecordList.get(0).setCanDelete(false);
			mEtType.setEnabled(true);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.rl_record_mine_detail_delete:
			final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
			alertDialogExit.show();
			alertDialogExit.setCanceledOnTouchOutside(false);

			Window window = alertDialogExit.getWindow();
			// The custom layout is set after show(), because showing the dialog installs its
			// default content, which would otherwise replace this layout.
			window.setContentView(R.layout.recorder_mine_delete_dialog);
			window.setGravity(Gravity.CENTER);

			TextView tv_title = (TextView) window.findViewById(R.id.tv_delete_dialog_title);
			tv_title.setText("确认删除该计划?");
			ImageView iv_title = (ImageView) window.findViewById(R.id.iv_delete_dialog_close);
			TextView tv_cancle = (TextView) window.findViewById(R.id.tv_recorder_mine_delete_cancel);
			TextView tv_assure = (TextView) window.findViewById(R.id.tv_recorder_mine_delete_assure);

			iv_title.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alertDialogExit.cancel();
				}
			});
			tv_cancle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					alertDialogExit.cancel();
				}
			});
			tv_assure.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 删除并刷新
					try {
						showProgressDialog("", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The outcome is handled in deleteTempById, which closes this screen on
					// success.
					mTP.deleteTemById(UrlConstants.getDeleteTemplateUrl(uid, rid, accessToken));
					alertDialogExit.cancel();
				}
			});
			break;
		case R.id.tv_record_mine_detail_note_add:
			// The button's current label chooses the action: "添加到日程" in view mode opens the agenda
			// screen, and any other label (edit mode's "保存") saves.
			if (mTvNoteAdd.getText().toString().equalsIgnoreCase("添加到日程")) {
				// This stays null until a load or save succeeds, so a tap before then does
				// nothing.
				if (templateResponseBean != null) {
					Intent addIntent = new Intent(mContext, RecordAgendaAddActivity.class);
					addIntent.putExtra("uid", uid);
					addIntent.putExtra("accessToken", accessToken);
					addIntent.putExtra("type", templateResponseBean.getType());
					addIntent.putExtra("templateId", templateResponseBean.getId());
					startActivity(addIntent);
				}
				break;
			}
			// 编辑状态下此按钮为“保存”
			saveData();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates in order: the name must be non-empty, there must be more than one row, and then
	 * each row in turn must have an amount of at least zero and a non-empty description. The first
	 * failure shows a toast and sends nothing.
	 */
	private void saveData() {
		String type = mEtType.getText().toString();
		if (type.equalsIgnoreCase("")) {
			Toast.makeText(mContext, "请输入随访计划名", Toast.LENGTH_SHORT).show();
		} else {
			RecordMimeAdapter listedAdapter = (RecordMimeAdapter) mListView.getAdapter();
			mRecordList = listedAdapter.getRecordList();
			List<TemplateRequestBean.InfoBean> infoList = new ArrayList<TemplateRequestBean.InfoBean>();
			// A single row counts as no plan. For rows [5,"a"], [-1,""] the loop stops at i=1 and
			// shows "请输入第2项的计划时间".
			if (mRecordList.size() > 1) {
				for (int i = 0; i < mRecordList.size(); i++) {
					if (mRecordList.get(i).getAmount() < 0) {
						Toast.makeText(mContext, "请输入第" + (i + 1) + "项的计划时间", Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (mRecordList.get(i).getDesc().equalsIgnoreCase("")) {
							Toast.makeText(mContext, "请输入第" + (i + 1) + "项的计划描述", Toast.LENGTH_SHORT).show();
							return;
						} else {
							TemplateRequestBean.InfoBean mInfoBean = new TemplateRequestBean.InfoBean();
							mInfoBean.setAmount(mRecordList.get(i).getAmount());
							mInfoBean.setDesc(mRecordList.get(i).getDesc());
							// infoOrder is the 1-based list position, and the load callbacks
							// subtract 1 to place items back in this order.
							mInfoBean.setInfoOrder(i + 1);
							mInfoBean.setPeriod(period[0]);
							infoList.add(mInfoBean);
						}
					}
				}
				TemplateRequestBean temRst = new TemplateRequestBean();
				temRst.setInfos(infoList);
				temRst.setType(type);
				try {
					showProgressDialog("", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result arrives in modifyTem.
				mTP.modifyTemplate(UrlConstants.getModifyTemplateUrl(uid, rid, accessToken), temRst);
			} else {
				Toast.makeText(mContext, "请添加随访计划", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 提示返回
	@SuppressWarnings("deprecation")
	private void remindReturn() {
		// "否" discards the changes and finishes. "是" saves, and the screen closes only once
		// modifyTem reports success.
		final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
		alertDialogExit.show();
		alertDialogExit.setCanceledOnTouchOutside(false);
		Window window = alertDialogExit.getWindow();
		window.setContentView(R.layout.dialog_common);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		tv_title.setText("是否保存所做的修改?");
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_dialog_cancel);
		TextView tv_assure = (TextView) window.findViewById(R.id.tv_dialog_assure);
		tv_cancle.setText("否");
		tv_assure.setText("是");
		tv_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialogExit.cancel();
				finish();
			}
		});
		tv_assure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialogExit.cancel();
				saveData();
				// The flag is set after saveData has only sent its request, so it is already set
				// when the response arrives. If saveData stopped on a validation toast, the flag
				// stays set and the next successful save also closes the screen.
				isExit = true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both modes: edit mode asks whether to save first, and view mode
		// simply finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTvEdit.getVisibility() == View.INVISIBLE) {
				remindReturn();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Paired with MobclickAgent.onResume below so the analytics library can track time spent
		// on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Left empty.
	 */
	@Override
	public void createTem(String reference, TemplateResponseBean tResponseBean, int statusCode, String infoString) {}

	@Override
	public void modifyTem(String reference, TemplateResponseBean tResponseBean, int statusCode, String infoString) {
		dismissProgressDialog();
		// Any 2xx status counts as success.
		if (statusCode >= 200 && statusCode < 300) {
			// A normal save rebuilds the list from the server's reply and returns to view mode,
			// much like searchTemp does.
			if (!isExit) {
				templateResponseBean = tResponseBean;
				mEtType.setEnabled(false);
				mEtType.setText(tResponseBean.getType());
				mRecordList = new ArrayList<RecordBean>();
				List<TemplateResponseBean.InfoBean> mInfoList = tResponseBean.getInfos();
				// The list is filled with empty beans first so items can be placed by infoOrder in
				// any order. For example, items with orders 2 and 1 fill index 1 and then index 0.
				for(int i = 0;i<mInfoList.size();i++){
					RecordBean mRecordBean = new RecordBean();
					mRecordList.add(mRecordBean);
				}
				for(TemplateResponseBean.InfoBean info : mInfoList){
					int loc = info.getInfoOrder() - 1;
					mRecordList.get(loc).setAmount(info.getAmount());
					mRecordList.get(loc).setCanDelete(false);
					mRecordList.get(loc).setCanEdit(false);
					mRecordList.get(loc).setDesc(info.getDesc());
					mRecordList.get(loc).setPeriod(info.getPeriod());
					
				}
				
				// A fresh adapter replaces the edited one, which drops any edit-mode flags on the
				// old rows.
				mAdapter = new RecordMimeAdapter(this, mRecordList);
				mListView.setAdapter(mAdapter);
				mTvEdit.setVisibility(View.VISIBLE);
				mTvSave.setVisibility(View.INVISIBLE);
				mVAdd.setVisibility(View.GONE);
				mRlRecordAdd.setVisibility(View.GONE);
				mTvNoteAdd.setText("添加到日程");
				// Tells any EventBus subscribers that the template changed.
				EventBus.getDefault().post(new UpdateTemplateEvent());
			} else {
				EventBus.getDefault().post(new UpdateTemplateEvent());
				finish();
			}
		} else if (infoString.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, infoString, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void searchTemp(String reference, TemplateResponseBean searchTempById, int statusCode, String infoString) {
		dismissProgressDialog();
		// Without a loaded template there is nothing to edit, so a failed load takes the button away.
		mTvEdit.setVisibility(statusCode >= 200 && statusCode < 300 ? View.VISIBLE : View.GONE);
		if (statusCode >= 200 && statusCode < 300) {
			templateResponseBean = searchTempById;
			mEtType.setEnabled(false);
			mEtType.setText(searchTempById.getType());
			mRecordList = new ArrayList<RecordBean>();
			List<TemplateResponseBean.InfoBean> mInfoList = searchTempById.getInfos();
			for(int i = 0;i<mInfoList.size();i++){
				RecordBean mRecordBean = new RecordBean();
				mRecordList.add(mRecordBean);
			}
			for(TemplateResponseBean.InfoBean info : mInfoList){
				int loc = info.getInfoOrder() - 1;
				// An infoOrder of 0 or below is clamped to index 0 and overwrites that slot. For
				// example, order 0 gives loc -1, which becomes 0.
				if(loc < 0){
					loc = 0;
				}
				mRecordList.get(loc).setAmount(info.getAmount());
				mRecordList.get(loc).setCanDelete(false);
				mRecordList.get(loc).setCanEdit(false);
				mRecordList.get(loc).setDesc(info.getDesc());
				mRecordList.get(loc).setPeriod(info.getPeriod());
				
			}
			
			// Kept in mRecordList and mAdapter, which the add and edit clicks read and refresh
			// later.
			mAdapter = new RecordMimeAdapter(this, mRecordList);
			mListView.setAdapter(mAdapter);
		} else if (infoString.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, infoString, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Left empty.
	 */
	@Override
	public void searchAllTemp(String reference, List<TemplateResponseBean> list, int statusCode, String infoString) {}

	@Override
	public void deleteTempById(String reference, int statusCode, String infoString) {
		dismissProgressDialog();
		// A successful delete notifies EventBus subscribers and closes the screen. On failure the
		// screen stays open so the user can retry.
		if (statusCode >= 200 && statusCode < 300) {
			Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new UpdateTemplateEvent());
			finish();
			
		} else if (infoString.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, infoString, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Left empty.
	 */
	@Override
	public void searchManagerAllTemp(String reference, List<TemplateResponseBean> mList, int statusCode, String infoString) {}

	/**
	 * Left empty.
	 */
	@Override
	public void templateAddAgenda(String reference, TemplateCreateAgendaResponseBean mTCARsp, int statusCode, String infoString) {}
	
}
