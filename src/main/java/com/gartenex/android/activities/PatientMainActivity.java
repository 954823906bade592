/*
 * Shows one patient's screen as three swipeable tabs (medical record, chat and agenda) and
 * forwards each outgoing chat message to a server. onCreate reads the launching extras into static
 * fields, builds the views, fills the ViewPager and then wires the click and tab listeners. That
 * order matters because each later step uses what an earlier one set. A message life-cycle
 * listener on the IM kit's conversation service calls tellPatient before every send, and
 * tellPatient posts a short text to the message-sending URL through one lazily created Volley
 * queue. Tab changes and onPause keep the shared Constant.isChatting flag and the run flag in step
 * with whether the chat tab is showing.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.OriginFragmentTabPagerAdapter;
import com.gartenex.android.constant.Constant;
import com.gartenex.android.constant.IMConstant;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.fragment.PatientAgendaFragment;
import com.gartenex.android.fragment.PatientMedicalRecordFragment;
import com.gartenex.android.tools.Player;
import com.gartenex.android.view.MyIndicatorViewForTab3;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientMainActivity extends FragmentActivity implements View.OnClickListener{
	
	private Context mContext;
	private ViewPager mVpPatientMain;
	private RelativeLayout mRlReturn;
	public SharedPreferences sp,sp2;
	private TextView mTvName,mTvMedicalRecord,mTvChat,mTvAgenda;
	private ImageView mIvAdd;
	private int currentPage = 0;
	private InputMethodManager imm;
	private View focusView;
	private OriginFragmentTabPagerAdapter mTabPagerPatientAdapter;
	private View mChatView,mMedicalRecordView,mAgendaView;
	private Fragment mChatFragment;
	private PatientAgendaFragment mAgendaFragment;
	private PatientMedicalRecordFragment mMedRecordFragment;
	private List<Fragment> mPatientMainFragment;
	private Constant constant;
	private MyActivityManager am;
	/**
	 * Static, so one value is shared by every instance of this screen; getExtra overwrites these
	 * four on each creation, and tellPatient builds its URL from the first three.
	 */
	public static String accessToken = "";
	public static String uid = "";
	public static String pid = "";
	public static String patientName = "";
	private final int agendaRequestCode = 11;
	private final int medicalRequestCode = 12;
	private int REFRESH_AGENDA = 13;
	private Player player;
	
	private YWIMKit mIMKit;
	private MyIndicatorViewForTab3 titleIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_main);
		
		mContext = this;
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		
		// getExtra must run first because the sender listener registered in initView reads uid,
		// pid and accessToken, and initViewPager needs pid and patientName. setListener goes last
		// because titleIndicator is only looked up in initViewPager.
		getExtra();
		initView();
		initViewPager();
		setListener();
	}

	private void getExtra() {
		Intent intent = getIntent();
		String phone = "";
		Bundle bundle = intent.getExtras();
		//0代表病历，1代表消息，2代表档期
		currentPage = bundle.getInt("currentPage",0);
		accessToken = bundle.getString("accessToken");
		uid = bundle.getString("uid");
		pid = bundle.getString("pid");
		patientName = bundle.getString("patientName");
		// When a phone number is supplied, it is the key under which the notificationSetting store
		// keeps this patient's reminder count.
		if(!bundle.getString("phone", "").equals(""))
			phone = bundle.getString("phone", "");
		
		sp2 = getSharedPreferences("notificationSetting", MODE_PRIVATE);
		SharedPreferences.Editor editor2 = sp2.edit();
		editor2.putInt(phone, 0); //当进入该病患界面时重置该病患的提醒数目
		// commit writes synchronously, so the reset count is stored before the screen is built.
		editor2.commit();
		
		player = Player.getInstance();
	}
	
	private void initView() {
		mRlReturn = (RelativeLayout) findViewById(R.id.rl_patient_main_return);
		mTvName = (TextView) findViewById(R.id.tv_patient_main_title);
		mTvMedicalRecord = (TextView) findViewById(R.id.tv_patient_main_record);
		mTvChat = (TextView) findViewById(R.id.tv_patient_main_chat);
		mTvAgenda = (TextView) findViewById(R.id.tv_patient_main_agenda);
		mIvAdd = (ImageView) findViewById(R.id.iv_patient_main_add);
		mVpPatientMain = (ViewPager) findViewById(R.id.vp_patient_main);
		// Read before any page is shown, so it may be null; the tab handlers check it and its
		// window token before hiding the keyboard.
		focusView = getCurrentFocus();
		setSenderListener();
	}

	private void initViewPager() {
		mTvName.setText(patientName);
		mPatientMainFragment = new ArrayList<Fragment>();
		mMedRecordFragment = new PatientMedicalRecordFragment();
		// The chat page is the IM kit's own fragment for the conversation keyed by pid. The list
		// order 0, 1, 2 must match the currentPage codes and the indicator's tabs.
		mChatFragment = IMConstant.imkit.getChattingFragment(pid);
		mAgendaFragment = new PatientAgendaFragment();
		mPatientMainFragment.add(mMedRecordFragment);
		mPatientMainFragment.add(mChatFragment);
		mPatientMainFragment.add(mAgendaFragment);
		mTabPagerPatientAdapter = new OriginFragmentTabPagerAdapter(mPatientMainFragment,getSupportFragmentManager());
		mVpPatientMain.setAdapter(mTabPagerPatientAdapter);
		// A limit of 3 with three pages keeps every fragment alive while switching, so the chat
		// fragment is not rebuilt when the user leaves its tab.
		mVpPatientMain.setOffscreenPageLimit(3);
		mVpPatientMain.setCurrentItem(currentPage);
		if(currentPage == 2)
			mIvAdd.setVisibility(View.INVISIBLE);
		titleIndicator = (MyIndicatorViewForTab3) findViewById(R.id.indicator_patient_main);
		// Starting the indicator on the same index as the pager keeps the highlighted tab and the
		// visible page matched from the first frame.
		titleIndicator.setViewPager(mVpPatientMain,currentPage);
	}
	
	//通过该方法发送消息以及声音动作时，发送相应的通知
	private void setSenderListener(){
		IYWMessageLifeCycleListener listener = new IYWMessageLifeCycleListener() {

			@Override
			public YWMessage onMessageLifeBeforeSend(YWConversation arg0,
					YWMessage msg) {
				// A subtype of 1 is reported as an image, and voice is recognised by its summary
				// text. Every other message sends its raw content.
				if(msg.getSubType() == 1)
				{
					tellPatient("[图片消息]");
				}
				else if(msg.getMessageBody().getSummary().equals("[语音消息]"))
				{
					tellPatient("[语音消息]");
				}
				else
				{
					tellPatient(msg.getContent());
				}
				
				// Returning msg unchanged lets the send go ahead as is; tellPatient only queues a
				// request, so the network call does not hold the message back.
				return msg;
			}

			@Override
			public void onMessageLifeFinishSend(YWMessage msg, YWMessageType.SendState state) {
				// The patient was told before the send; a received message is not told again.
			}
		};
		
		IYWConversationService mConversationService = IMConstant.imkit.getConversationService();
		// The handler ignores its conversation argument, so every message passing through this
		// service is forwarded under this screen's uid and pid.
		mConversationService.setMessageLifeCycleListener(listener);
	}
	
	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mTvMedicalRecord.setOnClickListener(this);
		mTvChat.setOnClickListener(this);
		mTvAgenda.setOnClickListener(this);
		mIvAdd.setOnClickListener(this);
		titleIndicator.setOnPageChangeListener(new MyIndicatorViewForTab3.PageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Each case moves the pager without animation and sets run and
				// Constant.isChatting. Only tab 1, the chat, sets both to true, and the other two
				// also hide a soft keyboard left open by typing in chat.
				switch (position) {
				case 0:
					mVpPatientMain.setCurrentItem(0,false);
					mIvAdd.setVisibility(View.INVISIBLE);
					run = false;
					if(focusView != null && focusView.getWindowToken()!= null)
						imm.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					constant = Constant.getInstance();
					Constant.isChatting = false;
					break;
				case 1:
					mVpPatientMain.setCurrentItem(1,false);
					mIvAdd.setVisibility(View.INVISIBLE);
					run = true;
					constant = Constant.getInstance();
					Constant.isChatting = true;
					break;
				case 2:
					mVpPatientMain.setCurrentItem(2,false);
					mIvAdd.setVisibility(View.INVISIBLE);
					run = false;
					if(focusView != null && focusView.getWindowToken()!= null)
						imm.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					constant = Constant.getInstance();
					Constant.isChatting = false;
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	@Override
	public void onClick(View v) {
		// These cases change the page directly; they set neither run nor Constant.isChatting
		// themselves.
		switch (v.getId()) {
		case R.id.rl_patient_main_return:
			finish();
			break;
		case R.id.tv_patient_main_record:
			mVpPatientMain.setCurrentItem(0,false);
			mIvAdd.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_patient_main_chat:
			mVpPatientMain.setCurrentItem(1,false);
			mIvAdd.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_patient_main_agenda:
			mVpPatientMain.setCurrentItem(2,false);
			mIvAdd.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler();
	/**
	 * Gate for myRunnable's polling; the indicator listener sets it to true only for the chat tab.
	 */
	private boolean run = false;
	/**
	 * Last text forwarded by myRunnable. It starts as null, so the first comparison never matches
	 * and the first poll always forwards.
	 */
	String latestContent;
	private RequestQueue mQueue;// tellPatient's queue, stopped in onDestroy
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue stays null when no message was ever sent, since only tellPatient creates it.
		if (mQueue != null) mQueue.stop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		constant = Constant.getInstance();
		// Leaving the screen clears the shared chatting flag, whichever tab was open.
		Constant.isChatting = false;
	}
	
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			// Rescheduling first keeps the one-second cycle going even when a poll finds nothing
			// new.
			handler.postDelayed(this,1000);
			
			if(run)
			{
				YWConversation conversation = IMConstant.imkit.getIMCore().getConversationService().getConversation(pid);
				String currentLatestContent="";
				// A missing conversation and a null latest content both count as the empty string,
				// so null never reaches equals or tellPatient.
				if(conversation!=null && conversation.getLatestContent()!=null)
					currentLatestContent =conversation.getLatestContent();
				
				// For example, if latestContent is "hi" and the conversation's latest is now "ok",
				// then "ok" is forwarded once and stored. Later polls stay quiet until the content
				// changes again.
				if(!currentLatestContent.equals(latestContent)){
					tellPatient(currentLatestContent);
					latestContent = currentLatestContent;
				}
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mChatFragment != null) {
			// Every result delivered to this activity is also passed to the chat fragment,
			// whatever the request code.
			mChatFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Posts the text to the message-sending URL as {"message": text}, on the screen's one Volley
	 * queue. Failures are only logged and the message is not retried.
	 */
	public void tellPatient(String currentLatestContent){
		Log.d("TAG",UrlConstants.getMessageSending(uid, pid, accessToken));
		// Created on first use and reused for every later message.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		JSONObject body = new JSONObject();
		try {
			// If currentLatestContent is null, put removes the key, so the body is sent as an
			// empty object.
			body.put("message", currentLatestContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JsonObjectRequest myJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, 
				UrlConstants.getMessageSending(uid, pid, accessToken), body, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("TAG", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		// The queue sends in the background, and Volley delivers the response or error to the
		// listeners above on the main thread.
		mQueue.add(myJsonObjectRequest);
	}
	
}
