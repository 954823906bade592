/*
 * Shows a doctor's own profile and lets the doctor edit the profile text and avatar. Cached values
 * from the "DoctorInfoMation" preferences are shown first, then replaced by the server copy that
 * DoctorPresenter delivers to setDoctorDetail, which also refreshes the cache. Saving builds a
 * modify request from the loaded doctorDetail plus the edited text and the url field, and the
 * reply arrives in modifyDoctorDetail. An avatar change runs through several steps: popup, then
 * camera or picker, then the crop screen, then a saved cropped file, then an upload whose reply in
 * uploadFile sets url. The shared state is path, url, mEditFlag and doctorDetail, and saving needs
 * doctorDetail to have loaded first.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.citypicker.CityPicker;
import com.gartenex.android.constant.Constant;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateRecordEvent;
import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.FileUploadResponseBean;
import com.gartenex.android.mvp.presenter.DoctorPresenter;
import com.gartenex.android.mvp.presenter.FileUploadPresenter;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.mvp.view.FileUploadView;
import com.gartenex.android.testpic.Bimp;
import com.gartenex.android.testpic.FileUtils;
import com.gartenex.android.testpic.TestPicActivity;
import com.gartenex.android.tools.ErrorShowToast;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for both presenters: DoctorPresenter calls back setDoctorDetail and
 * modifyDoctorDetail, and FileUploadPresenter calls back uploadFile.
 */
public class MineAboutActivity extends BaseRoboActivity implements
        OnClickListener, DoctorView, FileUploadView {
    private Context mContext;
    private RelativeLayout mRlReturn, mRlEdit;
    private ImageView mIvEdit, mIvHead;
    private TextView mTvSave, mTvName, mTvHospital, mTvAddress, mTvContent,
            mTvGender, mTvNote;
    private EditText mEtContent;
    private String uid, accessToken;
    private MyActivityManager am;
    private InputMethodManager imm;

    private TextView citypicker_assure, citypicker_cancel;
    private CityPicker citypicker;


    private DoctorPresenter mDP;
    private FileUploadPresenter mFUP;
    private AlertDialog alertDialog;
    /**
     * Set by the edit button and flipped by saveData; while true, tapping the avatar opens the
     * picture popup, and remindReturn requires it to leave without asking.
     */
    private boolean mEditFlag;
    /**
     * sp is "UserInfo", where the avatar url is written under "headUrl"; sp2 is
     * "DoctorInfoMation", the profile cache read by getLocalData and written by setDoctorDetail.
     */
    private SharedPreferences sp, sp2;
    private Editor editor,editor2;

    /**
     * isExit is set when the doctor chooses to save from the exit dialog, so that a successful
     * modify reply finishes the activity instead of returning to view mode.
     */
    private boolean isExit = false, isExitFlag = true;

    /**
     * Last profile received from the server; null until setDoctorDetail succeeds, and replaced by
     * the modify reply after a save.
     */
    private DoctorDetailResponseBean doctorDetail;

    // 缓存
    private String localHeadIcon ="";
    /**
     * Cached profile values; localHeadIcon is later compared with the server avatar url to skip a
     * second image load.
     */
    private String localName ="";
    private String localGender ="";
    private String localDesc ="";
    private String localPhone ="";
    private String localHospital ="";
    private String localAddress ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about);

        // The screen opens in view mode; the avatar popup stays closed until edit is pressed.
        mEditFlag = false;
        am = MyActivityManager.getInstance();
        am.addActivity(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mContext = this;
        // Restores the camera target path, because the camera activity may return to a recreated
        // instance whose fields are empty.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }

        // Order matters: initView creates the preferences, presenter and views that getLocalData
        // and getData use, and the cache is shown before the network reply arrives.
        initView();
        setListener();
        getLocalData();
        getData();
    }

    /**
     * 初始化
     */
    private void initView() {
        // SharedPreferences获取值
        sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Editors are kept as fields and committed after each batch of puts.
        sp2= this.getSharedPreferences("DoctorInfoMation", Context.MODE_PRIVATE);
        editor2 = sp2.edit();
        editor = sp.edit();
        mDP = new DoctorPresenter(this);
        // 获取参数
        uid = getIntent().getStringExtra("uid");
        accessToken = getIntent().getStringExtra("accessToken");

        mRlReturn = (RelativeLayout) findViewById(R.id.rl_mine_about_return);
        mIvEdit = (ImageView) findViewById(R.id.iv_mine_about_edit);
        mTvSave = (TextView) findViewById(R.id.tv_mine_about_save);
        mIvHead = (ImageView) findViewById(R.id.iv_mine_about_image);
        mTvName = (TextView) findViewById(R.id.tv_mine_about_name);
        mTvHospital = (TextView) findViewById(R.id.tv_mine_about_hospital);
        mTvAddress = (TextView) findViewById(R.id.tv_mine_about_address);
        mTvGender = (TextView) findViewById(R.id.tv_mine_about_gender);
        mTvContent = (TextView) findViewById(R.id.tv_mine_about_content);
        mTvNote = (TextView) findViewById(R.id.tv_mine_about_note);
        mEtContent = (EditText) findViewById(R.id.et_mine_about_content);

        // The edit button's visibility doubles as the edit-mode marker: INVISIBLE means the text
        // is being edited.
        mRlEdit = (RelativeLayout) findViewById(R.id.rl_mine_about_edit);
    }

    /**
     * 获取本地数据
     */
    private void getLocalData() {
        // Missing keys read as empty strings, so a first launch shows blank fields.
        localHeadIcon = sp2.getString("headicon", "");
        localName = sp2.getString("name", "");
        localGender = sp2.getString("gender", "");
        localDesc = sp2.getString("desc", "");
        localPhone = sp2.getString("phone", "");
        localHospital = sp2.getString("hospital", "");
        localAddress = sp2.getString("address", "");

        // Picasso is called only when a cached avatar url exists; otherwise the layout's own image
        // stays.
        if(!localHeadIcon.equals("")){
            Picasso.with(this).load(localHeadIcon)
                    .error(R.drawable.icon_head).into(mIvHead);
        }
        mTvName.setText(localName);
        mTvHospital.setText(localHospital);
        mTvAddress.setText(localAddress);
        // Any value other than "male", including an empty cache, shows the female label.
        mTvGender.setText(localGender.equals("male") ? "男"
                : "女");
        mTvContent.setText(localDesc);
    }
    /**
     * 设置监听事件
     */
    private void setListener() {
        mRlReturn.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mRlEdit.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
    }

    /**
     * Asynchronous; the profile comes back through setDoctorDetail.
     */
    private void getData() {
        mDP.loadDoctor(UrlConstants.getDoctorUrl(uid, accessToken));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 点击返回按钮
            case R.id.rl_mine_about_return:
                // A hidden edit button means edit mode is on, so leaving may need the save prompt.
                if (mRlEdit.getVisibility() == View.INVISIBLE) {
                    remindReturn();
                } else {
                    // 直接返回
                    finish();
                }
                break;
            // 点击编辑按钮
            case R.id.rl_mine_about_edit:
                if (!mEditFlag) {
                    mEditFlag = true;
                }
                // Swaps the read-only text and hint for the editable field and shows the save
                // button.
                mRlEdit.setVisibility(View.INVISIBLE);
                mTvSave.setVisibility(View.VISIBLE);
                mTvContent.setVisibility(View.GONE);
                mTvNote.setVisibility(View.GONE);
                mEtContent.setVisibility(View.VISIBLE);
                break;
            // 点击保存按钮
            case R.id.tv_mine_about_save:
                saveData();
                break;
            case R.id.iv_mine_about_image:
                // The avatar can be changed only after edit has been pressed.
                if (mEditFlag) {
                    // The popup shows itself in its constructor, so the reference is not kept.
                    PopupWindows popup = new PopupWindows(this, mIvHead);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the in-app picker for a single image with request code 0; onActivityResult reads its
     * chosen path from the "url" extra.
     */
    private void picture() {
        Intent intent = new Intent(this, TestPicActivity.class);
        intent.putExtra("chooseOne",true);
        startActivityForResult(intent, 0);
    }

    /**
     * Launches the camera with an output file, so the photo is written there and onActivityResult
     * reads it back through path. For example, a capture at 1700000000000 ms is stored as
     * gartenex/myimage/1700000000000.jpg on external storage.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File imageDir = new File(Environment.getExternalStorageDirectory()
                + "/gartenex/myimage/");
        // If the folder is missing and cannot be created, a toast is shown and the camera is not
        // started.
        if (!imageDir.exists()) {
            if(!imageDir.mkdirs()){
                Toast.makeText(this, "不能打开SD卡，请检查SD卡", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        File file = new File(Environment.getExternalStorageDirectory()
                + "/gartenex/myimage/", String.valueOf(System
                .currentTimeMillis()) + ".jpg");
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);
        startActivityForResult(openCameraIntent,
                TAKE_PICTURE);
    }

    /*
        * 保存并上传数据
        *
        */
    private void saveData() {
        //如果正在处在编辑状态
        if (mEditFlag) {
            // Flips the edit flag; a save started in edit mode clears it, closing the avatar popup
            // until edit is pressed again.
            mEditFlag = false;
        } else {
            mEditFlag = true;
        }
        String content =   mEtContent.getText().toString();
        // An empty text only shows a toast asking for a profile text; no request is sent and the
        // layout stays in edit mode.
        if(content.equalsIgnoreCase("")){
            Toast.makeText(this,"请输入个人简介",Toast.LENGTH_SHORT).show();
        }else{
            try {
                DoctorDetailModifyRequestBean DDmodRst = new DoctorDetailModifyRequestBean();
                List<DoctorDetailModifyRequestBean.DoctorBusyBean> dbb
                        = new ArrayList<>();
                // A missing profile is reported to analytics; the loop below then dereferences it
                // and the NullPointerException is handled by the catch.
                if(doctorDetail == null){
                    MobclickAgent.reportError(this, "MineAboutActivity null point doctorDetail = null");
                }
                // Busy days are copied field by field because the response and request beans use
                // different nested types.
                for (DoctorDetailResponseBean.DoctorBusyBean d : doctorDetail.getBusyDays()) {
                    DoctorDetailModifyRequestBean.DoctorBusyBean db = new DoctorDetailModifyRequestBean.DoctorBusyBean();
                    db.setDaypart(d.getDaypart());
                    db.setWeekday(d.getWeekday());
                    dbb.add(db);
                }
                DDmodRst.setBusyDays(dbb);
                // url holds the server avatar address, from setDoctorDetail or from a finished
                // upload.
                DDmodRst.setFaviconUrl(url);
                DDmodRst.setGender(doctorDetail.getGender());

                DoctorDetailModifyRequestBean.HospitalModifyBean hmb =
                        new DoctorDetailModifyRequestBean.HospitalModifyBean();
                // A doctor without a hospital sends none, and the server keeps it so.
                if (doctorDetail.getHospital() != null) {
                    hmb.setId(doctorDetail.getHospital().getId());
                    DDmodRst.setHospital(hmb);
                }

                // Phone, project types and real name are resent unchanged; only the text and
                // avatar can change on this screen.
                DDmodRst.setPhone(doctorDetail.getPhone());
                DDmodRst.setProjectTypes(doctorDetail.getProjectTypes());
                DDmodRst.setRealName(doctorDetail.getRealName());
                DDmodRst.setDesc(content);
                // Asynchronous; the server reply arrives in modifyDoctorDetail.
                mDP.modifyDetail(
                        UrlConstants.getModifyDoctorUrl(uid,
                                accessToken), DDmodRst);
            }catch (NullPointerException e){
                MobclickAgent.reportError(this,e);
                MobclickAgent.reportError(this, "MineAboutActivity null point getBusyDays");
            }
        }
    }

    /**
     * 当为编辑状态时的提示退出框
     */
    private void remindReturn() {
        // Before the profile has loaded there is nothing to compare or save.
        if (doctorDetail == null) {
            finish();
            return;
        }
        // A null text is normalised to empty so the comparison below can call equalsIgnoreCase on
        // it.
        if(doctorDetail.getDesc() == null){
            doctorDetail.setDesc("");
        }
        // Leaves silently only when the edit flag is still set and both the text and the avatar
        // url equal the loaded profile; a null server avatar always leads to the prompt.
        if (doctorDetail.getFaviconUrl() != null
                && mEditFlag
                && doctorDetail.getDesc().equalsIgnoreCase(
                mEtContent.getText().toString())
                && doctorDetail.getFaviconUrl().equalsIgnoreCase(url)) {
            finish();
        } else {
            // The custom layout is set on the window after show(), replacing the dialog's default
            // content.
            final AlertDialog alertDialogExit = new AlertDialog.Builder(this)
                    .create();
            alertDialogExit.show();
            alertDialogExit.setCanceledOnTouchOutside(false);
            Window window = alertDialogExit.getWindow();
            window.setContentView(R.layout.dialog_common);
            TextView tvTitle = (TextView) window
                    .findViewById(R.id.tv_dialog_title);
            tvTitle.setText("是否保存所做的修改?");
            TextView tv_cancle = (TextView) window
                    .findViewById(R.id.tv_dialog_cancel);
            TextView tv_assure = (TextView) window
                    .findViewById(R.id.tv_dialog_assure);
            tv_cancle.setText("否");
            tv_assure.setText("是");

            // "No" drops the edits and closes the screen without a request.
            tv_cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogExit.cancel();
                    finish();
                }
            });
            // "Yes" saves; with isExit set, a successful reply closes the screen, while a failed
            // one leaves it open.
            tv_assure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogExit.cancel();
                    saveData();
                    isExit = true;
                }
            });
        }
    }


    // 按下虚拟按钮时的反应（处理此时编辑框是否可见来判断是否保存数据）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the same edit-mode check as the return button; other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRlEdit.getVisibility() == View.INVISIBLE) {
                remindReturn();
            } else {
                // 直接返回
                finish();
            }
            // Back is consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setDoctorDetail(String jsonStr, DoctorDetailResponseBean result,
            int status, String msg) {
        // Accepts 200 to 300 inclusive, one code wider than the check in uploadFile.
        if (status >= 200 && status <= 300) {
            doctorDetail = result;
            // The server avatar url replaces url, dropping any earlier value.
            url = doctorDetail.getFaviconUrl();
            // The avatar is reloaded only when the server url differs from the cached one already
            // shown by getLocalData. A doctor without an avatar has a null url.
            if(!localHeadIcon.equals(url)){
                Picasso.with(this).load(result.getFaviconUrl())
                        .error(R.drawable.icon_head).into(mIvHead);
            }
            mTvName.setText(result.getRealName());
            // A missing hospital shows an unknown label and an empty address.
            mTvHospital.setText(result.getHospital() == null ? "未知" : result.getHospital().getHospitalName());
            mTvAddress.setText(result.getHospital() == null ? "" : result.getHospital().getAddress());
            // getGender is called without a null check, so the reply must include a gender.
            mTvGender.setText(result.getGender().equals(
                    "male") ? "男" : "女");
            String content = result.getDesc();
            // The avatar url is also stored under "headUrl" in the "UserInfo" preferences.
            editor.putString("headUrl",url);
            editor.commit();

            // Hospital and address are cached from the displayed text, so a missing hospital is
            // cached as the unknown label and shown that way on the next launch.
            editor2.putString("name", result.getRealName());
            editor2.putString("hospital", mTvHospital.getText().toString());
            editor2.putString("address", mTvAddress.getText().toString());
            editor2.putString("gender", result.getGender());
            editor2.putString("desc", content);
            editor2.putString("headicon", result.getFaviconUrl());
            editor2.putString("phone", result.getPhone());
            editor2.commit();
            //将数据存入本地

            if (content == null || content.equalsIgnoreCase("")) {
                mTvContent.setVisibility(View.GONE);
                mTvNote.setVisibility(View.VISIBLE);
            } else {
                mTvContent.setText(content);
                mEtContent.setText(content);
            }
        } else {
            // The server message text decides between the access-token toast and a plain toast
            // with the message.
            if(msg.equals("invalid accessToken")){
                ErrorShowToast est  =ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(this);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void modifyDoctorDetail(String jsonStr, DoctorDetailResponseBean result,
            int status, String msg) {
        if (status >= 200 && status <= 300) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            // isExit is true only after the exit dialog's save choice.
            if (isExit) {
                finish();
            } else {
                // Keeping the reply lets a later back press compare against the saved text instead
                // of the original.
                doctorDetail = result;
                String content = result.getDesc();
                mTvContent.setText(content);
                mEtContent.setText(content);
                // Returns the layout to view mode: edit button shown, save button and edit field
                // hidden.
                mRlEdit.setVisibility(View.VISIBLE);
                mTvSave.setVisibility(View.GONE);
                mTvContent.setVisibility(View.VISIBLE);
                mTvNote.setVisibility(View.GONE);
                mEtContent.setVisibility(View.GONE);
                // Tells event subscribers that the icon record changed.
                EventBus.getDefault().post(new UpdateRecordEvent(Constant.getUpdateIconType()));
            }
        } else {

            // Not exclusive with the checks below: an invalid token shows the token message and
            // then also a status toast.
            if(msg.equals("invalid accessToken")){
                ErrorShowToast est  =ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(this);
            }
            // Status 101 gets a fixed message saying emoji cannot be entered; other failures show
            // the server message.
            if (status == 101) {
                Toast.makeText(mContext, "更新失败，您填写的内容不能输入表情哦",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Part of DoctorView; this screen never changes passwords, so the callback does nothing.
     */
    @Override
    public void modifyPasswordDetail(String jsonStr, DoctorDetailResponseBean result,
            int status, String msg) {
    }

    /**
     * 选择个人修改头像的Popwindows
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Inflates the three-button sheet, makes it fill the screen and shows it at the bottom of
         * parent at once. Camera and gallery start their activities before dismissing; cancel only
         * dismisses.
         */
        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.test_item_popupwindows, null);
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // A background drawable is set so that outside touches and the back key dismiss the
            // popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);

            TextView bt1 = (TextView) view
                    .findViewById(R.id.item_popupwindows_camera);
            TextView bt2 = (TextView) view
                    .findViewById(R.id.item_popupwindows_Photo);
            TextView bt3 = (TextView) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    picture();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }

    /**
     * Request code of the crop screen started by doCropPic.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * Request code of the camera capture started by photo().
     */
    private static final int TAKE_PICTURE = 5;

    /**
     * File path of the current source image, from the camera or the picker; the crop Uri and the
     * cropped file name are both derived from it, and it survives recreation.
     */
    private String path;
    /**
     * Server address of the avatar; never set to a local path.
     */
    private String url;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera or picker result starts cropping; cancelled ones fall through
        // to the crop check below.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == TAKE_PICTURE) {
                    Bitmap photo = Bimp.GetLocalOrNetBitmap(path);
                    doCropPic(photo);
                }else if (requestCode == 0) {
                    // The picker started by picture() uses request code 0 and returns the chosen
                    // image path in the "url" extra. A null extra means nothing was picked, so the
                    // method returns before the crop handling below. The local path is not the
                    // avatar url, which stays the server's.
                    String url = data.getStringExtra("url");
                    if (url != null) {
                        path = url;
                        Bitmap photo = Bimp.GetLocalOrNetBitmap(path);
                        doCropPic(photo);
                    } else {
                        return;
                    }
                }
                break;

            default:
                break;
        }

        // The crop result is handled whatever the result code: a missing intent or missing bitmap
        // resets the shared Bimp state and deletes the FileUtils folder, the same cleanup
        // uploadFile runs after success.
        if (requestCode == PHOTO_PICKED_WITH_DATA) {
            if (data == null) {
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max= 0;
                Bimp.act_bool = true;
                FileUtils.deleteDir();
            } else {
                if (data.getParcelableExtra("data") == null) {
                    Bimp.bmp.clear();
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    Bimp.act_bool = true;
                    FileUtils.deleteDir();
                } else {
                    Bitmap bm = data.getParcelableExtra("data");
                    // The saved file name is the source file name without folder or extension,
                    // prefixed with "cut". For example,
                    // "/sdcard/gartenex/myimage/1700000000000.jpg" is saved as "cut1700000000000".
                    // The path must contain both a "/" and a later "." or substring throws.
                    String newStr = path.substring(path.lastIndexOf("/") + 1,
                            path.lastIndexOf("."));
                    FileUtils.saveBitmap(bm, "cut" + newStr);
                    // Passes only the prefix; doUpLoadPicture derives the same base name from path
                    // again to find the saved file.
                    doUpLoadPicture("cut");
                }
            }
        }

    }

    private boolean iscut = true;

    /**
     * Crop is requested square (aspect 1:1) and scaled to 128x128. The crop screen reads the image
     * from its Uri. With return-data true, the result comes back in the intent extras, not in a
     * file, and onActivityResult reads it under PHOTO_PICKED_WITH_DATA.
     */
    private void doCropPic(Bitmap data) {
        File file = new File(path);
        Uri imageUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Finds the cropped file as prefix plus the base name of path, shows it in the avatar at once,
     * and uploads it if it exists; the reply arrives in uploadFile.
     */
    private void doUpLoadPicture(String prefix) {
        String newStr = path.substring(path.lastIndexOf("/") + 1,
                path.lastIndexOf("."));
        // The local cropped file; the url field keeps the server address until uploadFile
        // succeeds, so saveData never sends a local path.
        String url = FileUtils.getPicPath(prefix + newStr);
        File urlFile = new File(url);
        if(urlFile.exists()){
            Picasso.with(this).load(urlFile)
                    .error(R.drawable.icon_head).into(mIvHead);
        }
        // A new presenter is created for each upload.
        mFUP = new FileUploadPresenter(this);
        File uploadFile = new File(url);
        if(uploadFile.exists()){
        // The toast and progress dialog are wrapped so a failure to show them does not stop the
        // upload.
        try {
            Toast.makeText(this, "头像上传中", Toast.LENGTH_SHORT).show();
            showProgressDialog("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
            // The upload url carries the file name; the local path tells the presenter which file
            // to send.
            mFUP.uploadFile(
                    UrlConstants.getUploadFileUrl(uploadFile.getName()),
                    url);
        }
    }

    @Override
    public void uploadFile(String jsonStr, FileUploadResponseBean result, int status,
            String msg) {
        // The progress dialog is closed for both success and failure.
        dismissProgressDialog();
        // Success here is 200 to 299.
        if (status >= 200 && status < 300) {
            Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
            // The server address becomes url. saveData sends this value as the favicon, and
            // remindReturn compares against it to decide whether the avatar changed.
            url = result.getUrl();
            Log.e(TAG, url);
            // The uploaded address is stored under "headUrl" right away, before the profile itself
            // is saved.
            editor.putString("headUrl",url);
            editor.commit();
            Bimp.bmp.clear();
            Bimp.drr.clear();
            Bimp.max = 0;
            Bimp.act_bool = true;
            FileUtils.deleteDir();
        } else {
            if(msg.equals("invalid accessToken")){
                ErrorShowToast est  =ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(this);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity; its result is read from path.
        outState.putString("path", path);
    }

    /*
     * 友盟统计
     */
    @Override
    public void onResume(){
        // Session tracking for MobclickAgent analytics is paired with the onPause call.
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        // The soft keyboard is hidden so it does not stay open over the next screen.
        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The icon update event is posted on every pause, whether or not anything changed.
        EventBus.getDefault().post(new UpdateRecordEvent(Constant.getUpdateIconType()));
        MobclickAgent.onPause(this);
    }


}
