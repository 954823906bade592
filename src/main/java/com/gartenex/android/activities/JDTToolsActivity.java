/*
 * Shows a two-tab list of book titles, old books or medical books, and opens a detail screen for a
 * tapped title. The chosen tab is kept in SELECT. Each tab click recolors both tabs, sets SELECT
 * and calls searchTips, which shows a progress dialog and asks the presenter for that tab's
 * titles. The presenter answers through searchOldBooks or searchMedicalBooks, which dismiss the
 * dialog and flatten the nested reply into list for the adapter. The saved status flag limits how
 * many titles are shown and turns the last row into a marker that opens nothing.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.JDTOLdBooksAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.presenter.JDTToolsPresenter;
import com.gartenex.android.mvp.view.JDTToolsView;
import com.alnevia.tools.PLog;

import java.util.ArrayList;
import java.util.List;

public class JDTToolsActivity extends BaseRoboActivity implements View.OnClickListener , JDTToolsView{
	private MyActivityManager am;
	private Context mContext;
	private RelativeLayout mRlReturn;
	private RelativeLayout mRlOldBook;
	private RelativeLayout mRlMedicalBook;
	private TextView mTvOldBook;
	private TextView mTvMedicalBook;
	private ListView mLvResult;
	
	/**
	 * Flat list of the titles on screen. The search callbacks fill it in place, and the row click
	 * handler reads it.
	 */
	private List<String> list;
	
	/**
	 * Read once from the "UserInfo" preferences. When false, results are trimmed to the first two
	 * sub-lists plus a marker row.
	 */
	private boolean status;
	
	private JDTOLdBooksAdapter jAdapter;
	
	/** * 选择的类型1为古籍，2为医书 */
	private int SELECT = 0 ;
	
	private JDTToolsPresenter mJP;
	
	private SharedPreferences sp;
	/**
	 * 软键盘的管理
	 */
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jdttools);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		mContext = getApplicationContext();
		// getExtra must run before initView, because it creates list and the presenter that
		// initView and the first search use.
		getExtra();
		initView();
		setListener();
		// The screen starts on the old-book tab, with the same colors and SELECT value a click on
		// that tab would set, then loads its titles.
		mRlOldBook.setBackgroundColor(getResources().getColor(R.color.white));
		mTvOldBook.setTextColor(getResources().getColor(R.color.bg_blue));
		mRlMedicalBook.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		mTvMedicalBook.setTextColor(getResources().getColor(R.color.white));
		SELECT = 1;
		searchTips();
	}

	private void searchTips() {
		// A failure to show the dialog is only logged, so the request is still sent. The dialog is
		// dismissed in the search callbacks.
		try {
			showProgressDialog("加载中", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// SELECT values other than 1 or 2 send no request.
		if (SELECT == 1) {
			mJP.getOldBooks(UrlConstants.searchJDTOldBooks());
		} else if (SELECT == 2) {
			mJP.getMedicalBooks(UrlConstants.searchJDTMedicalBooks());
		}

	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mRlOldBook.setOnClickListener(this);
		mRlMedicalBook.setOnClickListener(this);
		mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PLog.e(getClass(), "listSize=" + String.valueOf(list.size())
						+ " position=" + String.valueOf(position)
						+ " list.get(position)=" + list.get(position));
				// With status false the last row is the "status_is_false" marker added by the
				// callbacks, so tapping it opens nothing. Every other row opens.
				if (!status) {
					if (position == list.size() -1) {
						return;
					}
				} 
					Intent intent = new Intent();
					intent.setClass(mContext, BooksDetailActivity.class);
					// The detail screen gets the current tab number (1 or 2) as "type" and the
					// tapped title as "title".
					intent.putExtra("type", SELECT);
					intent.putExtra("title", list.get(position));
					startActivity(intent);
				
			}
		});
		
	}

	private void initView() {
		mRlReturn = (RelativeLayout)findViewById(R.id.rl_jdt_tools_return);
		mRlOldBook = (RelativeLayout)findViewById(R.id.rl_jdt_tools_learn_old_book);
		mTvOldBook = (TextView)findViewById(R.id.tv_jdt_tools_learn_old_book);
		mRlMedicalBook = (RelativeLayout)findViewById(R.id.rl_jdt_tools_read_medical_book);
		mTvMedicalBook = (TextView)findViewById(R.id.tv_jdt_tools_read_medical_book);
		mLvResult = (ListView)findViewById(R.id.lv_jdttools);
		// The list passed here is the one getExtra created.
		jAdapter = new JDTOLdBooksAdapter(mContext, list);
		mLvResult.setAdapter(jAdapter);
	}

	private void getExtra() {
		mJP = new JDTToolsPresenter(this);
		list = new ArrayList<String>();
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		status = sp.getBoolean("status", false);
	}

	@Override
	public void onClick(View v) {
		// The three checks are independent, and a view id matches at most one of them.
		if (v.getId() == R.id.rl_jdt_tools_return) {
			finish();
		}
		if (v.getId() == R.id.rl_jdt_tools_learn_old_book) {
			mRlOldBook.setBackgroundColor(getResources().getColor(R.color.white));
			mTvOldBook.setTextColor(getResources().getColor(R.color.bg_blue));
			mRlMedicalBook.setBackgroundColor(getResources().getColor(R.color.bg_blue));
			mTvMedicalBook.setTextColor(getResources().getColor(R.color.white));
			SELECT = 1;
			searchTips();
		}
		if (v.getId() == R.id.rl_jdt_tools_read_medical_book) {
			mRlOldBook.setBackgroundColor(getResources().getColor(R.color.bg_blue));
			mTvOldBook.setTextColor(getResources().getColor(R.color.white));
			mRlMedicalBook.setBackgroundColor(getResources().getColor(R.color.white));
			mTvMedicalBook.setTextColor(getResources().getColor(R.color.bg_blue));
			SELECT = 2;
			searchTips();
		}
	}

	@Override
	public void searchOldBooks(String jsonStr, List<List<String>> resultList) {
		dismissProgressDialog();
		// When status is false, only the first two sub-lists are shown, followed by the marker
		// row. resultList must hold at least two entries here. For example, sub-lists of 3 and 4
		// titles give 7 rows plus the marker, so 8 rows in all, and row 7 is ignored on tap.
		if (!status && resultList != null) {
			list.clear();
			for (int i = 0;i<2;i ++ ) {
				list.addAll(resultList.get(i));
			}
			list.add("status_is_false");
			jAdapter.notifyDataSetChanged();
		}
		else{
			// With status true every sub-list is appended in order, so sub-lists of 3 and 4 titles
			// give 7 rows and no marker. A null reply leaves the previous titles.
			if (resultList != null) {
				if (list == null) {
					list = new ArrayList<String>();
				} else {
					list.clear();
				}
				for (List<String> l : resultList) {
					list.addAll(l);
				}
				jAdapter.notifyDataSetChanged();
				
				
			}
		}
	}

	@Override
	public void searchMedicalBooks(String jsonStr, List<List<String>> resultList) {
		dismissProgressDialog();
		// Same trimming as searchOldBooks: with status false only the first two sub-lists are
		// kept, followed by the marker row, so the reply needs at least two sub-lists.
		if (!status && resultList != null) {
			list.clear();
			for (int i = 0;i<2;i ++ ) {
				list.addAll(resultList.get(i));
			}
			list.add("status_is_false");
			jAdapter.notifyDataSetChanged();
		}
		else{
			if (resultList != null) {
				if (list == null) {
					list = new ArrayList<String>();
				} else {
					list.clear();
				}
				for (List<String> l : resultList) {
					list.addAll(l);
				}
				jAdapter.notifyDataSetChanged();
				PLog.e(getClass(), "list.size="+String.valueOf(list.size()));
			}
		}
	}
	
	/**
	 * Both detail callbacks are left empty on this list screen.
	 */
	@Override
	public void searchBookDetail(String jsonStr, String content) {
		
	}

	@Override
	public void searchMedicalBookDetail(String jsonStr, String content) {
		
	}

}
