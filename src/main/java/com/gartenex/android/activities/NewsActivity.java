/*
 * Shows campaign news as a paged list, fetched ten at a time from CampaignPresenter, with
 * pull-down refresh and loading of the next page when the last row comes into view. With no
 * network it shows the list returned by FileInfoRecording.getActiveList instead. Refresh and
 * load-more set the shared page counter before each request. searchAllCampaign reads that counter
 * when the answer arrives to decide whether to replace newsList or append to it. Leaving through
 * the return bar or Back posts an UpdateRecordEvent on the default EventBus before finishing.
 */
package com.gartenex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.adapter.NewsAdapter;
import com.gartenex.android.constant.Constant;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateRecordEvent;
import com.gartenex.android.mvp.bean.response.CampaignResponseBean;
import com.gartenex.android.mvp.presenter.CampaignPresenter;
import com.gartenex.android.mvp.view.CampaignView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.tools.FileInfoRecording;
import com.gartenex.android.tools.NetAnalyse;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseRoboActivity implements View.OnClickListener,CampaignView{

	private RelativeLayout mRlReturn;
	private PullToRefreshListView mPullToRefreshListView;
	private CampaignPresenter mCampaignP;
	private List<CampaignResponseBean> bannerList,moreList;
	private Context mContext;
	private MyActivityManager am;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private FileInfoRecording fi;
	
	long currentPushTime;
	
	private List<CampaignResponseBean> newsList;

	private NewsAdapter mNewsAdapter;

	private Handler mHandler = new Handler();

	/**
	 * Zero-based. While it is 0, the next answer replaces the list; any higher value makes the
	 * answer append.
	 */
	private int page = 0; // 代表页码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		mContext = this;
		newsList = new ArrayList<CampaignResponseBean>();
		am = MyActivityManager.getInstance();
		am.addActivity(this);
		
		fi = FileInfoRecording.getInstance(this);
		
		getExtra();
		
		initView();
		
		setData();

		setListener();
	}

	private void getExtra() {
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = sp.edit();
	}

	private void initView() {
		mCampaignP = new CampaignPresenter(this);
		mRlReturn = (RelativeLayout)findViewById(R.id.rl_news_return);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_news);
	}

	private void setData() {
		// Online, the first page is requested. Offline, the cached list is shown at once, and the
		// refresh indicator is cleared because no answer will arrive.
		if(NetAnalyse.isNetworkAvailable(this)){
			
			mCampaignP.searchAllCampaign(UrlConstants.getAllBannerCampaignUrl(page, 10),1);
			
		}else{
			
			getLocalData();
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
	private void getLocalData(){
		List<CampaignResponseBean> crb = fi.getActiveList();
		// The adapter and newsList share one list, so click positions still match the rows in
		// offline mode.
		newsList = crb;
		mNewsAdapter = new NewsAdapter(NewsActivity.this, crb);
		mPullToRefreshListView.setAdapter(mNewsAdapter);
	}

	private void setListener() {
		mRlReturn.setOnClickListener(this);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh request goes out 1000 ms later on the main-thread Handler. page is
				// reset to 0 just before, so the answer replaces the list instead of appending.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 0;
						mCampaignP.searchAllCampaign(UrlConstants.getAllBannerCampaignUrl(page,10),1);
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 1000);
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {			
				// Each time the last row shows, the page number grows by one. For example, after
				// the first load at page 0, the next request asks for page 1 with size 10.
				page++;
				mCampaignP.searchAllCampaign(UrlConstants.getAllBannerCampaignUrl(page, 10), 1);
				mPullToRefreshListView.onRefreshComplete();
			}
		});
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				Intent detInt = new Intent(mContext,NewsDetailActivity.class);
				// Positions are shifted by one for the list's header row, so position 1 maps to
				// newsList index 0.
				detInt.putExtra("cid", newsList.get(position-1).getId());
				startActivity(detInt);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_news_return:
			// Posts the same update event as the Back key before closing, so the previous screen
			// can update its news count.
			EventBus.getDefault().post(new UpdateRecordEvent(Constant.getUpdateNewsNumber()));
			finish();
			break;
		}
	}
	
	/*--------------------------------回调------------------------------------------*/

	@Override
	public void searchCampaignById(String jsonStr, CampaignResponseBean campRsp, int status, String msg) {

	}

	@Override
	public void searchAllCampaign(String jsonStr, List<CampaignResponseBean> campRspList, int status, String msg,int RequestType) {
		if(status >= 200 && status < 300){
			// For page 0 the list is cleared and refilled, and a new adapter is set. When the page
			// is not empty, the first item's publish time is saved as "latestNews" first.
			if(page == 0){
				newsList.clear();
				if(!campRspList.isEmpty()){
					editor.putLong("latestNews", campRspList.get(0).getPublishTime());
					editor.commit();
				}
				newsList.addAll(campRspList);
				mNewsAdapter = new NewsAdapter(this, newsList);
				mPullToRefreshListView.setAdapter(mNewsAdapter);
				mPullToRefreshListView.onRefreshComplete();
			}else{
				// An empty later page shows the end-of-list toast and sets the list back to
				// pull-from-start mode.
				if(campRspList.size() == 0){
					Toast.makeText(this, "已到末尾啦~", Toast.LENGTH_SHORT).show();
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					newsList.addAll(campRspList);
					// Appending reuses the current adapter, which was built on newsList, so
					// notifyDataSetChanged is enough to show the new rows.
					mNewsAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		}else if (msg.equals("invalid accessToken")) {
			ErrorShowToast est = ErrorShowToast.getInstance();
			est.showErrorAccesstokenToast(mContext);
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Back first posts the update event, the same as the return button, so the previous screen can
	 * refresh its news count; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventBus.getDefault().post(new UpdateRecordEvent(Constant.getUpdateNewsNumber()));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
