/*
 * Lets a doctor view and edit a weekly schedule of 7 days by 3 day parts, loaded from and saved to
 * the server through DoctorPresenter. The grid lives in the work array, where true means
 * available. The server lists only busy slots, so a load starts every slot as true and clears
 * those named, and a save sends every false slot back as busy. onCreate starts the load, and
 * setDoctorDetail fills the grid and keeps the profile. saveData copies that profile's other
 * fields into the modify request, so they are sent back with the new schedule. The editable,
 * changed and isExit flags decide whether leaving asks to save and whether a successful save
 * closes the screen.
 */
package com.gartenex.android.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.presenter.DoctorPresenter;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.tools.ErrorShowToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MineWorkdayActivity extends BaseRoboActivity implements View.OnClickListener, DoctorView
{

    private TextView mTvSave, mTvEdit,hintText;
    private RelativeLayout mRlReturn;
    private DoctorPresenter mDP;
    private String uid, accessToken;
    private String TAG = getClass().getSimpleName();
    private DoctorDetailResponseBean doctorDetail;
    /**
     * Indexed work[day][part]. Day 0 is Sunday through 6 Saturday, and part 0 is morning through 2
     * evening, matching weekDay and dayPart. true means the slot is open and shows the work icon;
     * false means busy.
     */
    private boolean[][] work = new boolean[7][3];
    private ImageView[][] mIvView = new ImageView[7][3];
    /**
     * Both view grids share the work array's indexing: mRlView receives the taps and mIvView shows
     * the slot state.
     */
    private RelativeLayout[][] mRlView = new RelativeLayout[7][3];
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private MyActivityManager am;
    /**
     * Set when the user chooses to save from the leave prompt. modifyDoctorDetail then finishes
     * the activity instead of refreshing the grid.
     */
    private boolean isExit=false;
    /**
     * Toggled by the Edit button and by each successful save. showView makes the cells clickable
     * only while this is true.
     */
    private boolean editable=false;
    /**
     * Never cleared once set. Together with editable it decides whether leaving shows the save
     * prompt.
     */
    private boolean changed=false;
    /**
     * Array order must match the first index of work. Entries are compared ignoring case with the
     * weekday names the server sends.
     */
    private String[] weekDay={"sunday","monday","tuesday","wednesday","thursday","friday","saturday"};
    /**
     * Same rule for the second index of work and the server's day-part names.
     */
    private String[] dayPart={"morning","afternoon","evening"};
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_workday);
        am=MyActivityManager.getInstance();
        sp=getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor=sp.edit();
        am.addActivity(this);
        initView();
        setListener();
        getData();
    }

    private void initView()
    {
        // The presenter reports back to this activity through the DoctorView callbacks below.
        mDP = new DoctorPresenter(this);
        uid = getIntent().getStringExtra("uid");
        accessToken = getIntent().getStringExtra("accessToken");

        mTvEdit = (TextView) findViewById(R.id.tv_mine_workday_edit);
        mTvSave= (TextView) findViewById(R.id.tv_mine_workday_save);
        mRlReturn = (RelativeLayout) findViewById(R.id.rl_mine_workday_return);
        hintText=(TextView) findViewById(R.id.tv_mine_workday_note);
        // Row is the day (0 = Sunday), column the day part; each ID must sit at the position
        // matching weekDay and dayPart.
        mRlView[0][0] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_sun_mor);
        mRlView[0][1] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_sun_noon);
        mRlView[0][2] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_sun_night);
        mRlView[1][0] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_mon_mor);
        mRlView[1][1] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_mon_noon);
        mRlView[1][2] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_mon_night);
        mRlView[2][0] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_tues_mor);
        mRlView[2][1] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_tues_noon);
        mRlView[2][2] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_tues_night);
        mRlView[3][0] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_wed_mor);
        mRlView[3][1] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_wed_noon);
        mRlView[3][2] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_wed_night);
        mRlView[4][0] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_thur_mor);
        mRlView[4][1] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_thur_noon);
        mRlView[4][2] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_thur_night);
        mRlView[5][0] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_fri_mor);
        mRlView[5][1] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_fri_noon);
        mRlView[5][2] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_fri_night);
        mRlView[6][0] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_sat_mor);
        mRlView[6][1] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_sat_noon);
        mRlView[6][2] = (RelativeLayout) findViewById(R.id.rl_mine_workday_tab_sat_night);
        mIvView[0][0] = (ImageView) findViewById(R.id.iv_mine_workday_tab_sun_mor);
        mIvView[0][1] = (ImageView) findViewById(R.id.iv_mine_workday_tab_sun_noon);
        mIvView[0][2] = (ImageView) findViewById(R.id.iv_mine_workday_tab_sun_night);
        mIvView[1][0] = (ImageView) findViewById(R.id.iv_mine_workday_tab_mon_mor);
        mIvView[1][1] = (ImageView) findViewById(R.id.iv_mine_workday_tab_mon_noon);
        mIvView[1][2] = (ImageView) findViewById(R.id.iv_mine_workday_tab_mon_night);
        mIvView[2][0] = (ImageView) findViewById(R.id.iv_mine_workday_tab_tues_mor);
        mIvView[2][1] = (ImageView) findViewById(R.id.iv_mine_workday_tab_tues_noon);
        mIvView[2][2] = (ImageView) findViewById(R.id.iv_mine_workday_tab_tues_night);
        mIvView[3][0] = (ImageView) findViewById(R.id.iv_mine_workday_tab_wed_mor);
        mIvView[3][1] = (ImageView) findViewById(R.id.iv_mine_workday_tab_wed_noon);
        mIvView[3][2] = (ImageView) findViewById(R.id.iv_mine_workday_tab_wed_night);
        mIvView[4][0] = (ImageView) findViewById(R.id.iv_mine_workday_tab_thur_mor);
        mIvView[4][1] = (ImageView) findViewById(R.id.iv_mine_workday_tab_thur_noon);
        mIvView[4][2] = (ImageView) findViewById(R.id.iv_mine_workday_tab_thur_night);
        mIvView[5][0] = (ImageView) findViewById(R.id.iv_mine_workday_tab_fri_mor);
        mIvView[5][1] = (ImageView) findViewById(R.id.iv_mine_workday_tab_fri_noon);
        mIvView[5][2] = (ImageView) findViewById(R.id.iv_mine_workday_tab_fri_night);
        mIvView[6][0] = (ImageView) findViewById(R.id.iv_mine_workday_tab_sat_mor);
        mIvView[6][1] = (ImageView) findViewById(R.id.iv_mine_workday_tab_sat_noon);
        mIvView[6][2] = (ImageView) findViewById(R.id.iv_mine_workday_tab_sat_night);
    }

    private void setListener()
    {
        mRlReturn.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mTvEdit.setOnClickListener(this);
        // Gives each of the 21 cells its own listener. m0 and n0 are final copies so the anonymous
        // class can capture them.
        for (int m = 0; m < 7; m++)
        {
            for (int n = 0; n < 3; n++)
            {
                final int m0 = m;
                final int n0 = n;
                mRlView[m][n].setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Any tap marks the grid changed, so the leave prompt appears even if
                        // later taps restore the loaded state.
                        changed=true;
                        // Flips the slot and its icon together. For example, an open Monday
                        // morning (work[1][0] true) becomes false and shows the busy drawable.
                        if (!work[m0][n0])
                        {
                            work[m0][n0] = true;
                            mIvView[m0][n0].setImageResource(R.drawable.work);
                        }
                        else
                        {
                            work[m0][n0] = false;
                            mIvView[m0][n0].setImageResource(R.drawable.busy);
                        }
                    }
                });
            }
        }
    }

    
    private void getData()
    {
        try
        {
            // If showing the dialog throws, the error is only logged, so the request below still
            // goes out.
            showProgressDialog("","");
            
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // The result comes back through setDoctorDetail.
        mDP.loadDoctor(UrlConstants.getDoctorUrl(uid,
                accessToken));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_mine_workday_return:
                remindReturn();
                break;
            // Flips editable, and showView applies the new clickability. Edit is then swapped for
            // Save until a successful save swaps them back.
            case R.id.tv_mine_workday_edit:
            	if(editable){
            		editable=false;
            	}
            	else{
            		editable=true;
            	}
            	showView();
            	hintText.setText("*选择您的出诊时间");
            	mTvEdit.setVisibility(View.INVISIBLE);
            	mTvEdit.setClickable(false);
            	mTvSave.setVisibility(View.VISIBLE);
            	mTvSave.setClickable(true);
            	break;
            case R.id.tv_mine_workday_save:
                saveData();
            	break;
        }

    }

    /**
     * Builds a full profile update. Every false slot becomes one busy entry; for example, with
     * only Sunday evening off the list holds one entry, sunday/evening. The other fields are
     * copied from the last doctorDetail stored by a load or save.
     */
    private void saveData(){
    	try
        {
            showProgressDialog("","");

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        DoctorDetailModifyRequestBean mDDM = new DoctorDetailModifyRequestBean();
        for (int m = 0; m < 7; m++)
        {
            for (int n = 0; n < 3; n++)
            {
                if (!work[m][n])
                {
                    DoctorDetailModifyRequestBean.DoctorBusyBean dBB = new DoctorDetailModifyRequestBean.DoctorBusyBean();
                    dBB.setWeekday(weekDay[m]);
                    dBB.setDaypart(dayPart[n]);
                    mDDM.getBusyDays().add(dBB);
                }
            }
        }
        // A missing real name is sent as an empty string. The other fields are passed on as they
        // were loaded.
        if(doctorDetail.getRealName() ==null){
            mDDM.setRealName("");
        }else{
            mDDM.setRealName(doctorDetail.getRealName());
        }
        mDDM.setFaviconUrl(doctorDetail.getFaviconUrl());
        mDDM.setGender(doctorDetail.getGender());
        // The hospital bean is built in any case but attached only when the loaded profile has a
        // hospital.
        DoctorDetailModifyRequestBean.HospitalModifyBean mHMB = new DoctorDetailModifyRequestBean.HospitalModifyBean();
        // A doctor without a hospital sends none, and the server keeps it so.
        if (doctorDetail.getHospital() != null) {
            mHMB.setId(doctorDetail.getHospital().getId());
            mDDM.setHospital(mHMB);
        }
        mDDM.setPhone(doctorDetail.getPhone());
        mDDM.setDesc(doctorDetail.getDesc());
        mDDM.setProjectTypes(doctorDetail.getProjectTypes());
        // The reply arrives in modifyDoctorDetail.
        mDP.modifyDetail(UrlConstants.getModifyDoctorUrl(uid, accessToken),
                mDDM);
    }
    /**
     * The prompt appears only in edit mode after at least one cell was tapped; otherwise the
     * screen closes at once.
     */
    private void remindReturn(){
    	if(editable&&changed){
    		final AlertDialog alertDialogExit = new AlertDialog.Builder(this).create();
            alertDialogExit.show();
            // Touching outside does not close the dialog, so one of its two buttons must be used.
            alertDialogExit.setCanceledOnTouchOutside(false);
            Window window = alertDialogExit.getWindow();
            window.setContentView(R.layout.dialog_common);
            TextView tv_title=(TextView) window.findViewById(R.id.tv_dialog_title);
            tv_title.setText("是否保存所做的修改?");
            TextView tv_cancle = (TextView) window
                                                .findViewById(R.id.tv_dialog_cancel);
            TextView tv_assure = (TextView) window
                    .findViewById(R.id.tv_dialog_assure);
            tv_cancle.setText("否");
            tv_assure.setText("是");
            // "No" leaves without saving.
            tv_cancle.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    alertDialogExit.cancel();
                    finish();
                }
            });
            // "Yes" saves and sets isExit, so a successful modifyDoctorDetail closes the screen. A
            // failed save leaves the screen open and shows the error toast.
            tv_assure.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    alertDialogExit.cancel();
                    saveData();
                    isExit=true;
                }
            });
    	}
    	else{
    		finish();
    	}
    }
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back in edit mode (Edit button hidden) goes through the unsaved-changes prompt; other
        // keys go on to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	if (mTvEdit.getVisibility() == View.INVISIBLE)
            {
                remindReturn();
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Redraws all 21 icons from work and sets each cell's clickability from editable. Both
     * branches draw the same icons and differ only in clickability.
     */
    private void showView(){
    	if(editable){
            for (int m = 0; m < 7; m++)
            {
                for (int n = 0; n < 3; n++)
                {
                    mRlView[m][n].setClickable(true);
                    if (work[m][n])
                    {
                        
                        mIvView[m][n].setImageResource(R.drawable.work);
                    }
                    else
                    {
                        mIvView[m][n].setImageResource(R.drawable.busy);
                    }
                }
            }
            
    	}
    	else{
    		for (int m = 0; m < 7; m++)
            {
                for (int n = 0; n < 3; n++)
                {
                    mRlView[m][n].setClickable(false);
                    if (work[m][n])
                    {
                        
                        mIvView[m][n].setImageResource(R.drawable.work);
                    }
                    else
                    {
                        mIvView[m][n].setImageResource(R.drawable.busy);
                    }
                }
            }
    	}
    }

    @Override
    public void setDoctorDetail(String jsonStr,
            DoctorDetailResponseBean doctorDetail, int status, String errMsg)
    {
        // Any 2xx status counts as success.
        if (status >= 200 && status < 300)
        {
        	try{
        		this.doctorDetail = doctorDetail;
                // Resets every slot to open, then marks busy each slot the server lists. For
                // example, a MONDAY/evening entry sets work[1][2] false and leaves the other 20
                // slots true.
                for (int i = 0; i < 7; i++)
                {
                    work[i][0] = work[i][1] = work[i][2] = true;
                }
                List<DoctorDetailResponseBean.DoctorBusyBean> mDBB = doctorDetail.getBusyDays();
                for (DoctorDetailResponseBean.DoctorBusyBean m : mDBB)
                {
                    for (int i = 0; i < 7; i++)
                    {
                        // The breaks stop at the first matching day and part. An entry with an
                        // unknown day or part changes nothing.
                        if (m.getWeekday().equalsIgnoreCase(weekDay[i]))
                        {
                            for (int j = 0; j < 3; j++)
                            {
                                if (m.getDaypart().equalsIgnoreCase(dayPart[j]))
                                {
                                    work[i][j] = false;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
        	} catch (NullPointerException e) {            
                MobclickAgent.reportError(this, e);
                MobclickAgent.reportError(this, "mineWorkDayActivity null point"+ jsonStr); 
            }

            // Runs after a full load and after a caught exception, so in both cases the grid is
            // drawn and the dialog closes.
            showView();
            dismissProgressDialog();

        }
        else
        {
            // On error the progress dialog is closed, and the Edit button goes, since saving needs
            // the loaded profile. An expired token gets its own toast; any other message is shown
            // as is.
            dismissProgressDialog();
            mTvEdit.setVisibility(View.GONE);
            if (errMsg.equals("invalid accessToken"))
            {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(MineWorkdayActivity.this);
            }
            else
            {
                Toast.makeText(MineWorkdayActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
        
    }

    /**
     * Left empty because this screen sends no password request.
     */
    @Override
    public void modifyPasswordDetail(String jsonStr,
            DoctorDetailResponseBean doctorDetail, int status, String messgage)
    {
        
    }
    @Override
    public void modifyDoctorDetail(String jsonStr,
            DoctorDetailResponseBean doctorDetail, int status, String messgage)
    {
        // On success the grid and stored profile are refreshed from the returned data, the same
        // way setDoctorDetail does after a load.
        if (status >= 200 && status < 300)
        {
            // When the save came from the leave prompt, the screen simply closes.
            if (!isExit)
            {
                // After a save from edit mode this turns editable back to false, so showView below
                // leaves the cells unclickable.
                if (editable)
                {
                    editable = false;
                }
                else
                {
                    editable = true;
                }
                mTvEdit.setVisibility(View.VISIBLE);
                mTvEdit.setClickable(true);
                mTvSave.setVisibility(View.INVISIBLE);
                mTvSave.setClickable(false);
                hintText.setText("*点击右上角编辑您的出诊时间");
                // The returned profile replaces the stored one, so the next save copies current
                // fields.
                this.doctorDetail = doctorDetail;
                for (int i = 0; i < 7; i++)
                {
                    work[i][0] = work[i][1] = work[i][2] = true;
                }
                List<DoctorDetailResponseBean.DoctorBusyBean> mDBB = doctorDetail.getBusyDays();
                for (DoctorDetailResponseBean.DoctorBusyBean m : mDBB)
                {
                    for (int i = 0; i < 7; i++)
                    {
                        if (m.getWeekday().equalsIgnoreCase(weekDay[i]))
                        {
                            for (int j = 0; j < 3; j++)
                            {
                                if (m.getDaypart().equalsIgnoreCase(dayPart[j]))
                                {
                                    work[i][j] = false;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                showView();      
                dismissProgressDialog();
            }else{
            	finish();
            }
        }
        else
        {
            // On failure Save stays visible and editable is unchanged, so the user can try again.
            dismissProgressDialog();
            if (messgage.equals("invalid accessToken"))
            {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(MineWorkdayActivity.this);
            }
            else
            {
                Toast.makeText(MineWorkdayActivity.this, messgage, Toast.LENGTH_SHORT).show();
            }
        }
        
    }
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below, so the analytics agent sees when this
        // screen starts and stops.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
         MobclickAgent.onPause(this);
    }
}
