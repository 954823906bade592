/*
 * Shows one scheduled project for a patient (the patient, the project type, its date and time, and
 * the reminder lead time) and lets the user change the type or cancel the project. On create it
 * reads uid, accessToken, projectId and isFinished from the intent and asks ProjectPresenter for
 * the project. searchProjectById stores the response in mPRB, fills the views, then looks up the
 * patient's relation id in saved preferences. Taps that need the project do nothing until mPRB is
 * set. Choosing a new type in ProjectTypeChooseActivity, or confirming the cancel dialog with a
 * reason, sends a modifyProject request whose answer arrives in modifyProjectById.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.request.ProjectRequestBean;
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.mvp.bean.response.ProjectTypeResponseBean;
import com.gartenex.android.mvp.presenter.ProjectPresenter;
import com.gartenex.android.mvp.view.ProjectView;
import com.gartenex.android.net.bean.PersonBean;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.utils.CircleTransform;
import com.gartenex.android.utils.DateUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HealthProjectDetailActivity extends BaseRoboActivity implements View.OnClickListener,ProjectView{
    private Context mContext;
    private MyActivityManager am;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String uid;
    private String accessToken;
    /**
     * Defaults to -1 when the intent has no projectId, and is used as-is in both the fetch and the
     * modify URLs.
     */
    private int projectId;
    /**
     * When true the delete row is made invisible, so a finished project cannot be cancelled from
     * this screen.
     */
    private boolean projectIsFinished;
    private Boolean mRemindMeFlag = true;
    private Boolean mRemindPatientFlag = true;
    private RelativeLayout mRlReturn,mRlPatient,mRlDelete;
    private TextView mTvSendMsg,mTvName,mTvAge,mTvContent,mTvTime,mTvMinuteInAdvance;
    private ImageView mIvGender,mIvHead;
    ProjectPresenter mProjectP;
    /**
     * The project last loaded by searchProjectById, null until then; the confirm branch of onClick
     * declares a local ProjectRequestBean with this same name.
     */
    ProjectResponseBean mPRB;
    /**
     * Stays 0 unless getRelationId finds the patient in the saved list; it is passed to
     * PatientDetailActivity as relationId.
     */
    private int RelationId;
    private FileInfoRecording patientFile;
    //删除dialog
    private String mDeleteReason;
    /**
     * A new dialog is built on each initDelete call; the cancel and confirm branches of onClick
     * close it.
     */
    private AlertDialog alertDialogDelete;
    private TextView mTvDeleteAssure,mTvDeleteCancel;
    private Window windowDelete;
    private EditText mEtDelete;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_project_detail);
        mContext = this;
        am = MyActivityManager.getInstance();
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        am.addActivity(this);
        // Kept so the keyboard opened for the dialog's reason field can be hidden before the
        // dialog closes.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        setListener();
        getData();
    }


    private void initView(){
        mProjectP = new ProjectPresenter(this);
        uid = getIntent().getStringExtra("uid");
        accessToken = getIntent().getStringExtra("accessToken");
        projectId = getIntent().getIntExtra("projectId", -1);
        projectIsFinished = getIntent().getBooleanExtra("isFinished",false);
        mRlReturn = (RelativeLayout)findViewById(R.id.rl_health_project_detail_return);
        mRlPatient = (RelativeLayout)findViewById(R.id.rl_health_project_detail_patient);
        mRlDelete = (RelativeLayout)findViewById(R.id.rl_health_project_detail_delete);
        mTvSendMsg = (TextView)findViewById(R.id.tv_health_project_detail_send_message);
        mIvGender = (ImageView)findViewById(R.id.iv_health_project_detail_patient);
        mIvHead = (ImageView)findViewById(R.id.iv_health_project_detail_head);
        mTvName = (TextView)findViewById(R.id.tv_health_project_detail_name);
        mTvAge = (TextView)findViewById(R.id.tv_health_project_detail_age);
        mTvContent = (TextView)findViewById(R.id.tv_health_project_detail_project_name);
        mTvTime = (TextView)findViewById(R.id.tv_health_project_detail_project_time);
        mTvMinuteInAdvance = (TextView)findViewById(R.id.tv_health_project_minute_in_advance);

        if (projectIsFinished){
            mRlDelete.setVisibility(View.INVISIBLE);
        }
    }

    private void setListener(){
        mRlReturn.setOnClickListener(this);
        mRlPatient.setOnClickListener(this);
        mRlDelete.setOnClickListener(this);
        mTvSendMsg.setOnClickListener(this);
        mTvContent.setOnClickListener(this);
    }

    private void getData(){
        // No progress dialog is shown, so the views stay empty until searchProjectById answers.
        mProjectP.searchProjectById(UrlConstants.getProjectByIdUrl(uid, projectId, accessToken));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_health_project_detail_return:
                finish();break;
            case R.id.rl_health_project_detail_patient:
                // mPRB is only set once searchProjectById succeeds; until then the tap does nothing.
                if (mPRB == null) break;
                Intent patientDetailInt = new Intent(mContext,PatientDetailActivity.class);
                patientDetailInt.putExtra("uid",uid);
                patientDetailInt.putExtra("accessToken",accessToken);
                patientDetailInt.putExtra("pid",mPRB.getPatient().getId());
                patientDetailInt.putExtra("head",mPRB.getPatient().getFaviconUrl());
                patientDetailInt.putExtra("name",mPRB.getPatient().getRealname());
                // The age is computed from the birthday with DateUtils.getAgeByLong, the same way
                // the age text on this screen is.
                patientDetailInt.putExtra("age",DateUtils.getAgeByLong(mPRB.getPatient().getBirthday()));
                patientDetailInt.putExtra("phone",mPRB.getPatient().getPhone());
                patientDetailInt.putExtra("gender",mPRB.getPatient().getGender());
                patientDetailInt.putExtra("relationId", RelationId);
                startActivity(patientDetailInt);break;
            // Request code 11 routes the chosen type back to onActivityResult; the type currently
            // shown is passed so the chooser knows it.
            case R.id.tv_health_project_detail_project_name: {
                if (mPRB == null) break;
                Intent changeIntent = new Intent();
                changeIntent.setClass(mContext, ProjectTypeChooseActivity.class);
                changeIntent.putExtra("uid", uid);
                changeIntent.putExtra("accessToken", accessToken);
                changeIntent.putExtra("typeName", mTvContent.getText().toString());
                startActivityForResult(changeIntent, 11);
                break;
            }
            case R.id.tv_health_project_detail_send_message:
                if (mPRB == null) break;
                Intent patientMainInt = new Intent(this, PatientMainActivity.class);
                patientMainInt.putExtra("uid", uid);
                patientMainInt.putExtra("accessToken", accessToken);
                // A null or empty patient id shows an error toast instead of opening
                // PatientMainActivity.
                if (mPRB.getPatient().getId() ==null || mPRB.getPatient().getId().equals("")){
                    Toast.makeText(mContext,"该患者状态异常，请重新登录账号",Toast.LENGTH_SHORT).show();
                } else {
                    patientMainInt.putExtra("pid", mPRB.getPatient().getId());
                    patientMainInt.putExtra("patientName", mPRB.getPatient().getRealname());
                    patientMainInt.putExtra("currentPage", 1);
                    startActivity(patientMainInt);
                }
                break;
            case R.id.rl_health_project_detail_delete:
                initDelete();
                break;
            // The dialog's buttons use this activity as their listener, so their ids are handled
            // in this same switch.
            case R.id.tv_delete_project_dialog_cancel:
                imm.hideSoftInputFromWindow(mEtDelete.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                alertDialogDelete.cancel();
                break;
            case R.id.tv_delete_project_dialog_assure:
                // An empty reason is refused with a toast and the dialog stays open.
                if (mEtDelete.getText().toString().length() == 0){
                    Toast.makeText(this,"请输入取消原因",Toast.LENGTH_SHORT).show();
                } else {
                    // The request carries the typed reason as its message and a false status.
                    ProjectRequestBean mPRB = new ProjectRequestBean();
                    mPRB.setMessages(mEtDelete.getText().toString());
                    mPRB.setStatus(false);
                    mProjectP.modifyProject(UrlConstants.getModifyProjectUrl(uid,projectId,accessToken),mPRB);
                    imm.hideSoftInputFromWindow(mEtDelete.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    alertDialogDelete.cancel();
                    // Closes without waiting for the server's reply, which still arrives in
                    // modifyProjectById.
                    finish();
                }
                break;
            default:break;
        }
    }

    /**
     * 从保存的患者列表中查找当前患者的关系ID
     */
    private void getRelationId(){
        // Reads the patient list saved as JSON under jsonText in PatientInfoFile; a missing key
        // hands an empty string to getPatientBeanFromJson.
        SharedPreferences sp = getSharedPreferences("PatientInfoFile",
                Context.MODE_PRIVATE);
        patientFile = FileInfoRecording.getInstance(this);
        List<PersonBean> pbl = new ArrayList<>();
        String ss = sp.getString("jsonText", "");
        pbl = patientFile.getPatientBeanFromJson(ss);

        // Matching starts at index 2, so the first two saved entries are never compared. The first
        // entry whose userId equals the project's patient id sets RelationId, and no match leaves
        // it unchanged.
        for (int i = 2;i<pbl.size();i++){
            if (pbl.get(i).getUserId().equals(mPRB.getPatient().getId())){
                RelationId = pbl.get(i).getRelationId();
                break;
            }
        }
    }
    private void initDelete(){
        // The dialog is shown before its window gets the custom layout, and the view lookups below
        // search that layout.
        alertDialogDelete = new AlertDialog.Builder(this).create();
        alertDialogDelete.show();
        alertDialogDelete.setCanceledOnTouchOutside(false);

        windowDelete = alertDialogDelete.getWindow();
        windowDelete.setContentView(R.layout.dialog_delete_project);
        // Clearing these flags lets the dialog's EditText take focus and receive the soft
        // keyboard, which the next line asks to be shown.
        alertDialogDelete.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialogDelete.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mTvDeleteAssure = (TextView)windowDelete.findViewById(R.id.tv_delete_project_dialog_assure);
        mTvDeleteCancel = (TextView)windowDelete.findViewById(R.id.tv_delete_project_dialog_cancel);
        mEtDelete = (EditText)windowDelete.findViewById(R.id.et_delete_project_input);
        mTvDeleteAssure.setOnClickListener(this);
        mTvDeleteCancel.setOnClickListener(this);
    }


    @Override
    public void searchProjectById(String result, ProjectResponseBean mProjectRsp, int ret, String msg) {
        if (ret >= 200 && ret < 300){
            mPRB = mProjectRsp;
            // A missing avatar is replaced by a fixed default URL written back into mPRB, so
            // PatientDetailActivity later receives the same image.
            if (mPRB.getPatient().getFaviconUrl() == null || mPRB.getPatient().getFaviconUrl().equals("")) {
                mPRB.getPatient().setFaviconUrl("http://files.example/2de000b862328a4fc861cdc8fd8db540.JPEG");
            }
            // If the load fails Picasso shows icon_head instead, and the image is drawn through
            // CircleTransform.
            Picasso.with(this).load(mPRB.getPatient().getFaviconUrl()).error(R.drawable.icon_head).transform(new CircleTransform()).into(mIvHead);
            mTvName.setText(mPRB.getPatient().getRealname());
            mTvAge.setText(DateUtils.getAgeByLong(mPRB.getPatient().getBirthday()));
            mTvContent.setText(mPRB.getProjectType());
            mTvTime.setText(DateUtils.getDateAndTimeByLong(mPRB.getDateTimestamp()));
            mTvMinuteInAdvance.setText(getAdvanceTime(mPRB.getMinutesInAdvance()));
            // Any gender value other than male, ignoring case, gets the female icon.
            if (mPRB.getPatient().getGender().equalsIgnoreCase("male")){
                Picasso.with(this).load(R.drawable.men_male).into(mIvGender);
            } else {
                Picasso.with(this).load(R.drawable.men_female).into(mIvGender);
            }
            // Runs only after mPRB is set, because the lookup compares saved entries against its
            // patient id.
            getRelationId();
        } else if (msg.equals("invalid accessToken")){
            ErrorShowToast est = ErrorShowToast.getInstance();
            est.showErrorAccesstokenToast(this);
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void searchAllProject(String result, List<ProjectResponseBean> mProjectRspList, int ret, String msg) {

    }

    @Override
    public void modifyProjectById(String result, ProjectResponseBean mProjectRsp, int ret, String msg) {
        if (ret >= 200 && ret < 300){
            // Cancelling calls finish before this reply arrives, so isFinishing() separates a
            // cancel, which gets the first text, from a type change, which gets the second.
            Toast.makeText(this,isFinishing() ? "取消成功" : "修改成功",Toast.LENGTH_SHORT).show();
        } else if (msg.equals("invalid accessToken")){
            ErrorShowToast est = ErrorShowToast.getInstance();
            est.showErrorAccesstokenToast(this);
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void searchAllProjectType(String result, ProjectTypeResponseBean mProjectRspList, int ret, String msg) {

    }

    @Override
    public void updateProjectType(String result, ProjectTypeResponseBean mProjectRsp, int ret, String msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed choice changes the shown type and sends it, keeping the project's status.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // typeName comes back from ProjectTypeChooseActivity; mPRB is non-null here because
            // the type row opens the chooser only after the project has loaded.
            String tmptype = data.getExtras().getString("typeName");
            mTvContent.setText(tmptype);
            ProjectRequestBean typeRst = new ProjectRequestBean();
            typeRst.setProjectType(tmptype);
            typeRst.setStatus(mPRB.isStatus());
            mProjectP.modifyProject(UrlConstants.getModifyProjectUrl(uid, projectId, accessToken), typeRst);
        }
    }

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

    /**
     * Maps a reminder lead time in minutes to its label. Only 30, 60, 180 and 1440 have labels,
     * and any other value, such as 0 or 45, returns the default text; for example 1440 minutes is
     * 24 hours and gives the one-day label.
     */
    public String getAdvanceTime(int minute){
        String result = "无";
        switch (minute){
            case 30:
                result = "提前30分钟";
                break;
            case 60:
                result = "提前1个小时";
                break;
            case 180:
                result = "提前3个小时";
                break;
            case 1440:
                result = "提前一天";
                break;
        }
        return result;
    }
}
