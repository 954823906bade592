/*
 * Shows the finished health projects in a pull-to-refresh list. onCreateView inflates the layout,
 * reads uid and accessToken from the "UserInfo" preferences and creates a ProjectPresenter with
 * this fragment as its view. It then requests the first page (flag true) and wires the listeners.
 * Results come back through searchAllProject: when page is 0 the list and adapter are replaced,
 * otherwise the new items are appended. page is shared by the listeners and that callback, so the
 * callback decides between replace and append from page's value when the response arrives. Tapping
 * a row opens the detail screen with isFinished true.
 */
package com.gartenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.HealthProjectDetailActivity;
import com.gartenex.android.adapter.HealthProjectAllAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.ProjectResponseBean;
import com.gartenex.android.mvp.bean.response.ProjectTypeResponseBean;
import com.gartenex.android.mvp.presenter.ProjectPresenter;
import com.gartenex.android.mvp.view.ProjectView;
import com.gartenex.android.tools.ErrorShowToast;

import java.util.List;

public class HealthProjectFinishedFragment extends BaseFragment implements
		View.OnClickListener, ProjectView {
	private PullToRefreshListView mPullToRefreshListView;
	private Context mContext;
	private HealthProjectAllAdapter mHealthAdapter;
	private MyActivityManager am;
	private View mView;
	/**
	 * Created when the fragment object is built; it is used only to delay the pull-to-refresh
	 * request.
	 */
	private Handler mHandler = new Handler();
	private int page = 0; // 请求服务器时候的page（页）参数
	private List<ProjectResponseBean> healthProjectList;
	private ProjectPresenter mProjectP;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String uid;
	private String accessToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = inflater.inflate(R.layout.fragment_health_project_finished, container, false);
		mContext = getActivity();
		am = MyActivityManager.getInstance();

		// Must run before setData and setListener, because the request URLs are built from uid and
		// accessToken.
		getExtra();

		initView();
		setData();
		setListener();
		return mView;
	}

	private void initView() {
		mProjectP = new ProjectPresenter(this);
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list_health_project_finished);

	}

	private void getExtra() {
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();

		uid = sp.getString("uid", "");
		accessToken = sp.getString("accessToken", "");

	}

	private void setData() {

		// The first load uses the URL overload without a page. Since page starts at 0, the
		// callback treats the result as a fresh list.
		mProjectP.searchAllProject(
						UrlConstants.getAllProjectUrl(uid, accessToken, true));

	}

	private void setListener() {
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting page to 0 makes the callback replace the list rather than append. The
				// request is sent 1000 ms later, and onRefreshComplete runs right after sending;
				// the success callback calls it again.
				page = 0;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProjectP.searchAllProject(UrlConstants.getAllProjectUrl(uid, accessToken, true,page));
						mPullToRefreshListView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// page is advanced before the request. After the first load (page 0),
						// reaching the last row asks for page 1 and the result is appended.
						page++;
						mProjectP.searchAllProject(UrlConstants.getAllProjectUrl(uid, accessToken, true,page));
						mPullToRefreshListView.onRefreshComplete();
					}
				});

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent projectDetailInt=new Intent(mContext,HealthProjectDetailActivity.class);
				projectDetailInt.putExtra("uid",uid);
				projectDetailInt.putExtra("accessToken",accessToken);
				// Position counts the pull-to-refresh header row, so position 1 maps to list index
				// 0 of healthProjectList.
				projectDetailInt.putExtra("projectId",healthProjectList.get(position - 1).getId());
				projectDetailInt.putExtra("isFinished",true);
				startActivity(projectDetailInt);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Left empty: this fragment only issues searchAllProject requests, so the other ProjectView
	 * callbacks have no work to do.
	 */
	@Override
	public void searchProjectById(String result, ProjectResponseBean projResponse,
								  int retCode, String retMsg) {

	}

	@Override
	public void searchAllProject(String result, List<ProjectResponseBean> projResponse,
								 int retCode, String retMsg) {
		// Any 2xx code counts as success; other codes fall through to the error messages below.
		if(retCode>=200&&retCode<300) {
			if (page == 0) {
				healthProjectList = projResponse;
				mHealthAdapter = new HealthProjectAllAdapter(mContext, healthProjectList);
				mPullToRefreshListView.setAdapter(mHealthAdapter);
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			} else {
				// An empty later page shows the end-of-list toast. page is not stepped back, so
				// the next scroll to the end asks for the page after it.
				if (projResponse.size() == 0) {
					Toast.makeText(mContext, "已到末尾啦~", Toast.LENGTH_SHORT).show();
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Relies on healthProjectList and mHealthAdapter already set by a page-0 result.
				healthProjectList.addAll(projResponse);
				mHealthAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}
		}else {
			// Only the exact message "invalid accessToken" goes to ErrorShowToast; any other
			// message is shown as is.
			if(retMsg.equals("invalid accessToken")){
				ErrorShowToast est=ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			}else {
				Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void modifyProjectById(String result, ProjectResponseBean projResponse,
								  int retCode, String retMsg) {

	}

	@Override
	public void searchAllProjectType(String result, ProjectTypeResponseBean projResponse,
									 int retCode, String retMsg) {

	}

	@Override
	public void updateProjectType(String result, ProjectTypeResponseBean projResponse,
								  int retCode, String retMsg) {

	}
}
