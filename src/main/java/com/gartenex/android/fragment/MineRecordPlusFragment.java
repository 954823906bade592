/*
 * Lists the user's own record templates and keeps the list current through EventBus. onCreateView
 * registers for events, reads the session values from the "UserInfo" preferences and requests all
 * templates for the user. The answer arrives in searchAllTemp, which replaces the list and its
 * adapter. Each UpdateTemplateEvent sends the same request again. Tapping a row opens
 * RecordMineDetailActivity with the session values and that template's id. Registration lasts from
 * onCreateView until onDestroyView.
 */
package com.gartenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.RecordMineDetailActivity;
import com.gartenex.android.adapter.ListRecordAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateTemplateEvent;
import com.gartenex.android.mvp.bean.response.TemplateCreateAgendaResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;
import com.gartenex.android.mvp.presenter.TemplatePresenter;
import com.gartenex.android.mvp.view.TemplateView;
import com.gartenex.android.tools.ErrorShowToast;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MineRecordPlusFragment extends BaseFragment implements OnClickListener,TemplateView {
    private View mView;
    private Context mContext;
    private MyActivityManager am;
    private ListView mListView;
    private ListRecordAdapter mAdapter;
    /**
     * Holds the latest successful result and backs the adapter, so a list position indexes into it
     * directly.
     */
    private List<TemplateResponseBean> mTemplateList;
    private TemplatePresenter mTP;
    private SharedPreferences sp;
    private Editor editor;
    private String uid;
    private String accessToken;
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mine_record_plus, container, false);
		// Registering here means events can arrive as soon as the view exists; setData runs again
		// on each one. onDestroyView unregisters.
		EventBus.getDefault().register(this);
		// getExtra must come before setData because the request URL is built from uid and
		// accessToken, and initView must come before setData because it creates mTP.
		mContext = getActivity();
		am= MyActivityManager.getInstance();
		getExtra();
		initView();
		setData();
		setListener();
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register call in onCreateView. greenrobot EventBus rejects registering a
		// subscriber that is already registered, so unregistering here lets the next onCreateView
		// register again.
		EventBus.getDefault().unregister(this);
	}

	private void getExtra() {
		sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");
	}
	
	/**
	 * EventBus delivers an event to this method on the main thread because of the
	 * onEventMainThread name. It only re-sends the request; the list changes when searchAllTemp
	 * answers.
	 */
	public void onEventMainThread(UpdateTemplateEvent event){
		setData();
	}
	
	private void initView() {
		mTP = new TemplatePresenter(this);
		mListView = (ListView)mView.findViewById(R.id.lv_record_plus);
	}

	private void setData(){
		mTP.searchAllTemp(UrlConstants.getAllTemplateUrl(uid, accessToken));
	}
	private void setListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent = new Intent(mContext,RecordMineDetailActivity.class);
				detailIntent.putExtra("uid", uid);
				detailIntent.putExtra("accessToken", accessToken);
				// "rid" is the id of the template at the tapped position, read from the same list
				// the adapter shows.
				detailIntent.putExtra("rid", mTemplateList.get(position).getId());
				startActivity(detailIntent);
			}
		});
	}
	
	/**
	 * Sends the same request as setData and can be called from outside the fragment.
	 */
	public void updateData() {
		mTP.searchAllTemp(UrlConstants.getAllTemplateUrl(uid, accessToken));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
	
	@Override
	public void createTem(String jsonStr, TemplateResponseBean tempRsp,
			int status, String errorInfo) {
		
		
	}

	@Override
	public void modifyTem(String jsonStr, TemplateResponseBean temRsp,
			int status, String errorInfo) {
		
	}

	@Override
	public void searchTemp(String jsonStr, TemplateResponseBean searchTempById,
			int status, String errorInfo) {
		
	}

	@Override
	public void searchAllTemp(String jsonStr,
			List<TemplateResponseBean> searchTempList, int status,
			String errorInfo) {
		// Any 2xx status counts as success. Each success swaps in a new adapter over the returned
		// list, replacing whatever was shown before.
		if (status >= 200 && status < 300) {
			mTemplateList = searchTempList;
			mAdapter = new ListRecordAdapter(mContext,mTemplateList);
			mListView.setAdapter(mAdapter);
		} else {
			// The error text is matched exactly. Only "invalid accessToken" gets the dedicated
			// token toast; other messages are shown raw.
			if (errorInfo.equals("invalid accessToken")){
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			}else{
				Toast.makeText(mContext, errorInfo,Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void deleteTempById(String jsonStr, int status, String errorInfo) {
		
	}

	@Override
	public void searchManagerAllTemp(String jsonStr,
			List<TemplateResponseBean> searchTempList, int status,
			String errorInfo) {
		
	}

	@Override
	public void templateAddAgenda(String jsonStr,
			TemplateCreateAgendaResponseBean mTCARsp, int status,
			String errorInfo) {
		
	}


}
