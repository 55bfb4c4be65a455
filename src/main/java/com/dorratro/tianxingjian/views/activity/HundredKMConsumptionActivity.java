/*
 * Shows six months of per-100-km oil or gas consumption as bars with line overlays, plus a detail
 * list for one chosen month, either for a fleet (displayMode 0) or for one vehicle (displayMode
 * 1). Creation builds the views, labels the months and asks for the current month. Every request
 * goes through getMonthlyConsumption, whose success handler fills the shared lists through
 * proceedMonthlyAmount, redraws the bars only for a current-month reply, then rebinds the detail
 * list. Taps on type buttons or bars, a vehicle pick and an org pick first change consumptionType,
 * selMonthIndex or displayMode, which the request and redraws then read.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.views.adapter.StatisticsAdapter;
import com.dorratro.tianxingjian.views.custom.BrokenLineDiagram;
import com.dorratro.tianxingjian.views.custom.HomeDiagram;
import com.dorratro.tianxingjian.views.model.CarInfo;
import com.dorratro.tianxingjian.views.model.StatisticsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 百公里油(气)耗统计
 * 
 */
public class HundredKMConsumptionActivity extends StatDrawerBaseActivity implements View.OnClickListener {

	private String TAG = "HundredKMConsumption";
	/**
	 * In single-vehicle mode proceedMonthlyAmount overwrites this from the reply; in fleet mode
	 * only the two type buttons and executeOrgSelect set it. The redraw and detail methods read it
	 * to choose between the oil and gas lists.
	 */
	private int consumptionType = 0; // 0:油耗 1:气耗
	
	private TextView textStatisticType, textLabelY, textTypeSelOil, textTypeSelGas;
	private View viewAmount1, viewAmount2, viewAmount3, viewAmount4, viewAmount5, viewAmount6; // 用于绘制柱状图
	private HomeDiagram homeDiagram; // 柱状图
	private BrokenLineDiagram brokenlineDiagram; // 折现图
	private ListView listConsumptionSel; // 用于展示所选月份的详细数据
	private TextView textDetailCostLabel, textDetailTimeLabel; // 所选月详情表头
	/**
	 * Filled from the reply's "data" and "data2" arrays; refreshSelectMonthDetail binds whichever
	 * one matches consumptionType.
	 */
	private ArrayList<StatisticsInfo> listOilInfoDetail, listLngInfoDetail; // 存储详细数据,油耗,气耗
	private StatisticsAdapter adapter; // 详细数据适配器
	private HorizontalScrollView scrollStatistic; // 柱状图横版滚动

	/**
	 * Ranges 1 to 6, matching viewAmount1..6 from left to right; 6 is the current month and each
	 * step lower is one month earlier, so 4 asks for two months before now.
	 */
	private int selMonthIndex = 6; // 所选月份下标

	/**
	 * The three id arrays are indexed alike: slot 0 is the leftmost (oldest) bar and slot 5 the
	 * rightmost (current month).
	 */
	private final int[] amountTextIds = { R.id.text_amount1, R.id.text_amount2, R.id.text_amount3,
			R.id.text_amount4, R.id.text_amount5, R.id.text_amount6 }; // 柱状图上方文字id
	private final int[] amountViewIds = { R.id.view_amount1, R.id.view_amount2, R.id.view_amount3,
			R.id.view_amount4, R.id.view_amount5, R.id.view_amount6 }; // 柱状图id
	private final int[] xLabelTextIds = { R.id.text_x_label1, R.id.text_x_label2, R.id.text_x_label3,
			R.id.text_x_label4, R.id.text_x_label5, R.id.text_x_label6 }; // 柱状图下方文字id

	/**
	 * selTerminalId stays null until executeSure sets it, and is passed to every request as it
	 * stands.
	 */
	private String selOrgId, selTerminalId; // 所选组织(车辆)id
	private int displayMode = 0; // 0:车队月度 1:单车月度

	/**
	 * Raw strings from the "chart" and "chart2" arrays, newest month first; a value may end in 万,
	 * which refreshMonthlyAmount expands.
	 */
	private ArrayList<String> listOilCost, listLngCost; // 油耗list,气耗list

	/**
	 * Kept in left-to-right order (slot 0 oldest); filled only in single-vehicle mode, reset to
	 * "0" on an org pick, and also counted when finding the bar scale's maximum.
	 */
	private String[] avgAmounts = { "0", "0", "0", "0", "0", "0" }; // 平均值
	/**
	 * Parsed from the chosen cost list with index 0 the newest month, so the bar in slot n reads
	 * index 5 - n.
	 */
	private int[] monthlyAmounts = new int[6]; // 月度消耗数量
	/**
	 * Set on the first post-layout redraw in single-vehicle mode and not cleared anywhere, so that
	 * extra pass happens once per activity instance.
	 */
	private boolean relaidOut;

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setMainContentView(R.layout.activity_hundredkm_consumption);

		homeDiagram = (HomeDiagram) findViewById(R.id.home_diagram);
		brokenlineDiagram = (BrokenLineDiagram) findViewById(R.id.brokenline_diagram);

		// Order matters: initComponent finds the views the later steps use, and initDataAndEvent
		// loads the saved org id before the first request goes out.
		initComponent();
		initDataAndEvent();
		initXLabels();

		getMonthlyConsumption(); // 获取月度消耗数据
	}

	private void initComponent() {
		textStatisticType = (TextView) findViewById(R.id.text_statistic_type);
		textLabelY = (TextView) findViewById(R.id.text_label_y);
		textTypeSelOil = (TextView) findViewById(R.id.text_type_sel_oil);
		textTypeSelGas = (TextView) findViewById(R.id.text_type_sel_gas);
		textTypeSelOil.setOnClickListener(this);
		textTypeSelGas.setOnClickListener(this);

		viewAmount1 = findViewById(R.id.view_amount1);
		viewAmount2 = findViewById(R.id.view_amount2);
		viewAmount3 = findViewById(R.id.view_amount3);
		viewAmount4 = findViewById(R.id.view_amount4);
		viewAmount5 = findViewById(R.id.view_amount5);
		viewAmount6 = findViewById(R.id.view_amount6);
		viewAmount1.setOnClickListener(this);
		viewAmount2.setOnClickListener(this);
		viewAmount3.setOnClickListener(this);
		viewAmount4.setOnClickListener(this);
		viewAmount5.setOnClickListener(this);
		viewAmount6.setOnClickListener(this);

		textDetailCostLabel = (TextView) findViewById(R.id.text_detail_cost_label);
		textDetailTimeLabel = (TextView) findViewById(R.id.text_detail_time_label);

		// 油耗
		listOilInfoDetail = new ArrayList<StatisticsInfo>();
		listConsumptionSel = (ListView) findViewById(R.id.list_consumption_selected);
		adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
		listConsumptionSel.setAdapter(adapter);

		scrollStatistic = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
	}

	private void initDataAndEvent() {
		setBottomVisible(true);

		textTitle.setText("百公里油(气)耗统计");

		listOilCost = new ArrayList<String>();
		listLngCost = new ArrayList<String>();
		listOilInfoDetail = new ArrayList<StatisticsInfo>();
		listLngInfoDetail = new ArrayList<StatisticsInfo>();

		// The saved org id is the fleet the first request covers; executeOrgSelect and executeSure
		// replace it later.
		selOrgId = PreferenceHelper.getOrgsId(getApplicationContext());
	}

	private void initXLabels() {
		SimpleDateFormat monthformat = new SimpleDateFormat("MM月", Locale.getDefault()); // 转化为年月格式
		Calendar cal = Calendar.getInstance(); // 取当前日期。
		// Walks back from the current month: i = 0 labels the rightmost slot (index 5) with the
		// current month and i = 5 labels the leftmost with the month five back. Calendar.add rolls
		// the year, so the month before January is December.
		for (int i = 0; i < 6; i++) {
			if (i != 0)
				cal.add(Calendar.MONTH, -1); // 逐月递减
			String strMonthValue = monthformat.format(cal.getTime());
			TextView textMonthLabel = (TextView) findViewById(xLabelTextIds[5 - i]);
			textMonthLabel.setText(strMonthValue);
		}
	}

	/**
	 * Returns all six bars to the unselected color; each caller then colors the bar it selects.
	 */
	private void refreshAmountStatus() {
		viewAmount1.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
		viewAmount2.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
		viewAmount3.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
		viewAmount4.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
		viewAmount5.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
		viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
	}

	/*
	 * 获取月度油耗信息
	 */
	private void getMonthlyConsumption() {
		// 计算所选月份
		SimpleDateFormat monthformat = new SimpleDateFormat("yyyyMM", Locale.getDefault()); // 转化为年月格式
		Calendar cal = Calendar.getInstance(); // 取当前日期。
		// Steps back 6 - selMonthIndex months: index 6 takes no steps (current month), index 1
		// takes five.
		for (int i = selMonthIndex; i < 6; i++) {
			cal.add(Calendar.MONTH, -1); // 逐月递减
		}

		// 加载点击月份数据。 参数：月份；车队id;是否为具体车辆？具体车牌的terminalid；显示模式
		String strMonth = monthformat.format(cal.getTime());
		// The current month is sent as null rather than its yyyyMM value; the handler below also
		// reads that null as the sign that the bars should be redrawn.
		String strCurDate = monthformat.format(new Date(System.currentTimeMillis()));
		// 当前月份传null
		if (strCurDate.equals(strMonth)) {
			strMonth = null;
		}
		// A final copy so the anonymous handler can read the month that was requested.
		final String str = strMonth;

		showProgressDialog(getResources().getString(R.string.yunying_data_loading));
		API.getMonthlyHundredKMConsumption(this, strMonth, selOrgId, selTerminalId, displayMode,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						hideProgressDialog();

						// Parsing updates the shared lists and, in single-vehicle mode,
						// consumptionType before either redraw below reads them.
						proceedMonthlyAmount(responseString);

						// 选中当前月份时才更新柱状图
						if (null == str) {
							refreshMonthlyAmount(); // 更新柱状图数据
						}

						// Runs for every successful reply, so the detail list follows whichever
						// month was requested last.
						refreshSelectMonthDetail(); // 更新详细信息
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						// On failure the lists keep their earlier contents, so the chart and list
						// still show the last loaded data.
						hideProgressDialog();
						// 加载失败
						Toast.makeText(mActivity, R.string.yunying_data_loadfault, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/*
	 * 解析月度油耗信息
	 */
	private void proceedMonthlyAmount(String response) {
		try {
			// Any exception in here, such as sizing an array that getJSONArray returned as null
			// for a missing key, jumps to the catch at the end; lists already cleared are left
			// partly filled.
			JSONObject obj = JSONObject.parseObject(response);
			int result = obj.getIntValue("result");
			if (result == API.CODE_SUCCESS) {
				JSONArray arrayOilCost = obj.getJSONArray("chart");
				JSONArray arrayLngCost = obj.getJSONArray("chart2");
				int nCount = 0;
				// Both chart arrays must be non-empty for either list to be refilled; otherwise
				// both keep the previous reply's values.
				if (arrayOilCost.size() != 0 && arrayLngCost.size() != 0) {
					listOilCost.clear();
					listLngCost.clear();
					for (nCount = 0; nCount < arrayOilCost.size(); nCount++) {
						String amount = arrayOilCost.getJSONObject(nCount).getString("oil_bgl");
						listOilCost.add(amount);

						// 单车模式中按非零数据判断油耗或气耗
						if (displayMode == 1) {
							// The gas loop runs after this one, so a non-zero gas entry overrides
							// an oil decision when both occur, and all-zero data leaves
							// consumptionType unchanged.
							if (!arrayOilCost.getJSONObject(nCount).getString("oil_bgl").equals("0")) {
								consumptionType = 0;
								textStatisticType.setText("单车月度百公里油耗(L/100km)");
								textLabelY.setText("百\n公\n里\n油\n耗\n(L)");
								textDetailCostLabel.setText("百公里油耗\n(L/100km)");
							}
						}
					}

					for (nCount = 0; nCount < arrayLngCost.size(); nCount++) {
						String amount = arrayLngCost.getJSONObject(nCount).getString("lng_bgl");
						listLngCost.add(amount);

						if (displayMode == 1) {
							if (!arrayLngCost.getJSONObject(nCount).getString("lng_bgl").equals("0")) {
								consumptionType = 1;
								textStatisticType.setText("单车月度百公里气耗(kg/100km)");
								textLabelY.setText("百\n公\n里\n气\n耗\n(kg)");
								textDetailCostLabel.setText("百公里气耗\n(kg/100km)");
							}
						}
					}
				}

				/* 解析所选月份详细数据 */
				listOilInfoDetail.clear();
				// "data" may be missing or an empty string instead of an array; either way the oil
				// detail list stays empty.
				if (obj.get("data") != null && !obj.get("data").equals("")) {
					JSONArray arraySelMonthOilDetail = obj.getJSONArray("data");
					for (nCount = 0; nCount < arraySelMonthOilDetail.size(); nCount++) {
						StatisticsInfo stat = new StatisticsInfo();
						// Each element is cast directly to JSONObject; a non-object element throws
						// ClassCastException and ends parsing at the catch below.
						JSONObject objectSelMonth = (JSONObject) arraySelMonthOilDetail.get(nCount);
						stat.setCarNum(objectSelMonth.getString("car_no"));
						stat.setOrgName(objectSelMonth.getString("name"));
						stat.setTime(objectSelMonth.getString("times"));
						stat.setCostAmount(objectSelMonth.getString("bgl"));
						listOilInfoDetail.add(stat);
					}
				}

				listLngInfoDetail.clear();
				// Same handling as the oil details, for the gas array "data2".
				if (obj.get("data2") != null && !obj.get("data2").equals("")) {
					JSONArray arraySelMonthLngDetail = obj.getJSONArray("data2");
					for (nCount = 0; nCount < arraySelMonthLngDetail.size(); nCount++) {
						StatisticsInfo stat = new StatisticsInfo();
						JSONObject objectSelMonth = (JSONObject) arraySelMonthLngDetail.get(nCount);
						stat.setCarNum(objectSelMonth.getString("car_no"));
						stat.setOrgName(objectSelMonth.getString("name"));
						stat.setTime(objectSelMonth.getString("times"));
						stat.setCostAmount(objectSelMonth.getString("bgl"));
						listLngInfoDetail.add(stat);
					}
				}

				/*
				 * 解析平均值信息
				 */
				if (displayMode == 1) {
					// Only the average array for the inferred type is read. Entry n goes to slot 5
					// - n, turning newest-first into left-to-right order: entry 0 (current month)
					// lands in slot 5, the rightmost bar. A seventh entry would index -1 and
					// throw, ending parsing.
					if (consumptionType == 0) {
						JSONArray arrayAvgOil = obj.getJSONArray("chart3");
						for (nCount = 0; nCount < arrayAvgOil.size(); nCount++) {
							JSONObject objAvgOil = arrayAvgOil.getJSONObject(nCount);
							String content = objAvgOil.getString("oil_avg");
							// A missing or empty average becomes "0" so the later Integer.parseInt
							// in refreshMonthlyAmount can read it.
							if (content == null || content.equals(""))
								content = "0";
							avgAmounts[5 - nCount] = content;
						}
					} else {
						JSONArray arrayAvgLng = obj.getJSONArray("chart4");
						for (nCount = 0; nCount < arrayAvgLng.size(); nCount++) {
							JSONObject objAvgLng = arrayAvgLng.getJSONObject(nCount);
							String content = objAvgLng.getString("lng_avg");
							if (content == null || content.equals(""))
								content = "0";
							avgAmounts[5 - nCount] = content;
						}
					}
				}
			} else if (result == API.CODE_NETWORK_ERROR) {
				Log.d(TAG, "网络异常");
			} else if (result == API.CODE_FAILURE) {
				Log.d(TAG, "操作失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 填充油耗，气耗月度总数
	 */
	private void refreshMonthlyAmount() {
		// Starts at 0, so all-zero data leaves the maximum at 0; the ratio below covers that case.
		int nMaxAmount = 0;
		int nCount = 0;
		ArrayList<String> listCost;
		if (consumptionType == 0)
			listCost = listOilCost;
		else
			listCost = listLngCost;

		// 添加月度消耗数量作为折线点
		for (nCount = 0; nCount < monthlyAmounts.length; nCount++) {
			// 缺的月份按0计
			String strAmount = nCount < listCost.size() ? listCost.get(nCount) : "";
			// A 万 suffix means ten thousand: "1.5万" becomes 1.5 × 10000 = 15000.
			if (strAmount.endsWith("万")) {
				float amount = Float.parseFloat(strAmount.substring(0, strAmount.length() - 1));
				monthlyAmounts[nCount] = (int) (amount * 10000);
			} else {
				// Plain values are truncated at the decimal point, not rounded: "12.8" becomes 12,
				// and an empty string (a missing month) becomes 0. Any other non-numeric text
				// makes Integer.parseInt throw.
				String content = strAmount;
				if (content.contains("."))
					content = content.split("\\.")[0];
				if (content.equals(""))
					content = "0";
				monthlyAmounts[nCount] = Integer.parseInt(content);
			}
		}

		// 求最大值
		for (int amount : monthlyAmounts) {
			nMaxAmount = nMaxAmount < amount ? amount : nMaxAmount;
		}

		// Averages count toward the maximum so the average line stays inside the same scale as the
		// bars; they are truncated the same way as the monthly values.
		for (String avgAmount : avgAmounts) {
			String content = avgAmount;
			if (content.contains("."))
				content = content.split("\\.")[0];
			if (content.equals(""))
				content = "0";
			nMaxAmount = nMaxAmount < Integer.parseInt(content) ? Integer.parseInt(content) : nMaxAmount;
		}

		// 存储柱状图的x坐标位置
		int[] brokenXPos = new int[6];
		for (nCount = 0; nCount < amountTextIds.length; nCount++) {
			// 更新每月总数的显示和柱高
			TextView amountText = (TextView) findViewById(amountTextIds[nCount]);
			// Lists are read from the sixth entry, so bar 0 on the left takes entry 5 and the
			// rightmost bar takes entry 0, which sits under the current-month label. A missing
			// month shows no number.
			String strAmount = monthlyAmounts.length - nCount - 1 < listCost.size()
					? listCost.get(monthlyAmounts.length - nCount - 1) : "";
			amountText.setText(strAmount);

			View amountView = findViewById(amountViewIds[nCount]);
			RelativeLayout layoutParent = (RelativeLayout) homeDiagram.getParent();
			// The maximum is mapped to the bottom of the diagram parent's third child divided by
			// 1.2, leaving headroom: a bottom of 600 and a maximum of 50 give a ratio of 10, so a
			// value of 50 draws 500 px tall. With a maximum of 0 the float division gives Infinity
			// or NaN, each product is NaN, and the int cast turns it into 0, so every bar is flat.
			float nRatio = ((float) layoutParent.getChildAt(2).getBottom()) / nMaxAmount / 1.2f;
			ViewGroup.LayoutParams parms = amountView.getLayoutParams();
			parms.height = (int) (monthlyAmounts[monthlyAmounts.length - nCount - 1] * nRatio);

			LinearLayout layoutAmountParent = (LinearLayout) amountView.getParent();
			// Each line point sits at the horizontal center of its bar's container. getLeft and
			// getWidth read 0 before the first layout, and the runnable posted below redraws once
			// after layout in single-vehicle mode.
			brokenXPos[nCount] = layoutAmountParent.getLeft() + layoutAmountParent.getWidth() / 2;
		}

		// Both diagrams get the same maximum and x positions, so the lines share the bars' scale
		// and columns.
		homeDiagram.setMaxAmount(nMaxAmount);
		homeDiagram.setBrokenXPos(brokenXPos);
		homeDiagram.invalidate();

		brokenlineDiagram.setMaxAmount(nMaxAmount);
		brokenlineDiagram.setBrokenXPos(brokenXPos);
		brokenlineDiagram.invalidate();

		// 布局完成后再处理横向滚动
		scrollStatistic.post(new Runnable() {

			@Override
			public void run() {
				// 车辆模式中重新刷新，否则右滑柱状图至最后
				if (displayMode == 1) {
					// The guard stops the nested redraw from queueing another one, since that call
					// posts this runnable again.
					if (!relaidOut) {
						relaidOut = true;
						refreshMonthlyAmount();
					}
				} else {
					scrollStatistic.fullScroll(View.FOCUS_RIGHT);
				}
			}
		});
	}

	/*
	 * 填充具体月度信息
	 */
	private void refreshSelectMonthDetail() {
		// 判断数据集
		if (consumptionType == 0) {
			// A new adapter is built on every call, so the list always shows the detail list that
			// matches consumptionType at that moment.
			adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
		} else {
			adapter = new StatisticsAdapter(getApplicationContext(), listLngInfoDetail);
		}

		adapter.notifyDataSetChanged();
		listConsumptionSel.setAdapter(adapter);

		if (consumptionType == 0) {
			textDetailCostLabel.setText("百公里油耗\n(L/100km)");
		} else {
			textDetailCostLabel.setText("百公里气耗\n(kg/100km)");
		}

	}

	private void getSelectedMonthDetail() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_type_sel_oil:
			// Acts only on a real change of type. The selection resets to the current-month bar
			// before the request because getMonthlyConsumption reads selMonthIndex.
			if (consumptionType == 1) {
				consumptionType = 0;
				textStatisticType.setText("车队月度百公里油耗(L/100km)");
				textLabelY.setText("百\n公\n里\n油\n耗\n(L)");

				refreshAmountStatus();
				viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 6;

				textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_yes);
				textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_no);
				textTypeSelOil.setTextColor(getResources().getColor(R.color.white));
				textTypeSelGas
						.setTextColor(getResources().getColor(R.color.title_background));

				textDetailCostLabel.setText("百公里油耗\n(L)");
				getMonthlyConsumption();
				// These two redraws run before the reply arrives, so they use the previous reply's
				// lists under the new type; the success handler redraws again once data comes
				// back.
				refreshMonthlyAmount();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.text_type_sel_gas:
			// Mirror of the oil branch: switch to gas, select the current month and request again.
			if (consumptionType == 0) {
				consumptionType = 1;
				textStatisticType.setText("车队月度百公里气耗(kg/100km)");
				textLabelY.setText("百\n公\n里\n气\n耗\n(kg)");

				refreshAmountStatus();
				viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 6;

				textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_no);
				textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_yes);
				textTypeSelOil
						.setTextColor(getResources().getColor(R.color.title_background));
				textTypeSelGas.setTextColor(getResources().getColor(R.color.white));

				textDetailCostLabel.setText("耗气量");
				getMonthlyConsumption();
				refreshMonthlyAmount();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount1:
			// Bar n requests the month 6 - n months before now, and tapping the bar already
			// selected does nothing. The bars are not redrawn because a past month's reply never
			// triggers refreshMonthlyAmount.
			if (selMonthIndex != 1) {
				refreshAmountStatus();
				viewAmount1.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 1;
				getMonthlyConsumption();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount2:
			if (selMonthIndex != 2) {
				refreshAmountStatus();
				viewAmount2.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 2;
				getMonthlyConsumption();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount3:
			if (selMonthIndex != 3) {
				refreshAmountStatus();
				viewAmount3.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 3;
				getMonthlyConsumption();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount4:
			if (selMonthIndex != 4) {
				refreshAmountStatus();
				viewAmount4.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 4;
				getMonthlyConsumption();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount5:
			if (selMonthIndex != 5) {
				refreshAmountStatus();
				viewAmount5.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 5;
				getMonthlyConsumption();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount6:
			if (selMonthIndex != 6) {
				refreshAmountStatus();
				viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
				selMonthIndex = 6;
				getMonthlyConsumption();
				refreshSelectMonthDetail();
			}
			break;
		}
	}

	@Override
	protected void executeSure(CarInfo carInfo) {
		// 点击确定处理操作
		selOrgId = carInfo.getId();
		selTerminalId = carInfo.getTerminal_id();
		// From here on, requests carry the vehicle's terminal id and mode 1, and
		// proceedMonthlyAmount decides consumptionType from the reply.
		displayMode = 1;
		refreshAmountStatus();
		viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
		selMonthIndex = 6;

		// The type buttons are hidden because in this mode the type comes from the data, not from
		// the user.
		textTypeSelOil.setVisibility(View.GONE);
		textTypeSelGas.setVisibility(View.GONE);
		// The diagram receives the avgAmounts array, which proceedMonthlyAmount later fills in
		// place rather than replacing.
		brokenlineDiagram.setAvgAmounts(avgAmounts);
		brokenlineDiagram.setOrgMode(false);

		// The title reflects the type held before the reply; proceedMonthlyAmount may change both
		// the type and this title.
		if (consumptionType == 0)
			textStatisticType.setText("单车月度百公里油耗(L/100km)");
		else
			textStatisticType.setText("单车月度百公里气耗(kg/100km)");

		textTitle.setText(carInfo.getCar_no());
		textDetailTimeLabel.setText("时间\n(天)");

		getMonthlyConsumption();

		// The base class's executeSure runs only after the request has been sent.
		super.executeSure(carInfo);
	}

	@Override
	protected void executeOrgSelect(final String selOrgId, final String selOrgName) {
		super.executeOrgSelect(selOrgId, selOrgName);

		// The parameter shadows the field, so the field is assigned through this.
		this.selOrgId = selOrgId;

		// 重置显示模式为车队油耗模式
		displayMode = 0;
		// 车队视图没有均值线, 单车的均值不再参与柱高的比例
		Arrays.fill(avgAmounts, "0");
		refreshAmountStatus();
		viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
		selMonthIndex = 6;

		textTypeSelOil.setVisibility(View.VISIBLE);
		textTypeSelGas.setVisibility(View.VISIBLE);

		textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_yes);
		textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_no);
		textTypeSelOil.setTextColor(getResources().getColor(R.color.white));
		textTypeSelGas.setTextColor(getResources().getColor(R.color.title_background));
		
		// 重置brokenLineDiagram到车队月度油耗模式
		brokenlineDiagram.setOrgMode(true);

		// 重置状态为车队月度油耗模式
		consumptionType = 0;
		// The fleet view always restarts on oil with the oil toggle highlighted, matching the
		// button states set above.
		textStatisticType.setText("车队月度百公里油耗(L/100km)");
		textLabelY.setText("百\n公\n里\n油\n耗\n(L)");
		textDetailTimeLabel.setText("时间\n(月)");

		textTitle.setText(selOrgName);

		// Requests the current month for the new org in fleet mode with oil selected.
		getMonthlyConsumption();
	}
}
