/*
 * Shows the user's agenda items from today onward in a pull-to-refresh list, ten items per page. A
 * load is triggered in onResume, by an UpdateAgendaEvent, by a pull or by reaching the last row.
 * Each of these sets page first and then sends a request through AgendaPresenter.
 * searchAllAgendaByTime reads that same page field to decide whether to replace the list (page 0)
 * or append to it, so page must not change between a request and its answer. onAttach requires the
 * host activity to implement OnArticleSelectedListener, and the host is notified after each
 * successful load.
 */
package com.gartenex.android.fragment;

import android.app.Activity;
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
import com.gartenex.android.activities.AgendaDetailActivity;
import com.gartenex.android.adapter.AgendaListAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.UpdateAgendaEvent;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.presenter.AgendaPresenter;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 日程列表Fragment
 */
public class AgendaListFragment extends BaseFragment implements View.OnClickListener, AgendaView {
    private Context mContext;
    private MyActivityManager am;
    private Handler mHandler;
    private View mView;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private PullToRefreshListView mPullToRefreshListView;
    private String uid;
    private String accessToken;
    private AgendaPresenter mAP;
    
    /**
     * 计数数字
     */
    private static int agendaCount = 2;
    public final int AGENDACOUNTCHANGE = 101;
    
    /**
     * Zero-based page index sent with each request and read again when the answer arrives to
     * choose replace or append.
     */
    private int page = 0;
    /**
     * Rows currently shown. The list is replaced on page 0, extended on later pages, and used to
     * map a tapped row to its agenda id.
     */
    private List<AgendaResponseBean> agendaList;
    private AgendaListAdapter mAgendaAdapter;
    
    OnArticleSelectedListener mListener;
    
    /**
     * Implemented by the host activity. onArticleSelected receives agendaCount, which this class
     * never changes from 2.
     */
    public interface OnArticleSelectedListener {
        public void onArticleSelected(int i);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a descriptive message when the host lacks the listener, rather
        // than at the first callback.
        try {
            mListener = (OnArticleSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
        }
    }
    
    @Override
    public void onResume() {
        // Reloads on every resume so the list reflects edits made on the detail screen, from the
        // first page.
        super.onResume();
        page = 0;
        setData();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_agenda_list, container, false);
        // Registered on each view creation and unregistered in onDestroyView; onEventMainThread
        // receives UpdateAgendaEvent on the UI thread.
        EventBus.getDefault().register(this);
        
        mContext = getActivity();
        am = MyActivityManager.getInstance();
        getExtra();
        initView();
        setListener();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * 读取本地保存的用户信息
     */
    private void getExtra() {
        // Bound to the main looper so the delayed refresh in setListener runs updateData on the UI
        // thread.
        mHandler = new Handler(mActivity.getMainLooper());
        sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = sp.edit(); // 获取编辑器
        uid = sp.getString("uid", "");
        accessToken = sp.getString("accessToken", "");
    }
    
    private void initView() {
        mAP = new AgendaPresenter(this);
        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list_agenda);
    }
    
    /**
     * Runs on the UI thread for each UpdateAgendaEvent and reloads from page 0, so the answer
     * replaces the list.
     */
    public void onEventMainThread(UpdateAgendaEvent event) {
        page = 0;
        updateData();
    }
    
    private void updateData() {
        // Parses DateUtils.getToday() with a day-only pattern so the window starts at the
        // beginning of the day, then converts milliseconds to seconds, e.g. 1,700,000,000,000 ms
        // becomes 1,700,000,000 s. The page size is 10, and Integer.MAX_VALUE (2147483647 s)
        // serves as an open upper end.
        Date today = DateUtils.getDate(DateUtils.getToday(), "yyyy-MM-dd");
        long todayMillis = today.getTime();
        long todaySeconds = (todayMillis/1000);
        mAP.searchAllAgenda(UrlConstants.getAllAgendaByTimeUrl(uid, accessToken, page, 10, todaySeconds, Integer.MAX_VALUE));
    }

    private void setData() {
        Date today = DateUtils.getDate(DateUtils.getToday(), "yyyy-MM-dd");
        long todayMillis = today.getTime();
        long todaySeconds = (todayMillis/1000);
        mAP.searchAllAgenda(UrlConstants.getAllAgendaByTimeUrl(uid, accessToken, page, 10, todaySeconds, Integer.MAX_VALUE));
    }
    
    private void setListener() {
        // Only pulling from the top is enabled; later pages load through the last-item listener
        // instead.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets to page 0 at once, then waits one second on the main-thread handler
                // before requesting.
                page = 0;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateData();
                    }
                }, 1000);
            }
        });
        
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Advances page before requesting so the answer is appended; every time the last
                // row comes into view, another page is requested.
                page++;
                updateData();
                
            }
        });
        
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(mContext, AgendaDetailActivity.class);
                detailIntent.putExtra("uid", uid);
                detailIntent.putExtra("accessToken", accessToken);
                // Subtracts one because the pull-to-refresh list puts its loading header at
                // position 0.
                detailIntent.putExtra("agendaId", agendaList.get(position - 1).getId());
                mContext.startActivity(detailIntent);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    public void createAgenda(String jsonStr, AgendaResponseBean agendaRsp, int httpCode, String error) {
        
    }
    @Override
    public void modifyAgenda(String jsonStr, AgendaResponseBean agendaRsp, int httpCode, String error) {
        
    }
    @Override
    public void searchAgendaById(String jsonStr, AgendaResponseBean agendaRsp, int httpCode, String error) {
        
    }
    @Override
    public void searchAgendaByTime(String jsonStr, List<Integer> agendaTimeList, int httpCode, String error) {
        
    }
    @Override
    public void searchAllAgendaByTime(String jsonStr, List<AgendaResponseBean> agendaList, int httpCode, String error) {
        if (httpCode >= 200 && httpCode < 300) {
            // Page 0 gets a new adapter over the received list, which drops stale rows. That list
            // is then shared with the adapter, so later appends show after notifyDataSetChanged.
            if (page == 0) {
                
                this.agendaList = agendaList;
                mAgendaAdapter = new AgendaListAdapter(mContext, this.agendaList);
                mPullToRefreshListView.setAdapter(mAgendaAdapter);
                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                if (agendaList.size() == 0) {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                this.agendaList.addAll(agendaList);
                mAgendaAdapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
            // Notifies the host after every successful load, on any page, always with agendaCount.
            mListener.onArticleSelected(agendaCount);
            mPullToRefreshListView.onRefreshComplete();
        } else {
            // Stops the refresh indicator on failure as well, so a failed pull does not keep
            // spinning.
            mPullToRefreshListView.onRefreshComplete();
            // Only the exact text "invalid accessToken" gets the shared token-error toast; any
            // other error text is shown unchanged.
            if (error.equals("invalid accessToken")) {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(mContext);
            } else {
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public void deleteAgendaById(String jsonStr, int httpCode, String error) {
        
    }
}
