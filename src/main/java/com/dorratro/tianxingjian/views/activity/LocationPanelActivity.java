/*
 * Shows a paged, sortable list of vehicle positions and reloads it every three minutes. A
 * single-thread scheduled executor runs DataRefreshTask, which posts a message to the handler so
 * that getKanBan(1) runs on the main thread. getKanBan sends the current sort fields and the
 * terminal ids from preferences to API.getKanBan. Its callback updates the paging state and the
 * pull-down footer, and fills carInfoList, the list the adapter also holds. Sort taps,
 * pull-to-refresh, load-more and executeSure all end in getKanBan. Sort taps and executeSure also
 * restart the schedule through refreshDataImmediately.
 */
package com.dorratro.tianxingjian.views.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.adapter.LocaPanelAdapter;
import com.dorratro.tianxingjian.views.custom.PullDownView;
import com.dorratro.tianxingjian.views.custom.ScrollOverListView;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * 车辆位置看板
 */
public class LocationPanelActivity extends SecondDataDrawerBaseActivity implements View.OnClickListener {

	private static final String TAG = "LocationPanelActivity";
	private LinearLayout header;
	private ScrollOverListView listView;
	private PullDownView mPullDownView;

	private LocaPanelAdapter locaPanelAdapter;
	/**
	 * Last page that loaded successfully; onMore asks for pageNum + 1.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Total pages from the last response's pageInfo.pageTotal; it stays at its old value when a
	 * response has no pageInfo.
	 */
	private int pageCount = 1;
	private boolean isFirstSlide = true;

	private String terminal_ids = null;
	/**
	 * Shared with locaPanelAdapter and changed in place, so notifyDataSetChanged is enough to
	 * redraw it.
	 */
	private List<CarInfo> carInfoList = new ArrayList<CarInfo>();

	/**
	 * Only one of carOrder and statusOrder is non-empty at a time; onClick clears the other one,
	 * so the request carries a single sort key.
	 */
	private String carOrder = "";
	private String statusOrder = "";

	private TextView textCarNoOrder;
	private TextView textStatusOrder;

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * The handler is created in a field initializer, so it is bound to the main thread's Looper.
	 * The executor thread therefore never touches views directly. The message contents are
	 * ignored, and every message reloads page 1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getKanBan(1);
		};
	};

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMainContentView(R.layout.activity_location_panel);
		initComponent();
		initDataAnEvent();
	}

	private void initComponent() {
		buttonBack = (Button) findViewById(R.id.button_back);
		buttonSelectVehicle = (Button) findViewById(R.id.button_select_vehicle);

		header = (LinearLayout) getLayoutInflater().inflate(
				R.layout.loca_panel_header, null);
		textCarNoOrder = (TextView) header.findViewById(R.id.text_car_no_order);
		textStatusOrder = (TextView) header
				.findViewById(R.id.text_car_status_order);
		mPullDownView = (PullDownView) findViewById(R.id.listView_alarm);
		listView = mPullDownView.getListView();
		listView.setDivider(getResources().getDrawable(
				R.drawable.drawable_line));
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * 处理一些数据、逻辑、以及事件
	 */
	private void initDataAnEvent() {
		textTitle.setText("位置看板");
		setBottomVisible(true);
		terminal_ids = PreferenceHelper.getTerminal_ids(this);

		locaPanelAdapter = new LocaPanelAdapter(LocationPanelActivity.this,
				carInfoList);
		listView.addHeaderView(header);
		listView.setAdapter(locaPanelAdapter);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped position is shifted down by 2 before indexing carInfoList.
						// Positions 0 and 1 do nothing, and position 2 opens the first car.
						int realPosition = position - 2;
						System.out.println("position:--->" + position
								+ ", realPosition:--->" + realPosition);
						if (realPosition >= 0) {
							CarInfo carInfo = carInfoList.get(realPosition);
							Intent intent = new Intent(
									LocationPanelActivity.this,
									SingleCarLocDetailActivity.class);
							intent.putExtra("car", carInfo);
							startActivity(intent);
						}
					}
				});
		mPullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						listView.setState(2);
						listView.changeHeaderViewByState();
						getKanBan(1);
					}

					@Override
					public void onMore() {
						// Example: with pageNum 2 and pageCount 2, pageIndex is 3, so the footer
						// is removed and no request is sent.
						int pageIndex = pageNum + 1;
						if (pageIndex > pageCount) {
							mPullDownView.removeFootView();
							mPullDownView.enableAutoFetchMore(false, 1);
						} else {
							getKanBan(pageIndex);
						}
					}
				});
		listView.setState(2);
		listView.changeHeaderViewByState();
		// The first load comes from the scheduled task, whose initial delay is 0, not from a
		// direct getKanBan call.
		refreshDataImmediately();
		textCarNoOrder.setOnClickListener(this);
		textStatusOrder.setOnClickListener(this);
	}

	/**
	 * Shuts down any running executor first so that only one periodic task posts refreshes. It
	 * then starts a new one that fires at once and then every 3 minutes. Each firing reloads page
	 * 1 and replaces the list.
	 */
	private void refreshDataImmediately() {
		if (scheduledExecutorService != null
				&& !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = null;
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		terminal_ids = PreferenceHelper.getTerminal_ids(this);
		scheduledExecutorService.scheduleAtFixedRate(new DataRefreshTask(), 0,
				3, TimeUnit.MINUTES);
	}

	/**
	 * 获取看板数据
	 * 
	 * @param pageIndex
	 *            当前页
	 */
	private void getKanBan(final int pageIndex) {
		// terminal_ids is reread on every request, so a vehicle selection saved elsewhere applies
		// on the next refresh.
		terminal_ids = PreferenceHelper.getTerminal_ids(this);
		API.getKanBan(LocationPanelActivity.this, carOrder, statusOrder,
				terminal_ids, pageIndex, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int codeNet, Header[] headers,
							String result) {
						// Both the refresh and load-more indicators are reset whatever the
						// response, because either kind of request can lead here.
						mPullDownView.RefreshComplete();
						mPullDownView.notifyDidMore();
						System.out.println(result);
						try {

							JSONObject jsonObject = JSONObject
									.parseObject(result);
							int code = jsonObject.getIntValue("result");
							if (code == API.CODE_SUCCESS) {
								// pageNum moves forward only when the server reports success, so a
								// failed load-more is retried with the same page index.
								pageNum = pageIndex;

								if (!jsonObject.containsKey("pageInfo")) {
									mPullDownView.removeFootView();
									mPullDownView.enableAutoFetchMore(false, 1);
								} else {
									JSONObject pageInfo = jsonObject
											.getJSONObject("pageInfo");
									pageCount = pageInfo
											.getIntValue("pageTotal");
									// Example: with pageTotal 3, page 2 keeps the footer and
									// auto-fetch on. Page 3 removes them and shows the no-more
									// toast. If pageTotal is 1, page 1 disables paging without the
									// toast.
									if (pageNum < pageCount) {
										mPullDownView.addFootView();
										mPullDownView.enableAutoFetchMore(true,
												1);
									} else {
										mPullDownView.removeFootView();
										mPullDownView
												.enableAutoFetchMore(false, 1);
										if (pageNum != 1) {
											showToastMessage(
													LocationPanelActivity.this,
													"没有更多信息");
										}
									}
								}

								JSONArray dataArray = jsonObject
										.getJSONArray("data");
								// Page 1 replaces the list and later pages append to it, so a
								// periodic refresh also drops any pages loaded beyond the first.
								if (pageIndex == 1) {
									carInfoList.clear();
								}
								for (int i = 0; i < dataArray.size(); i++) {
									JSONObject obj = dataArray
											.getJSONObject(i);
									CarInfo info = JSONObject.toJavaObject(obj,
											CarInfo.class);
									carInfoList.add(info);
								}
								locaPanelAdapter.notifyDataSetChanged();
							} else if (code == API.CODE_NETWORK_ERROR) {
								ToastManager.showMessage(mActivity,
										R.string.network_error);
							} else if (code == API.CODE_FAILURE) {
								ToastManager.showMessage(mActivity,
										R.string.network_error);
							} else {
								ToastManager.showMessage(mActivity,
										R.string.network_error);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastManager.showMessage(mActivity,
									R.string.network_data_error);
						}
					}

					@Override
					public void onFailure(int codeNet, Header[] headers,
							String errors, Throwable throwable) {
						mPullDownView.RefreshComplete();
						mPullDownView.notifyDidMore();
						hideProgressDialog();
						ToastManager.showMessage(mActivity,
								R.string.network_error);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_car_no_order:
			// A first tap, when the field is empty, or a tap while descending sets ascending; a
			// tap while ascending sets descending. The arrow drawable needs explicit bounds
			// because setCompoundDrawables does not size it.
			if ("asc".equals(carOrder)) {
				carOrder = "desc";
				statusOrder = "";
				Drawable drawable = getResources().getDrawable(
						R.drawable.sort_arrow_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				textCarNoOrder.setCompoundDrawables(null, null, drawable, null);
			} else {
				carOrder = "asc";
				statusOrder = "";
				Drawable drawable = getResources().getDrawable(
						R.drawable.sort_arrow_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				textCarNoOrder.setCompoundDrawables(null, null, drawable, null);
			}
			// 另一列不再排序, 去掉它的箭头
			textStatusOrder.setCompoundDrawables(null, null, null, null);
			listView.setState(2);
			listView.changeHeaderViewByState();
			// Restarting the schedule triggers an immediate page-1 fetch with the new order and
			// resets the 3-minute timer.
			refreshDataImmediately();
			break;
		case R.id.text_car_status_order:
			if ("asc".equals(statusOrder)) {
				statusOrder = "desc";
				carOrder = "";
				Drawable drawable = getResources().getDrawable(
						R.drawable.sort_arrow_down);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				textStatusOrder.setCompoundDrawables(null, null, drawable, null);
			} else {
				statusOrder = "asc";
				carOrder = "";
				Drawable drawable = getResources().getDrawable(
						R.drawable.sort_arrow_up);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				textStatusOrder.setCompoundDrawables(null, null, drawable, null);
			}
			textCarNoOrder.setCompoundDrawables(null, null, null, null);
			listView.setState(2);
			listView.changeHeaderViewByState();
			refreshDataImmediately();
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the base class. It reloads from page 1 and restarts the timer, and the terminal
	 * ids are reread from preferences.
	 */
	@Override
	protected void executeSure() {
		listView.setState(2);
		listView.changeHeaderViewByState();
		refreshDataImmediately();

	}

	/**
	 * Runs on the executor thread and only posts a message, which keeps network and view work off
	 * that thread.
	 */
	private class DataRefreshTask implements Runnable {

		@Override
		public void run() {
			System.out.println("DataRefreshTask");
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the periodic task so that it posts no new refreshes after the activity is gone.
		if (scheduledExecutorService != null
				&& !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = null;
		super.onDestroy();
	}
}
