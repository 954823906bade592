/*
 * Shows every patient relation for the given uid as a list sorted by initial, with a letter side
 * bar for jumping, and returns the patients the user picks to the screen that started it. The
 * presenter request from initData answers in getAllRelation, which turns each relation into a
 * PersonBean in sortDataList, fills in sort letters through fillData, sorts the list and attaches
 * the adapter. Item taps and the save button then read and change the selection flags on that same
 * shared list. In chooseOne mode the selection acts like a radio group. Otherwise several patients
 * can be picked, and patients already passed in through patientId stay locked.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.GroupAddPatientAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.SideBarGoneEvent;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.utils.DateUtils;
import com.gartenex.android.wxcontact.view.CharacterParser;
import com.gartenex.android.wxcontact.view.PinyinComparator;
import com.gartenex.android.wxcontact.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAddPatientActivity extends Activity implements
		View.OnClickListener, SideBar.OnTouchingLetterChangedListener,
		PatientRelationView {
    
    /**
     * The only list behind the adapter. List positions, tap handling and the save button all index
     * into this list, so it must never be replaced after the adapter is built.
     */
    private String TAG = this.getClass().getSimpleName();
    
	private Context mContext;
	private ListView mListView;
	private SideBar msideBar;
	private TextView mDialog, mTvDialog;
	/**
	 * Stays null until a successful load, so the side bar and the filter must check or wait for
	 * it.
	 */
	private GroupAddPatientAdapter mAdapter;
	private EditText mSearchInput;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private TextView mTvGroupSave;
	private RelativeLayout mRlReturn;
	private String uid, accessToken;
	private PatientRelationPresenter mPRP;
	private MyActivityManager am;
	private List<PersonBean> sortDataList = new ArrayList<PersonBean>();
	/**
	 * Ids the caller already holds. Matching entries get chooseFlag, and tapping them in
	 * multi-select mode does nothing.
	 */
	private ArrayList<String> patientId;
	private Boolean firstLoad = false;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private long mPreReturnClick = 0;
	/**
	 * Selects single-pick mode: one patient is returned as plain extras instead of lists.
	 */
	private String choosedPatient; // 用在组内添加病人时，前面一个页面选的病人id
	private boolean chooseOne = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add_patient);
		mContext = this;
		am = MyActivityManager.getInstance();
		sp = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = sp.edit();
		am.addActivity(this);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mPRP = new PatientRelationPresenter(this);
		uid = getIntent().getStringExtra("uid");
		accessToken = getIntent().getStringExtra("accessToken");
		chooseOne = getIntent().getBooleanExtra("chooseOne", false);
		patientId = getIntent().getStringArrayListExtra("patientId");
		choosedPatient = getIntent().getStringExtra("choosedPatient");
		// Falls back to an empty list so the id-matching loop in getAllRelation can always
		// iterate.
		if (patientId == null) {
			patientId = new ArrayList<String>();
		}

		mTvGroupSave = (TextView) findViewById(R.id.tv_group_add_patient_save);
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_group_add_patient_return);
		mListView = (ListView) findViewById(R.id.school_friend_member);
		msideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
		mDialog = (TextView) findViewById(R.id.school_friend_dialog);
		msideBar.setTextView(mDialog);
	}

	private void initData() {
		// Builds the URL from uid, accessToken and 1000. The reply arrives asynchronously in
		// getAllRelation.
		mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid,
				accessToken, 1000));
	}

	private void setListener() {
		mTvGroupSave.setOnClickListener(this);
		mRlReturn.setOnClickListener(this);
		msideBar.setOnTouchingLetterChangedListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_group_add_patient_return:
			finish();
			break;
		case R.id.tv_group_add_patient_save:
			Intent data = new Intent();
			// Only the first flagged entry in sorted order is returned. If nothing is flagged, the
			// Intent carries no extras but the result is still RESULT_OK.
			if (chooseOne) {
				for (PersonBean p : sortDataList) {
					if (p.isAddingGroupFlag()) {
						if(p==null){
							MobclickAgent.reportError(this,"GroupAddPatientActivity np p");
						}
						if(p.getUserId()==null){
							MobclickAgent.reportError(this,"GroupAddPatientActivity np p.getUserId()");
						}
						if(p.getName()==null){
							MobclickAgent.reportError(this,"GroupAddPatientActivity np p.getName()");
						}
						data.putExtra("patientId", p.getUserId());
						data.putExtra("patientName", p.getName());
						break;
					}
				}
			} else {//用在新建组时
				// Four parallel lists in sorted list order, so the same index in each list
				// describes the same patient.
				ArrayList<String> newPatientId = new ArrayList<String>();
				ArrayList<String> newPatientUrl = new ArrayList<String>();
				ArrayList<String> newPatientName = new ArrayList<String>();
				ArrayList<String> newPatientPhone = new ArrayList<String>();

				for (PersonBean p : sortDataList) {
					if (p.isAddingGroupFlag()) {
						newPatientId.add(p.getUserId());
						newPatientUrl.add(p.getHead());
						newPatientName.add(p.getName());
						newPatientPhone.add(p.getPhone());
					}
				}
				data.putExtra("newPatientId", newPatientId);
				data.putExtra("newPatientUrl", newPatientUrl);
				data.putExtra("newPatientName", newPatientName);
				data.putExtra("newPatientPhone", newPatientPhone);
			}
			this.setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// If the adapter does not exist yet, position stays 0 and the list jumps to the top. A
		// letter with no section returns -1 and the list does not scroll.
		int position = 0;
		if (mAdapter != null) {
			position = mAdapter.getPositionForSection(s.charAt(0));
		}
		if (position != -1) {
			mListView.setSelection(position);
		}
	}

	/**
	 * Keeps entries whose name or initials contain the text, or whose full pinyin starts with it.
	 * Example: "zh" keeps a name whose pinyin is "zhang". It needs characterParser and mAdapter,
	 * which exist only after a successful load.
	 */
	private void filterData(String filterStr, List<PersonBean> list) {
		List<PersonBean> filterDateList = new ArrayList<PersonBean>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses the caller's own list, so the sort below reorders that list
			// in place.
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (PersonBean sortModel : list) {
				String name = sortModel.getName();
				String suoxie = sortModel.getSuoxie();
				if (name.indexOf(filterStr.toString()) != -1
						|| suoxie.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	/**
	 * Gives each named entry its initials (suoxie) and its sort letter. The first pinyin character
	 * is upper-cased, so a letter such as 'l' becomes "L", while digits or symbols become "#".
	 * Entries without a name are skipped.
	 */
	private void fillData(List<PersonBean> list) {
		for (PersonBean cUserInfoDto : list) {
			if (cUserInfoDto != null) {
				// 汉字转换成拼音
				if (cUserInfoDto.getName() != null) {
					String pinyin = characterParser.getSelling(cUserInfoDto
							.getName());
					String suoxie = CharacterParser.getFirstSpell(cUserInfoDto
							.getName());
					cUserInfoDto.setSuoxie(suoxie);
					String sortString = pinyin.substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (cUserInfoDto.getName().equals("新的患者")) {
						cUserInfoDto.setSortLetters("?");
					} else if(cUserInfoDto.getName().equals("分组查看")){
						cUserInfoDto.setSortLetters("$");
					}else {
						if (sortString.matches("[A-Z]")) {
							cUserInfoDto.setSortLetters(sortString);
						} else {
							cUserInfoDto.setSortLetters("#");
						}
					}
				}
			}
		}
	}

	/**
	 * Hides the floating letter overlay when a SideBarGoneEvent is delivered.
	 */
	public void onEventMainThread(SideBarGoneEvent event) {
		mDialog.setVisibility(View.GONE);
	}

	@Override
	public void getAllRelation(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
		// Only a 2xx status builds the list. Anything else shows a toast instead.
		if (status >= 200 && status < 300) {
			// These helpers are created only here, so fillData, filterData and the sort depend on
			// this branch having run.
			characterParser = CharacterParser.getInstance();
			pinyinComparator = new PinyinComparator();
			if (mPatientRlList != null) {
				for (PatientRelationResponseBean p : mPatientRlList) {
					PersonBean newP = new PersonBean();
					newP.setUserId(p.getPatient().getId());
					// A missing real name is stored as the literal text "null", so fillData and
					// filterData always have a non-null name to work with.
					if (p.getPatient().getRealname() == null) {
						newP.setName("null");
					} else {
						newP.setName(p.getPatient().getRealname());
					}
					newP.setAge(DateUtils.getAgeByLong(p.getPatient()
							.getBirthday()));
					newP.setHead(p.getPatient().getFaviconUrl());
					newP.setAddingGroupFlag(false);
					newP.setChooseFlag(false);
					// In single-pick mode, the patient chosen on the previous screen starts out
					// selected (ids compared ignoring case).
					if (choosedPatient != null && chooseOne) {
						if (p.getPatient().getId()
								.equalsIgnoreCase(choosedPatient)) {
							newP.setAddingGroupFlag(true);
						}
					}
					newP.setPhone(p.getPatient().getPhone());
					newP.setGender(p.getPatient().getGender());
					// Patients the caller already holds are marked with chooseFlag, compared
					// ignoring case.
					for (String s : patientId) {
						if (s.equalsIgnoreCase(p.getPatient().getId())) {
							newP.setChooseFlag(true);
							break;
						}
					}
					sortDataList.add(newP);
				}
			}
			// Sort letters and initials are filled in before the list is sorted and displayed.
			fillData(sortDataList);
			// 根据a-z进行排序源数据
			Collections.sort(sortDataList, pinyinComparator);
			// The adapter receives the same list object, so flag changes below appear after
			// notifyDataSetChanged.
			mAdapter = new GroupAddPatientAdapter(mContext, sortDataList);
			mListView.setAdapter(mAdapter);

			// 点击条目切换选中状态
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapaterView, View view,
						int position, long arg3) {
					// Tapping an unselected entry clears every flag and then selects that one.
					// Tapping the selected entry clears it, leaving nothing selected.
					if(chooseOne){
						if (!sortDataList.get(position).isAddingGroupFlag()) {
							for(PersonBean p: sortDataList){
								p.setAddingGroupFlag(false);
							}
							sortDataList.get(position).setAddingGroupFlag(true);
						} else {
							sortDataList.get(position).setAddingGroupFlag(false);
						}
						mAdapter.notifyDataSetChanged();
					}else{
						// Entries already held by the caller cannot be toggled. Any other entry
						// flips its adding flag on each tap.
						if (!sortDataList.get(position).isChooseFlag()) {
							if (sortDataList.get(position).isAddingGroupFlag()) {
								sortDataList.get(position).setAddingGroupFlag(false);
							} else {
								sortDataList.get(position).setAddingGroupFlag(true);
							}
							mAdapter.notifyDataSetChanged();
						}
					}					
				}
			});
		} else {
			// An expired or invalid token gets its own error toast. Any other message is shown as
			// given.
			if(msg.equals("invalid accessToken")){
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(this);
			}else{
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Empty, because this screen only issues the getAllRelation request. The same holds for the
	 * callbacks below.
	 */
	@Override
	public void getOneRelation(String json, PatientRelationResponseBean mPatientRl,
			int status, String msg) {

	}

	@Override
	public void deleteOneRelation(String json, int status) {
		
	}

	@Override
	public void getOneRelationByPid(String json,
			GetOneRelationByPidResponseBean mPatientRlList, int status, String msg) {
		
	}

    @Override
	public void getNewPatientList(String json, List<PatientDetailResponseBean> mNewPatient,
			int status, String msg) {
		
	}

	@Override
	public void createPatientGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
		
	}

	@Override
	public void deleteGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
		
	}

	@Override
	public void removePatientFromGroup(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Starts analytics session tracking. It is paired with MobclickAgent.onPause in onPause.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
