/*
 * Shows the manager's record templates as a grid and opens a detail screen for the one tapped.
 * onCreateView reads the session values from the "UserInfo" preferences and asks the
 * TemplatePresenter for all manager templates. The answer arrives in searchManagerAllTemp, which
 * keeps the template list and builds one grid cell per template, named by its type. A tap turns
 * that template's info entries into two lists ordered by infoOrder and passes them, with the type,
 * to RecordLibDetailActivity. The other TemplateView callbacks do nothing here.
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
import android.widget.GridView;
import android.widget.Toast;

import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.RecordLibDetailActivity;
import com.gartenex.android.adapter.RecordLibAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.TemplateCreateAgendaResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean;
import com.gartenex.android.mvp.bean.response.TemplateResponseBean.InfoBean;
import com.gartenex.android.mvp.presenter.TemplatePresenter;
import com.gartenex.android.mvp.view.TemplateView;
import com.gartenex.android.net.bean.MineRecordBean;
import com.gartenex.android.tools.ErrorShowToast;

import java.util.ArrayList;
import java.util.List;

public class MineRecordGridFragment extends BaseFragment implements OnClickListener,TemplateView{
    private GridView mGridView;
    private Context mContext;
    private MyActivityManager am;
    private View mView;
    private List<MineRecordBean> mRecordList;
    private RecordLibAdapter mRecordAdapter;
    private TemplatePresenter mTP;
    private SharedPreferences sp;
    private Editor editor;
    private String uid;
    private String accessToken;
    /**
     * Set only by a successful searchManagerAllTemp. The grid cells are built from it in the same
     * order, so a grid position is also an index into this list.
     */
    private List<TemplateResponseBean> mTemplateList;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters here: getExtra must run before initData because the request URL needs
		// accessToken, and initView must run before initData and setListener because it creates
		// mTP and finds mGridView.
		mView = inflater.inflate(R.layout.fragment_mine_record_lib, container, false);	
		mContext = getActivity();
		am= MyActivityManager.getInstance();
		getExtra();
		initView();
		initData();
		setListener();
		return mView;
	}
	/**
	 * A key that is missing from the preferences gives an empty string, not null.
	 */
	private void getExtra() {
		sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");
	}
	private void initView() {
		mTP = new TemplatePresenter(this);
		mGridView = (GridView)mView.findViewById(R.id.gv_record_grid);
		
	}
	
	private void initData() {
		mTP.searchAllManagerTemp(UrlConstants.getAllMAnagerTemplateUrl(accessToken));
	}
	
	private void setListener() {
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent = new Intent(mContext,RecordLibDetailActivity.class);
				// The number of info entries fixes the length of both lists sent to the detail
				// screen.
				int size = mTemplateList.get(position).getInfos().size();
				
				// Both lists are pre-filled with placeholders so that set() can write by index
				// below. Calling set() on an empty ArrayList throws IndexOutOfBoundsException.
				ArrayList<String> desc= new ArrayList<String>();
				ArrayList<Integer> time = new ArrayList<Integer>();
				for (int i=0;i<size;i++){
					desc.add("");
					time.add(0);
				}
				String type = mTemplateList.get(position).getType();
				// infoOrder is 1-based
				for (InfoBean info :mTemplateList.get(position).getInfos()){
					// Entries may arrive in any order. For infos with orders 2 then 1, the first
					// goes to slot 1 and the second to slot 0. An order outside 1..size throws. If
					// two entries share an order, the later one wins, and the unused slot keeps ""
					// and 0.
					desc.set(info.getInfoOrder()-1, info.getDesc());
					time.set(info.getInfoOrder()-1, info.getAmount());
				}
				// The lists go into the Intent by key. The detail screen must read them back with
				// the same keys: "desc", "time" and "type".
				detailIntent.putExtra("desc", desc);
				detailIntent.putExtra("time", time);
				detailIntent.putExtra("type", type);
				startActivity(detailIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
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
		
	}
	@Override
	public void deleteTempById(String jsonStr, int status, String errorInfo) {
		
	}
	@Override
	public void searchManagerAllTemp(String jsonStr,
			List<TemplateResponseBean> searchTempList, int status,
			String errorInfo) {
		// Any 2xx status counts as success.
		if (status >= 200 && status < 300) {
			mTemplateList = searchTempList;
			mRecordList = new ArrayList<MineRecordBean>();
			// Builds one record per template, in the same order, with the template's type as its
			// name, so grid positions line up with mTemplateList.
			for (TemplateResponseBean t:mTemplateList){
				MineRecordBean mRecordBean = new MineRecordBean();
				mRecordBean.setRecordName(t.getType());
				mRecordList.add(mRecordBean);
			}
			// A new adapter is made for every successful response, so the grid is fully replaced
			// rather than merged.
			mRecordAdapter = new RecordLibAdapter(mContext,mRecordList);
			mGridView.setAdapter(mRecordAdapter);
		} else {
			// The error text is matched exactly. Only "invalid accessToken" gets the dedicated
			// token toast; any other message is shown as it is.
			if (errorInfo.equals("invalid accessToken")){
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			}else{
				Toast.makeText(mContext, errorInfo,Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	@Override
	public void templateAddAgenda(String jsonStr,
			TemplateCreateAgendaResponseBean mTCARsp, int status,
			String errorInfo) {
		
	}

}
