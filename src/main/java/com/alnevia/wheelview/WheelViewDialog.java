/*
 * Shows a dialog with a province list and a city list and reports the confirmed pair through
 * onPositionSelectListener. Dragging the province list swaps in the cities of the province under
 * the highlight. Releasing either list snaps it, highlights the row and stores the data index in
 * provinceNumber or cityNumber. Scroll listeners keep firstItem and cityFirstItem current, touch
 * listeners commit them on release, and onClick reads the committed values. Construction shows the
 * dialog at once and needs a non-empty province list.
 */
package com.alnevia.wheelview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenex.android.R;
import com.alnevia.wheelBean.CitiesBean;
import com.alnevia.wheelBean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * WheelView，省、市选择器
 */
public class WheelViewDialog implements OnClickListener {
	private Context mContext;
	private AlertDialog districtDialog;
	private TextView assure;
	private TextView cancel;
	private ListView proListView;
	private ListView cityListView;
	private WheelProvinceListAdapter wpa;
	private WheelCityListAdapter wca;
	private List<ProvinceBean> proList = new ArrayList<ProvinceBean>();
	private List<CitiesBean> cityList;
	private List<ProvinceBean> proListData;

	/*** 记录选中的选项 **/
	private int firstItem = 0;
	private int cityFirstItem = 0;
	/**
	 * These hold the committed data indexes that onClick reads. Both start at 0, so confirming
	 * without touching the lists picks the first province and its first city.
	 */
	private int provinceNumber = 0;
	private int cityNumber = 0;

	private onPositionSelectListener listener;

	private boolean choosingProvince = false;

	public WheelViewDialog(Context context, List<ProvinceBean> list,
			onPositionSelectListener listener) {
		mContext = context;
		this.listener = listener;
		proList.addAll(list);
		// proList is a copy read by the province adapter and onClick, while proListData is the
		// caller's list used to refill cities. The two share indexes only while the caller leaves
		// its list unchanged.
		proListData = list;
		cityList = new ArrayList<CitiesBean>();
		cityList.addAll(proListData.get(0).getCitiesList());
		initView();
	}

	private void initView() {
		districtDialog = new AlertDialog.Builder(mContext).create();
		districtDialog.show();
		districtDialog.setCanceledOnTouchOutside(false); // 设置点击dialog之外不消失
		Window window = districtDialog.getWindow();
		window.setContentView(R.layout.dialog_choose_position);
		window.setGravity(Gravity.CENTER);

		assure = (TextView) window
				.findViewById(R.id.tv_dialog_choose_position_assure);
		cancel = (TextView) window
				.findViewById(R.id.tv_dialog_choose_position_cancel);
		proListView = (ListView) window
				.findViewById(R.id.lv_dialog_choose_position_pro);
		cityListView = (ListView) window
				.findViewById(R.id.lv_dialog_choose_position_city);
		wpa = new WheelProvinceListAdapter(mContext, proList);
		wca = new WheelCityListAdapter(mContext, cityList);
		proListView.setAdapter(wpa);
		cityListView.setAdapter(wca);

		assure.setOnClickListener(this);
		cancel.setOnClickListener(this);

		proListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 2 with 5 visible rows gives firstItem 3, and with
				// 4 rows it stays 2. Adapter row firstItem+1 holds province firstItem.
				firstItem = firstVisibleItem;
				if (visibleItemCount == 5) { // 如果是第一个或者是最后一个条目存在空白
					firstItem = firstVisibleItem + 1;
				}
				// The city list is refilled only while a finger is down. Each refill returns the
				// city list to its top and resets cityNumber to 0.
				if (choosingProvince) {
					cityList.clear();
					cityList.addAll(proListData.get(firstItem).getCitiesList());
					wca.setNewList(cityList);
					wca.notifyDataSetChanged();
					cityListView.smoothScrollToPosition(0);
					cityNumber = 0;
				}
			}
		});

		proListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					choosingProvince = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					choosingProvince = false;
					// On release the list snaps to firstItem, highlights adapter row firstItem+1
					// and commits firstItem as the province index.
					proListView.smoothScrollToPosition(firstItem); // 停在绘画实际的高度
					int cur = firstItem;
					wpa.updateView(cur + 1); // 高亮
					wpa.notifyDataSetChanged();

					provinceNumber = cur;
				}
				// Returning false lets the ListView still handle the touch and scroll.
				return false;
			}
		});

		cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				cityFirstItem = firstVisibleItem;
				// Uses the same rounding as the province list, but this one only tracks the
				// position.
				if (visibleItemCount == 5) {
					cityFirstItem = firstVisibleItem + 1;
				}
			}
		});

		cityListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					cityListView.smoothScrollToPosition(cityFirstItem);
					int cur = cityFirstItem;
					wca.updateView(cur + 1);
					wca.notifyDataSetChanged();
					cityNumber = cur;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_dialog_choose_position_assure) {
			// A province with no cities reports its own id and an empty city name. Otherwise
			// cityNumber must be a valid index into its cities.
			if (proList.get(provinceNumber).getCitiesList().size() != 0) {
				int positionId = proList.get(provinceNumber).getCitiesList()
						.get(cityNumber).getCityId();
				String province = proList.get(provinceNumber).getProvinceName();
				String city = proList.get(provinceNumber).getCitiesList()
						.get(cityNumber).getCityName();
				listener.onPositionSelectAssure(positionId, province, city);
			} else {
				int positionId = proList.get(provinceNumber).getProvinceId();
				String province = proList.get(provinceNumber).getProvinceName();
				String city = "";
				listener.onPositionSelectAssure(positionId, province, city);
			}
			// A confirm calls onPositionSelectCancel(false) after the selection callback.
			listener.onPositionSelectCancel(false);
			districtDialog.dismiss();
		}

		if (v.getId() == R.id.tv_dialog_choose_position_cancel) {
			listener.onPositionSelectCancel(true);
			districtDialog.dismiss();
		}
	}
}
