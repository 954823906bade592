/*
 * Lets a signed-in doctor replace the profile picture: the screen offers camera, gallery or
 * cancel, and the chosen image goes through the system crop, an upload and a profile update.
 * onCreate reads uid and accessToken from the UserInfo preferences and requests the doctor detail
 * at once, because saveData later copies every other field from that detail into the modify
 * request. The path field ties the steps together: photo or the picker sets it, doCropPic crops
 * the file at it, and onActivityResult and doUpLoadPicture derive the cropped file name from its
 * last segment. The upload callback sets url to the server address that saveData sends, and a
 * successful modify closes the screen.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.IMConstant;
import com.gartenex.android.constant.UrlConstants;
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
import com.alnevia.tools.PLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpLoadHeadIconActivity extends BaseRoboActivity implements FileUploadView, DoctorView {
    /**
     * Request codes: TAKE_PICTURE for the camera and PHOTO_PICKED_WITH_DATA for the crop; the
     * gallery picker uses the literal 0 instead.
     */
    private static final int TAKE_PICTURE = 0x0005, PHOTO_PICKED_WITH_DATA = 3021;

    private MyActivityManager am;
    private SharedPreferences sp, sp2;
    /**
     * Full path of the source image; its last segment without extension names the cropped copy,
     * e.g. /sdcard/gartenex/myimage/123.jpg gives cut123.
     */
    private String path;
    /**
     * Holds in turn the picked image path, then the local cropped file path, then after a
     * successful upload the server URL that saveData sends as the new picture.
     */
    private String url;
    private String uid, accessToken;

    private FileUploadPresenter mFUP;
    private DoctorPresenter mDP;
    private SharedPreferences.Editor editor, editor2;
    /**
     * Null until setDoctorDetail receives a success status; saveData builds the whole modify
     * request from it.
     */
    private DoctorDetailResponseBean doctorDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_item_popupwindows);
        // Restores path when the activity is recreated while the camera is in front, so the camera
        // result can still find its file; pairs with onSaveInstanceState.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        am = MyActivityManager.getInstance();
        am.addActivity(this);
        sp = getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        sp2 = getSharedPreferences("DoctorInfoMation",
                Context.MODE_PRIVATE);
        editor2 = sp2.edit();
        editor = sp.edit();
        uid = sp.getString("uid", "");
        accessToken = sp.getString("accessToken", "");
        // Both presenters answer through this activity's FileUploadView and DoctorView callbacks.
        mDP = new DoctorPresenter(this);
        mFUP = new FileUploadPresenter(this);
        // 获取医生详情
        mDP.loadDoctor(UrlConstants.getDoctorUrl(uid, accessToken));

        TextView bt1 = (TextView) findViewById(R.id.item_popupwindows_camera);
        TextView bt2 = (TextView) findViewById(R.id.item_popupwindows_Photo);
        TextView bt3 = (TextView) findViewById(R.id.item_popupwindows_cancel);
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picture();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void picture() {
        // The chooseOne extra is set for the picker; onActivityResult expects its answer under
        // request code 0 with the image path in the url extra.
        Intent intent = new Intent(UpLoadHeadIconActivity.this, TestPicActivity.class);
        intent.putExtra("chooseOne", true);
        startActivityForResult(intent, 0);
    }

    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageDir = new File(Environment
                .getExternalStorageDirectory()
                + "/gartenex/myimage/");
        // The directory is created on first use; if that fails the camera is not started and path
        // keeps its old value.
        if (!imageDir.exists())
            if (!imageDir.mkdirs()) {
                Toast.makeText(this, "不能打开SD卡，请检查SD卡", Toast.LENGTH_SHORT).show();
                return;
            }

        // The name is the current time in milliseconds, so each capture gets a new file, e.g.
        // 123456789.jpg.
        File file = new File(Environment
                .getExternalStorageDirectory()
                + "/gartenex/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        // This is kept in a field, and in the saved state, because the camera writes to
        // EXTRA_OUTPUT and returns no path; onActivityResult reads the image back from here.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = null;
        switch (resultCode) {
            // A cancelled camera or picker does not match RESULT_OK and falls through to the crop
            // check below.
            case RESULT_OK:
                // The crop starts only for a RESULT_OK camera return and reads the file the camera
                // wrote at path.
                if (requestCode == TAKE_PICTURE) {
                    photo = Bimp.GetLocalOrNetBitmap(path);
                    doCropPic(photo);
                    break;
                }
                if (requestCode == 0) {
                    url = data.getStringExtra("url");
                    // A picker result without url returns at once, so no crop is started.
                    if (url != null) {
                        path = url;
                        photo = Bimp.GetLocalOrNetBitmap(path);
                        doCropPic(photo);
                    } else {
                        return;
                    }
                    break;
                }

                break;
            default:
                break;
        }
        // The crop result is handled whatever the result code; with no Intent or no data bitmap,
        // Bimp's lists and counters are reset, FileUtils.deleteDir() is called, and nothing is
        // uploaded.
        if (requestCode == PHOTO_PICKED_WITH_DATA) {
            if (data == null) {
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max = 0;
                Bimp.act_bool = true;
                FileUtils.deleteDir();
                return;
            }
            else if(data.getParcelableExtra("data") == null ){
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max = 0;
                Bimp.act_bool = true;
                FileUtils.deleteDir();
                return;
            }
            Bitmap bm = data.getParcelableExtra("data");

            // Saves the crop under cut plus the source name without extension, e.g. path
            // .../123.jpg gives cut123, which doUpLoadPicture finds again with the same prefix.
            String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            FileUtils.saveBitmap(bm, "cut" + newStr);
            doUpLoadPicture("cut");

        }
    }

    /**
     * Starts the system crop for the file at path, so path must already point at the source image;
     * the answer comes back under PHOTO_PICKED_WITH_DATA.
     */
    private void doCropPic(Bitmap data) {
        File file = new File(path);
        Uri imageUri = Uri.fromFile(file);
        // The crop request reads the image from its Uri and asks for a 1:1 square scaled to
        // 128x128 pixels. With "return-data" the result comes back as a bitmap in the Intent, not
        // as a file.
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
     * Rebuilds the cropped file's path from prefix and the name in path and uploads only if that
     * file exists; if not, nothing happens and no progress dialog appears. The dialog stays until
     * uploadFile dismisses it.
     */
    private void doUpLoadPicture(String prefix) {
        String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        url = FileUtils.getPicPath(prefix + newStr);
        File uploadFile = new File(url);
        if (uploadFile.exists()) {
            // A failure to show the toast or dialog is printed, and the upload still goes ahead.
            try {
                Toast.makeText(this, "头像上传中", Toast.LENGTH_SHORT).show();
                showProgressDialog("", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mFUP.uploadFile(UrlConstants.getUploadFileUrl(uploadFile.getName()), url);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /**
     * Builds a modify request from the loaded doctor detail, with url as the new picture and every
     * other field copied over, and sends it. Busy days are converted one by one from the response
     * bean type to the request bean type.
     */
    private void saveData() {

        try {

            DoctorDetailModifyRequestBean DDmodRst = new DoctorDetailModifyRequestBean();
            List<DoctorDetailModifyRequestBean.DoctorBusyBean> dbb = new ArrayList<>();
            if (doctorDetail == null) {
                MobclickAgent.reportError(UpLoadHeadIconActivity.this, "MineAboutActivity null point doctorDetail = null");
            }
            for (DoctorDetailResponseBean.DoctorBusyBean d : doctorDetail
                    .getBusyDays()) {
                DoctorDetailModifyRequestBean.DoctorBusyBean db = new DoctorDetailModifyRequestBean.DoctorBusyBean();
                db.setDaypart(d.getDaypart());
                db.setWeekday(d.getWeekday());
                dbb.add(db);
            }
            DDmodRst.setBusyDays(dbb);
            DDmodRst.setFaviconUrl(url);
            DDmodRst.setGender(doctorDetail.getGender());
            DoctorDetailModifyRequestBean.HospitalModifyBean hmb = new DoctorDetailModifyRequestBean.HospitalModifyBean();
            // A doctor without a hospital sends none, and the server keeps it so.
            if (doctorDetail.getHospital() != null) {
                hmb.setId(doctorDetail.getHospital().getId());
                DDmodRst.setHospital(hmb);
            }
            DDmodRst.setPhone(doctorDetail.getPhone());
            DDmodRst.setProjectTypes(doctorDetail.getProjectTypes());
            DDmodRst.setRealName(doctorDetail.getRealName());
            DDmodRst.setDesc(doctorDetail.getDesc());

            mDP.modifyDetail(UrlConstants.getModifyDoctorUrl(uid, accessToken), DDmodRst);

        } catch (NullPointerException e) {
            // Reached when doctorDetail or its busy-day list is null; no modify request is sent
            // then.
            MobclickAgent.reportError(UpLoadHeadIconActivity.this, e);
            MobclickAgent.reportError(UpLoadHeadIconActivity.this, "MineAboutActivity null point getBusyDays");
        }

    }

    /**
     * Upload callback, where a status from 200 to 299 counts as success. On success url becomes
     * the server address, the Bimp state is reset, FileUtils.deleteDir() is called, and saveData
     * starts the profile update. Status 103 with the message invalid accessToken logs out of IM,
     * stores loginSuccess as false, opens LoginRegisterActivity and calls am.exit().
     */
    @Override
    public void uploadFile(String jsonStr, FileUploadResponseBean fileRsp, int status, String msg) {

        dismissProgressDialog();
        if (status < 300 && status >= 200) {
            Toast.makeText(UpLoadHeadIconActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
            url = fileRsp.getUrl();
            PLog.e(getClass(), url);
            Bimp.bmp.clear();
            Bimp.drr.clear();
            Bimp.max = 0;
            Bimp.act_bool = true;

            FileUtils.deleteDir();
            // 修改头像
            saveData();
        } else {
            if (status == 103 && msg.equals("invalid accessToken")) {
                Toast.makeText(UpLoadHeadIconActivity.this,
                        "您的账号在异地上线，请重新登录", Toast.LENGTH_SHORT).show();
                loginOut_Sample();
                editor.putBoolean("loginSuccess", false);
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(UpLoadHeadIconActivity.this, LoginRegisterActivity.class);
                startActivity(intent);
                am.exit();
            }
            Toast.makeText(UpLoadHeadIconActivity.this, "网络错误" + String.valueOf(status), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs out of the IM kit held in IMConstant.imkit when one exists; the outcome is not acted
     * on.
     */
    public void loginOut_Sample() {

        YWIMKit mIMKit = IMConstant.imkit;
        if (mIMKit != null) {
            IYWLoginService mLoginService = mIMKit.getLoginService();
            mLoginService.logout(new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                    //退出成功
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int arg0, String arg1) {
                    // 退出失败
                }
            });
        }
    }

    /**
     * Stores the detail when status is 200 through 300 inclusive; on any other status doctorDetail
     * keeps its value, and the same 103 logout path as in uploadFile runs.
     */
    @Override
    public void setDoctorDetail(String jsonStr, DoctorDetailResponseBean rsp,
                                int status, String msg) {
        if (status >= 200 && status <= 300) {
            this.doctorDetail = rsp;

        } else {
            if (status == 103 && msg.equals("invalid accessToken")) {
                Toast.makeText(UpLoadHeadIconActivity.this,
                        "您的账号在异地上线，请重新登录", Toast.LENGTH_SHORT).show();
                loginOut_Sample();
                editor.putBoolean("loginSuccess", false);
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(UpLoadHeadIconActivity.this, LoginRegisterActivity.class);
                startActivity(intent);
                am.exit();

            }
            if (status == 101) {
                Toast.makeText(UpLoadHeadIconActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(UpLoadHeadIconActivity.this, "网络故障，请先检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A status of 200 through 300 inclusive ends the flow by closing the screen; other statuses
     * show toasts and, for 103 with invalid accessToken, force a new login.
     */
    @Override
    public void modifyDoctorDetail(String jsonStr,
                                   DoctorDetailResponseBean rsp, int status, String msg) {
        if (status >= 200 && status <= 300) {
            Toast.makeText(UpLoadHeadIconActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (status == 103 && msg.equals("invalid accessToken")) {
                Toast.makeText(UpLoadHeadIconActivity.this,
                        "您的账号在异地上线，请重新登录", Toast.LENGTH_SHORT).show();
                loginOut_Sample();
                editor.putBoolean("loginSuccess", false);
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(UpLoadHeadIconActivity.this, LoginRegisterActivity.class);
                startActivity(intent);
                am.exit();
            }
            if (status == 101) {
                Toast.makeText(UpLoadHeadIconActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(UpLoadHeadIconActivity.this, "网络错误" + String.valueOf(status), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Required by DoctorView; this screen sends no password request, so the body is empty.
     */
    @Override
    public void modifyPasswordDetail(String jsonStr,
                                     DoctorDetailResponseBean rsp, int status, String msg) {

    }

}
