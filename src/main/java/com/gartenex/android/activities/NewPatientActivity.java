/*
 * Lists newly added patients under a header row that shows their count, and opens a patient's
 * detail screen when a row is tapped. onCreate builds the views, adds the header and wires the
 * listeners. Each onResume asks PatientRelationPresenter for the new-patient list, so the list
 * reloads every time the screen comes back. The answer arrives in getNewPatientList. It turns each
 * response that has a real name into a PersonBean, gives it sort letters through fillData, passes
 * it to FileInfoRecording.addPatient and then resets the "newUser" preference. Of the other
 * PatientRelationView callbacks, only getAllRelation has a body.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.NewPatientAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.utils.DateUtils;
import com.gartenex.android.wxcontact.view.CharacterParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewPatientActivity extends Activity implements View.OnClickListener, PatientRelationView {

	private ListView mListView;
	private NewPatientAdapter mAdapter;
	private List<PersonBean> mPersonList;
	private TextView mTvNumber;
	private Context mContext;
	private MyActivityManager am;
	private PatientRelationPresenter mPRP;
	private RelativeLayout mRlReturn;
	private String uid;
	private SharedPreferences sp;
	private String accessToken;
	private String newUser;
	private SharedPreferences.Editor editor;
	/**
	 * Used by fillData to get the spelling of a patient name, from which the sort letter is taken.
	 */
	private CharacterParser characterParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_patient);
		mContext = this;
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		initView();
		addHeaderView();
		setListener();
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = sp.edit();
		newUser = sp.getString("newUser", "");
		mPRP = new PatientRelationPresenter(this);
		// The uid comes from the starting intent, while the token comes from preferences. Both go
		// into the list URL and are forwarded to the detail screen.
		uid = getIntent().getStringExtra("uid");
		accessToken = sp.getString("accessToken", "");
		mListView = (ListView) findViewById(R.id.listview_new_patient);
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_news_patient_return);
	}

	private void addHeaderView() {
		LayoutInflater lif = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The header is inflated with the list as parent, so it gets ListView layout params, but
		// attachToRoot is false so it is not attached twice. addHeaderView then places it at
		// position 0.
		View headerView = lif.inflate(R.layout.header_new_patient, mListView, false);
		mTvNumber = (TextView) headerView.findViewById(R.id.header_new_patient);
		mListView.addHeaderView(headerView);
	}
	
	private void initData() {
		// The result comes back through getNewPatientList. This is called from onResume rather
		// than onCreate, so every return to the screen refetches.
		mPRP.getNewPatient(UrlConstants.getNewPatientListUrl(uid, accessToken));
	}

	private void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Position 0 is the count header, so taps on it are ignored. parent.getAdapter()
				// returns the header-wrapping adapter, so getItem takes the raw position without
				// subtracting one.
				if(position != 0){
					PersonBean mPersonBean = (PersonBean)parent.getAdapter().getItem(position);
					// The detail screen receives the viewer's uid and token together with the
					// tapped patient's id, head image, name, age, phone, gender and relation id.
					Intent personIntent = new Intent(mContext,PatientDetailActivity.class);
					personIntent.putExtra("uid", uid);
					personIntent.putExtra("accessToken", accessToken);
					personIntent.putExtra("pid", mPersonBean.getUserId());
					personIntent.putExtra("head", mPersonBean.getHead());
					personIntent.putExtra("name", mPersonBean.getName());
					personIntent.putExtra("age", mPersonBean.getAge());
					personIntent.putExtra("phone", mPersonBean.getPhone());
					personIntent.putExtra("gender", mPersonBean.getGender());
					personIntent.putExtra("relationId", mPersonBean.getRelationId());
					startActivity(personIntent);
				}
			}
		});
		mRlReturn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_news_patient_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the abbreviation and one sort letter on the bean and returns that same object. It
	 * returns null when the bean or its name is null. The letter is "?" for the name "新的患者", "$"
	 * for "分组查看", otherwise the upper-cased first character of the spelling if it is A–Z, else
	 * "#". For example, a spelling starting with "w" gives "W", and one starting with a digit
	 * gives "#".
	 */
	private PersonBean fillData(PersonBean cUserInfoDto) {
		if(cUserInfoDto != null){
			if(cUserInfoDto.getName() != null){
				String pinyin = characterParser.getSelling(cUserInfoDto.getName());
				String suoxie = CharacterParser.getFirstSpell(cUserInfoDto.getName());
				cUserInfoDto.setSuoxie(suoxie);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (cUserInfoDto.getName().equals("新的患者")) {
					cUserInfoDto.setSortLetters("?");
				} else if(cUserInfoDto.getName().equals("分组查看")){
					cUserInfoDto.setSortLetters("$");
				}else if (sortString.matches("[A-Z]")) {
					cUserInfoDto.setSortLetters(sortString);
				} else {
					cUserInfoDto.setSortLetters("#");
				}
				return cUserInfoDto;
			}
		}
		return null;
	}

	@Override
	public void getAllRelation(String json, List<PatientRelationResponseBean> mPatientRlList, int status, String msg) {
		if (status >= 200 && status < 300) {
			if(mPatientRlList == null || mPatientRlList.size() == 0){
				List<PatientRelationResponseBean> rList = new ArrayList<PatientRelationResponseBean>();
			}
		}else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void getOneRelation(String json, PatientRelationResponseBean mPatientRlList, int status, String msg) {

	}

	@Override
	public void deleteOneRelation(String json, int status) {
		
	}

	@Override
	public void createPatientGroup(String json, List<PatientRelationResponseBean> mPatientRlList, int status, String msg) {
		
	}

	@Override
	public void deleteGroup(String json, List<PatientRelationResponseBean> mPatientRlList, int status, String msg) {
		
	}

	@Override
	public void removePatientFromGroup(String json, List<PatientRelationResponseBean> mPatientRlList, int status, String msg) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the Umeng analytics library sees this
		// screen's start and end.
		MobclickAgent.onResume(this);
		initData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void getOneRelationByPid(String json, GetOneRelationByPidResponseBean mPatientRlList, int status, String msg) {
		
	}

	@Override
	public void getNewPatientList(String json, List<PatientDetailResponseBean> mNewPatient, int status, String msg) {
		// A 2xx answer builds a fresh list, replacing the one from any earlier load.
		if (status >= 200 && status < 300) {
			mPersonList = new ArrayList<PersonBean>();
			for (PatientDetailResponseBean p : mNewPatient) {
				// Entries with a null or empty real name are skipped, so they are not counted in
				// the header and do not reach FileInfoRecording.
				if (p.getRealname() != null && !p.getRealname().equals("")) {
					PersonBean newP = new PersonBean();
					FileInfoRecording fi = FileInfoRecording.getInstance(mContext);
					newP.setName(p.getRealname());
					newP.setStatus(p.getStatus());
					// Age is computed from the birthday value by DateUtils.getAgeByLong.
					newP.setAge(DateUtils.getAgeByLong(p.getBirthday()));
					newP.setHead(p.getFaviconUrl());
					newP.setUserId(p.getId());
					newP.setPhone(p.getPhone());
					newP.setGender(p.getGender());
					// fillData returns the same bean it receives, so the object added to
					// mPersonList also carries the sort letter and abbreviation.
					fi.addPatient(fillData(newP));
					mPersonList.add(newP);
				}
			}
			// Shows the number of kept entries. For example, five responses with two blank names
			// show "3".
			mTvNumber.setText(String.valueOf(mPersonList.size()));
			mAdapter = new NewPatientAdapter(this, mPersonList);
			mListView.setAdapter(mAdapter);
			// After a successful load the "newUser" preference is set to an empty string, and
			// commit writes it synchronously.
			editor.putString("newUser", "");
			editor.commit();
		} else if(msg.equals("invalid accessToken")){
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		}else{
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
