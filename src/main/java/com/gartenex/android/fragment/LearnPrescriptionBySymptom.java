/*
 * Symptom-tag counterpart of the drug search. The user builds a list of symptom tags, and each
 * change sends one request for matching prescriptions and one for related symptom suggestions,
 * whose replies come back through getRelative and getJDTData. onCreateView fixes the order:
 * getExtra builds the presenters, lists and adapters; initView binds them and, with no tags yet,
 * fires the first unfiltered page-1 search; setListener then wires the clicks. All listeners and
 * callbacks share page, loading and choosedList. Unlike the drug variant, suggestions are applied
 * only for verified accounts.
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
 * 学习处方 按症状进行处方搜索
 */
public class LearnPrescriptionBySymptom extends BaseFragment implements JDTPrescriptionView {
    private View mView;
    private FragmentActivity mContext;

    /**
     * 1-based page to request next. Tag changes and pulls set it back to 1, and getJDTData
     * advances it only when rows come back.
     */
    private int page = 1;
    /** A results request is on its way and its reply not yet handled. */
    private boolean loading = false;
    private HorizontalListView mHLRelativeType;
    private HorizontalListView mHLChoosedType;
    private PullToRefreshListView mPLResultList;
    /**
     * Handles the suggestion requests; mJDTData handles the result pages.
     */
    private JDTPrescriptionPresenter mJDT;
    private MyActivityManager am;
    private JDTPrescriptionPresenter mJDTData;
    /**
     * Filter tags, passed with both kinds of request and shared with the chosen-tag adapter, so
     * each edit is followed by notifyDataSetChanged.
     */
    private List<String> choosedList;
    private List<String> relativeList;
    private LearningHoriAdatpter LHchoosedAdapter;
    private LearningHoriRelativeAdapter LHRelativeAdapter;
    private SharedPreferences sp;
    /**
     * Verification flag loaded once from the UserInfo preferences, false if absent. It gates tag
     * clicks, bottom-scroll paging and opening details.
     */
    private boolean status;

    /**
     * Backing rows for the result list; for unverified accounts the final entry is a notice, not a
     * prescription.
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

    private void setListener() {
        mHLChoosedType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PLog.e(getClass(),"");
                if (status) {
                    // Removing the last tag empties the filter, so the branch below clears
                    // suggestions and falls back to the unfiltered search via needToShowCondition.
                    choosedList.remove(position);
                    LHchoosedAdapter.notifyDataSetChanged();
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

        mHLRelativeType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (status) {
                    // The suggestion at the tapped position is copied into the filter without a
                    // duplicate check, then results and suggestions are fetched again.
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
                // A pull always restarts from page 1, whatever was loaded before.
                page =1;
                getData();
            }
        });

        mPLResultList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Only one results request may be outstanding; getData sets loading and getJDTData
                // clears it.
                if (status && !loading) {
                    getData();
                }
            }
        });

        mPLResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up at position - 1 because list positions run one ahead of
                // dataList. For example, an unverified user with 5 results has the notice at
                // dataList index 5, which is position 6 and equals dataList.size(), so it does not
                // open a detail page.
                if (status|| position != dataList.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("id", dataList.get(position - 1).getId());
                    intent.putExtra("name", dataList.get(position - 1).get名称());
                    intent.setClass(mContext, PrescriptionDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void needToShowCondition() {
        // The empty case also covers the first call from initView, which starts the initial
        // request.
        if (choosedList == null || choosedList.size() == 0) {
            mLlRelativeAndChoosed.setVisibility(View.GONE);
            page = 1;
            getData();
        } else {
            mLlRelativeAndChoosed.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mHLChoosedType = (HorizontalListView) mView.findViewById(R.id.hl_learn_prescription_relative_choosed);
        mHLRelativeType = (HorizontalListView) mView.findViewById(R.id.hl_learn_prescription_relative_relative);
        mPLResultList = (PullToRefreshListView) mView.findViewById(R.id.prl_learn_prescription_result);
        mLlRelativeAndChoosed = (LinearLayout) mView.findViewById(R.id.ll_learn_prescription_relative_and_choosed);
        mTvRelativeLabel = (TextView) mView.findViewById(R.id.tv_learn_prescription_relative_relative);

        // getExtra must run before this, since it creates both adapters over choosedList and
        // relativeList.
        mHLChoosedType.setAdapter(LHchoosedAdapter);
        mHLRelativeType.setAdapter(LHRelativeAdapter);
        needToShowCondition();
    }

    private void getExtra() {
        mJDT = new JDTPrescriptionPresenter(this);
        mJDTData = new JDTPrescriptionPresenter(this);
        choosedList = new ArrayList<String>();
        relativeList = new ArrayList<String>();
        LHchoosedAdapter = new LearningHoriAdatpter(mContext, choosedList);
        LHRelativeAdapter = new LearningHoriRelativeAdapter(mContext, relativeList);
        dataList = new ArrayList<JDTDataBean>();
        // Needs mContext, which onCreateView assigns before calling getExtra.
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
        // The list is now non-empty, so this only makes the tag strip visible; the requests come
        // from getRelative.
        needToShowCondition();
        getRelative();
    }

    private void getRelative() {
        // Each tag change restarts the result pages and refreshes suggestions in the same step.
        page = 1;
        getData();
        mJDT.SearchRelative(UrlConstants.searchRelativeSymptomHint(), choosedList);
    }

    private void getData() {
        loading = true;
        // Unlike the drug variant, the requested URL is not logged.
        mJDTData.SearchData(UrlConstants.searchJDTSymptomsData(page), choosedList);
    }

    @Override
    public void getHint(String jsonStr, List<String> jdtList, int num) {
    }

    @Override
    public void getRelative(String jsonStr, List<String> jdtList, int num) {
        PLog.e(getClass(), "getRelative = " + jsonStr);
        // Suggestions are never filled in for unverified accounts, so their related strip stays as
        // it was.
        if (status ) {
            // A null list keeps the current suggestions; an empty list hides the strip and sets
            // the no-related label.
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
    }

    @Override
    public void getJDTData(String jsonStr, List<JDTDataBean> jdtList) {
        loading = false;
        // Runs before the null check, so the refresh indicator ends even when no list comes back.
        mPLResultList.onRefreshComplete();
        if (jdtList == null) {
            return;
        }
        PLog.e(getClass(), "getJDTData = " + jsonStr);
        if (status) {
            // The first page replaces all rows and gets a fresh adapter, then page 2 is requested
            // straight away. For example, with a page-1 reply of 15 rows, page becomes 2 and
            // getData sends the page-2 request.
            if (page == 1) {
                dataList.clear();
                dataList.addAll(jdtList);
                jdtDataAdapter = new JDTDataAdapter(mContext, dataList);
                mPLResultList.setAdapter(jdtDataAdapter);
                page++;
                getData();

            } else {
                // With no rows, page stays where it is, so the next bottom scroll repeats the same
                // request.
                if (jdtList.size() == 0) {
                    PLog.e(getClass(), "jdtList is empty");
                } else {
                    dataList.addAll(jdtList);
                    jdtDataAdapter.notifyDataSetChanged();
                    page++;
                }

            }
        }else{
            // Unverified: the whole reply is shown once with a marker row (id "status_is_false")
            // at the end, and no further page is requested.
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
