/*
 * Shows one patient's agendas in a paged pull-to-refresh list. The first load is posted through
 * the LOAD_DATA runnable when the fragment resumes or becomes visible, and is cancelled when the
 * fragment is hidden or its view is destroyed. The page field is shared between the request
 * triggers and searchAllAgendaByTime: page 0 replaces the list, and any later page is appended.
 * Pulling down reloads page 0, and reaching the last item asks for the next page. The session and
 * patient ids come from static fields of PatientMainActivity. The arc menu either opens a record
 * dialog or starts adding an agenda for this patient.
 */
package com.gartenex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenex.android.MyActivityManager;
import com.gartenex.android.R;
import com.gartenex.android.activities.AgendaAddActivity;
import com.gartenex.android.activities.AgendaDetailActivity;
import com.gartenex.android.activities.PatientMainActivity;
import com.gartenex.android.adapter.PatientAgendaAdapter;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.dialog.DialogRecordPlus;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.presenter.AgendaPresenter;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.tools.ErrorShowToast;
import com.gartenex.android.view.ArcMenuPatientAgenda;
import com.gartenex.android.view.ArcMenuPatientAgenda.OnMenuItemClickListener;

import java.util.List;

public class PatientAgendaFragment extends BaseFragment implements
		OnClickListener, AgendaView {
	private View mView;
	private Context mContext;
	private MyActivityManager am;
	private PullToRefreshListView mPullToRefreshListView;
	private PatientAgendaAdapter mAgendaAdapter;
	private AgendaPresenter mAP;
	private ArcMenuPatientAgenda mArcMenuPatientAgenda;
	/**
	 * Used only for the delayed pull-down refresh, so removeCallbacks on handler never cancels it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Must be set before each request, because searchAllAgendaByTime reads it to decide whether to
	 * replace the list (0) or append to it (anything else).
	 */
	private int page = 0;
	private SharedPreferences sp;
	private Editor editor;
	private String uid;
	private String accessToken;
	private String pid;
	/**
	 * Set from the page-0 response. Later pages are appended to it, and item clicks index into it.
	 */
	private List<AgendaResponseBean> agendaList;
	/**
	 * setUserVisibleHint can run before onCreateView, so LOAD_DATA checks this flag, set at the
	 * end of initView, before it touches the presenter and the ids.
	 */
	private boolean viewIsAdded = false;
	private Handler handler = new Handler();
	// retries every second until the view has been set up
	private Runnable LOAD_DATA = new Runnable() {
		@Override
		public void run() {
			if(viewIsAdded){
				setData();
			}else{
				handler.postDelayed(LOAD_DATA, 1000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_patient_agenda, container,
				false);
		mContext = getActivity();
		am = MyActivityManager.getInstance();
		// Stored, but the ids come from PatientMainActivity and not from these preferences.
		sp = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = sp.edit();

		initView();
		setListener();


		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Even with no delay, posting makes the load run after the current main-thread work rather
		// than inside onResume.
		handler.postDelayed(LOAD_DATA, 0);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			// Becoming visible schedules a load half a second later. Becoming hidden removes any
			// pending LOAD_DATA, which also ends a retry chain that is still waiting.
			handler.postDelayed(LOAD_DATA, 500);
		}else{
			handler.removeCallbacks(LOAD_DATA);
		}
	}

	private void initView() {
		mAP = new AgendaPresenter(this);
		// The ids are copied once, when the view is created. Later changes to
		// PatientMainActivity's static fields are not seen until the view is created again.
		pid = PatientMainActivity.pid;
		uid = PatientMainActivity.uid;
		accessToken = PatientMainActivity.accessToken;
		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.pull_refresh_list_patient_agenda);
		mArcMenuPatientAgenda = (ArcMenuPatientAgenda) mView
				.findViewById(R.id.patient_agenda_arc);
		viewIsAdded = true;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps a queued LOAD_DATA from running after the view is gone.
		handler.removeCallbacks(LOAD_DATA);
	}

	private void setData() {
		// 从网络获取数据
		page = 0;
		mAP.searchAllAgenda(UrlConstants.getAllPatientAgendaUrl(uid,
				accessToken, pid));

	}

	public void updateData() {
		mAP.searchAllAgenda(UrlConstants.getAllAgendaUrl(uid, accessToken));
	}

	private void setListener() {
		// Mode.BOTH allows both pulling down from the top and pulling up from the bottom.
		// searchAllAgendaByTime narrows this once the last page has been reached.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// Resets to the first page. The request is sent one second later, and the
						// refresh indicator is cleared right after sending, not when the answer
						// arrives.
						page = 0;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mAP.searchAllAgenda(UrlConstants
										.getAllPatientAgendaUrl(uid,
												accessToken, pid, page));
								mPullToRefreshListView.onRefreshComplete();
							}
						}, 1000);

					}
				});
		// 上拉刷新
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Asks for the next page. For example, after the first load (page 0), the
						// first time the bottom is reached page 1 is requested, and its items are
						// appended.
						page++;
						mAP.searchAllAgenda(UrlConstants.getAllPatientAgendaUrl(
								uid, accessToken, pid, page));
						mPullToRefreshListView.onRefreshComplete();

					}
				});
		mPullToRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position is shifted by the pull-to-refresh header
						Intent detailIntent = new Intent(mContext,
								AgendaDetailActivity.class);
						// For example, tapping the first real row gives position 1, which maps to
						// index 0.
						detailIntent.putExtra("agendaId", agendaList.get(position - 1)
								.getId());
						detailIntent.putExtra("uid", uid);
						detailIntent.putExtra("accessToken", accessToken);
						mContext.startActivity(detailIntent);

					}
				});
		mArcMenuPatientAgenda
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public void onClick(View view, int pos) {
						// Menu position 0 opens the record dialog for the current patient.
						// Position 1 starts AgendaAddActivity with the session and patient
						// details. Any other position does nothing.
						if (pos == 0) {
							DialogRecordPlus myDialog = new DialogRecordPlus(
									mContext, PatientMainActivity.patientName);
							myDialog.show();
						} else if (pos == 1) {
							Intent addIntent = new Intent(mContext,
									AgendaAddActivity.class);
							addIntent.putExtra("uid", uid);
							addIntent.putExtra("accessToken", accessToken);
							addIntent.putExtra("patientId", pid);
							addIntent.putExtra("patientName", PatientMainActivity.patientName);
							startActivity(addIntent);
						}

					}
				});

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void createAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String errorInfo) {

	}

	@Override
	public void modifyAgenda(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String errorInfo) {

	}

	@Override
	public void searchAgendaById(String jsonStr, AgendaResponseBean agendaRsp,
			int status, String errorInfo) {

	}

	@Override
	public void searchAgendaByTime(String jsonStr, List<Integer> agendaTimeList,
			int status, String errorInfo) {

	}

	@Override
	public void searchAllAgendaByTime(String jsonStr,
			List<AgendaResponseBean> agendaList, int status, String errorInfo) {
		if (status >= 200 && status < 300) {
			// A first-page answer swaps in a new adapter and turns Mode.BOTH back on, so pulling
			// up works again after an earlier end of list.
			if (page == 0) {
				this.agendaList = agendaList;
				mAgendaAdapter = new PatientAgendaAdapter(mContext, agendaList);
				mPullToRefreshListView.setAdapter(mAgendaAdapter);
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setMode(Mode.BOTH);
			} else {
				// An empty later page shows a toast saying the end has been reached and switches
				// to PULL_FROM_START, which turns off pulling from the bottom. The addAll that
				// follows then adds nothing.
				if (agendaList.size() == 0) {
					Toast.makeText(mContext, "已到末尾啦~", Toast.LENGTH_SHORT).show();
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				this.agendaList.addAll(agendaList);
				mAgendaAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}

		} else {
			// The error text is matched exactly. Only "invalid accessToken" gets the dedicated
			// token toast; other messages are shown as they are.
			if (errorInfo.equals("invalid accessToken")) {
				ErrorShowToast est = ErrorShowToast.getInstance();
				est.showErrorAccesstokenToast(mContext);
			} else {
				Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void deleteAgendaById(String jsonStr, int status, String errorInfo) {

	}
}
