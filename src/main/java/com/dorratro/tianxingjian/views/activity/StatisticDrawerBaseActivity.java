/*
 * Shows a drawer menu of vehicles grouped by parent organisation, fetched from the server under a
 * status filter and searchable by plate number. The first opening of the drawer, a pull-to-refresh
 * or a change of filter calls getCarList. A successful reply is parsed into baseCarsList, which
 * holds the full result, and regrouped into dataList, which backs the expandable adapter.
 * Searching rebuilds dataList from baseCarsList without any network call. Subclasses act on what
 * the user picks by overriding executeSure for a tapped car and executeOrgSelect for an
 * organisation, which the adapter reports through mHandler.
 */
package com.dorratro.tianxingjian.views.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshBase;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshExpandableListView;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.adapter.StatisticCarChoiceAdapater;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class StatisticDrawerBaseActivity extends SecondDrawerBaseActivity
		implements TextWatcher {

	/**
	 * Lets opened() fetch only on the first opening; later openings keep the loaded list until a
	 * refresh or a filter change.
	 */
	private boolean isFirstSlide = true; // 是否第一次启动侧置菜单
	private PullToRefreshExpandableListView pullToRefreshExpandableListView; // 下拉刷新列表
	private ExpandableListView expandableListView; // 树状列表
	private CheckedTextView textAll, textOnLine, textDrivng, textAlarm,
			textOffLine; // 筛选
	/**
	 * Status code sent to API.getCarList and mirrored by the check marks: 0 all, 1 online, 2
	 * offline, 3 driving, 4 alarm.
	 */
	private int state = 0;
	private LinearLayout layButtonPanel; // 按钮区域
	private Button buttonCancel, buttonSure; // 取消和确定
	private EditText editSearch;
	private TextView textTip; // 提示
	
	/**
	 * Rendered groups, one map each with KEY_DATA, KEY_GROUP_NAME and KEY_ORGS_ID; the same list
	 * object is given to the adapter, so it is cleared and refilled, never replaced.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(); // 数据
	private StatisticCarChoiceAdapater carChoiceAdapter; // 数据适配器
	/**
	 * Last full server result, kept apart from dataList so that clearing the search box restores
	 * every car.
	 */
	private List<CarInfo> baseCarsList = new ArrayList<CarInfo>(); // 基本车辆数据
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Message 1 is read as an organisation pick: the selected id and name are read from the
		// adapter, the drawer is closed, then executeOrgSelect is called.
		public void handleMessage(Message msg) {
			if (msg.getData() != null) {
				switch (msg.what) {
				case 1:
					String selOrgId = carChoiceAdapter.getSelOrgId();
					String selOrgName = carChoiceAdapter.getSelOrgName();
					closeDrawerMenu();
					executeOrgSelect(selOrgId, selOrgName);
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		// The layout must be set before initMenuDataComponent looks up views, and the views must
		// exist before initMenuDataAnEvent wires them.
		setSlideMenuContent(R.layout.activity_local_panel_menu);
		initMenuDataComponent();
		initMenuDataAnEvent();
	}

	private void initMenuDataComponent() {
		pullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandableListView);
		expandableListView = pullToRefreshExpandableListView.getRefreshableView();
		pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		expandableListView.setCacheColorHint(0);
		expandableListView.setDividerHeight(1);
		expandableListView.setDivider(getResources().getDrawable(
				R.drawable.drawable_line));
		expandableListView.setChildDivider(getResources().getDrawable(
				R.drawable.drawable_line));
		
		// Set as the list's empty view, so it appears whenever dataList has no groups; its text is
		// changed to report loading, no results or an error.
		textTip = new TextView(this);
		textTip.setGravity(Gravity.CENTER);
		textTip.setText("正在获取数据");
		textTip.setTextSize(16.0f);
		textTip.setTextColor(getResources().getColor(R.color.text_color));
		pullToRefreshExpandableListView.setEmptyView(textTip);

		textAll = (CheckedTextView) findViewById(R.id.text_all);
		textOnLine = (CheckedTextView) findViewById(R.id.text_online);
		textDrivng = (CheckedTextView) findViewById(R.id.text_driving);
		textAlarm = (CheckedTextView) findViewById(R.id.text_alarm);
		textOffLine = (CheckedTextView) findViewById(R.id.text_offline);
		float density = Utils.getDeviceDensity(this); //屏幕密度
		// Only an exact density of 1.5 gets the smaller 12sp filter labels; every other density
		// keeps the size from the layout.
		if (density == 1.5) {
			textAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textOnLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textDrivng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textAlarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textOffLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		
		editSearch = (EditText) findViewById(R.id.edit_search);
		
		layButtonPanel = (LinearLayout) findViewById(R.id.lay_button_panel);
		buttonCancel = (Button) findViewById(R.id.button_cancle);
		buttonSure = (Button) findViewById(R.id.button_sure);
	}

	private void initMenuDataAnEvent() {
		layButtonPanel.setVisibility(View.GONE);
		textAll.setOnClickListener(onMenuClickListener);
		textOnLine.setOnClickListener(onMenuClickListener);
		textDrivng.setOnClickListener(onMenuClickListener);
		textAlarm.setOnClickListener(onMenuClickListener);
		textOffLine.setOnClickListener(onMenuClickListener);

		// The adapter receives mHandler so it can post the organisation-selection message handled
		// above.
		carChoiceAdapter = new StatisticCarChoiceAdapater(this, dataList,
				mHandler);
		expandableListView.setAdapter(carChoiceAdapter);

		pullToRefreshExpandableListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Refetches with the current state filter and puts the tip back to the
						// loading text.
						getCarList();
						textTip.setText("正在获取数据");
					}
				});

		editSearch.addTextChangedListener(this);
		buttonCancel.setOnClickListener(onMenuClickListener);
		buttonSure.setOnClickListener(onMenuClickListener);
		
		expandableListView
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A tapped car goes to executeSure before the drawer closes; returning true marks
				// the click as consumed.
				CarInfo carInfo = (CarInfo) carChoiceAdapter.getChild(groupPosition, childPosition);
				executeSure(carInfo);
				closeDrawerMenu();
				return true;
			}
			
		});
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Case-sensitive substring match on car_no, skipping cars with an empty number; for
		// example "A1" matches "XA123" but not "xa123". Only dataList changes, and baseCarsList
		// stays intact.
		if (s != null && s.length() > 0) {
			List<CarInfo> searchList = new ArrayList<CarInfo>();
			String searchWord = s.toString();
			for (CarInfo ci : baseCarsList) {
				String carNO = ci.getCar_no();
				if (! TextUtils.isEmpty(ci.getCar_no())) {
					if (carNO.contains(searchWord)) {
						searchList.add(ci);
					}
				}
			}
			proceedDataList(searchList);
			// The tip is only updated for an empty search result; with no groups in dataList the
			// empty view becomes visible.
			if (searchList.isEmpty()) {
				textTip.setText("没有查询到数据");
			}
		} else {
			// Empty text restores the full, ungrouped-then-regrouped result.
			proceedDataList(baseCarsList);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	
	}

	private View.OnClickListener onMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.text_all:
				// A button only acts when it picks a new state and no refresh is running, so
				// repeated taps don't start overlapping requests.
				if (state != 0 && !pullToRefreshExpandableListView.isRefreshing()) {
					state = 0;
					setState(state);
					getCarList();
				}
				break;
			case R.id.text_online:
				if (state != 1 && !pullToRefreshExpandableListView.isRefreshing()) {
					state = 1;
					setState(state);
					getCarList();
				}
				break;
			case R.id.text_driving: // 行驶
				if (state != 3 && !pullToRefreshExpandableListView.isRefreshing()) {
					state = 3;
					setState(state);
					getCarList();
				}
				break;
			case R.id.text_alarm: // 报警
				if (state != 4 && !pullToRefreshExpandableListView.isRefreshing()) {
					state = 4;
					setState(state);
					getCarList();
				}
				break;
			case R.id.text_offline: // 离线
				if (state != 2 && !pullToRefreshExpandableListView.isRefreshing()) {
					state = 2;
					setState(state);
					getCarList();
				}
				break;
			default:
				
				break;
			}
		}

	};
	
	// 获取车辆列表
	private void getCarList() {
		// Marks the list as refreshing, which blocks the filter buttons until onRefreshComplete
		// runs in either callback.
		pullToRefreshExpandableListView.setRefreshing(true);
		API.getCarList(this, state, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int codeNet, Header[] header, String result) {
				System.out.println(result);
				pullToRefreshExpandableListView.onRefreshComplete();
				hideProgressDialog();
				try {
					// The integer "result" field in the body picks the branch; unparsable JSON or
					// a missing "data" array ends in the catch below.
					int code = JSONObject.parseObject(result).getIntValue("result");
					if (code==API.CODE_SUCCESS) { // 访问成功
						proceedCarList(result);
						// A word still in the search box filters the new list too; an empty list says so.
						if (editSearch.length() > 0) {
							onTextChanged(editSearch.getText(), 0, 0, editSearch.length());
						} else if (baseCarsList.isEmpty()) {
							textTip.setText("没有查询到数据");
						}
					} else if (code==API.CODE_NETWORK_ERROR) { // 网络错误
						// Clearing both lists stops stale cars from staying visible or searchable
						// after an error.
						dataList.clear();
						baseCarsList.clear();
						if (carChoiceAdapter != null)
							carChoiceAdapter.notifyDataSetChanged();
						textTip.setText(R.string.network_error);
						ToastManager.showMessage(mActivity, R.string.network_error);
					} else if (code==API.CODE_FAILURE) {
						dataList.clear();
						baseCarsList.clear();
						if (carChoiceAdapter != null)
							carChoiceAdapter.notifyDataSetChanged();
						ToastManager.showMessage(mActivity, R.string.network_error);
					} else {
						dataList.clear();
						baseCarsList.clear();
						if (carChoiceAdapter != null)
							carChoiceAdapter.notifyDataSetChanged();
						ToastManager.showMessage(mActivity, R.string.network_error);
						textTip.setText(R.string.network_error);
					}
				} catch (Exception e) {
					dataList.clear();
					baseCarsList.clear();
					if (carChoiceAdapter != null)
						carChoiceAdapter.notifyDataSetChanged();
					e.printStackTrace();
					ToastManager.showMessage(mActivity, R.string.network_data_error);
					textTip.setText(R.string.network_data_error);
				}
			}
			
			@Override
			public void onFailure(int codeNet, Header[] headers, String errors,
					Throwable throwable) {
				// Only dataList is cleared here; baseCarsList keeps the previous result, so a
				// later search still filters it.
				dataList.clear();
				if (carChoiceAdapter != null)
					carChoiceAdapter.notifyDataSetChanged();
				hideProgressDialog();
				pullToRefreshExpandableListView.onRefreshComplete();
				ToastManager.showMessage(mActivity, R.string.network_data_error);
				textTip.setText(R.string.network_data_error);
			}
		});
	}
	
	private void proceedCarList(String carListResult) {
		// The "data" array is required; if it is absent, data is null and the call below throws
		// into the caller's catch.
		JSONArray data = JSONObject.parseObject(carListResult).getJSONArray("data");
		baseCarsList.clear();
		List<CarInfo> carsList = JSON.parseArray(data.toJSONString(), CarInfo.class);
		baseCarsList.addAll(carsList);
		proceedDataList(carsList);
	}
	
	private void proceedDataList(List<CarInfo> carsList) {
		// Groups by parent_id, and the group name comes from the first car seen in each group. For
		// example, cars A(p1), B(p2), C(p1) give groups p1 [A, C] named after A and p2 [B].
		// Because the map is a HashMap, group order is unspecified.
		Map<String, Map<String, Object>> mapBase = new HashMap<String, Map<String, Object>>(); 
		// 按上级机构分组
		for (CarInfo c : carsList) {
			System.out.println(c);
			if (!mapBase.containsKey(c.getParent_id())) {
				Map<String, Object> map = new HashMap<String, Object>();
				List<CarInfo> carDataList = new ArrayList<CarInfo>();
				carDataList.add(c);
				map.put(StatisticCarChoiceAdapater.KEY_DATA, carDataList);
				map.put(StatisticCarChoiceAdapater.KEY_GROUP_NAME, c.getName());
				map.put(StatisticCarChoiceAdapater.KEY_ORGS_ID, c.getParent_id());
				mapBase.put(c.getParent_id(), map);
			} else {
				List<CarInfo> carDataList = (List<CarInfo>) mapBase.get(c.getParent_id()).get(StatisticCarChoiceAdapater.KEY_DATA);
				carDataList.add(c);
			}
		}
		// dataList is cleared only after grouping has finished, then refilled from the map.
		dataList.clear();
		for (Map.Entry<String, Map<String, Object>> entry : mapBase.entrySet()) {
			dataList.add(entry.getValue());
		}
		System.out.println("dataList.size:--->" + dataList.size());
		carChoiceAdapter.notifyDataSetChanged();
	}

	@Override
	public void opened() {
		// The first opening fetches the list; the flag is then lowered so that reopening does not
		// refetch.
		if (isFirstSlide) {
			getCarList();
			isFirstSlide = false;
		}
	}
	
	private void setState(int newState) {
		state = newState;
		// All marks are cleared first so exactly one stays checked; a state outside 0 to 4 leaves
		// none checked.
		textAll.setChecked(false);
		textOnLine.setChecked(false);
		textDrivng.setChecked(false);
		textAlarm.setChecked(false);
		textOffLine.setChecked(false);
		if (state==0) {
			textAll.setChecked(true);
		} else if (state == 1) {
			textOnLine.setChecked(true);
		} else if (state == 3) {
			textDrivng.setChecked(true);
		} else if (state == 4) {
			textAlarm.setChecked(true);
		} else if (state == 2) {
			textOffLine.setChecked(true);
		}
	}
	
	/**
	 * Hooks for subclasses; the defaults do nothing.
	 */
	protected void executeSure(CarInfo carInfo) {}
	protected void executeSure() {}
	protected void executeOrgSelect(String selOrgId, String selOrgName) {}
}
