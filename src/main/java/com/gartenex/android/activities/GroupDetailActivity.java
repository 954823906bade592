/*
 * Shows one patient group as a grid of patient tiles with the group name in an editable header.
 * From it the user can add patients, remove them, rename the group or delete it, or create a new
 * group when the launching intent carries no group name. Patient data is held as four
 * index-aligned string lists plus a snapshot of the starting IDs, and the grid's tile list is
 * rebuilt from those lists at start and after patients are picked in another screen. Saving
 * compares the current state with the snapshot and sends one request through the presenter; the
 * view callbacks then chain a follow-up request (remove dropped patients, or delete the old group
 * after a rename) or post an UpdateGroupEvent and close. Leaving with unsaved changes, by the
 * return button or the back key, first asks whether to save.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.GroupPatientAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateGroupEvent;
import com.gartenex.android.mvp.bean.request.CreatePatientGroupRequest;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.view.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the return, save and delete-group views, and as the
 * presenter's view, receiving request results on the callback methods below.
 */
public class GroupDetailActivity extends BaseRoboActivity implements View.OnClickListener,
            PatientRelationView {

    private Context mContext;
    private MyActivityManager am;

    private LayoutInflater layoutInflater;
    /**
     * Presenter that sends the group requests; their results come back through the
     * PatientRelationView callbacks of this class.
     */
    private PatientRelationPresenter mPRP;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * groupName is the name the screen was opened with, and is null for a new group. newGroupName
     * is the name being saved and is read by the callbacks to choose the next step; the
     * delete-group confirmation sets it to null so deleteGroup reports a deletion.
     */
    private String uid, accessToken, groupName, newGroupName;
    /**
     * Four parallel lists in which index i of each describes the same patient. Tiles are built
     * only when all four have equal sizes, and removals and additions touch all four at the same
     * index.
     */
    private ArrayList<String> patientName, patientUrl, patientId, patientPhone;
    /**
     * Backing list of the grid: one tile with utype "1" per patient in list order, then an add
     * tile "7", then a delete-mode tile "8" only when there is at least one patient. Patient tile
     * positions therefore match the indexes of the parallel lists.
     */
    private List<PersonBean> mPersonList;
    private GroupPatientAdapter mGroupAdapter;

    private View headerView, footerView;
    private GridViewWithHeaderAndFooter mGridView;
    private EditText mEtGroupName;
    private TextView mTvSave, title;
    private LinearLayout mTvDelete;
    private RelativeLayout mRlReturn;
    private boolean isExit = false;

    /**
     * True while the grid is in delete mode, where tapping a patient tile removes it instead of
     * opening its details.
     */
    private Boolean mDeleteFlag = false;
    /**
     * IDs the screen started with, copied element by element so that edits to patientId leave this
     * list unchanged; the save and exit logic diff against it.
     */
    private ArrayList<String> oldPatientId = new ArrayList<>();
    /**
     * Filled by saveData when the name is unchanged and read again in createPatientGroup, so the
     * removal step can run after the addition step has finished.
     */
    private ArrayList<String> deletePatientId = new ArrayList<>();
    private ArrayList<String> addPatientId = new ArrayList<>();
    private InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mContext = this;
        am = MyActivityManager.getInstance();
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        am.addActivity(this);

        // Order matters: initView fills the patient lists and views that initData turns into
        // tiles, and setListener needs both.
        initView();
        initData();
        setListener();
    }

    private void initView() {

        mPRP = new PatientRelationPresenter(this);

        Intent data = getIntent();
        uid = data.getStringExtra("uid");
        accessToken = data.getStringExtra("accessToken");
        groupName = data.getStringExtra("groupName");

        patientName = data.getStringArrayListExtra("patientName");
        patientUrl = data.getStringArrayListExtra("patientUrl");
        patientId = data.getStringArrayListExtra("patientId");
        // Snapshot of the starting IDs; with no patientId extra the snapshot stays empty.
        if (patientId != null){
            for(String p:patientId)
                oldPatientId.add(p);
        }

        patientPhone = data.getStringArrayListExtra("patientPhone");
        // The lists are replaced with empty ones only when all four are missing, as for a new
        // group; initData then builds just the add tile.
        if (patientName == null && patientUrl == null
                && patientId == null && patientPhone == null){
            patientName = new ArrayList<>();
            patientUrl = new ArrayList<>();
            patientId = new ArrayList<>();
            patientPhone = new ArrayList<>();
        }

        mRlReturn = (RelativeLayout) findViewById(R.id.rl_group_detail_return);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_group_patient);
        title = (TextView) findViewById(R.id.tv_group_detail_title);

        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = lif.inflate(R.layout.header_group_detail, mGridView, false);
        mTvSave = (TextView) findViewById(R.id.tv_group_detail_save);
        mEtGroupName = (EditText) headerView.findViewById(R.id.et_header_group_detail);
        // The editable name field is the grid's header view, so the name scrolls with the tiles.
        mGridView.addHeaderView(headerView);

        footerView = lif.inflate(R.layout.footer_group_detail, mGridView, false);
        mTvDelete = (LinearLayout) footerView.findViewById(R.id.ll_footer_group_detail_delete);

        // With a name, the screen edits an existing group: the footer holding the delete-group
        // control is attached and the name is prefilled. Without one it is in add mode: the footer
        // is never attached and the title reads Add group.
        if (groupName != null){
            mGridView.addFooterView(footerView);
            mEtGroupName.setText(groupName);
        }
        else {
            mTvDelete.setVisibility(View.GONE);
            title.setText("添加分组");
        }
    }

    /**
     * Builds the tile list from the parallel lists. Example: two patients give [p0, p1, add(7),
     * delete(8)], while no patients give just [add(7)], so delete mode can't be entered on an
     * empty group.
     */
    private void initData(){
        mPersonList = new ArrayList<>();

        // If the lists disagree in size, no patient tiles are built at all and the screen shows
        // only the add tile.
        if (!(patientName.size()!=patientUrl.size() || patientName.size()!=patientId.size()
                || patientName.size()!=patientPhone.size())){
            for (int i = 0; i < patientName.size(); i ++){

                PersonBean mPersonBean = new PersonBean();

                mPersonBean.setUtype("1");
                mPersonBean.setName(patientName.get(i));
                mPersonBean.setHead(patientUrl.get(i));
                mPersonBean.setUserId(patientId.get(i));
                mPersonBean.setPhone(patientPhone.get(i));
                mPersonList.add(mPersonBean);
            }
        }

        if (mPersonList.size() > 0){
            PersonBean mPersonAdd = new PersonBean();
            mPersonAdd.setUtype("7");
            PersonBean mPersonDelete = new PersonBean();
            mPersonDelete.setUtype("8");

            mPersonList.add(mPersonAdd);
            mPersonList.add(mPersonDelete);
        }
        else{
            PersonBean mPersonAdd = new PersonBean();
            mPersonAdd.setUtype("7");

            mPersonList.add(mPersonAdd);
        }

        mGroupAdapter = new GroupPatientAdapter(this, mPersonList);
        mGridView.setAdapter(mGroupAdapter);
    }

    private void setListener(){
        mRlReturn.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Ignores positions at or past the end of the tile list, such as grid cells that
                // are not tiles.
                if (position < mPersonList.size()) {
                    if (!mDeleteFlag) {  //点击时未删除状态
                        // Add tile: opens the patient picker with the current IDs under request
                        // code 0; the picked patients come back in onActivityResult.
                        if (mPersonList.get(position).getUtype().equals("7")) {
                            Intent groupAddInt = new Intent(mContext, GroupAddPatientActivity.class);
                            groupAddInt.putExtra("uid", uid);
                            groupAddInt.putExtra("accessToken", accessToken);
                            groupAddInt.putStringArrayListExtra("patientId", patientId);
                            startActivityForResult(groupAddInt, 0);
                        } else if (mPersonList.get(position).getUtype().equals("8")) {
                            mDeleteFlag = true;
                            for (PersonBean personBean : mPersonList) {
                                personBean.setDeletingFlag(true);
                            }
                        } else {
                            // Patient tile: opens that patient's detail screen with the tile's
                            // fields. Age and gender are whatever the bean holds, since initData
                            // sets neither.
                            PersonBean mPersonBean = mPersonList.get(position);
                            Intent personIntent = new Intent(mContext, PatientDetailActivity.class);
                            personIntent.putExtra("uid", uid);
                            personIntent.putExtra("accessToken", accessToken);
                            personIntent.putExtra("pid", mPersonBean.getUserId());
                            personIntent.putExtra("head", mPersonBean.getHead());
                            personIntent.putExtra("name", mPersonBean.getName());
                            personIntent.putExtra("age", mPersonBean.getAge());
                            personIntent.putExtra("gender", mPersonBean.getGender());
                            personIntent.putExtra("phone", mPersonBean.getPhone());
                            personIntent.putExtra("relationId", -1);
                            startActivity(personIntent);
                        }
                    }else {
                        // In delete mode, tapping the add or delete tile leaves delete mode. If no
                        // patients remain ([add, delete]), the delete tile is dropped so only the
                        // add tile is left.
                        if(mPersonList.get(position).getUtype().equals("7")
                                || mPersonList.get(position).getUtype().equals("8")) {
                            mDeleteFlag = false;
                            for (PersonBean personBean : mPersonList) {
                                personBean.setDeletingFlag(false);
                            }

                            if (mPersonList.size() == 2 && mPersonList.get(1).getUtype().equals("8")){
                                mPersonList.remove(1);
                            }
                        }else {

                            // Removes the tapped patient from the tile list and, at the same
                            // index, from all four parallel lists; these stay aligned because
                            // patient tiles come first. Nothing is sent to the server until save.
                            mPersonList.remove(position);
                            patientName.remove(position);
                            patientUrl.remove(position);
                            patientId.remove(position);
                            patientPhone.remove(position);
                            Toast.makeText(mContext, "position="+String.valueOf(position)+" size="+String.valueOf(mPersonList.size()), Toast.LENGTH_SHORT).show();

                            // A size of 2 here means no patients remain, only the add and delete
                            // tiles. Delete mode ends and the first tile's deleting mark is
                            // cleared.
                            if (mPersonList.size() == 2){
                                mDeleteFlag = false;
                                mPersonList.get(0).setDeletingFlag(false);
                            }
                        }
                    }

                    // Redraws the grid after whichever branch above ran.
                    mGroupAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_group_detail_return:
                remindReturn();
                break;
            case R.id.tv_group_detail_save:
                saveData();
                break;
            case R.id.ll_footer_group_detail_delete:
                // Delete-group control: asks for confirmation in a dialog built from the shared
                // dialog layout, which can't be closed by tapping outside it.
                final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
                alertDialogExit.show();
                alertDialogExit.setCanceledOnTouchOutside(false);
                Window window = alertDialogExit.getWindow();
                window.setContentView(R.layout.dialog_common);

                TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
                tvTitle.setText("确认删除该分组?");
                final TextView tv_cancle = (TextView) window.findViewById(R.id.tv_dialog_cancel);
                final TextView tv_assure = (TextView) window.findViewById(R.id.tv_dialog_assure);

                tv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialogExit.cancel();
                    }
                });

                tv_assure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the group deletion under the original name. newGroupName is nulled
                        // so the deleteGroup callback shows the deletion message rather than the
                        // save message.
                        mPRP.deleteGroupPatient(UrlConstants.getDeletePatientGroupUrl(uid, groupName, accessToken));
                        newGroupName = null;
                        try {
                            showProgressDialog("", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        alertDialogExit.cancel();
                    }
                });
                break;
        }
    }

    /**
     * Validates input, then sends the first request of a save; the rest runs in the callbacks. An
     * empty name or an empty patient list stops with a toast and sends nothing, so a group can't
     * be saved with zero patients.
     */
    private void saveData(){
        newGroupName = mEtGroupName.getText().toString();
        if (newGroupName.equalsIgnoreCase("")){
            Toast.makeText(this, "请输入组名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (patientId.size() != 0) {
            if (groupName != null) {
                // Unchanged name (ignoring case): diff the current IDs against the snapshot,
                // comparing both ignoring case. Example: old [a, b, c] and now [b, c, d] give add
                // [d] and delete [a].
                if (groupName.equalsIgnoreCase(newGroupName)) {
                    //need to compare patientId to old patientId
                    boolean sameP;
                    // Fresh lists on each save, so a retry after a failed request doesn't carry
                    // over an earlier diff.
                    addPatientId = new ArrayList<>();
                    deletePatientId = new ArrayList<>();
                    for (String p: patientId) {
                        sameP = false;
                        for (String op: oldPatientId) {
                            Log.e(TAG, "patientId: "+patientId+", oldPatientId: "+oldPatientId);
                            if (p.equalsIgnoreCase(op)){
                                sameP = true;
                                break;
                            }
                        }
                        if (!sameP){
                            addPatientId.add(p);
                        }
                    }

                    for (String p: oldPatientId) {
                        sameP = false;
                        for (String op: patientId) {
                            if (p.equalsIgnoreCase(op)){
                                sameP = true;
                                break;
                            }
                        }
                        if (!sameP){
                            deletePatientId.add(p);
                        }
                    }

                    // Additions go first, as a create request with the existing name and only the
                    // new IDs; any removals follow from createPatientGroup. With only removals,
                    // the remove request is sent now. With no difference at all, the screen just
                    // closes.
                    if (addPatientId.size() >0){
                        CreatePatientGroupRequest mGroupRst = new CreatePatientGroupRequest();
                        mGroupRst.setName(newGroupName);
                        mGroupRst.setPatientIds(addPatientId);
                        mPRP.createGroupPatient(UrlConstants.getCreatePatientGroupUrl(uid, accessToken), mGroupRst);
                        // Any exception from showing the progress dialog is only printed; the
                        // request has already been sent.
                        try {
                            showProgressDialog("", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        if (deletePatientId.size() > 0) {
                            CreatePatientGroupRequest mGroupRstRemove = new CreatePatientGroupRequest();
                            mGroupRstRemove.setName(newGroupName);
                            mGroupRstRemove.setPatientIds(deletePatientId);
                            mPRP.removePatientFromGroup(UrlConstants.getRemovePatientGroupUrl(uid, accessToken), mGroupRstRemove);
                            try {
                                showProgressDialog("", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            finish();
                        }
                    }
                } else {
                    // Renamed group: a new group is created with the new name and all current
                    // patients, and createPatientGroup then deletes the group under the old name.
                    CreatePatientGroupRequest mGroupRst = new CreatePatientGroupRequest();
                    mGroupRst.setName(newGroupName);
                    mGroupRst.setPatientIds(patientId);
                    mPRP.createGroupPatient(UrlConstants.getCreatePatientGroupUrl(uid, accessToken), mGroupRst);
                    try {
                        showProgressDialog("", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // New group: create it with the entered name and all selected patients.
                CreatePatientGroupRequest mGroupRst = new CreatePatientGroupRequest();
                mGroupRst.setName(newGroupName);
                mGroupRst.setPatientIds(patientId);
                mPRP.createGroupPatient(UrlConstants.getCreatePatientGroupUrl(uid, accessToken), mGroupRst);
                try {
                    showProgressDialog("", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            Toast.makeText(this, "请选择患者", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Decides whether leaving needs a save prompt. The name counts as changed when a new group has
     * any text, or when an existing group's text differs from groupName ignoring case.
     */
    private void remindReturn(){
        boolean needDialog = false;
        if (groupName == null && mEtGroupName.getText().toString().equalsIgnoreCase("")){
        }else{
            if (groupName!= null && mEtGroupName.getText().toString().equalsIgnoreCase(groupName)) {
            }else {
                needDialog = true;
            }
        }

        // Patients count as changed when the counts differ or, with equal counts, when some
        // current ID is absent from the snapshot. Example: old [a, b] and now [a, c]: c is not
        // found, so the prompt is shown.
        if (patientId.size() == 0 && oldPatientId.size() ==0){}
        else {
            if (patientId.size() == oldPatientId.size()) {
                boolean sameP;
                for (String p: patientId) {
                    sameP = false;
                    for (String op: oldPatientId) {
                        if (p.equalsIgnoreCase(op)){
                            sameP = true;
                            break;
                        }
                    }
                    if (!sameP){
                        needDialog = true;
                        break;
                    }
                }
            }else {
                needDialog = true;
            }
        }

        // Nothing changed, so the screen closes without asking.
        if (!needDialog){
            finish();
            return;
        }

        final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
        alertDialogExit.show();
        alertDialogExit.setCanceledOnTouchOutside(false);
        Window window = alertDialogExit.getWindow();
        window.setContentView(R.layout.dialog_common);

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
        tvTitle.setText("是否保存所做的修改?");
        final TextView tv_cancle = (TextView) window.findViewById(R.id.tv_dialog_cancel);
        final TextView tv_assure = (TextView) window.findViewById(R.id.tv_dialog_assure);
        // The shared dialog layout is relabelled No and Yes; No closes without saving.
        tv_cancle.setText("否");
        tv_assure.setText("是");

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogExit.cancel();
                finish();
            }
        });

        // Yes runs saveData. If that stops on an empty name or an empty patient list, the screen
        // stays open; otherwise the callbacks close it once the requests succeed.
        tv_assure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogExit.cancel();
                //need to save information
                saveData();
                isExit = true;
            }
        });
    }

    /**
     * Sends the back key to the same save prompt as the return button. super.onKeyDown is not
     * called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            remindReturn();
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles any RESULT_OK whatever the request code: appends the picked patients to the
        // parallel lists, then rebuilds the tile list and a new adapter the same way initData
        // does.
        switch (resultCode){
            case RESULT_OK:
                ArrayList<String> newPatientName = data.getStringArrayListExtra("newPatientName");
                ArrayList<String> newPatientUrl = data.getStringArrayListExtra("newPatientUrl");
                ArrayList<String> newPatientId = data.getStringArrayListExtra("newPatientId");
                ArrayList<String> newPatientPhone = data.getStringArrayListExtra("newPatientPhone");

                mPersonList = new ArrayList<>();

                // Picked patients are appended only when all four extras exist and have equal
                // sizes; otherwise the grid is just rebuilt from the current lists.
                if (newPatientName != null && newPatientUrl != null && newPatientId != null
                        && newPatientPhone != null){
                    if (!(newPatientName.size()!=newPatientUrl.size() || newPatientName.size()!=newPatientId.size()
                            || newPatientName.size()!=newPatientPhone.size())){
                        for (int i = 0; i < newPatientName.size(); i ++){
                            patientName.add(newPatientName.get(i));
                            patientUrl.add(newPatientUrl.get(i));
                            patientId.add(newPatientId.get(i));
                            patientPhone.add(newPatientPhone.get(i));
                        }
                    }
                }

                if (!(patientName.size()!=patientUrl.size() || patientName.size()!=patientId.size()
                        || patientName.size()!=patientPhone.size())){
                    for (int i = 0; i < patientName.size(); i ++){

                        PersonBean mPersonBean = new PersonBean();

                        mPersonBean.setUtype("1");
                        mPersonBean.setName(patientName.get(i));
                        mPersonBean.setHead(patientUrl.get(i));
                        mPersonBean.setUserId(patientId.get(i));
                        mPersonBean.setPhone(patientPhone.get(i));
                        mPersonList.add(mPersonBean);
                    }
                }

                if (mPersonList.size() > 0){
                    PersonBean mPersonAdd = new PersonBean();
                    mPersonAdd.setUtype("7");
                    PersonBean mPersonDelete = new PersonBean();
                    mPersonDelete.setUtype("8");

                    mPersonList.add(mPersonAdd);
                    mPersonList.add(mPersonDelete);
                }
                else{
                    PersonBean mPersonAdd = new PersonBean();
                    mPersonAdd.setUtype("7");

                    mPersonList.add(mPersonAdd);
                }

                mGroupAdapter = new GroupPatientAdapter(this, mPersonList);
                mGridView.setAdapter(mGroupAdapter);

                break;
        }
    }

    /**
     * This and the following empty callbacks take no action on their results in this screen.
     */
    @Override
    public void getAllRelation(String patientRelation, List<PatientRelationResponseBean> mPatientRlList, int rstStatus, String errorResponse) {

    }

    @Override
    public void getNewPatientList(String patientRelation, List<PatientDetailResponseBean> mNewPatient, int rstStatus, String errorResponse) {

    }

    @Override
    public void getOneRelation(String relation, PatientRelationResponseBean mPatientRl, int rstStatus, String errorResponse) {

    }

    @Override
    public void getOneRelationByPid(String relation, GetOneRelationByPidResponseBean mPatientRl, int rstStatus, String errorResponse) {

    }

    @Override
    public void deleteOneRelation(String json, int status) {

    }

    /**
     * Second stage of a save after a create request. On a 2xx status, a renamed existing group has
     * its old-name group deleted; otherwise any pending removals from saveData are sent. With
     * none, the save is complete: a toast is shown, listeners are notified through
     * UpdateGroupEvent and the screen closes.
     */
    @Override
    public void createPatientGroup(String createResult, List<PatientRelationResponseBean> mUserGroup, int rstStatus, String errorResponse) {
        if (rstStatus >=200 && rstStatus < 300){
            // A null groupName means a new group, which has no old group to delete.
            if (groupName != null && !groupName.equalsIgnoreCase(newGroupName)){
                mPRP.deleteGroupPatient(UrlConstants.getDeletePatientGroupUrl(uid, groupName, accessToken));
                try {
                    showProgressDialog("", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                if (deletePatientId.size() > 0) {
                    CreatePatientGroupRequest mGroupRst = new CreatePatientGroupRequest();
                    mGroupRst.setName(newGroupName);
                    mGroupRst.setPatientIds(deletePatientId);
                    mPRP.removePatientFromGroup(UrlConstants.getRemovePatientGroupUrl(uid, accessToken), mGroupRst);
                    try {
                        showProgressDialog("", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(this, "保存分组成功", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();

                    EventBus.getDefault().post(new UpdateGroupEvent());
                    finish();
                }
            }
        }else {
            // On failure the progress dialog closes and the error text is shown, or the shared
            // expired-token toast when the error equals invalid accessToken; the screen stays open
            // so the user can retry.
            dismissProgressDialog();
            //over token toast

                if (errorResponse.equals("invalid accessToken")) {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(this);
            }
            else{
                Toast.makeText(this, errorResponse, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Ends both a group deletion and a rename. The delete confirmation nulled newGroupName, so a
     * non-null, different name means the rename path and the save message; otherwise the deletion
     * message is shown. Either way listeners are notified and the screen closes.
     */
    @Override
    public void deleteGroup(String deleteResult, List<PatientRelationResponseBean> mUserGroup, int rstStatus, String errorResponse) {
        if (rstStatus >=200 && rstStatus < 300){

            // groupName is non-null here. The delete footer is attached only for an existing
            // group, and createPatientGroup sends a deletion only when groupName is non-null.
            if (newGroupName != null && !groupName.equalsIgnoreCase(newGroupName)){
                Toast.makeText(this, "保存分组成功", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "删除分组成功", Toast.LENGTH_SHORT).show();
            }
            dismissProgressDialog();

            EventBus.getDefault().post(new UpdateGroupEvent());
            finish();
        }else {
            dismissProgressDialog();
            //over token toast

            if (errorResponse.equals("invalid accessToken")){
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(this);
            }
            else{
                Toast.makeText(this, errorResponse, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Final stage when patients were dropped from a group whose name is unchanged, reached either
     * from saveData directly or after the additions in createPatientGroup.
     */
    @Override
    public void removePatientFromGroup(String deleteResult, List<PatientRelationResponseBean> mUserGroup, int rstStatus, String errorResponse) {
        // The progress dialog is dismissed before the status is checked, so it closes on failure
        // too.
        dismissProgressDialog();
        if (rstStatus >=200 && rstStatus < 300){
            Toast.makeText(this, "保存分组成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new UpdateGroupEvent());
            finish();

        }else {
            //over token toast

            if (errorResponse.equals("invalid accessToken")){
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(this);
            }
            else{
                Toast.makeText(this, errorResponse, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reports the screen's resume and pause to the Umeng analytics agent.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 关闭软键盘
        MobclickAgent.onPause(this);
    }
}
