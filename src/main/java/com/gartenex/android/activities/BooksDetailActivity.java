/*
 * Shows the text of one book, whose type and title come from the launching Intent. onCreate reads
 * the extras and creates the presenter first, then binds the views and starts loading. Types 1 and
 * 2 ask the presenter for the detail using a URL built from the title. The presenter replies
 * through the detail callbacks, which close the progress dialog and show the text. Any other type
 * reads bundled asset text for two specific titles.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.presenter.JDTToolsPresenter;
import com.gartenex.android.mvp.view.JDTToolsView;
import com.alnevia.tools.PLog;

import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class BooksDetailActivity extends BaseRoboActivity implements
		JDTToolsView, View.OnClickListener {

	private MyActivityManager am;
	private JDTToolsPresenter mBD;
	private Context mContext;
	private RelativeLayout mRlReturn;
	private int type;
	private TextView mTvContent;
	private String title;
	private TextView mTvTitle;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		mContext = getApplicationContext();
		// Must run before initView and searchTips, because both use the title, and searchTips also
		// uses the type and the presenter that this call sets up.
		getExtra();
		initView();
		setListener();
		searchTips();
	}

	private void searchTips() {
		// A failure to show the dialog is only logged, so the request still goes out.
		try {
			showProgressDialog("加载中", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing "type" extra defaults to 0 and so takes the asset branch.
		if (type == 1) {
			mBD.getOldBookDetail(UrlConstants.searchJDTOldBooksDetail(title));
		} else if (type == 2) {
			PLog.e(getClass(),
					UrlConstants.searchJDTMedicalBooksDetail(title));
			mBD.getMedicalBookDetail(UrlConstants
					.searchJDTMedicalBooksDetail(title));
		} else {
			// 兼容伤寒论跟金匮
			setHolyShitText();
		}
	}

	/**
	 * No request is made here, so the dialog is closed at once. A title that matches neither book
	 * leaves the content view as it was.
	 */
	private void setHolyShitText() {
		dismissProgressDialog();
		if (title.equals("《伤寒论》")) {
			mTvContent.setText(readFromAsset("shanghanlun.txt"));
		} else if (title.equals("《金匮要略》")) {
			mTvContent.setText(readFromAsset("jinkuiyaolue.txt"));
		}
	}

	/**
	 * Sizes the buffer from available(), reads into it and decodes it as UTF-8. On any exception
	 * it logs the error and returns the initial value of res.
	 */
	public String readFromAsset(String fileName) {
		String res = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
	}

	private void initView() {
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_book_detail_return);
		mTvTitle = (TextView) findViewById(R.id.tv_book_detail_title);
		mTvContent = (TextView) findViewById(R.id.tv_book_detail_content);
		mTvTitle.setText(title);
	}

	private void getExtra() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		mBD = new JDTToolsPresenter(this);
	}

	/**
	 * Both list callbacks are empty; this screen only displays detail text.
	 */
	@Override
	public void searchOldBooks(String jsonStr, List<List<String>> resultList) {

	}

	@Override
	public void searchMedicalBooks(String jsonStr,
			List<List<String>> resultList) {

	}

	@Override
	public void searchBookDetail(String jsonStr, String content) {
		// The dialog is closed even when no content arrives; null content keeps the previous text.
		dismissProgressDialog();
		if (content != null) {
			mTvContent.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_book_detail_return) {
			finish();
		}
	}

	@Override
	public void searchMedicalBookDetail(String jsonStr, String content) {
		dismissProgressDialog();
		if (content != null) {
			mTvContent.setText(content);
		}
	}
}
