/*
 * Lets the user pick one project type from the list fetched for a doctor and returns the choice to
 * the caller. initView reads uid, accessToken and the current "typeName" from the intent and
 * creates the presenter. initData then requests the types, and searchAllProjectType builds the
 * list and finds the row of the current type. Tapping a row changes the choice. The finish button
 * returns it with RESULT_OK; the return button sends RESULT_CANCELED.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.HealthProjectTypeListAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.mvp.bean.response.ProjectTypeResponseBean;
import com.gartenex.android.mvp.presenter.ProjectPresenter;
import com.gartenex.android.mvp.view.ProjectView;
import com.gartenex.android.tools.ErrorShowToast;

import java.util.List;

/**
 * 项目类型选择
 */
public class ProjectTypeChooseActivity extends Activity implements View.OnClickListener, ProjectView{
	Context mContext;
	private ProjectPresenter mPR;
	private MyActivityManager am;
	private RelativeLayout backReturn;
	private TextView save;
	private ListView typeList;
	private HealthProjectTypeListAdapter mAdapter;
	private List<String> wholeTypes;
	private String uid;
	private String accessToken;
	private boolean isCheckedOne = true;
	/**
	 * Current choice. It starts as the caller's "typeName" extra and is what the finish button
	 * hands back.
	 */
	private String patientSelectedType;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Row of the current choice, 0 by default. If the starting type is not in the list, row 0
	 * counts as selected, and tapping it shows the toast instead of choosing it.
	 */
	private int SelectedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_type_choose);
		mContext = this;
		am = MyActivityManager.getInstance();
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		am.addActivity(this);
		// initView must run before initData, because it creates mPR and reads the uid and
		// accessToken that the request uses.
		initView();
		setListener();
		initData();
	}

	private void initData() {
		mPR.searchAllOwnedProjectType(UrlConstants.getDoctorUrl(uid, accessToken));
	}

	private void setListener() {
		backReturn.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void initView() {
		backReturn = (RelativeLayout) findViewById(R.id.rl_health_project_type_return);
		save = (TextView) findViewById(R.id.tv_health_project_type_finish);
		typeList = (ListView) findViewById(R.id.lv_health_project_type);
		mPR = new ProjectPresenter(this);
		uid = getIntent().getStringExtra("uid");
		accessToken = getIntent().getStringExtra("accessToken");
		patientSelectedType = getIntent().getStringExtra("typeName");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_health_project_type_finish) {
			Intent saveIntent = new Intent();
			saveIntent.putExtra("typeName", patientSelectedType);
			// With no type, no result is set, so the caller receives the activity default,
			// RESULT_CANCELED, without data.
			if(patientSelectedType!=null)
				setResult(RESULT_OK, saveIntent);
			finish();
		}
		if (v.getId() == R.id.rl_health_project_type_return) {
			Intent cancelIntent = new Intent();
			// The cancel result uses the key "projectType", not the "typeName" key used on finish.
			cancelIntent.putExtra("projectType", patientSelectedType);
			setResult(Activity.RESULT_CANCELED, cancelIntent);
			finish();
		}
	}
	@Override
	public void searchProjectById(String jsonStr, ProjectResponseBean proRsp, int status, String msg) {
		//do nothing
	}

	@Override
	public void searchAllProject(String jsonStr, List<ProjectResponseBean> proRspList, int status, String msg) {
		//do nothing
	}

	@Override
	public void modifyProjectById(String jsonStr, ProjectResponseBean proRsp, int status, String msg) {
		//do nothing
	}

	@Override
	public void searchAllProjectType(String jsonStr, ProjectTypeResponseBean proRsp, int status, String msg) {
		if(status >= 200 && status < 300) {
			wholeTypes = proRsp.getData();
			// If a type appears twice, the last match's index wins.
			for(int i=0;i<wholeTypes.size();i++){
				if(patientSelectedType.equals(wholeTypes.get(i))){
					SelectedId = i;
				}
			}
			mAdapter = new HealthProjectTypeListAdapter(mContext, wholeTypes, patientSelectedType);
			typeList.setAdapter(mAdapter);
			typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping the chosen row keeps it and shows the toast, so one type stays
					// selected. For example, with SelectedId 2, tapping row 4 makes
					// wholeTypes.get(4) the choice and SelectedId 4.
					if(SelectedId == position){
						Toast.makeText(mContext, "必须要有项目类型", Toast.LENGTH_SHORT).show();
					}else{
						patientSelectedType = wholeTypes.get(position);
						SelectedId = position;
					}
				}
			});
		} else {
			// For a token error the token toast shows first, then msg is toasted as well, as for
			// any other failure.
			if (msg.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateProjectType(String jsonStr, ProjectTypeResponseBean proRsp, int status, String msg) {
		// The message is toasted whatever the status, including on success.
		if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(this);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}
}
