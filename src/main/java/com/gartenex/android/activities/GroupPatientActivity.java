/*
 * Shows the user's patients sorted into named groups and opens a group's detail screen. On create
 * it reads uid and accessToken from the launching intent, asks PatientRelationPresenter for every
 * patient relation and shows a progress dialog. The presenter answers through getAllRelation,
 * which regroups the relations by group name and binds them to a GroupAdapter. Tapping a row
 * passes that group's patients to GroupDetailActivity as parallel string lists, while the add icon
 * opens the same screen with only the credentials. An UpdateGroupEvent posted on EventBus repeats
 * the same fetch, and the other PatientRelationView callbacks are left empty here.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.GroupAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateGroupEvent;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.net.bean.GroupPatientBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupPatientActivity extends BaseRoboActivity implements View.OnClickListener,PatientRelationView {
    private Context mContext;
    private MyActivityManager am;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String uid,accessToken;
    private PatientRelationPresenter mPRP;
    private ListView mListView;
    private ImageView mIvGroupAdd;
    private RelativeLayout mRlReturn;
    /**
     * Rebuilt on each successful getAllRelation and null before the first one; row clicks index
     * into it by position, so it has to hold the same groups the adapter shows.
     */
    private ArrayList<GroupPatientBean> mGroupList;
    private GroupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_patient);
        // Registration lets onEventMainThread reload the list after a group changes; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        mContext = this;
        am = MyActivityManager.getInstance();
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        am.addActivity(this);

        initView();
        setListener();
        getData();

    }

    private void initView(){
        mPRP = new PatientRelationPresenter(this);
        uid = getIntent().getStringExtra("uid");
        accessToken = getIntent().getStringExtra("accessToken");
        mListView = (ListView) findViewById(R.id.listview_group);
        mIvGroupAdd = (ImageView) findViewById(R.id.iv_group_add);
        mRlReturn = (RelativeLayout) findViewById(R.id.rl_group_patient_return);
    }

    private void setListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                GroupPatientBean mGPB = mGroupList.get(position);
                Intent groupDetailInt = new Intent(mContext,GroupDetailActivity.class);
                groupDetailInt.putExtra("uid",uid);
                groupDetailInt.putExtra("accessToken",accessToken);
                groupDetailInt.putExtra("groupName",mGPB.getGroupName());
                ArrayList<String> patientName = new ArrayList<String>();
                ArrayList<String> patientUrl = new ArrayList<String>();
                ArrayList<String> patientId = new ArrayList<String>();
                ArrayList<String> patientPhone = new ArrayList<String>();
                // The four lists are filled in step, so index i in each describes the same
                // patient, and GroupDetailActivity has to read them by matching index.
                for(PatientRelationResponseBean p : mGPB.getPatientRlList()){
                    patientName.add(p.getPatient().getRealname());
                    patientUrl.add(p.getPatient().getFaviconUrl());
                    patientId.add(p.getPatient().getId());
                    patientPhone.add(p.getPatient().getPhone());
                }
                groupDetailInt.putStringArrayListExtra("patientName",patientName);
                groupDetailInt.putStringArrayListExtra("patientUrl",patientUrl);
                groupDetailInt.putStringArrayListExtra("patientId",patientId);
                groupDetailInt.putStringArrayListExtra("patientPhone",patientPhone);
                startActivity(groupDetailInt);
            }
        });
        mIvGroupAdd.setOnClickListener(this);
        mRlReturn.setOnClickListener(this);
    }

    private void getData(){
        // The request goes out before the dialog is shown; getAllRelation dismisses the dialog
        // whatever the result code.
        mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, accessToken, 1000));
        // An exception from showing the dialog is printed and not rethrown, so getData returns
        // normally with the request already sent.
        try {
            showProgressDialog("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_group_patient_return:
                finish();
                break;
            case R.id.iv_group_add:
                // Unlike a row tap, only the credentials are passed here, with no groupName and no
                // patient lists.
                Intent groupDetailInt =new Intent(mContext,GroupDetailActivity.class);
                groupDetailInt.putExtra("uid",uid);
                groupDetailInt.putExtra("accessToken",accessToken);
                startActivity(groupDetailInt);break;
            default:break;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted UpdateGroupEvent; it repeats
     * getData's request and dialog so the list is rebuilt from the server's current data.
     */
    public void onEventMainThread(UpdateGroupEvent event) {
        mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, accessToken, 1000));
        try {
            showProgressDialog("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getOneRelationByPid(String result, GetOneRelationByPidResponseBean _getOneRelationByPidResponseBean, int ret, String msg) {

    }

    @Override
    public void getAllRelation(String result, List<PatientRelationResponseBean> mPatientRlList, int ret, String msg) {
        dismissProgressDialog();
        // Any 2xx code counts as success; the invalid-token message gets its own handler, and
        // every other failure shows the server message as a toast.
        if (ret >= 200 && ret < 300) {
            mGroupList = new ArrayList<>();
            if(mPatientRlList != null){
            for (PatientRelationResponseBean p : mPatientRlList){
                // Relations with a null or empty group list are skipped, so a patient without
                // groups appears in no row.
                if (p.getGroupNames() != null && p.getGroupNames().size() != 0){
                    for (String name : p.getGroupNames()){
                        boolean addGroup = false;
                        // Group names are matched ignoring case, and the first spelling seen
                        // becomes the row's name. For example, patient A in [Diabetes] and patient
                        // B in [diabetes, Heart] give two rows: Diabetes with A and B, and Heart
                        // with B; a patient in several groups is added to each one.
                        for (GroupPatientBean g : mGroupList){
                            if (g.getGroupName().equalsIgnoreCase(name)){
                                g.getPatientRlList().add(p);
                                addGroup = true;
                                break;
                            }
                        }
                        if (!addGroup){
                            GroupPatientBean mGPB = new GroupPatientBean();
                            mGPB.setGroupName(name);
                            List<PatientRelationResponseBean> mPRB = new ArrayList<>();
                            mPRB.add(p);
                            mGPB.setPatientRlList(mPRB);
                            mGroupList.add(mGPB);
                        }
                    }
                }
            }
                // Runs only when the relation list was non-null; with a null list the ListView
                // keeps whatever adapter it already had.
                mAdapter = new GroupAdapter(this,mGroupList);
                mListView.setAdapter(mAdapter);
            }
        } else if (msg.equals("invalid accessToken")){
            ErrorShowToast est = ErrorShowToast.getInstance();
            est.showErrorAccesstokenToast(this);
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getOneRelation(String result, PatientRelationResponseBean mPatientRl, int ret, String msg) {

    }

    @Override
    public void deleteOneRelation(String result, int ret) {

    }

    @Override
    public void createPatientGroup(String result, List<PatientRelationResponseBean> mNewPatientRl, int ret, String msg) {

    }

    @Override
    public void deleteGroup(String result, List<PatientRelationResponseBean> mNewPatientRl, int ret, String msg) {

    }

    @Override
    public void removePatientFromGroup(String result, List<PatientRelationResponseBean> mNewPatientRl, int ret, String msg) {

    }

    @Override
    public void getNewPatientList(String result, List<PatientDetailResponseBean> mNewPatient, int ret, String msg) {

    }
    /**
     * Paired with onPause so MobclickAgent can record the span this screen spends in the
     * foreground.
     */
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so EventBus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }
}
