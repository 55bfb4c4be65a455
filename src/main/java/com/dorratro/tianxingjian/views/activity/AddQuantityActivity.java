/*
 * Shows six months of refuelling quantities, oil in litres or gas in kilograms, as a bar chart
 * with trend lines and a detail list for one selected month. It works either for a whole fleet or
 * for a single vehicle. On creation it wires up the views, labels the months and sends the first
 * request. getMonthlyConsumption asks the server about the selected month, and
 * proceedMonthlyAmount parses the reply into monthly lists, detail lists and averages.
 * refreshMonthlyAmount and refreshSelectMonthDetail turn that state into bar heights, diagram
 * inputs and list rows. Toggle clicks, bar clicks and the base class's car or fleet pickers change
 * consumptionType, selMonthIndex or displayMode and then send a new request.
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
 * Picking a car or a fleet in the drawer base class reaches this class through executeSure or
 * executeOrgSelect. This class handles clicks on its own type toggle and on the bars.
 */
public class AddQuantityActivity extends StatDrawerBaseActivity implements View.OnClickListener{
	
	private String TAG = "AddQuantity";

    private HomeDiagram homeDiagram;
 	private BrokenLineDiagram brokenlineDiagram;

	private TextView textStatisticType;
	private TextView textLabelY;
	
	private TextView textTypeSelOil;
	private TextView textTypeSelGas;
	
	private View viewAmount1;
	private View viewAmount2;
	private View viewAmount3;
	private View viewAmount4;
	private View viewAmount5;
	private View viewAmount6;
	
	private TextView textDetailTimeLabel;


    private TextView textPosition;

    private HorizontalScrollView scrollStatistic;
	
	private TextView textDetailCostLabel;
	private ListView listConsumptionSel;
	private StatisticsAdapter adapter;
	
	// 0：加油量，1：加气量
	private int consumptionType = 0;
	/**
	 * Selected bar, 1 to 6 from left to right. 6 is the current month and each lower number is one
	 * month earlier, so 1 is five months back.
	 */
	private int selMonthIndex = 6;

    private String selOrgId;
    private String selTerminalId;

    private ArrayList<String> listOilCost;
    private ArrayList<String> listLngCost;
    private ArrayList<StatisticsInfo> listOilInfoDetail;
    private ArrayList<StatisticsInfo> listLngInfoDetail;
	
	/**
	 * These arrays list the bars left to right: index 0 is the oldest month and index 5 the
	 * current one. That is why response entry k lands on bar 5 - k.
	 */
	private final int amountTextIds[] = {R.id.text_amount1,R.id.text_amount2,R.id.text_amount3,R.id.text_amount4,R.id.text_amount5,R.id.text_amount6};
    private final int amountViewIds[] = {R.id.view_amount1,R.id.view_amount2,R.id.view_amount3,R.id.view_amount4,R.id.view_amount5,R.id.view_amount6};
    private final int xLabelTextIds[] = {R.id.text_x_label1,R.id.text_x_label2,R.id.text_x_label3,R.id.text_x_label4,R.id.text_x_label5,R.id.text_x_label6};

    // 显示模式：0-车队，1-单车
    private int displayMode = 0;
    // 单车时各月的平均消费
    private String avgAmounts[] = {"0","0","0","0","0","0"};
	/**
	 * Parsed monthly values in response order, with entry 0 the newest month. refreshMonthlyAmount
	 * reads them in reverse to place the bars.
	 */
	private int[] monthlyAmounts = new int[6];
	/**
	 * Set on the first extra redraw in single-vehicle mode and never cleared, so that extra pass
	 * happens at most once for this activity.
	 */
	private boolean relaidOut;


    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflates the layout that every later findViewById searches, so it has to come before any
        // lookup.
        setMainContentView(R.layout.activity_add_quantity);

        homeDiagram      = (HomeDiagram)findViewById(R.id.home_diagram);
        brokenlineDiagram = (BrokenLineDiagram) findViewById(R.id.brokenline_diagram);

        initComponent();

        initDataAndEvent();

        // The month labels depend only on the clock. The request below is asynchronous and fills
        // the chart when the reply arrives.
        initXLabels();
        // 显示车辆的月度加油量、加气量
        getMonthlyConsumption();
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

        textPosition = (TextView) findViewById(R.id.text_position);


        textDetailCostLabel = (TextView) findViewById(R.id.text_detail_cost_label);
        textDetailTimeLabel = (TextView) findViewById(R.id.text_detail_time_label);



        listOilInfoDetail = new ArrayList<StatisticsInfo>();
        listConsumptionSel = (ListView) findViewById(R.id.list_consumption_selected);
        adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
        listConsumptionSel.setAdapter(adapter);

        scrollStatistic = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
    }

    private void initDataAndEvent() {
        setBottomVisible(true);
        textTitle.setText("加油(气)量统计");

        listOilCost = new ArrayList<String>();
        listLngCost = new ArrayList<String>();

        listOilInfoDetail = new ArrayList<StatisticsInfo>();
        listLngInfoDetail = new ArrayList<StatisticsInfo>();

        // 取过滤条件参数
        selOrgId = PreferenceHelper.getOrgsId(getApplicationContext());
    }

    /**
     * 6个月份标签的设定
     */
    private void initXLabels() {
        // Steps back one month per pass, writing the current month on the rightmost label (index
        // 5) and five months ago on the leftmost. In March the labels read 10月, 11月, 12月, 01月,
        // 02月, 03月.
        SimpleDateFormat formatMonth = new SimpleDateFormat("MM月", Locale.getDefault());

        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            if (i != 0) {
                c.add(Calendar.MONTH, -1);
            }
            String month = formatMonth.format(c.getTime());

            TextView textMonthLabel = (TextView)findViewById(xLabelTextIds[5-i]);
            textMonthLabel.setText(month);
        }
    }

    /**
     * 各月柱状图恢复为未选中状态
     */
    private void refreshAmountStatus() {
        // Paints all six bars in the unselected colour. Callers then paint only the chosen bar as
        // clicked.
        viewAmount1.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount2.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount3.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount4.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount5.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
    }

    /**
     * 让后台取各月的加油(加气)量
     */
    private void getMonthlyConsumption() {
        SimpleDateFormat formatMonth = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        // The loop steps back 6 - selMonthIndex months: index 6 makes no step, index 4 steps twice
        // and index 1 steps five times.
        Calendar c = Calendar.getInstance();
        // 从当前月往前推到所选的月份
        for (int i = selMonthIndex; i < 6; i++) {
            c.add(Calendar.MONTH, -1);
        }

        // 要查询的月份
        String strSelect = formatMonth.format(c.getTime());
        String strCurrent = formatMonth.format(new Date(System.currentTimeMillis()));

        // 如果是查询当前月时，不用传送查询的月份到后台！！
        if (strCurrent.equals(strSelect)) {
            strSelect = null;
        }

        // A final copy for the callback. A null value tells onSuccess that the current month was
        // asked for, which is the only case where the bars are redrawn. For any other month only
        // the detail list is refreshed.
        final String str = strSelect;

        showProgressDialog(getResources().getString(R.string.yunying_data_loading));
        // The selected month (null for the current one), the org id, the terminal id and
        // displayMode go to the server. The terminal id stays null until a car is chosen.
        API.getMonthlyAddQuantity(this, strSelect, selOrgId, selTerminalId, displayMode, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hideProgressDialog();
                // Parsing has to come first, because the adapter and redraw steps below read the
                // lists and the consumptionType it sets.
                proceedMonthlyAmount(s);

                // 消费明细的单车时是不同的画法
                if (displayMode == 1) {
                    // Single-vehicle rows use the three-argument adapter constructor with the
                    // position column turned on.
                    adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail, true);
                    adapter.setPosDisplay(true);
                    listConsumptionSel.setAdapter(adapter);
                }
                if (str == null) {
                    refreshMonthlyAmount();
                }
                refreshSelectMonthDetail();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideProgressDialog();
                // Nothing is changed on failure, so the chart and list keep showing the previous
                // data.
                Toast.makeText(mActivity, R.string.yunying_data_loadfault, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解析后台返回的各月加油(加气)量及明细
     */
    private void proceedMonthlyAmount(String responseString) {

        try {
            // Any exception during parsing, such as a missing array, goes to the catch at the end,
            // which only prints it. Fields keep whatever was updated before the exception.
            JSONObject object = JSONObject.parseObject(responseString);
            int result = object.getIntValue("result");
            // 服务器处理正常
            if(result == API.CODE_SUCCESS) {
                JSONArray arrayOilCost = object.getJSONArray("chart");
                JSONArray arrayLngCost = object.getJSONArray("chart3");
                // 有需要展示的数据
                if(arrayOilCost.size() != 0 && arrayLngCost.size() != 0) {
                    // Reached only when both monthly arrays are non-empty. If either is empty, the
                    // previous monthly lists stay as they were.
                    listOilCost.clear();
                    listLngCost.clear();

                    for (int i=0;i<arrayOilCost.size();i++) {
                        listOilCost.add(arrayOilCost.getJSONObject(i).getString("oil_add"));
                        // In single-vehicle mode, each month whose oil value is not the exact
                        // string "0" sets type 0. The gas loop runs afterwards, so any such gas
                        // month wins and the type ends as 1. The test compares strings, so "0.00"
                        // counts as nonzero.
                        if (displayMode == 1) {
                            if (!arrayOilCost.getJSONObject(i).getString("oil_add").equals("0")) {
                                consumptionType = 0;
                                textStatisticType.setText("单车月度加油量(L)");
                                textLabelY.setText("加\n油\n量\n(L)");
                                textDetailCostLabel.setText("加油量\n(L)");
                            }
                        }
                    }
                    for (int i=0;i<arrayLngCost.size();i++) {
                        listLngCost.add(arrayLngCost.getJSONObject(i).getString("lng_add"));
                        if (displayMode == 1) {
                            if (!arrayLngCost.getJSONObject(i).getString("lng_add").equals("0")) {
                                consumptionType = 1;
                                textStatisticType.setText("单车月度加气量(kg)");
                                textLabelY.setText("加\n气\n量\n(kg)");
                                textDetailCostLabel.setText("加气量\n(kg)");
                            }
                        }
                    }
                }

                // The detail lists are cleared on every successful reply, so a reply without
                // detail data leaves the list empty rather than stale.
                listOilInfoDetail.clear();
                // 当月加油量的消费细节
                if (object.get("data") != null && !object.get("data").equals("")) {
                    // Skipped when the key is absent or holds an empty string, which leaves the
                    // oil detail list empty. The key "postion" is read as spelled.
                    JSONArray arraySelMonthOilDetail = object.getJSONArray("data");
                    for (int i = 0; i < arraySelMonthOilDetail.size(); i++) {
                        StatisticsInfo statisticsInfo = new StatisticsInfo();
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthOilDetail.get(i);
                        statisticsInfo.setCarNum(objectSelMonth.getString("car_no"));
                        statisticsInfo.setOrgName(objectSelMonth.getString("name"));
                        statisticsInfo.setTime(objectSelMonth.getString("times"));
                        statisticsInfo.setCostAmount(objectSelMonth.getString("oil_add"));
                        statisticsInfo.setPosition(objectSelMonth.getString("postion"));
                        listOilInfoDetail.add(statisticsInfo);
                    }
                }

                listLngInfoDetail.clear();
                // 当月加气量的消费细节
                if (object.get("data2") != null && !object.get("data2").equals("")) {
                    // The gas details come from data2 by the same rules, with lng_add as the
                    // amount.
                    JSONArray arraySelMonthLngDetail = object.getJSONArray("data2");
                    for (int i = 0; i < arraySelMonthLngDetail.size(); i++) {
                        StatisticsInfo statisticsInfo = new StatisticsInfo();
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthLngDetail.get(i);
                        statisticsInfo.setCarNum(objectSelMonth.getString("car_no"));
                        statisticsInfo.setOrgName(objectSelMonth.getString("name"));
                        statisticsInfo.setTime(objectSelMonth.getString("times"));
                        statisticsInfo.setCostAmount(objectSelMonth.getString("lng_add"));
                        statisticsInfo.setPosition(objectSelMonth.getString("postion"));

                        listLngInfoDetail.add(statisticsInfo);
                    }
                }

                // 近6个月消费量均值情况
                if (displayMode == 1) {
                    // 加油量的均值
                    if (consumptionType == 0) {
                        // The averages come from the same chart array as the monthly oil values.
                        // Entry i goes to slot 5 - i so avgAmounts lines up with the bars left to
                        // right; entry 0, the current month, fills slot 5. A blank or missing avg
                        // becomes "0" so the later integer parse succeeds.
                        JSONArray arrayAvgOil = object.getJSONArray("chart");
                        for (int i = 0; i < arrayAvgOil.size(); i++) {
                            JSONObject objAvgOil = arrayAvgOil.getJSONObject(i);
                            String tmpAmount = objAvgOil.getString("avg");
                            if (tmpAmount == null || tmpAmount.equals("")) {
                                tmpAmount = "0";
                            }
                            avgAmounts[5 - i] = tmpAmount;
                        }
                    }
                    // 加气量的均值
                    else {
                        // The gas averages come from chart3, the same array whose length was
                        // already read as arrayLngCost.
                        JSONArray arrayAvgLng = object.getJSONArray("chart3");
                        for (int i = 0; i < arrayLngCost.size(); i++) {
                            JSONObject objAvgLng = arrayAvgLng.getJSONObject(i);
                            String tmpAmount = objAvgLng.getString("avg");
                            if (tmpAmount == null || tmpAmount.equals("")) {
                                tmpAmount = "0";
                            }
                            avgAmounts[5 - i] = tmpAmount;
                        }
                    }
                }
            }
            // 网络异常
            else if(result == API.CODE_NETWORK_ERROR) {
                // Only these three result codes are told apart. Any other value falls through with
                // no log.
                Log.d(TAG, "网络异常");
            }
            // 失败
            else if(result == API.CODE_FAILURE) {
                Log.d(TAG, "操作失败");
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * 刷新各月的加油(加气)量视图
	 */
    private void refreshMonthlyAmount() {
        // 当前最大数值
        int maxAmount = 0;

		// 加油量
		ArrayList<String> listAmount;
        // consumptionType picks which series drives the bars. In single-vehicle mode parsing has
        // just set it.
        if (consumptionType == 0) {
			listAmount = listOilCost;
		}
		else {
			listAmount = listLngCost;
		}
        // 取当前的最大数值
		for (int i = 0; i < monthlyAmounts.length; i++) {
			// 缺的月份按0计
			String strAmount = i < listAmount.size() ? listAmount.get(i) : "";
			// 如果是带单位时
			if (strAmount.endsWith("万")) {
                // A 万 suffix scales the value by 10000, so "1.5万" becomes 1.5 * 10000 = 15000.
                float floatAmount = Float.parseFloat(strAmount.substring(0, strAmount.length()-1));
				monthlyAmounts[i] = (int)(floatAmount * 10000);
			}
			else {
				if (strAmount.contains(".")) {
					// Fractions are cut off, not rounded: "12.7" gives 12.
					strAmount = strAmount.split("\\.")[0];
				}
				// 防止原始数据为空时的抛出异常现象
				if(!strAmount.equals("")) {
					monthlyAmounts[i] = Integer.parseInt(strAmount);
				}
				else {
					monthlyAmounts[i] = 0;
				}
			}
		}
        // The largest monthly value becomes the top of the scale, and the averages below can raise
        // it further.
        for (int amount : monthlyAmounts) {
            if (maxAmount < amount) {
                maxAmount = amount;
            }
        }

        // 各月平均值也参与最大值的计算
        for (String amount : avgAmounts) {
            // The averages go through the same conversions so they share the bar scale. "2万"
            // becomes the float string "20000.0", which is then cut at the dot to 20000. In fleet
            // mode every slot is "0", so averages never change the maximum.
            if (amount.endsWith("万")) {
                amount = String.valueOf(Float.parseFloat(amount.substring(0, amount.length() - 1)) * 10000);
            }
            if (amount.contains(".")) {
                amount = amount.split("\\.")[0];
            }
            if (maxAmount < Integer.parseInt(amount)) {
                maxAmount = Integer.parseInt(amount);
            }
        }



        // The horizontal centre of each bar, passed to both diagrams so their points sit above the
        // bars.
        int brokenXPos[] = new int[6];
		for (int i = 0; i < amountTextIds.length; i++) {
			TextView amountText = (TextView) findViewById(amountTextIds[i]);
            // Bar i takes the entry 5 - i, so the leftmost bar shows entry 5, the oldest month. A
            // missing month shows no number.
            String amountString = monthlyAmounts.length-i-1 < listAmount.size()
                    ? listAmount.get(monthlyAmounts.length-i-1) : "";
			amountText.setText(amountString);

			View amountView = findViewById(amountViewIds[i]);


            RelativeLayout layoutParent = (RelativeLayout) homeDiagram.getParent();
            // Scales so the largest value, whether a bar or an average, reaches 1/1.2 of the
            // bottom edge of the parent's third child. A bottom of 600 and a max of 1000 give 600
            // / 1000 / 1.2 = 0.5, so a value of 800 draws 400 px. With a max of 0 the ratio is
            // infinite or NaN, and every height casts to 0.
            float ratio = (float)layoutParent.getChildAt(2).getBottom()/maxAmount/1.2f;
            
            ViewGroup.LayoutParams parms = amountView.getLayoutParams();
			// Bar i takes value 5 - i, matching both its label and its amount text.
			parms.height = (int)(monthlyAmounts[monthlyAmounts.length-i-1] * ratio);

			// 父LinearLayout的中间位置
            LinearLayout layoutAmountParent = (LinearLayout) amountView.getParent();
            // Measured relative to the bar column's parent. Before the first layout pass getLeft
            // and getWidth return 0, so every centre is 0.
            brokenXPos[i] = layoutAmountParent.getLeft() + layoutAmountParent.getWidth() / 2;
		}
        // 趋势表格渲染
        homeDiagram.setMaxAmount(maxAmount);
        homeDiagram.setBrokenXPos(brokenXPos);
        homeDiagram.invalidate();

        // 趋势折线图
        brokenlineDiagram.setMaxAmount(maxAmount);
        brokenlineDiagram.setBrokenXPos(brokenXPos);
        brokenlineDiagram.invalidate();

        // 把当前月的数据滚动至最后一个；
        scrollStatistic.post(new Runnable() {
            // Runs after the layout pass queued for the view. In single-vehicle mode the method
            // runs once more so heights and centres use measured sizes, and relaidOut stops that
            // from repeating. In fleet mode the strip scrolls right so the current month's bar is
            // in view.
            public void run() {
                // 单车视图时，不能滚动到最后！！
                if (displayMode == 1) {
                    if (!relaidOut) {
                        relaidOut = true;
                        refreshMonthlyAmount();
                    }
                }
                else {
                    scrollStatistic.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });
    }
	
	private void refreshSelectMonthDetail() {
        // Builds a fresh adapter over the list for the current type and shows whatever that list
        // holds now. Callers that run before the reply arrives show the previous data until
        // onSuccess calls this again.
        if (consumptionType == 0) {
			adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
		}
		else {
			adapter = new StatisticsAdapter(getApplicationContext(), listLngInfoDetail);
		}
		adapter.notifyDataSetChanged();
        listConsumptionSel.setAdapter(adapter);

        if (consumptionType == 0) {
			textDetailCostLabel.setText("加油量\n(L)");
		}
		else {
			textDetailCostLabel.setText("加气量\n(kg)");
		}
	}


	private void getSelectedMonthDetail() {
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.text_type_sel_oil:// 选择加油量查阅时
			// Acts only when switching away from gas. It resets the selection to the current month
			// (6), sends a new request, and straight away redraws the bars and list from the lists
			// already held, before the reply arrives.
			if (consumptionType == 1) {
				consumptionType = 0;
				textStatisticType.setText("车队月度加油量(L)");
				textLabelY.setText("加\n油\n量\n(L)");

				refreshAmountStatus();
				viewAmount6.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 6;		
				
				textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_yes);
				textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_no);
				textTypeSelOil.setTextColor(getResources().getColor(R.color.white));
				textTypeSelGas.setTextColor(getResources().getColor(R.color.title_background));
				
				// 消费细节字样也要变化
				textDetailCostLabel.setText("加油量\n(L)");
				
				getMonthlyConsumption();
                refreshMonthlyAmount();
                refreshSelectMonthDetail();
			}
			break;
		case R.id.text_type_sel_gas:// 选择加气量查阅时
			// The mirror of the oil case: it acts only when switching away from oil and follows
			// the same order of reset, request and immediate redraw.
			if (consumptionType == 0) {
				consumptionType = 1;
				textStatisticType.setText("车队月度加气量(kg)");
				textLabelY.setText("加\n气\n量\n(kg)");

				refreshAmountStatus();
				viewAmount6.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 6;		
				
				textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_no);
				textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_yes);
				textTypeSelOil.setTextColor(getResources().getColor(R.color.title_background));
				textTypeSelGas.setTextColor(getResources().getColor(R.color.white));
				
				// 消费细节字样也要变化
				textDetailCostLabel.setText("耗气量");
				
				getMonthlyConsumption();
				refreshMonthlyAmount();
				refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount1:// 第一月份的加油量
			// Each bar click maps view_amount1 to view_amount6 onto selMonthIndex 1 to 6, and a
			// click on the bar already selected does nothing. For any month but the current one,
			// the reply refreshes only the detail list; the bars stay as drawn.
			if (selMonthIndex != 1) {
				refreshAmountStatus();
				viewAmount1.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 1;
				
				getMonthlyConsumption();
                refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount2:// 第2月份的加油量
			if (selMonthIndex != 2) {
				refreshAmountStatus();
				viewAmount2.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 2;
				
				getMonthlyConsumption();
                refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount3:// 第3月份的加油量
			if (selMonthIndex != 3) {
				refreshAmountStatus();
				viewAmount3.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 3;
				
				getMonthlyConsumption();
                refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount4:// 第4月份的加油量
			if (selMonthIndex != 4) {
				refreshAmountStatus();
				viewAmount4.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 4;
				
				getMonthlyConsumption();
                refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount5:// 第5月份的加油量
			if (selMonthIndex != 5) {
				refreshAmountStatus();
				viewAmount5.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 5;
				
				getMonthlyConsumption();
                refreshSelectMonthDetail();
			}
			break;
		case R.id.view_amount6:// 第6月份的加油量
			if (selMonthIndex != 6) {
				refreshAmountStatus();
				viewAmount6.setBackgroundColor(getResources().getColor(
						R.color.yunying_barchart_clicked));
				selMonthIndex = 6;
				
				getMonthlyConsumption();
                refreshSelectMonthDetail();
			}
			break;
		}
    }


    /**
     * 切换为单车视图，显示所选车辆的统计及详细信息
     */
    @Override
    protected void executeSure(CarInfo selCar) {
        // From here on, requests send the car's id in place of the org id, together with its
        // terminal id.
        selOrgId = selCar.getId();
        selTerminalId = selCar.getTerminal_id();

        // 显示模式
        displayMode = 1;

        // 油气选择按钮还原
        consumptionType = 0;
        // The selection returns to the current month before the request, so the reply redraws the
        // bars.
        refreshAmountStatus();
        viewAmount6.setBackgroundColor(getResources().getColor(
                R.color.yunying_barchart_clicked));
        selMonthIndex = 6;

        // The oil/gas toggle is hidden, because in this mode parsing picks the type from which
        // quantities are nonzero.
        textTypeSelOil.setVisibility(View.GONE);
        textTypeSelGas.setVisibility(View.GONE);

        // 近六个月均值
        brokenlineDiagram.setAvgAmounts(avgAmounts);

        // Puts the line diagram in vehicle mode, alongside the averages passed just above.
        brokenlineDiagram.setOrgMode(false);
        if (consumptionType == 0) {
            textStatisticType.setText("单车月度加油量(L)");
        } else {
            textStatisticType.setText("单车月度加气量(kg)");
        }
        textTitle.setText(selCar.getCar_no());

        // Detail rows for a vehicle are timed by day, and for a fleet by month.
        textDetailTimeLabel.setText("时间\n(天)");

        // Sent before super.executeSure runs. The reply is handled asynchronously in the callback.
        getMonthlyConsumption();

        textPosition.setVisibility(View.VISIBLE);

        super.executeSure(selCar);
    }


    /**
     * 重新显示车队的运营状况
     */
    @Override
    protected void executeOrgSelect(String selOrgId, String selOrgName) {

        // The base class does its part first, and then this class switches back to fleet mode.
        super.executeOrgSelect(selOrgId, selOrgName);

        // The parameter shadows the field, so this. is needed to store it.
        this.selOrgId = selOrgId;

        // 显示模式
        displayMode = 0;
        // 车队视图没有均值线, 单车的均值不再参与柱高的比例
        Arrays.fill(avgAmounts, "0");

        // Resets to the current month so the coming reply redraws the bars.
        refreshAmountStatus();
        viewAmount6.setBackgroundColor(getResources().getColor(
                R.color.yunying_barchart_clicked));
        selMonthIndex = 6;

        // 加油加气的选择按钮显示
        textTypeSelOil.setVisibility(View.VISIBLE);
        textTypeSelGas.setVisibility(View.VISIBLE);
        textTypeSelOil.setTextColor(getResources().getColor(R.color.white));
        textTypeSelGas.setTextColor(getResources().getColor(R.color.title_background));
        textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_yes);
        textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_no);

        brokenlineDiagram.setOrgMode(true);
        // Fleet mode always starts on oil, matching the toggle colours set above.
        consumptionType = 0;
        textStatisticType.setText("车队月度加油量(L)");
        textLabelY.setText("加\n油\n量\n(L)");

        textDetailTimeLabel.setText("时间\n(月)");

        textTitle.setText(selOrgName);
        getMonthlyConsumption();

        // The position column appears only in single-vehicle mode.
        textPosition.setVisibility(View.GONE);

    }
}
