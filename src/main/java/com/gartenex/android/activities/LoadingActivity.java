/*
 * Startup screen that decides where the app opens from a stored login flag. With no saved success
 * it jumps straight to LoginRegisterActivity; otherwise it logs in again with the saved
 * credentials, then loads the patient relation list, then logs into the IM service and prunes
 * local conversations. MainActivity is opened by whichever finishes later, the two-second timer or
 * the login callback, coordinated through countdownTime and the SystemSetting "loginStatus" flag.
 * The calls run in a fixed chain: login, getAllRelation, addConnectionListener with loginService,
 * then reSetConversationList.
 */
package com.gartenex.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.constant.IMConstant;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.presenter.LoginPresenter;
import com.gartenex.android.mvp.presenter.PatientRelationPresenter;
import com.gartenex.android.mvp.view.LoginView;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for both presenters, so their results come back through login and
 * getAllRelation.
 */
public class LoadingActivity extends Activity implements LoginView,PatientRelationView {

	private MyActivityManager am;
	private LoginPresenter mLP;
	private PatientRelationPresenter mPRP;
	private Context mContext;
	private Handler mHandler,mHandler2;
	/**
	 * Filled from the login response and used for both the relation URL and the IM login
	 * parameter.
	 */
	private String uid;//将会在之后使用到
	private int id;
	private String accessToken;
	private int validationId;
	private String passWord;
	private SharedPreferences sp,sp2,sp3;
	private SharedPreferences.Editor editor;
	private Boolean loginSuccess;
	/**
	 * Stays 0 until the two-second timer runs, then becomes 2; login() reads it to tell whether
	 * the timer has already fired.
	 */
	private float countdownTime = 0;//登陆界面计时器
	/**
	 * Filled by getAllRelation and read by reSetConversationList to decide which conversations to
	 * keep.
	 */
	private List<String> existPatientId;

	private String userName;
	private YWIMKit mIMKit;
	private YWConnectionListenerImpl mYWConnectionListenerImpl = new YWConnectionListenerImpl();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		am=MyActivityManager.getInstance();
		am.addActivity(this);
		mContext=this;
		
		initView();//数据初始化
		
	}
	@Override
	public void onStart(){
		super.onStart();
	}


    private void initView(){
		existPatientId = new ArrayList<String>();
		// The IM kit is set up with the uid stored by an earlier login before mIMKit reads it.
		IMConstant.init(getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("uid", ""));
		mIMKit = IMConstant.imkit;
    	sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    	sp2 = getSharedPreferences("SystemSetting", Context.MODE_PRIVATE);
    	sp3 = getSharedPreferences("notificationSetting", Context.MODE_PRIVATE);
    	SharedPreferences.Editor sp3Editor=sp3.edit();
    	// Notification settings are wiped on every launch.
    	sp3Editor.clear();
    	sp3Editor.commit();
    	editor = sp.edit();
    	loginSuccess=sp.getBoolean("loginSuccess", false);
    	if(loginSuccess!=true){
			// 当无登陆成功的历史时
			mHandler=new Handler();
			// A zero delay still posts the jump to the message queue, so it runs after onCreate
			// has returned.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(mContext,LoginRegisterActivity.class);
					startActivity(intent);
					finish();
				}
			}, 0);
    	}else{
			userName=sp.getString("userName", "");//如果之前已经登陆,则直接foward;
	    	passWord=sp.getString("passWord", "");
	    	mLP = new LoginPresenter(LoadingActivity.this);
	    	mPRP = new PatientRelationPresenter(LoadingActivity.this);
			mHandler=new Handler();
			// Resetting the flag first keeps a true value left from an earlier run from letting
			// the timer open MainActivity before this login answers.
			sp2.edit().putBoolean("loginStatus", false).commit();
			mLP.login(UrlConstants.getLoginUrl(userName, passWord));
	    	mHandler=new Handler();
	    	// If the login callback came first it already set loginStatus, so the timer opens
	    	// MainActivity; if not, it only sets countdownTime and leaves navigation to login().
	    	mHandler.postDelayed(new Runnable() {
				public void run() {
					countdownTime=2;//倒计时停止表示,逻辑是在LoadingActivity里面,控制MainActivity是否显示
					if(sp2.getBoolean("loginStatus", false)){
						Intent intent = new Intent(mContext,MainActivity.class);
						startActivity(intent);
						am.exit();
						finish();
					}
				}
			}, 2000);
    	}			
    }
	
    /**
     * Login callback; any status from 200 to 299 counts as success.
     */
    public void login(String json,LoginVerifyResponseBean mLoginRsp,int status, String msg) {
		if(status >= 200 && status < 300){
			validationId=mLoginRsp.getId();
			id=mLoginRsp.getId();
			accessToken = mLoginRsp.getAccessToken();
			uid=mLoginRsp.getUid();
			// The relation request goes out before the credentials are saved; its answer is what
			// starts the IM login.
			mPRP.getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, accessToken, 1000));
	    	editor.putBoolean("loginSuccess", true);
	    	editor.putString("userName", userName);
	    	editor.putString("passWord", passWord);
	    	editor.putString("uid", uid);
	    	editor.putString("accessToken", accessToken);
	    	editor.putBoolean("status", mLoginRsp.getStatus());
	    	editor.putInt("id", id);
	    	editor.putBoolean("visitorFlag", false);
	    	editor.commit();
	    	
			// Example: an answer at 3 s finds countdownTime already 2 and opens MainActivity here;
			// an answer at 1 s only sets loginStatus, and the timer opens MainActivity at 2 s.
			if( countdownTime == 2 ){
				Intent intent=new Intent(mContext,MainActivity.class);
				startActivity(intent);
				finish();
			}else{
		    	SharedPreferences.Editor settingEditor = sp2.edit();
	    		settingEditor.putBoolean("loginStatus", true);//如果加载未完成前先登陆会出异常，所以增加标志位避免重复操作
	    		settingEditor.commit();
			}
		}else{
			// On failure the saved success flag is cleared so the next launch goes to the login
			// screen.
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			//登陆失败后转入登陆界面
			Intent intent = new Intent();
			intent.setClass(mContext, LoginRegisterActivity.class);
	    	sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	       	editor = sp.edit();
	       	editor.putBoolean("loginSuccess", false);//置登陆失败标志
	        editor.commit();
			startActivity(intent);
			finish();
		}
    }

    /**
     * Needs mIMKit; when it is null no listener is registered.
     */
    private void addConnectionListener() {
        if(mIMKit != null) {
            YWIMCore imCore = mIMKit.getIMCore();
            //必须先移除IConnectionListener，才能添加IConnectionListener，否则同一个Listener对象会被添加多次
            imCore.removeConnectionListener(mYWConnectionListenerImpl);
            imCore.addConnectionListener(mYWConnectionListenerImpl);
        }
    }
    
    private class YWConnectionListenerImpl implements IYWConnectionListener {
        @Override
        public void onReConnecting() {

        }

        @Override
        public void onReConnected() {

        }

        @Override
        public void onDisconnect(int code, String errInfo) {
        	// Only code -3 marks the IM as offline and reports the event; every other code is
        	// ignored.
        	if(code==-3){
        		SharedPreferences sp2 = getSharedPreferences("SystemSetting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sp2.edit();
        		editor2.putBoolean("openimOnlineStatus", false);
        		editor2.commit();
        		MobclickAgent.reportError(mContext, "LoadingActivity YW disconnect");
        	}
        }
    }
    
    /**
     * Uses uid and accessToken from a successful login(), so it is called only from getAllRelation
     * after that.
     */
    private void loginService(){
    	YWLoginParam loginParam = YWLoginParam.createLoginParam(uid, accessToken);
    	mIMKit.setEnableNotification(false);
    	IMConstant.loginService.login(loginParam, new com.alibaba.mobileim.channel.event.IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				//保存这个状态	
				SharedPreferences sp2 = getSharedPreferences("SystemSetting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sp2.edit();
                editor2.putBoolean("openimOnlineStatus", true);
        		editor2.commit();
				//登陆成功后开始同步会话列表相关逻辑
				//本地会话对应的患者id不在服务器的患者列表中时，删除该会话
				
				reSetConversationList();//同步后再删除
			}

			@Override
			public void onProgress(int arg0) {}

			@Override
			public void onError(int arg0, String arg1) {
				// On an IM login error the screen closes without opening any other screen.
				Toast.makeText(mContext, "您的账号信息已经过期，请重新登录", Toast.LENGTH_LONG).show();
				finish();
			}
        	
        });
    }
    
    /**
     * For each local conversation, the id from its ninth character on is compared with every known
     * patient id, and the conversation is deleted when none matches. Example: with existPatientId
     * ["42"], a conversation whose id ends in "42" after the first eight characters is kept and
     * one ending in "57" is deleted. An id shorter than eight characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private void reSetConversationList(){
		IYWConversationService conversationService;
    	conversationService = IMConstant.imkit.getIMCore().getConversationService();
		List<YWConversation> list = conversationService.getConversationList();
		for(int i=0;i<list.size();i++){
			boolean flag = false;
			for(int j=0;j<existPatientId.size();j++){
				if(list.get(i).getConversationId().substring(8).equals(existPatientId.get(j))){
					flag = true;
				}
			}
			if(flag == false){
				conversationService.deleteConversation(list.get(i));//从列表删除会话								
			}
		}
    }
    
	/**
	 * The Umeng analytics session is paired across onResume and onPause.
	 */
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onStop(){
		super.onStop();
	}

	public void onDestroy(){
		super.onDestroy();
	}

    
    /**
     * Logs out of the IM service when a kit exists; both callbacks do nothing.
     */
    public void loginOut_Sample(){
    	if(mIMKit != null) {
            // 开始登出
            IYWLoginService mLoginService = mIMKit.getLoginService();
            mLoginService.logout(new IWxCallback() {

				@Override
				public void onSuccess(Object... arg0) {
					//登出成功
				}

				@Override
				public void onProgress(int arg0) {
				}

				@Override
				public void onError(int arg0, String arg1) {
					//登出失败
				}          
            });
    	}
    }
    
	/**
	 * On success it gathers the patient ids and only then starts the IM login; a null list stops
	 * the chain without any message.
	 */
	@Override
	public void getAllRelation(String json,
			List<PatientRelationResponseBean> mPatientRlList, int status,
			String msg) {
		if(status >= 200 && status < 300){
			if (mPatientRlList != null){
				for(PatientRelationResponseBean p : mPatientRlList){
					existPatientId.add(p.getPatient().getId());
				}
				addConnectionListener();
				loginService();
			}
		}else{
			// On a non-2xx status the IM login never starts; the user sees the status code and the
			// raw JSON is reported.
			Toast.makeText(mContext, "网络错误" + String.valueOf(status), Toast.LENGTH_SHORT).show();
			MobclickAgent.reportError(mContext, "LoadingActivity getAllRelation status=" + String.valueOf(status)+json);
		}
		
	}

	/**
	 * This screen only issues getAllRelation, so the remaining view callbacks are left empty.
	 */
	@Override
	public void getOneRelation(String json,
			PatientRelationResponseBean mPatientRl, int status, String msg) {
		
	}

	@Override
	public void deleteOneRelation(String json, int status) {
		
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
	public void getOneRelationByPid(String json,
			GetOneRelationByPidResponseBean mPatientRlList, int status, String msg) {
		
	}

	@Override
	public void getNewPatientList(String json,
			List<PatientDetailResponseBean> mNewPatient, int status, String msg) {
		
	}
}
