/*
 * Runs the send as a chain of asynchronous callbacks. onClick resets imgUrls and uploadIndex and
 * calls uploadNext, each successful upload reply appends the returned URL and calls uploadNext
 * again, and once every path is uploaded, uploadNext issues the create request whose reply closes
 * the screen. Bimp's static fields are the shared picture list that the grid adapter reads, and
 * they are cleared on entry, on return and after success. A failed reply stops the chain through
 * showError, which re-enables the send button.
 */
package com.gartenex.android.testpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.BaseRoboActivity;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateRecordEvent;
import com.gartenex.android.mvp.bean.request.PatientRecordRequestBean;
import com.gartenex.android.mvp.bean.response.FileUploadResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRecordResponseBean;
import com.gartenex.android.mvp.bean.response.RecordCountInfoResponseBean;
import com.gartenex.android.mvp.presenter.FileUploadPresenter;
import com.gartenex.android.mvp.presenter.PatientRecordPresenter;
import com.gartenex.android.mvp.view.FileUploadView;
import com.gartenex.android.mvp.view.PatientRecordView;
import com.gartenex.android.tools.DensityUtil;
import com.gartenex.android.tools.ErrorShowToast;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a new medical record of one type (extras pid, accessToken, recordType, recordName,
 * recordNumber): a description and pictures chosen in TestPicActivity (kept in Bimp.drr). On
 * "发布" the pictures are uploaded one after another, then the record is created with their URLs,
 * and UpdateRecordEvent(recordNumber) tells the record list to reload that tab.
 */
public class PublishedActivity extends BaseRoboActivity implements View.OnClickListener,
		FileUploadView, PatientRecordView {
	private RelativeLayout mRlReturn;
	private TextView mTvTitle, mTvSend, mTvAddPic;
	private EditText mEtContent;
	private GridView mGvPics;
	private BaseAdapter mAdapter;

	private String pid, accessToken, recordType, recordName;
	private int recordNumber;
	private FileUploadPresenter mFUP;
	private PatientRecordPresenter mPRP;
	private MyActivityManager am;
	/* 已上传图片的地址 */
	private List<String> imgUrls = new ArrayList<String>();
	/**
	 * Index into Bimp.drr of the picture being uploaded; while the chain runs it equals
	 * imgUrls.size(), since both advance together on each success.
	 */
	private int uploadIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		// Pictures left over from another screen's pick are not part of this record.
		clearPicked();
		getExtra();
		initView();
		setListener();
	}

	private void getExtra() {
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		accessToken = intent.getStringExtra("accessToken");
		recordType = intent.getStringExtra("recordType");
		recordName = intent.getStringExtra("recordName");
		// A missing recordNumber extra gives 0, which is then posted in UpdateRecordEvent.
		recordNumber = intent.getIntExtra("recordNumber", 0);
	}

	private void initView() {
		mFUP = new FileUploadPresenter(this);
		mPRP = new PatientRecordPresenter(this);
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_published_return);
		mTvTitle = (TextView) findViewById(R.id.tv_published_title);
		mTvSend = (TextView) findViewById(R.id.tv_published_send);
		mTvAddPic = (TextView) findViewById(R.id.tv_published_add_pic);
		mEtContent = (EditText) findViewById(R.id.et_published_content);
		mGvPics = (GridView) findViewById(R.id.gv_published_pics);
		mTvTitle.setText("新增" + recordName);

		// 72 dp converted to pixels for this screen's density, used both as each cell's layout
		// size and for Picasso's resize, so a picture is cropped to exactly fill its square cell.
		final int size = DensityUtil.dip2px(this, 72);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// The adapter keeps no copy and reads Bimp.drr directly, so a change to that list
				// shows only after notifyDataSetChanged.
				return Bimp.drr.size();
			}

			@Override
			public Object getItem(int position) {
				return Bimp.drr.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(PublishedActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				Picasso.with(PublishedActivity.this).load(new File(Bimp.drr.get(position)))
						.resize(size, size).centerCrop().into(imageView);
				return imageView;
			}
		};
		mGvPics.setAdapter(mAdapter);
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mTvSend.setOnClickListener(this);
		mTvAddPic.setOnClickListener(this);
		// 点击图片将其移除
		mGvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removing a path shifts the later positions down by one, so the grid must be
				// refreshed at once to keep positions matching the list.
				Bimp.drr.remove(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_published_return:
			// The pictures picked here are dropped so they do not appear on the next screen that
			// uses Bimp.
			clearPicked();
			finish();
			break;
		case R.id.tv_published_add_pic:
			// Once drr holds TestPicActivity.MAX_COUNT paths, only a toast appears and the picker
			// is not opened.
			if (Bimp.drr.size() >= TestPicActivity.MAX_COUNT) {
				Toast.makeText(this, "最多选择" + TestPicActivity.MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(new Intent(this, TestPicActivity.class), 0);
			}
			break;
		case R.id.tv_published_send:
			// Sending is refused only when the trimmed text is empty and no picture is chosen;
			// pictures alone or text alone are enough.
			if (mEtContent.getText().toString().trim().equals("") && Bimp.drr.isEmpty()) {
				Toast.makeText(this, "请输入病历内容", Toast.LENGTH_SHORT).show();
			} else {
				// The button stays disabled for the whole chain so a second tap cannot start a
				// parallel upload; showError re-enables it, and success closes the screen.
				mTvSend.setClickable(false);
				// Resetting both values restarts the chain from the first picture and drops URLs
				// left from an earlier failed attempt.
				imgUrls.clear();
				uploadIndex = 0;
				try {
					showProgressDialog("", "发布中");
				} catch (Exception e) {
					e.printStackTrace();
				}
				uploadNext();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// TestPicActivity has already added the chosen paths to Bimp.drr.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uploads the picture at uploadIndex; once all are uploaded, creates the record.
	 */
	private void uploadNext() {
		// For example, with two paths the calls are upload(0), then upload(1), then the create
		// request with uploadIndex 2; with no pictures the record is created at once with an empty
		// URL list.
		if (uploadIndex < Bimp.drr.size()) {
			String path = Bimp.drr.get(uploadIndex);
			mFUP.uploadFile(UrlConstants.getUploadFileUrl(new File(path).getName()), path);
		} else {
			PatientRecordRequestBean recordRst = new PatientRecordRequestBean();
			recordRst.setDescription(mEtContent.getText().toString());
			recordRst.setMedicalRecordType(recordType);
			// imgUrls is in the same order as Bimp.drr, since uploads run one at a time.
			recordRst.setRecordImgs(imgUrls);
			// The server uses seconds.
			recordRst.setDiagnoseTimestamp(System.currentTimeMillis() / 1000);
			mPRP.createRecord(UrlConstants.getCreatePatientRecordUrl(pid, accessToken), recordRst);
		}
	}

	private void clearPicked() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		Bimp.act_bool = true;
	}

	private void showError(String msg) {
		dismissProgressDialog();
		mTvSend.setClickable(true);
		// The exact text "invalid accessToken" selects the expired-token message, and any other
		// error text gives the generic failure toast.
		if ("invalid accessToken".equals(msg)) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		} else {
			Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void uploadFile(String jsonStr, FileUploadResponseBean fileRsp, int status, String msg) {
		// Any 2xx status counts as success. Anything else stops the chain, and the URLs already
		// collected in imgUrls stay unused until the next send clears them.
		if (status >= 200 && status < 300) {
			imgUrls.add(fileRsp.getUrl());
			uploadIndex++;
			uploadNext();
		} else {
			showError(msg);
		}
	}

	@Override
	public void createPatientRecord(String jsonStr, PatientRecordResponseBean recordRsp, int status, String msg) {
		if (status >= 200 && status < 300) {
			dismissProgressDialog();
			Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			// Pictures are cleared only here and on return, so after a failed send they stay
			// chosen for a retry.
			clearPicked();
			EventBus.getDefault().post(new UpdateRecordEvent(recordNumber));
			finish();
		} else {
			showError(msg);
		}
	}

	@Override
	public void searchAllRecord(String jsonStr, List<PatientRecordResponseBean> list, int status, String msg) {
	}

	@Override
	public void modifyPatientRecord(String jsonStr, PatientRecordResponseBean recordRsp, int status, String msg) {
	}

	@Override
	public void searchRecordById(String jsonStr, PatientRecordResponseBean recordRsp, int status, String msg) {
	}

	@Override
	public void deleteRecordById(String jsonStr, PatientRecordResponseBean recordRsp, int status, String msg) {
	}

	@Override
	public void getRecordCountInfo(String jsonStr, List<RecordCountInfoResponseBean> list, int status, String msg) {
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
