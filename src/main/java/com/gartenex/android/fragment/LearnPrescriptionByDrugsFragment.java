/*
 * Lets the user narrow a prescription search with a growing set of drug tags. Each tag change
 * drives a results request and a related-tag request, and the two presenter callbacks fill the
 * paged result list and the strip of suggested tags. onCreateView must run getExtra, initView and
 * setListener in that order: the views need the adapters and lists that getExtra builds, and
 * initView's first needToShowCondition call already fires the unfiltered page-1 search. The page
 * counter, the loading flag and choosedList are shared by every listener and callback. Accounts
 * whose stored status flag is false see one unpaged result set followed by a notice row.
 */
package com.gartenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.PrescriptionDetailActivity;
import com.gartenex.android.adapter.JDTDataAdapter;
import com.gartenex.android.adapter.LearningHoriAdatpter;
import com.gartenex.android.adapter.LearningHoriRelativeAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.JDTDataBean;
import com.gartenex.android.mvp.presenter.JDTPrescriptionPresenter;
import com.gartenex.android.mvp.view.JDTPrescriptionView;
import com.gartenex.android.view.HorizontalListView;
import com.alnevia.tools.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习处方 按药物进行处方搜索
 */
public class LearnPrescriptionByDrugsFragment extends BaseFragment implements
        JDTPrescriptionView {
    private View mView;
    private FragmentActivity mContext;

    /**
     * Next results page to request. It is reset to 1 whenever the tag set changes or the list is
     * pulled, and getJDTData advances it only after a page of rows arrives.
     */
    private int page = 1;
    /** A results request is on its way and its reply not yet handled. */
    private boolean loading = false;
    private HorizontalListView mHLRelativeType;
    private HorizontalListView mHLChoosedType;
    private PullToRefreshListView mPLResultList;
    /**
     * Presenter used only for related-tag lookups; mJDTData below carries the results requests,
     * and both report back to this fragment.
     */
    private JDTPrescriptionPresenter mJDT;
    private MyActivityManager am;
    private JDTPrescriptionPresenter mJDTData;
    /**
     * Tags the search is filtered by, sent with every results and related-tag request. The
     * chosen-tag adapter is built over this same list, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<String> choosedList;
    /**
     * Suggested tags shown in the related strip; getRelative(String, List, int) replaces its
     * contents wholesale.
     */
    private List<String> relativeList;
    private LearningHoriAdatpter LHchoosedAdapter;
    private LearningHoriRelativeAdapter LHRelativeAdapter;
    private SharedPreferences sp;
    /**
     * Whether the account is marked as verified, read once in getExtra with false as the default.
     * It gates tag clicks, bottom-scroll paging and the detail-page jump.
     */
    private boolean status;

    /**
     * Rows backing the result list; in the unverified case its last element is the notice row
     * added in getJDTData.
     */
    private ArrayList<JDTDataBean> dataList;
    private JDTDataAdapter jdtDataAdapter;
    private TextView mTvRelativeLabel;
    private LinearLayout mLlRelativeAndChoosed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_learn_prescription, container, false);
        mContext = getActivity();
        am = MyActivityManager.getInstance();
        getExtra();
        initView();
        setListener();
        return mView;
    }

    /**
     * 设置监听器，负责事件交互
     */
    private void setListener() {
        // 当点击已选择的标签时，移除该标签并重新获取相关处方
        mHLChoosedType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //已认证才能点击
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PLog.e(getClass(), "");
                if (status) {
                    // position indexes choosedList directly, since the strip's adapter is built
                    // over that list.
                    choosedList.remove(position);
                    LHchoosedAdapter.notifyDataSetChanged();
                    // With no tags left, the suggestions are cleared, and needToShowCondition
                    // hides the strip and requests page 1 with an empty tag list, which is the
                    // unfiltered search.
                    if (choosedList.size() == 0) {
                        relativeList.clear();
                        LHRelativeAdapter.notifyDataSetChanged();
                        needToShowCondition();
                    } else {
                        getRelative();
                    }
                }
            }
        });

        // 当点击相关标签时
        mHLRelativeType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //已认证才能点击
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (status) {
                    // The tag is appended without checking for an existing entry, so picking one
                    // that is already chosen adds it twice.
                    choosedList.add(relativeList.get(position));
                    LHchoosedAdapter.notifyDataSetChanged();
                    getRelative();
                }
            }
        });

        mPLResultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPLResultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts at page 1; the page-1 reply then replaces the list and
                // chains a page-2 request.
                page = 1;
                getData();
            }
        });

        mPLResultList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // loading blocks a second request while one is outstanding; unverified users get
                // no further pages.
                if (status && !loading) {
                    getData();
                }
            }
        });

        //已认证，或点击的不是最后的未认证提示项时才跳转
        mPLResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read at position - 1, so row i sits at position i + 1. For unverified
                // users the notice is the last row: with 3 results, dataList.size() is 4 and the
                // notice is at index 3, which is position 4, so only that tap is ignored.
                if (status || position != dataList.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("id", dataList.get(position - 1).getId());
                    intent.putExtra("name", dataList.get(position - 1).get名称());
                    intent.setClass(mContext, PrescriptionDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 如果没有选自任何条件，则隐藏上部的横划选择条，同时去平台搜索所有数据
     */
    private void needToShowCondition() {
        // Also called from initView before any tag exists, which is what triggers the first
        // results request.
        if (choosedList == null || choosedList.size() == 0) {
            mLlRelativeAndChoosed.setVisibility(View.GONE);
            page = 1;
            getData();
        } else {
            mLlRelativeAndChoosed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 找到相应的控件
     */
    private void initView() {
        mHLChoosedType = (HorizontalListView) mView.findViewById(R.id.hl_learn_prescription_relative_choosed);
        mHLRelativeType = (HorizontalListView) mView.findViewById(R.id.hl_learn_prescription_relative_relative);
        mPLResultList = (PullToRefreshListView) mView.findViewById(R.id.prl_learn_prescription_result);
        mLlRelativeAndChoosed = (LinearLayout) mView.findViewById(R.id.ll_learn_prescription_relative_and_choosed);
        mTvRelativeLabel = (TextView) mView.findViewById(R.id.tv_learn_prescription_relative_relative);

        //设置横向列表的适配器
        mHLChoosedType.setAdapter(LHchoosedAdapter);
        mHLRelativeType.setAdapter(LHRelativeAdapter);
        needToShowCondition();
    }

    /**
     * 初始化一些上下文信息
     */
    private void getExtra() {
        // Two presenters share this view, one for suggestions and one for results.
        mJDT = new JDTPrescriptionPresenter(this);
        mJDTData = new JDTPrescriptionPresenter(this);
        choosedList = new ArrayList<String>();
        relativeList = new ArrayList<String>();
        LHchoosedAdapter = new LearningHoriAdatpter(mContext, choosedList);
        LHRelativeAdapter = new LearningHoriRelativeAdapter(mContext, relativeList);
        dataList = new ArrayList<JDTDataBean>();
        // getExtra runs after onCreateView sets mContext, which this lookup needs.
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        status = sp.getBoolean("status", false);
    }

    /**
     * 通过Activity设置该碎片
     */
    public void setFragmentAction(String hint) {
        choosedList.add(hint);
        Toast.makeText(mContext, "1" + choosedList.toString(), Toast.LENGTH_SHORT).show();
        LHchoosedAdapter.notifyDataSetChanged();
        // Shows the tag strip now that the list is non-empty; needToShowCondition sends no request
        // in that branch, so getRelative below does the fetching.
        needToShowCondition();
        getRelative();
    }

    /**
     * 获得相关的处方
     */
    private void getRelative() {
        // Any change to the tags restarts paging, so results and suggestions are requested
        // together.
        page = 1;
        getData();
        mJDT.SearchRelative(UrlConstants.searchRelativeDrugs(), choosedList);
    }

    /**
     * 获得更多的处方数据
     */
    private void getData() {
        // Cleared in getJDTData whether or not the reply holds a list.
        loading = true;
        PLog.e(getClass(),UrlConstants.searchJDTDrugsData(page));
        mJDTData.SearchData(UrlConstants.searchJDTDrugsData(page), choosedList);
    }

    /**
     * Hint results are not used here; the interface requires the method.
     */
    @Override
    public void getHint(String jsonStr, List<String> jdtList, int num) {
    }

    @Override
    public void getRelative(String jsonStr, List<String> jdtList, int num) {
        PLog.e(getClass(), "getRelative = " + jsonStr);
        // A null list leaves the previous suggestions in place; an empty one hides the strip and
        // shows the no-related label.
        if (jdtList != null) {
            relativeList.clear();
            relativeList.addAll(jdtList);
            LHRelativeAdapter.notifyDataSetChanged();
            if (relativeList.size() == 0) {
                mTvRelativeLabel.setText("暂无相关");
                mHLRelativeType.setVisibility(View.GONE);
            } else {
                mTvRelativeLabel.setText("相关");
                mHLRelativeType.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void getJDTData(String jsonStr, List<JDTDataBean> jdtList) {
        loading = false;
        // Placed before the null check, so a reply without a list still ends the pull-to-refresh
        // state.
        mPLResultList.onRefreshComplete();
        if (jdtList == null) {
            return;
        }
        PLog.e(getClass(), "getJDTData = " + jsonStr);
        //已认证
        if (status) {
            //第一页
            if (page == 1) {
                dataList.clear();
                dataList.addAll(jdtList);
                jdtDataAdapter = new JDTDataAdapter(mContext, dataList);
                mPLResultList.setAdapter(jdtDataAdapter);
                // After page 1 is shown, page 2 is requested at once. For example, if page 1
                // returns 20 rows, page becomes 2 and getData asks for page 2; if that returns 10
                // rows, they are appended and page becomes 3.
                page++;
                getData();
            } else {
                //没有更多数据
                if (jdtList.size() == 0) {
                    PLog.e(getClass(), "jdtList is empty");
                } else {
                    //更多数据
                    dataList.addAll(jdtList);
                    jdtDataAdapter.notifyDataSetChanged();
                    page++;
                }
            }
        } else {
            //未认证
            dataList.clear();
            dataList.addAll(jdtList);
            JDTDataBean noDefinedDoctor = new JDTDataBean();
            noDefinedDoctor.setId("status_is_false");
            noDefinedDoctor.set名称("您还未通过认证，该功能无法使用，请尽快联系业务员审核通过");
            dataList.add(noDefinedDoctor);
            jdtDataAdapter = new JDTDataAdapter(mContext, dataList);
            mPLResultList.setAdapter(jdtDataAdapter);
        }
    }

}
