/*
 * Shows a patient's medical records in six tabs, one per record type in type, and each tab has its
 * own list, page counter and count badge. Tab taps, pulls from the top, reaching the list end,
 * deletes and update events send requests through two presenters: mPRP for record pages and
 * deletes, mPRPC for per-type counts. Both presenters report back to this same fragment's
 * PatientRecordView callbacks. searchAllRecord files each reply into the list of the type named by
 * its first record, using page[] to choose between replacing and appending and reloadView to tell
 * which tab an empty reply answers. Loading starts only once the fragment is visible and its views
 * exist, through the delayed LOAD_DATA runnable. A delete goes from an adapter callback or a
 * DeleteRecordEvent to a confirmation dialog, then to the delete request, then to a reload of the
 * first page.
 */
package com.gartenex.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.PatientMainActivity;
import com.gartenex.android.activities.PatientMedicalRecordDetailActivity;
import com.gartenex.android.adapter.MedicalRecordAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.eventbus.DeleteRecordEvent;
import com.gartenex.android.eventbus.DeletedRecordEvent;
import com.gartenex.android.eventbus.UpdateRecordEvent;
import com.gartenex.android.fragment.impl.PatientMedicalRecordFragmentDeleteEventImpl;
import com.gartenex.android.mvp.bean.response.PatientRecordResponseBean;
import com.gartenex.android.mvp.bean.response.RecordCountInfoResponseBean;
import com.gartenex.android.mvp.presenter.PatientRecordPresenter;
import com.gartenex.android.mvp.view.PatientRecordView;
import com.gartenex.android.testpic.PublishedActivity;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.view.ArcMenu;
import com.alnevia.tools.PLog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * 病史档案列表
 *
 */
public class PatientMedicalRecordFragment extends BaseFragment implements
        View.OnClickListener,PatientRecordView {

    private View mView;
    private RelativeLayout rlTabFirst;
    private RelativeLayout rlTabSecond;
    private RelativeLayout rlTabThird;
    private RelativeLayout rlTabFourth;
    private RelativeLayout rlTabFifth;
    private RelativeLayout rlTabSixth;
    private TextView mTvFirst;
    private TextView mTvSecond;
    private TextView mTvThird;
    private TextView mTvFourth;
    private TextView mTvFifth;
    private TextView mTvSixth;
    private TextView mTvFirstCount;
    private TextView mTvSecondCount;
    private TextView mTvThirdCount;
    private TextView mTvFourthCount;
    private TextView mTvFifthCount;
    private TextView mTvSixthCount;
    private TextView countHint;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Always the adapter for the tab in currentView; it is rebuilt whenever that tab's list
     * reference changes, and it is the target of every notifyDataSetChanged here, even when
     * another tab's list was the one that changed.
     */
    private MedicalRecordAdapter mRecordAdapter;
    /**
     * Each list holds the loaded pages of one tab and is null until that tab's first reply; a
     * page-0 reply replaces the reference, and a later page appends to it.
     */
    private List<PatientRecordResponseBean> medicalRecordFirstList;//就诊
    private List<PatientRecordResponseBean> medicalRecordSecondList;//检验
    private List<PatientRecordResponseBean> medicalRecordThirdList;//报告
    private List<PatientRecordResponseBean> medicalRecordFourthList;//处方
    private List<PatientRecordResponseBean> medicalRecordFifthList;//服药
    private List<PatientRecordResponseBean> medicalRecordSixthList;//病情
    /**
     * Delays the pull-to-refresh reload; kept apart from handler, which carries LOAD_DATA, so
     * removing LOAD_DATA never cancels a pull.
     */
    private Handler mHandler;
    private ArcMenu mArcMenuRightBottom;
    private Context mContext;
    /**
     * Both presenters take this fragment as their view, so which callback runs depends on the
     * request sent, not on the presenter that sent it.
     */
    private PatientRecordPresenter mPRP;//页面显示
    private PatientRecordPresenter mPRPC;//更新数字( 只获取数量,不用请求列表)
    /**
     * Copied with accessToken from PatientMainActivity's static fields once, in initView; those
     * values go into every request URL built afterwards.
     */
    private String pid;
    private String accessToken;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    /**
     * Id of the signed-in user, read once in onCreateView from the UserInfo preferences; a record
     * may be deleted from the event path only when its creatorId equals it.
     */
    private String uid;
    private boolean firstIn;
    private MyActivityManager am;
    private EventBus eventBus;
    /**
     * Length in milliseconds of both the slide in and the slide out of countHint.
     */
    private final long VIEWSHOWTIMELIMIT = 1000;
    /**
     * True while countHint is treated as shown; dismiss animates only when it is set and clears it
     * in every case.
     */
    private boolean isOnShown = true;
    /**
     * Server keys of the six record types; the index is the tab number used by currentView, page[]
     * and the list fields, and replies are matched against these keys in searchAllRecord.
     */
    private String[] type = {"diagnosis", "test", "report", "prescription", "dose", "illness"};
    /**
     * Display names of the same six types by tab index, passed to the publish screen with the
     * matching key.
     */
    private String[] recordName = {"就诊", "检验", "报告", "处方", "服药", "病情"};
    /**
     * Tab now showing, 0 to 5; showView sets it before anything else so the requests and callbacks
     * that follow use the new tab.
     */
    private int currentView = 0;
    /**
     * Per-tab page to request; 0 means the first page, and a reply handled while it is 0 replaces
     * the tab's list instead of appending to it.
     */
    private int[] page = new int[6];//数据加载页数
    /**
     * Tab for which searchAllRecord last ran; when it equals currentView, an empty reply ends the
     * refresh and returns early.
     */
    private int lastView = 0;// 上一个tab标签
    /** Tab of the pending first-page reload (a pull, a delete, an update), or -1. */
    private int reloadView = -1;
    private int lastItem = 0;

    /**
     * Inflates the layout and registers for EventBus events before initView and setListener run;
     * viewIsAdded stays false until initView finishes, so LOAD_DATA waits for the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_patient_medical_record, container, false);
        viewIsAdded = false;
        mContext = getActivity();
        // Registration is undone in onDestroyView; from here on the onEventMainThread methods
        // below receive events on the main thread.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
        firstIn = true;
        am = MyActivityManager.getInstance();
        sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        uid = sp.getString("uid", "");
        initView();
        setListener();
        return mView;
    }

    /**
     * Loading starts one second after the fragment becomes visible to the user; becoming hidden
     * within that second cancels it, so quickly passing this fragment sends no request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.postDelayed(LOAD_DATA, 1000);
        } else {
            // Removes every pending LOAD_DATA, including a retry it has reposted for itself.
            handler.removeCallbacks(LOAD_DATA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set at the end of initView; LOAD_DATA checks it before touching any view.
     */
    private boolean viewIsAdded = false;
    /**
     * Created with the fragment, so setUserVisibleHint can post to it even before onCreateView has
     * run.
     */
    private Handler handler = new Handler();


    /**
     * Looks up every tab, name, count badge, the hint, the list and the arc menu, and creates both
     * presenters bound to this fragment.
     */
    private void initView() {
        pid = PatientMainActivity.pid;
        accessToken = PatientMainActivity.accessToken;
        // Both presenters take this fragment as their view, so every reply, whichever presenter
        // sent the request, arrives at the callbacks below.
        mPRP = new PatientRecordPresenter(this);
        mPRPC = new PatientRecordPresenter(this);
        rlTabFirst = (RelativeLayout) mView
                .findViewById(R.id.rl_medical_record_tab_first);
        rlTabSecond = (RelativeLayout) mView
                .findViewById(R.id.rl_medical_record_tab_second);
        rlTabThird = (RelativeLayout) mView
                .findViewById(R.id.rl_medical_record_tab_third);
        rlTabFourth = (RelativeLayout) mView
                .findViewById(R.id.rl_medical_record_tab_fourth);
        rlTabFifth = (RelativeLayout) mView
                .findViewById(R.id.rl_medical_record_tab_fifth);
        rlTabSixth = (RelativeLayout) mView
                .findViewById(R.id.rl_medical_record_tab_sixth);
        mTvFirst = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_first_name);
        mTvSecond = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_second_name);
        mTvThird = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_third_name);
        mTvFourth = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_fourth_name);
        mTvFifth = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_fifth_name);
        mTvSixth = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_sixth_name);
        mTvFirstCount = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_first_name_count);
        mTvSecondCount = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_second_name_count);
        mTvThirdCount = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_third_name_count);
        mTvFourthCount = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_fourth_name_count);
        mTvFifthCount = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_fifth_name_count);
        mTvSixthCount = (TextView) mView
                .findViewById(R.id.tv_medical_record_tab_sixth_name_count);
        countHint = (TextView) mView
                .findViewById(R.id.tv_patient_medical_hint);
        mPullToRefreshListView = (PullToRefreshListView) mView
                .findViewById(R.id.pull_refresh_list_medical_record_list);
        mArcMenuRightBottom = (ArcMenu) mView.findViewById(R.id.medical_record_arc);
        // Flipped only after every lookup above, so a pending LOAD_DATA never runs setData against
        // views that were not found yet.
        viewIsAdded = true;
    }


    /**
     * Shows the tab in currentView, which is 0 on the first load; showView requests that tab's
     * first page if it is empty, and setData then asks for the per-type counts.
     */
    private void setData() {
        showView(currentView);
        // 当前数字
        mPRPC.getRecordCountInfo(UrlConstants.getPatientRecordGroupUrl(pid, accessToken));
    }

    // 视图未创建完成时每秒重试一次
    private Runnable LOAD_DATA = new Runnable() {
        @Override
        public void run() {
            // The self-reposting chain ends either when initView has run or when removeCallbacks
            // drops it, on hiding or in onDestroyView.
            if (viewIsAdded) {
                setData();
            } else {
                handler.postDelayed(LOAD_DATA, 1000);
            }
        }
    };

    /**
     * Stops a pending or repeating LOAD_DATA and unregisters from EventBus, matching the register
     * call in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(LOAD_DATA);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wires the six tabs to onClick, and the list's pull, end-of-list and item-tap events and the
     * arc menu to their requests and screens.
     */
    private void setListener() {
        rlTabFirst.setOnClickListener(this);
        rlTabSecond.setOnClickListener(this);
        rlTabThird.setOnClickListener(this);
        rlTabFourth.setOnClickListener(this);
        rlTabFifth.setOnClickListener(this);
        rlTabSixth.setOnClickListener(this);
        // Only pulling from the top is enabled; more rows are loaded through the last-item
        // listener instead.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                          @Override
                          public void onRefresh(
                                  PullToRefreshBase<ListView> refreshView) {
                              // Reset before the delay, so a reply for this tab that arrives
                              // during the wait already replaces the list instead of appending to
                              // it.
                              page[currentView] = 0;
                              // After one second the spinner is closed and page 0 is requested;
                              // reloadView is set just before the request so that an empty reply
                              // can still clear this tab.
                              mHandler.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      mPullToRefreshListView.onRefreshComplete();
                                      reloadView = currentView;
                                      mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken,
                                                      type[currentView], page[currentView])
                                      );
                                      mPRPC.getRecordCountInfo(UrlConstants.getPatientRecordGroupUrl(pid, accessToken));
                                  }
                              }, 1000);
                          }
                      }
                );
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mPullToRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // The counter moves before the request, so the first time the end is
                        // reached page 1 is asked for and its reply is appended, since page is now
                        // above 0; reaching the end twice after page 0 asks for pages 1 and 2.
                        page[currentView] += 1;
                        {
                            mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken,
                                            type[currentView], page[currentView])
                            );
                        }
                    }
                });
        mPullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // These defaults are kept only when currentView is outside 0 to 5.
                        int recordId = 0;
                        String doctorId = "doctor";
                        // The record is taken at position - 1 in the showing tab's list, and that
                        // same index goes to the detail screen as recordNumber.
                        if (currentView == 0) {
                            recordId = medicalRecordFirstList
                                    .get(position - 1).getId();
                            doctorId = medicalRecordFirstList
                                    .get(position - 1).getCreatorId();
                        } else if (currentView == 1) {
                            recordId = medicalRecordSecondList.get(position - 1)
                                    .getId();
                            doctorId = medicalRecordSecondList.get(
                                    position - 1).getCreatorId();
                        } else if (currentView == 2) {
                            recordId = medicalRecordThirdList.get(position - 1)
                                    .getId();
                            doctorId = medicalRecordThirdList.get(
                                    position - 1).getCreatorId();
                        } else if (currentView == 3) {
                            recordId = medicalRecordFourthList.get(
                                    position - 1).getId();
                            doctorId = medicalRecordFourthList.get(
                                    position - 1).getCreatorId();
                        } else if (currentView == 4) {
                            recordId = medicalRecordFifthList.get(
                                    position - 1).getId();
                            doctorId = medicalRecordFifthList.get(position - 1)
                                    .getCreatorId();
                        } else if (currentView == 5) {
                            recordId = medicalRecordSixthList.get(position - 1)
                                    .getId();
                            doctorId = medicalRecordSixthList.get(position - 1)
                                    .getCreatorId();
                        }
                        // The detail screen gets the record id, its creator, the token, the tab as
                        // recordType and the list index as recordNumber; the DeletedRecordEvent
                        // handler below finds a row by the same kind of type, number and id.
                        Intent detInt = new Intent(mContext,
                                PatientMedicalRecordDetailActivity.class);
                        detInt.putExtra("pid", pid);
                        detInt.putExtra("creatorId", doctorId);
                        detInt.putExtra("accessToken", accessToken);
                        detInt.putExtra("recordId", recordId);
                        detInt.putExtra("recordNumber", position - 1);
                        detInt.putExtra("recordType", currentView);
                        startActivity(detInt);
                    }
                });
        // pos picks the type key and name from type and recordName, so the menu's item positions
        // must match the six tabs, 0 to 5.
        mArcMenuRightBottom.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                Intent detInt = new Intent(mContext,
                        PublishedActivity.class);
                detInt.putExtra("pid", pid);
                detInt.putExtra("accessToken", accessToken);
                detInt.putExtra("recordType",  type[pos]);
                detInt.putExtra("recordName", recordName[pos]);
                detInt.putExtra("recordNumber", pos);
                startActivity(detInt);
                // The check runs after the publish screen has been started, so a missing pid is
                // only reported to analytics, not stopped.
                if (pid == null) MobclickAgent.reportError(mContext, "pid is null");
            }
        });
    }

    /**
     * Handles a request to delete row event.getPos() of the tab now showing; the tab comes from
     * currentView, not from the event. A record whose creatorId equals uid goes on to the
     * confirmation dialog with the event's record id; any other gets a toast saying the user did
     * not create it, with the tab number appended.
     */
    public void onEventMainThread(DeleteRecordEvent event) {
        int recordType = currentView;
        int recordNumber = event.getPos();
        // The index is checked against the list of the showing tab, while the id that gets deleted
        // is the one carried by the event.
        if (recordType == 0) {
            if (!medicalRecordFirstList.get(recordNumber)
                    .getCreatorId().equals(uid)) {
                Toast.makeText(mContext,
                        "您不是该病例的创建者，无法删除该病例" + String.valueOf(0),
                        Toast.LENGTH_SHORT).show();
            } else {
                deleteRecord(event.getRecordId(), currentView);
            }
        } else if (recordType == 1) {
            if (!medicalRecordSecondList.get(recordNumber)
                    .getCreatorId().equals(uid)) {
                Toast.makeText(mContext,
                        "您不是该病例的创建者，无法删除该病例" + String.valueOf(1),
                        Toast.LENGTH_SHORT).show();
            } else {
                deleteRecord(event.getRecordId(), currentView);
            }
        } else if (recordType == 2) {
            if (!medicalRecordThirdList.get(recordNumber)
                    .getCreatorId().equals(uid)) {
                Toast.makeText(mContext,
                        "您不是该病例的创建者，无法删除该病例" + String.valueOf(2),
                        Toast.LENGTH_SHORT).show();
            } else {
                deleteRecord(event.getRecordId(), currentView);
            }
        } else if (recordType == 3) {
            if (!medicalRecordFourthList.get(recordNumber)
                    .getCreatorId().equals(uid)) {
                Toast.makeText(mContext,
                        "您不是该病例的创建者，无法删除该病例" + String.valueOf(3),
                        Toast.LENGTH_SHORT).show();
            } else {
                deleteRecord(event.getRecordId(), currentView);
            }
        } else if (recordType == 4) {
            if (!medicalRecordFifthList.get(recordNumber)
                    .getCreatorId().equals(uid)) {
                Toast.makeText(mContext,
                        "您不是该病例的创建者，无法删除该病例" + String.valueOf(4),
                        Toast.LENGTH_SHORT).show();
            } else {
                deleteRecord(event.getRecordId(),currentView);
            }
        } else if (recordType == 5) {
            if (!medicalRecordSixthList.get(recordNumber)
                    .getCreatorId().equals(uid)) {
                Toast.makeText(mContext,
                        "您不是该病例的创建者，无法删除该病例" + String.valueOf(5),
                        Toast.LENGTH_SHORT).show();
            } else {
                deleteRecord(event.getRecordId(),currentView);
            }
        }
    }

    /**
     * Reloads the tab named by the event from its first page and refreshes the counts; reloadView
     * lets an empty reply clear that tab. The tab need not be the one showing, in which case the
     * reply only replaces the stored list.
     */
    public void onEventMainThread(UpdateRecordEvent event) {
        int recordType = event.getRecordType();
        page[recordType] = 0;
        reloadView = recordType;
        // This request is built without a page argument, unlike the pull and end-of-list requests.
        mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken,
                        type[recordType])
        );
        mPRPC.getRecordCountInfo(UrlConstants.getPatientRecordGroupUrl(pid, accessToken));
    }

    /**
     * 接收删除事件
     *
     * @param event
     */
    public void onEventMainThread(DeletedRecordEvent event) {
        // The row is removed only when the record at recordNumber still has recordId, so a row at
        // that index with another id stays; counts are requested again in every case.
        int recordId = event.getRecordId();
        int recordType = event.getRecordType();
        int recordNumber = event.getRecordNumber();
        if (recordType == 0) {
            if (medicalRecordFirstList.get(recordNumber).getId() == recordId) {
                medicalRecordFirstList.remove(recordNumber);
                mRecordAdapter.notifyDataSetChanged();
            }
        } else if (recordType == 1) {
            if (medicalRecordSecondList.get(recordNumber).getId() == recordId) {
                medicalRecordSecondList.remove(recordNumber);
                mRecordAdapter.notifyDataSetChanged();
            }
        } else if (recordType == 2) {
            if (medicalRecordThirdList.get(recordNumber).getId() == recordId) {
                medicalRecordThirdList.remove(recordNumber);
                mRecordAdapter.notifyDataSetChanged();
            }
        } else if (recordType == 3) {
            if (medicalRecordFourthList.get(recordNumber).getId() == recordId) {
                medicalRecordFourthList.remove(recordNumber);
                mRecordAdapter.notifyDataSetChanged();
            }
        } else if (recordType == 4) {
            if (medicalRecordFifthList.get(recordNumber).getId() == recordId) {
                medicalRecordFifthList.remove(recordNumber);
                mRecordAdapter.notifyDataSetChanged();
            }
        } else if (recordType == 5) {
            if (medicalRecordSixthList.get(recordNumber).getId() == recordId) {
                medicalRecordSixthList.remove(recordNumber);
                mRecordAdapter.notifyDataSetChanged();
            }
        }
        // Notifies the showing tab's adapter even when nothing was removed or the removed row
        // belonged to another tab.
        mRecordAdapter.notifyDataSetChanged();
        mPRPC.getRecordCountInfo(UrlConstants.getPatientRecordGroupUrl(pid, accessToken));
    }

    /**
     * Asks for confirmation in a dialog built from the dialog_common layout; only the confirm
     * button sends the delete, and its reply comes to deleteRecordById.
     */
    private void deleteRecord(final int recordId, final int recordType) {
        final AlertDialog alertDialogExit = new AlertDialog.Builder(getActivity())
                .create();
        // The dialog is shown before its window content is replaced, since an AlertDialog installs
        // its own content when first shown and would overwrite an earlier setContentView.
        alertDialogExit.show();
        // Touches outside do not close it; only the two buttons do.
        alertDialogExit.setCanceledOnTouchOutside(false);
        Window window = alertDialogExit.getWindow();
        window.setContentView(R.layout.dialog_common);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
        tv_title.setText("确定删除该病历?");
        TextView tv_cancle = (TextView) window.findViewById(R.id.tv_dialog_cancel);
        TextView tv_assure = (TextView) window.findViewById(R.id.tv_dialog_assure);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogExit.cancel();
            }
        });
        tv_assure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure to show the progress dialog is printed and ignored so the delete still
                // goes out; deleteRecordById dismisses the dialog when the reply comes.
                try {
                    showProgressDialog("", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //删除创建者病历
                {
                    mPRP.deleteRecordById(UrlConstants.getDeletePatientRecordUrl(pid, recordId, accessToken));
                }

                alertDialogExit.cancel();
            }
        });

    }


    /**
     * Maps each of the six tab layouts to its tab index, 0 to 5, for showView; other views do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_medical_record_tab_first:
                showView(0);
                break;
            case R.id.rl_medical_record_tab_second:
                showView(1);
                break;
            case R.id.rl_medical_record_tab_third:
                showView(2);
                break;
            case R.id.rl_medical_record_tab_fourth:
                showView(3);
                break;
            case R.id.rl_medical_record_tab_fifth:
                showView(4);
                break;
            case R.id.rl_medical_record_tab_sixth:
                showView(5);
                break;
            default:
                break;
        }
    }

    /**
     * Switches to tab pos: highlights its name and greys the rest, loads its first page if its
     * list is null or empty, and sets a new adapter over that list, which may still be null until
     * the reply arrives. A tab already loaded is shown as it stands with no page request; counts
     * are requested in every case.
     */
    private void showView(int pos) {
        currentView = pos;
        if (pos == 0) {
            //就诊
            mTvFirst.setTextColor(getResources().getColor(
                    R.color.bg_blue));
            mTvSecond.setTextColor(getResources().getColor(R.color.gray));
            mTvThird.setTextColor(getResources().getColor(R.color.gray));
            mTvFourth.setTextColor(getResources().getColor(R.color.gray));
            mTvFifth.setTextColor(getResources().getColor(R.color.gray));
            mTvSixth.setTextColor(getResources().getColor(R.color.gray));
            // An empty list counts as not loaded, so a tab with no records is asked for again each
            // time it is shown.
            if (medicalRecordFirstList == null || medicalRecordFirstList.size() == 0) {
                page[pos] = 0;
                mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken, type[pos])
                );
            }
            // The adapter is rebuilt on every switch because each tab has its own list;
            // searchAllRecord rebuilds it again when a page-0 reply replaces this list.
            mRecordAdapter = new MedicalRecordAdapter(mContext,
                    medicalRecordFirstList,mDeleteImpl);
            mPullToRefreshListView.setAdapter(mRecordAdapter);
        } else if (pos == 1) {
            //检验
            mTvFirst.setTextColor(getResources().getColor(
                    R.color.gray));
            mTvSecond.setTextColor(getResources().getColor(
                    R.color.bg_blue));
            mTvThird.setTextColor(getResources().getColor(R.color.gray));
            mTvFourth.setTextColor(getResources().getColor(R.color.gray));
            mTvFifth.setTextColor(getResources().getColor(R.color.gray));
            mTvSixth.setTextColor(getResources().getColor(R.color.gray));
            // Same steps as tab 0; each branch differs only in which name is highlighted and which
            // list is loaded and shown.
            if (medicalRecordSecondList == null || medicalRecordSecondList.size() == 0) {
                page[pos] = 0;
                mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken, type[pos])
                );
            }
            mRecordAdapter = new MedicalRecordAdapter(mContext,
                    medicalRecordSecondList,mDeleteImpl);
            mPullToRefreshListView.setAdapter(mRecordAdapter);
        } else if (pos == 2) {
            //报告
            mTvFirst.setTextColor(getResources().getColor(
                    R.color.gray));
            mTvSecond.setTextColor(getResources().getColor(R.color.gray));
            mTvThird.setTextColor(getResources().getColor(
                    R.color.bg_blue));
            mTvFourth.setTextColor(getResources().getColor(R.color.gray));
            mTvFifth.setTextColor(getResources().getColor(R.color.gray));
            mTvSixth.setTextColor(getResources().getColor(R.color.gray));
            if (medicalRecordThirdList == null || medicalRecordThirdList.size() == 0) {
                page[pos] = 0;
                mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken, type[pos])
                );
            }
            mRecordAdapter = new MedicalRecordAdapter(
                    mContext, medicalRecordThirdList,mDeleteImpl);
            mPullToRefreshListView.setAdapter(mRecordAdapter);
        } else if (pos == 3) {
            //处方
            mTvFirst.setTextColor(getResources().getColor(
                    R.color.gray));
            mTvSecond.setTextColor(getResources().getColor(R.color.gray));
            mTvThird.setTextColor(getResources().getColor(R.color.gray));
            mTvFourth.setTextColor(getResources().getColor(
                    R.color.bg_blue));
            mTvFifth.setTextColor(getResources().getColor(R.color.gray));
            mTvSixth.setTextColor(getResources().getColor(R.color.gray));
            if (medicalRecordFourthList == null || medicalRecordFourthList.size() == 0) {
                page[pos] = 0;
                mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken, type[pos])
                );
            }
            mRecordAdapter = new MedicalRecordAdapter(
                    mContext, medicalRecordFourthList,mDeleteImpl);
            mPullToRefreshListView.setAdapter(mRecordAdapter);
        } else if (pos == 4) {
            //服药
            mTvFirst.setTextColor(getResources().getColor(
                    R.color.gray));
            mTvSecond.setTextColor(getResources().getColor(R.color.gray));
            mTvThird.setTextColor(getResources().getColor(R.color.gray));
            mTvFourth.setTextColor(getResources().getColor(R.color.gray));
            mTvFifth.setTextColor(getResources().getColor(
                    R.color.bg_blue));
            mTvSixth.setTextColor(getResources().getColor(R.color.gray));
            if (medicalRecordFifthList == null || medicalRecordFifthList.size() == 0) {
                page[pos] = 0;
                mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken, type[pos])
                );
            }
            mRecordAdapter = new MedicalRecordAdapter(
                    mContext, medicalRecordFifthList,mDeleteImpl);
            mPullToRefreshListView.setAdapter(mRecordAdapter);
        } else if (pos == 5) {
            //病情
            mTvFirst.setTextColor(getResources().getColor(
                    R.color.gray));
            mTvSecond.setTextColor(getResources().getColor(R.color.gray));
            mTvThird.setTextColor(getResources().getColor(R.color.gray));
            mTvFourth.setTextColor(getResources().getColor(R.color.gray));
            mTvFifth.setTextColor(getResources().getColor(R.color.gray));
            mTvSixth.setTextColor(getResources().getColor(
                    R.color.bg_blue));
            if (medicalRecordSixthList == null || medicalRecordSixthList.size() == 0) {
                page[pos] = 0;
                mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken, type[pos])
                );
            }
            mRecordAdapter = new MedicalRecordAdapter(
                    mContext, medicalRecordSixthList,mDeleteImpl);
            mPullToRefreshListView.setAdapter(mRecordAdapter);
        }
        //更新
        mPRPC.getRecordCountInfo(UrlConstants.getPatientRecordGroupUrl(pid, accessToken));
    }

    /**
     * Replies to create, modify and single-record requests are ignored here; this screen only
     * lists, pages and deletes.
     */
    @Override
    public void createPatientRecord(String json, PatientRecordResponseBean mRecordRsp, int status, String msg) {

    }

    @Override
    public void modifyPatientRecord(String json, PatientRecordResponseBean mRecordRsp, int status, String msg) {

    }

    @Override
    public void searchRecordById(String json, PatientRecordResponseBean mRecordRsp, int status, String msg) {

    }

    /**
     * Files a page reply into the list of the type named by its first record, whichever tab is
     * showing, so replies for several tabs can be handled in any order. A non-2xx reply shows the
     * token-error toast for an invalid accessToken message and the raw message otherwise.
     */
    @Override
    public void searchAllRecord(String json, List<PatientRecordResponseBean> mRecordCountListRsp, int status, String msg) {
        if (status >= 200 && status < 300) {
            // An empty page names no tab, so it is taken for the pending reload: on that tab's
            // first page the tab has no records left, and its rows go. Any reply for that tab ends
            // the wait.
            int answered = mRecordCountListRsp.size() == 0 ? reloadView
                    : Arrays.asList(type).indexOf(mRecordCountListRsp.get(0).getMedicalRecordType().toLowerCase());
            // Example: after a pull on the report tab reloadView is 2; a reply whose first record
            // has type REPORT lowers to report, index 2, so the wait ends, while a reply of
            // another type gives another index, or -1 for an unknown key, and leaves reloadView
            // set.
            if (answered >= 0 && answered == reloadView) {
                reloadView = -1;
                // Indexed by tab like type, so lists[answered] is that tab's list.
                List<?>[] lists = {medicalRecordFirstList, medicalRecordSecondList, medicalRecordThirdList,
                        medicalRecordFourthList, medicalRecordFifthList, medicalRecordSixthList};
                // Cleared only for a first-page reply to a list that exists; with page above 0 an
                // empty reply just means no more rows. The clear works in place, so an adapter
                // holding this list sees it after notify.
                if (mRecordCountListRsp.size() == 0 && page[answered] == 0 && lists[answered] != null) {
                    lists[answered].clear();
                    mRecordAdapter.notifyDataSetChanged();
                }
            }
            // When the showing tab differs from the last one handled, only lastView is updated and
            // handling goes on without the early return, so an empty reply then changes nothing.
            if (lastView == currentView) {
                // An empty page for the tab already shown means there is nothing more to load, so
                // handling stops.
                if (mRecordCountListRsp.size() == 0) {
                    // Closes the refresh spinner and keeps pulling from the top as the only mode.
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    return;
                }
            } else {
                lastView = currentView;

            }
            // Types are matched case-insensitively against type, so the reply goes to its own
            // tab's list even when another tab is showing; a reply whose first record matches none
            // of the six keys changes no list.
            if (mRecordCountListRsp != null
                    && mRecordCountListRsp.size() > 0) {
                if (mRecordCountListRsp.get(0).getMedicalRecordType()
                        .equalsIgnoreCase(type[0])) {
                    //就诊
                    if (page[0] > 0) {
                        // Later pages append to the same list object the adapter already holds, so
                        // notify is enough for it to show the new rows.
                        medicalRecordFirstList.addAll(mRecordCountListRsp);
                    } else {
                        // A first page replaces the list reference, so an adapter built on the old
                        // list no longer shows this tab's data; this is why a new adapter is set
                        // when the tab is showing.
                        medicalRecordFirstList = mRecordCountListRsp;
                    }
                    if (currentView == 0) {
                        mRecordAdapter = new MedicalRecordAdapter(mContext, medicalRecordFirstList,mDeleteImpl);
                        mPullToRefreshListView.setAdapter(mRecordAdapter);
                    }
                    // When this tab is not showing, this notifies the showing tab's adapter, whose
                    // data did not change.
                    mRecordAdapter.notifyDataSetChanged();
                } else if (mRecordCountListRsp.get(0)
                        .getMedicalRecordType().equalsIgnoreCase(type[1])) {
                    //检验结果
                    if (page[1] > 0) {
                        // Same append-or-replace step for tab 1; the page counter, not the list
                        // size, picks the branch.
                        medicalRecordSecondList.addAll(mRecordCountListRsp);
                    } else {
                        medicalRecordSecondList = mRecordCountListRsp;
                    }
                    if (currentView == 1) {
                        mRecordAdapter = new MedicalRecordAdapter(mContext, medicalRecordSecondList, mDeleteImpl);
                        mPullToRefreshListView.setAdapter(mRecordAdapter);
                    }
                    mRecordAdapter.notifyDataSetChanged();
                } else if (mRecordCountListRsp.get(0)
                        .getMedicalRecordType().equalsIgnoreCase(type[2])) {
                    //报告
                    if (page[2] > 0) {
                        medicalRecordThirdList.addAll(mRecordCountListRsp);
                    } else {
                        medicalRecordThirdList = mRecordCountListRsp;
                    }
                    if (currentView == 2) {
                        mRecordAdapter = new MedicalRecordAdapter(mContext, medicalRecordThirdList,mDeleteImpl);
                        mPullToRefreshListView.setAdapter(mRecordAdapter);
                    }
                    mRecordAdapter.notifyDataSetChanged();
                } else if (mRecordCountListRsp.get(0)
                        .getMedicalRecordType().equalsIgnoreCase(type[3])) {
                    //处方
                    if (page[3] > 0) {
                        medicalRecordFourthList.addAll(mRecordCountListRsp);
                    } else {
                        medicalRecordFourthList = mRecordCountListRsp;
                    }
                    if (currentView == 3) {
                        mRecordAdapter = new MedicalRecordAdapter(
                                mContext, medicalRecordFourthList,mDeleteImpl);
                        mPullToRefreshListView.setAdapter(mRecordAdapter);
                    }
                    mRecordAdapter.notifyDataSetChanged();
                } else if (mRecordCountListRsp.get(0)
                        .getMedicalRecordType().equalsIgnoreCase(type[4])) {
                    //服药
                    if (page[4] > 0) {
                        medicalRecordFifthList.addAll(mRecordCountListRsp);
                    } else {
                        medicalRecordFifthList = mRecordCountListRsp;
                    }
                    if (currentView == 4) {
                        mRecordAdapter = new MedicalRecordAdapter(
                                mContext, medicalRecordFifthList,mDeleteImpl);
                        mPullToRefreshListView.setAdapter(mRecordAdapter);
                    }
                    mRecordAdapter.notifyDataSetChanged();
                } else if (mRecordCountListRsp.get(0).getMedicalRecordType()
                        .equalsIgnoreCase(type[5])) {
                    //病情
                    if (page[5] > 0) {
                        medicalRecordSixthList.addAll(mRecordCountListRsp);
                    } else {
                        medicalRecordSixthList = mRecordCountListRsp;
                    }
                    if (currentView == 5) {
                        mRecordAdapter = new MedicalRecordAdapter(
                                mContext,  medicalRecordSixthList,mDeleteImpl);
                        mPullToRefreshListView.setAdapter(mRecordAdapter);
                    }
                    mRecordAdapter.notifyDataSetChanged();
                }


            }
        } else {
            // An invalid accessToken gets the shared token-error toast; any other failure shows
            // the server message as it is.
            if (msg.equals("invalid accessToken")) {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(mContext);
            } else {
                Toast.makeText(mContext, msg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reply to the delete sent from the confirmation dialog; the progress dialog is dismissed
     * first whatever the status.
     */
    @Override
    public void deleteRecordById(String json, PatientRecordResponseBean mRecordRsp, int status, String msg) {
        dismissProgressDialog();
        if (status >= 200 && status < 300) {
            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
            // showView rebuilds the adapter for the tab, then page and reloadView are reset so the
            // first-page request below replaces the list, or clears it when the reply is empty
            // because the last record was deleted.
            showView(currentView);
            page[currentView] = 0;
            reloadView = currentView;
            mPRPC.getRecordCountInfo(UrlConstants.getPatientRecordGroupUrl(pid, accessToken));
            mPRP.searchAllRecord(UrlConstants.getAllPatientRecordUrl(pid, accessToken,type[currentView])
            );
        } else {
            if (msg.equals("invalid accessToken")) {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(mContext);
            } else {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            // For this status a second toast follows the message, saying records created by others
            // cannot be deleted.
            if (status == 103) {
                Toast.makeText(mContext,
                        "不是您创建的病例不能删除哦", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the six count badges from one reply; entries are read by position 0 to 5 in the order
     * of the tabs, so a non-empty reply must hold at least six entries. A null or empty list
     * leaves the badges unchanged, and failures are shown as in the other callbacks.
     */
    @Override
    public void getRecordCountInfo(String json, List<RecordCountInfoResponseBean> mRecordCountListRsp, int status, String msg) {
        if (status >= 200 && status < 300) {

            if (mRecordCountListRsp != null && mRecordCountListRsp.size() >
                    0) {
                PLog.e(getClass(), json);
                mTvFirstCount.setText(String.valueOf(mRecordCountListRsp.get(0)
                        .getCount()));
                mTvSecondCount
                        .setText(String.valueOf(mRecordCountListRsp.get(1)
                                .getCount()));
                mTvThirdCount.setText(String.valueOf(mRecordCountListRsp.get(2)
                        .getCount()));
                mTvFourthCount.setText(String.valueOf(mRecordCountListRsp.get(3)
                        .getCount()));
                mTvFifthCount.setText(String.valueOf(mRecordCountListRsp.get(4)
                        .getCount()));
                mTvSixthCount.setText(String.valueOf(mRecordCountListRsp.get(5)
                        .getCount()));

            }
        } else {
            if (msg.equals("invalid accessToken")) {
                ErrorShowToast est = ErrorShowToast.getInstance();
                est.showErrorAccesstokenToast(mContext);
            } else {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Slides countHint in from the left over VIEWSHOWTIMELIMIT and schedules dismiss three seconds
     * after the start, so the hint stays fully in view for about two seconds once the one-second
     * slide ends.
     */
    public void show() {
        isOnShown = true;
        countHint.setVisibility(View.VISIBLE);
        int cWidth = countHint.getMeasuredWidth(); // 此View的宽度
        int cHeight = countHint.getMeasuredHeight(); // 此View的高度
        // Example: a hint measured 200 pixels wide starts at x offset -200 and moves to 0; the
        // measured size is whatever the last layout pass gave.
        Animation animation = new TranslateAnimation(-cWidth, 0, 0, 0);  //平移动画
        animation.setDuration(VIEWSHOWTIMELIMIT);
        countHint.startAnimation(animation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);

    }


    /**
     * Slides the hint back out to the left and sets it GONE when the animation ends; when
     * isOnShown is already false nothing animates, and the flag is cleared in both cases, so
     * repeated calls animate only once.
     */
    public void dismiss() {
        if (isOnShown) {
            // Kept visible during the slide out; GONE is applied only in onAnimationEnd.
            countHint.setVisibility(View.VISIBLE);
            int cWidth = countHint.getMeasuredWidth(); // 此View的宽度
            int cHeight = countHint.getMeasuredHeight(); // 此View的高度
            Animation animation = new TranslateAnimation
                    (0, -cWidth, 0, 0); //平移动画
            animation.setDuration(VIEWSHOWTIMELIMIT);
            countHint.startAnimation(animation);
            //事件监听
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    countHint.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        isOnShown = false;

    }

    /**
     * Callbacks handed to every MedicalRecordAdapter built here; each one acts only when its flag
     * is true.
     */
    PatientMedicalRecordFragmentDeleteEventImpl mDeleteImpl = new PatientMedicalRecordFragmentDeleteEventImpl() {

        @Override
        public void deleteSuccess(boolean result, int RecordId) {
            // Opens the same confirmation dialog as a DeleteRecordEvent, for the tab now showing,
            // but does not compare creatorId with uid here.
            if (result==true) {
                deleteRecord(RecordId,currentView);
            }
        }

        @Override
        public void deleteFailed(boolean result) {
            // Shows the not-the-creator message, without the tab number that the DeleteRecordEvent
            // path appends.
            if (result) {
                Toast.makeText(mContext,
                        "您不是该病例的创建者，无法删除该病例",
                        Toast.LENGTH_SHORT).show();
            } 
        }

        @Override
        public void noDoctor(boolean result) {
            // Shows a message that the doctor and the patient are no longer linked; nothing else
            // changes.
            if(result){
                Toast.makeText(mContext, "该医生已与病人解除医患关系", Toast.LENGTH_SHORT).show();
            }
            
        }
        
    };

}
