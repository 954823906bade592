/*
 * Shows the unfinished health projects in a pull-to-refresh list, using the same flow as the
 * finished list but with the flag set to false. It also reuses the finished layout and list id.
 * onCreateView reads uid and accessToken from "UserInfo", creates a ProjectPresenter with this
 * fragment as its view, requests the first page and wires refresh, load-more and item-click
 * listeners. searchAllProject replaces the list when the shared page counter is 0 and appends
 * otherwise. On a page-0 load it also stores the first item's creation timestamp in the "UserInfo"
 * preferences.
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

public class HealthProjectUnfinishedFragment extends BaseFragment implements View.OnClickListener, ProjectView {

    private MyActivityManager am;

    private View mView;
    private Context mContext;

    private PullToRefreshListView mPullToRefreshListView;
    private HealthProjectAllAdapter mHealthAdapter;
    private ProjectPresenter mProjectP;

    private Handler mHandler;
    private int page = 0; // 请求服务器时候的page（页）参数

    private List<ProjectResponseBean> healthProjectList;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private String uid;
    private String accessToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the same layout resource as the finished-projects fragment, which is why the
        // list id below carries "finished".
        mView = inflater.inflate(R.layout.fragment_health_project_finished, container, false);
        mContext = getActivity();

        // Created here, before setListener, because the refresh listener posts its delayed request
        // through it.
        mHandler = new Handler();

        am = MyActivityManager.getInstance();
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = sp.edit();

        // Runs before initView and setData, because both request URLs need uid and accessToken.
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
        // The last argument, false, selects unfinished projects. The first load has no page
        // argument, and the callback treats it as page 0.
        mProjectP.searchAllProject(
                UrlConstants.getAllProjectUrl(uid,
                        accessToken, false));
    }

    private void setListener() {

        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Resetting page to 0 makes the callback replace the list. The request goes out
                // after a 1000 ms delay.
                page = 0;
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mProjectP.searchAllProject(UrlConstants.getAllProjectUrl(uid, accessToken, false, page));
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

                // page is advanced before the request, so reaching the end after page 0 loads page
                // 1 and appends it.
                page++;
                mProjectP.searchAllProject(UrlConstants.getAllProjectUrl(uid, accessToken, false, page));
                mPullToRefreshListView.onRefreshComplete();

            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent projectDetailInt = new Intent(mContext, HealthProjectDetailActivity.class);
                projectDetailInt.putExtra("uid", uid);
                projectDetailInt.putExtra("accessToken", accessToken);
                // Position includes the pull-to-refresh header row, so position 1 maps to index 0;
                // the tapped project's id is passed along.
                projectDetailInt.putExtra("projectId", healthProjectList.get(position - 1).getId());
                projectDetailInt.putExtra("isFinished", false);
                startActivity(projectDetailInt);
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Left empty: this fragment only issues searchAllProject requests.
     */
    @Override
    public void searchProjectById(String result, ProjectResponseBean projResponse,
                                  int retCode, String retMsg) {
    }

    @Override
    public void searchAllProject(String result, List<ProjectResponseBean> projResponse,
                                 int retCode, String retMsg) {
        // Any 2xx code counts as success; other codes fall through to the message handling below.
        if (retCode >= 200 && retCode < 300) {
            if (page == 0) {
                healthProjectList = projResponse;
                mHealthAdapter = new HealthProjectAllAdapter(mContext, healthProjectList);
                mPullToRefreshListView.setAdapter(mHealthAdapter);
                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // The timestamp is written only on a page-0 load that returned at least one item,
                // so an empty result keeps the previously stored value.
                if (healthProjectList != null && healthProjectList.size() > 0) {
                    // Takes the created timestamp of the first item in the returned order and
                    // stores it under "latestProjectTimeStamp". commit writes it synchronously.
                    long onLineLatestTime = healthProjectList.get(0).getCreatedTimestamp();
                    editor.putLong("latestProjectTimeStamp", onLineLatestTime);
                    editor.commit();
                }
            } else {
                // An empty later page only shows the end toast. page is kept, so the next scroll
                // to the end asks for the following page.
                if (projResponse.size() == 0) {
                    Toast.makeText(mContext, "已到末尾啦~", Toast.LENGTH_SHORT).show();
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Relies on healthProjectList and mHealthAdapter already set by a page-0 result.
                healthProjectList.addAll(projResponse);
                mHealthAdapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
        } else {
            // Only the exact message "invalid accessToken" goes to ErrorShowToast; other messages
            // are shown as is.
            if (retMsg.equals("invalid accessToken")) {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(mContext);
            } else {
                Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void modifyProjectById(String result, ProjectResponseBean projResponse,
                                  int retCode, String retMsg) {
    }


    @Override
    public void searchAllProjectType(String result,
                                     ProjectTypeResponseBean projResponse, int retCode,
                                     String retMsg) {

    }

    @Override
    public void updateProjectType(String result,
                                  ProjectTypeResponseBean projResponse, int retCode, String retMsg) {

    }
}
