/*
 * Shows six months of mileage for a fleet or a single vehicle: a bar per month, a line diagram on
 * the same scale, and a detail list for the chosen month. getMonthlyConsumption turns
 * selMonthIndex into a query month and calls API.getMonthlyMileAge. Its callback runs
 * proceedMonthlyAmount to fill the chart lists, avgAmounts and detail lists, then
 * refreshMonthlyAmount (current month only) and refreshSelectMonthDetail to draw them. Taps in
 * onClick and the drawer callbacks executeSure and executeOrgSelect change the shared state
 * (selMonthIndex, consumptionType, displayMode, selected ids) and then fetch again.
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 里程统计界面
 */
public class MileAgeActivity extends StatDrawerBaseActivity implements View.OnClickListener {
    private String TAG = "MileAge";
    /**
     * Bar chart backdrop; the third child of its parent gives the drawing height used to scale the
     * bars.
     */
    private HomeDiagram homeDiagram;
    /**
     * Line diagram drawn over the bars, given the same maximum and x positions as homeDiagram.
     */
    private BrokenLineDiagram brokenlineDiagram;
    private TextView textStatisticType;
    private TextView textTypeSelOil;
    private TextView textTypeSelGas;
    /**
     * Mileage strings from the response "chart" array, in response order, possibly ending in 万;
     * read by refreshMonthlyAmount when consumptionType is 0.
     */
    private ArrayList<String> listOilCost;
    /**
     * Mileage strings from the response "chart3" array, in response order; read by
     * refreshMonthlyAmount when consumptionType is 1.
     */
    private ArrayList<String> listLngCost;
    /**
     * Detail rows from the response "data" field, cleared and refilled on each successful parse;
     * listed when consumptionType is 0.
     */
    private ArrayList<StatisticsInfo> listOilInfoDetail;
    /**
     * Detail rows from the response "data2" field, cleared and refilled on each successful parse;
     * listed when consumptionType is 1.
     */
    private ArrayList<StatisticsInfo> listLngInfoDetail;
    private ListView listConsumptionSel;
    private StatisticsAdapter adapter;
    private View viewAmount1;
    private View viewAmount2;
    private View viewAmount3;
    private View viewAmount4;
    private View viewAmount5;
    private View viewAmount6;
    private TextView textDetailCostLabel;
    private TextView textDetailTimeLabel;
    private HorizontalScrollView scrollStatistic;

    private String selOrgId; //当前选择的机构id
    private String selTerminalId; //当前选择的终端id
    private int consumptionType = 0; // 0油，1气
    /**
     * Selected bar, 1 to 6 from left to right; 6 is the rightmost bar, the current month, and
     * getMonthlyConsumption steps back 6 - selMonthIndex months from today.
     */
    private int selMonthIndex = 6;
    /**
     * Ordered left to right like the viewAmount fields, so index i is the bar that selMonthIndex
     * calls i + 1.
     */
    private final int[] amountTextIds = {R.id.text_amount1, R.id.text_amount2, R.id.text_amount3, R.id.text_amount4, R.id.text_amount5, R.id.text_amount6};
    private final int[] amountViewIds = {R.id.view_amount1, R.id.view_amount2, R.id.view_amount3, R.id.view_amount4, R.id.view_amount5, R.id.view_amount6};
    private final int[] xLabelTextIds = {R.id.text_x_label1, R.id.text_x_label2, R.id.text_x_label3, R.id.text_x_label4, R.id.text_x_label5, R.id.text_x_label6};

    private int displayMode = 0; //0:机构模式，1：车辆模式
    /**
     * Set the first time the vehicle-mode post-layout pass re-runs refreshMonthlyAmount; nothing
     * here clears it, so that second pass happens at most once.
     */
    private boolean relaidOut;
    /**
     * Average per bar, left to right, as strings that may end in 万; they start at "0" so the
     * parsing in refreshMonthlyAmount works before any data has arrived.
     */
    private String[] avgAmounts = {"0", "0", "0", "0", "0", "0"};
    /**
     * Parsed whole-number mileage per month; index 0 holds the first entry of the active chart
     * list.
     */
    private int[] monthlyAmounts = new int[6];

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setMainContentView(R.layout.activity_mileage);

        //获取 HomeDiagram
        homeDiagram = (HomeDiagram) this.findViewById(R.id.home_diagram);
        brokenlineDiagram = (BrokenLineDiagram) findViewById(R.id.brokenline_diagram);

        // initComponent runs first because onClick and the refresh methods use the views it
        // stores; the fetch runs last, after initDataAndEvent has loaded selOrgId.
        initComponent();  //组件初始化
        initDataAndEvent();  //数据及事件初始化
        initXLabels();
        getMonthlyConsumption();
    }

    /** 初始化组件 */
    private void initComponent() {
        textStatisticType = (TextView) findViewById(R.id.text_statistic_type);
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
        listOilInfoDetail = new ArrayList<>();
        listConsumptionSel = (ListView) findViewById(R.id.list_consumption_selected);
        // This first adapter starts with an empty list; refreshSelectMonthDetail replaces it once
        // a response arrives.
        adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
        listConsumptionSel.setAdapter(adapter);
        scrollStatistic = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
    }

    /** 初始化数据及事件 */
    private void initDataAndEvent() {
        setBottomVisible(true);  //设置底部可见
        textTitle.setText("里程统计");
        listOilCost = new ArrayList<>();
        listLngCost = new ArrayList<>();
        listOilInfoDetail = new ArrayList<>();
        listLngInfoDetail = new ArrayList<>();
        // Organisation for the first fetch; selTerminalId stays null until a vehicle is chosen in
        // executeSure.
        selOrgId = PreferenceHelper.getOrgsId(getApplicationContext());
    }

    /** 初始化 x 轴 Label */
    private void initXLabels() {
        SimpleDateFormat format = new SimpleDateFormat("MM月", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Walks back one month per step from today, with i = 0 filling the rightmost label (index
        // 5); in May the labels read 12月, 01月, 02月, 03月, 04月, 05月 from left to right.
        for(int i = 0; i < 6; i ++) {
            if(i != 0) {
                calendar.add(Calendar.MONTH, -1);
            }
            String monthValue = format.format(calendar.getTime());
            TextView textMonthLabel = (TextView)findViewById(xLabelTextIds[5 - i]);
            textMonthLabel.setText(monthValue);
        }
    }

    /** 刷新状态 */
    private void refreshAmountStatus() {
        // Puts every bar back in the unselected colour; each caller then colours the one bar it
        // selects.
        viewAmount1.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount2.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount3.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount4.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount5.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
    }

    /** 获取月度里程 */
    private void getMonthlyConsumption() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Runs 6 - selMonthIndex times: selMonthIndex 4 steps back two months, so in 202405 the
        // query month is 202403, while selMonthIndex 6 keeps today's month.
        for(int i = selMonthIndex; i < 6; i ++) {
            calendar.add(Calendar.MONTH, -1);
        }
        final String str = format.format(calendar.getTime());
        String strCurrent = format.format(new Date(System.currentTimeMillis()));
        // The current month is sent as null, and the callback uses that same null to decide
        // whether to redraw the bars.
        final String queryMonth = strCurrent.equals(str) ? null : str;
        showProgressDialog(getResources().getString(R.string.yunying_data_loading));
        // Both ids and displayMode go with every request; selTerminalId remains null while in
        // organisation mode unless a vehicle was picked before.
        API.getMonthlyMileAge(MileAgeActivity.this, queryMonth, selOrgId, selTerminalId, displayMode, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                proceedMonthlyAmount(responseString);
                // Bars and line are redrawn only for a current-month query; picking an older bar
                // leaves the chart as drawn and refreshes just the detail list.
                if(queryMonth == null) {
                    refreshMonthlyAmount();
                }
                refreshSelectMonthDetail();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure nothing is parsed, so the chart lists, averages and detail lists keep
                // their previous contents.
                hideProgressDialog();
                Toast.makeText(mActivity, R.string.yunying_data_loadfault, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 处理月度里程统计 */
    private void proceedMonthlyAmount(String result) {
        try {
            // Any exception, including a missing chart array whose size() is then called on null,
            // jumps to the catch below, so the detail lists are skipped and keep their old rows.
            JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("result");
            if(code == API.CODE_SUCCESS) {
                JSONArray arrayOilCost = jsonObject.getJSONArray("chart");
                JSONArray arrayLngCost = jsonObject.getJSONArray("chart3");
                // Both chart arrays must be non-empty; otherwise the chart lists and averages keep
                // the values from the last response.
                if (arrayOilCost.size() != 0 && arrayLngCost.size() != 0) {
                    listOilCost.clear();
                    listLngCost.clear();
                    for (int i = 0; i < arrayOilCost.size(); i++) {
                        listOilCost.add(arrayOilCost.getJSONObject(i).getString("mileage"));
                        if(arrayOilCost.getJSONObject(i).getString("avg") != null) {
                            // Stored in reverse so chart entry 0 lands in the last slot, the
                            // rightmost bar; with six entries, entry 5 fills slot 0.
                            avgAmounts[avgAmounts.length - 1 - i] = arrayOilCost.getJSONObject(i).getString("avg");
                        }
                    }
                    for (int i = 0; i < arrayLngCost.size(); i++) {
                        listLngCost.add(arrayLngCost.getJSONObject(i).getString("mileage"));
                        if(arrayLngCost.getJSONObject(i).getString("avg") != null) {
                            avgAmounts[avgAmounts.length - 1 - i] = arrayOilCost.getJSONObject(i).getString("avg");
                        }
                        // In vehicle mode any month whose LNG mileage is not exactly the text "0"
                        // switches the view to the gas lists; the comparison is on text, so "0.0"
                        // counts as nonzero.
                        if (displayMode == 1 && !arrayLngCost.getJSONObject(i).getString("mileage").equals("0")) {
                            consumptionType = 1;
                        }
                    }
                }
                listOilInfoDetail.clear();
                // The detail field may come as an empty string instead of an array; both null and
                // "" leave the list empty after the clear above.
                if(jsonObject.get("data")!=null && !jsonObject.get("data").equals("")) {
                    JSONArray arraySelMonthOilDetail = jsonObject.getJSONArray("data");
                    for (int i = 0; i < arraySelMonthOilDetail.size(); i++) {
                        StatisticsInfo info = new StatisticsInfo();
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthOilDetail.get(i);
                        info.setCarNum(objectSelMonth.getString("car_no"));
                        info.setOrgName(objectSelMonth.getString("name"));
                        info.setTime(objectSelMonth.getString("times"));
                        info.setCostAmount(objectSelMonth.getString("mileage"));
                        listOilInfoDetail.add(info);
                    }
                }
                listLngInfoDetail.clear();
                if(jsonObject.get("data2")!=null && !jsonObject.get("data2").equals("")) {
                    JSONArray arraySelMonthLngDetail = jsonObject.getJSONArray("data2");
                    for (int i = 0; i < arraySelMonthLngDetail.size(); i++) {
                        StatisticsInfo info = new StatisticsInfo();
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthLngDetail.get(i);
                        info.setCarNum(objectSelMonth.getString("car_no"));
                        info.setOrgName(objectSelMonth.getString("name"));
                        info.setTime(objectSelMonth.getString("times"));
                        info.setCostAmount(objectSelMonth.getString("mileage"));
                        listLngInfoDetail.add(info);
                    }
                }
            } else if(code == API.CODE_NETWORK_ERROR) {
                Log.d(TAG, "网络异常");
            } else if(code == API.CODE_FAILURE) {
                Log.d(TAG, "操作失败");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /*** 刷新月度里程统计 */
    private void refreshMonthlyAmount() {
        int maxAmount = 0;
        // Both lists are in response order, and the choice follows consumptionType, 0 for oil and
        // 1 for gas.
        ArrayList<String> listAmount = consumptionType == 0 ? listOilCost : listLngCost;
        // Index i follows the chart order, so monthlyAmounts[0] is the current month. Slots past
        // the list size count as 0.
        for(int i = 0; i < monthlyAmounts.length; i ++) {
            String strAmount = i < listAmount.size() ? listAmount.get(i) : "";
            // A 万 suffix means ten thousand: "1.5万" parses to 1.5 and becomes 15000.
            if(strAmount.endsWith("万")) {
                float floatAmount = Float.parseFloat(strAmount.substring(0, strAmount.length() - 1));
                monthlyAmounts[i] = (int)(floatAmount * 10000);
            } else {
                // Fractions are cut off, not rounded: "123.7" becomes 123.
                if(strAmount.contains(".")) {
                    strAmount = strAmount.split("\\.")[0];
                }
                if(!strAmount.equals("")) {
                    monthlyAmounts[i] = Integer.parseInt(strAmount);
                } else {
                    monthlyAmounts[i] = 0;
                }
            }
        }
        for(int amount : monthlyAmounts) {
            if (maxAmount < amount) {
                maxAmount = amount;
            }
        }
        // Averages also raise the maximum so the line diagram fits the bars' scale; "2.5万" becomes
        // "25000.0" and then 25000.
        for(String amount : avgAmounts) {
            if(amount.endsWith("万")) {
                amount = String.valueOf(Float.parseFloat(amount.substring(0, amount.length() - 1)) * 10000);
            }
            if(amount.contains(".")) {
                amount = amount.split("\\.")[0];
            }
            if (maxAmount < Integer.parseInt(amount)) {
                maxAmount = Integer.parseInt(amount);
            }
        }
        int[] brokenXPos = new int[6];
        for(int i = 0; i < amountTextIds.length; i ++) {
            TextView amountText = (TextView)findViewById(amountTextIds[i]);
            // Entry 0 is the current month, so bar i shows entry 5-i, which puts the current month
            // in the rightmost bar. A missing month shows no number.
            String amountString = monthlyAmounts.length - i - 1 < listAmount.size()
                    ? listAmount.get(monthlyAmounts.length - i - 1) : "";
            amountText.setText(amountString);
            View amountView = findViewById(amountViewIds[i]);
            RelativeLayout layoutParent = (RelativeLayout) homeDiagram.getParent();
            // Pixels per unit: the bottom edge of the parent's third child divided by the maximum
            // and then by 1.2, so the tallest value fills about 83% of it; with a bottom of 600
            // and a maximum of 5000 the ratio is 0.1 and 5000 draws 500 px tall.
            float scaleRatio = (float)layoutParent.getChildAt(2).getBottom() / maxAmount / 1.2f;  // 1.2 为需要显示最大数值时的倍数
            ViewGroup.LayoutParams parms = amountView.getLayoutParams();
            // Bar i takes entry 5 - i, matching the number shown above it, so the current month's
            // height goes to the rightmost bar.
            parms.height = (int)(monthlyAmounts[monthlyAmounts.length - i - 1] * scaleRatio);
            LinearLayout layoutAmountParent = (LinearLayout) amountView.getParent();
            // Centre x of each bar's container, passed to both diagrams so line points sit over
            // the bars; it reads the laid-out position, which is why a pass is repeated after
            // layout below.
            brokenXPos[i] = layoutAmountParent.getLeft() + layoutAmountParent.getWidth() / 2;
        }
        homeDiagram.setMaxAmount(maxAmount);
        homeDiagram.setBrokenXPos(brokenXPos);
        homeDiagram.invalidate();
        brokenlineDiagram.setMaxAmount(maxAmount);
        brokenlineDiagram.setBrokenXPos(brokenXPos);
        brokenlineDiagram.invalidate();
        // Runs after the pending layout: in vehicle mode it redraws once more so heights and
        // positions use the finished layout, and in organisation mode it scrolls fully right to
        // bring the current month into view.
        scrollStatistic.post(new Runnable() {
            @Override
            public void run() {
                if(displayMode == 1) {
                    if(!relaidOut) {
                        relaidOut = true;
                        refreshMonthlyAmount();
                    }
                } else {
                    scrollStatistic.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });
    }


    /** 刷新选择月份的详情 */
    private void refreshSelectMonthDetail() {
        // A new adapter wraps whichever detail list matches consumptionType, so switching type
        // swaps the rows shown; both types get the same mileage label.
        if(consumptionType == 0) {
            adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
        } else {
            adapter = new StatisticsAdapter(getApplicationContext(), listLngInfoDetail);
        }
        adapter.notifyDataSetChanged();
        listConsumptionSel.setAdapter(adapter);
        if(consumptionType == 0) {
            textDetailCostLabel.setText("里程\n(km)");
        } else {
            textDetailCostLabel.setText("里程\n(km)");
        }
    }

    /** 获取选择月份的详情 */
    private void getSelectedMonthDetail() {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Type toggles act only when the type really changes: they reset the selection to the
            // rightmost bar, start a fetch, then redraw at once from the lists already held, and
            // the response redraws again when it arrives.
            case R.id.text_type_sel_oil:
                if(consumptionType == 1) {
                    consumptionType = 0;
                    refreshAmountStatus();
                    viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 6;
                    textTypeSelOil.setBackgroundColor(getResources().getColor(R.color.tianxingjian_edit_bg_huixian));
                    textTypeSelGas.setBackgroundColor(getResources().getColor(R.color.white));
                    textDetailCostLabel.setText("里程\n(km)");
                    getMonthlyConsumption();
                    refreshMonthlyAmount();
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.text_type_sel_gas:
                if(consumptionType == 0) {
                    consumptionType = 1;
                    refreshAmountStatus();
                    viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 6;
                    textTypeSelOil.setBackgroundColor(getResources().getColor(R.color.white));
                    textTypeSelGas.setBackgroundColor(getResources().getColor(R.color.tianxingjian_edit_bg_huixian));
                    textDetailCostLabel.setText("里程");
                    getMonthlyConsumption();
                    refreshMonthlyAmount();
                    refreshSelectMonthDetail();
                }
                break;
            // Bar taps set selMonthIndex to the bar's position, 1 leftmost to 6 rightmost, and
            // ignore a tap on the bar already selected; the detail list refreshes now with held
            // data and again when the fetch returns.
            case R.id.view_amount1:
                if(selMonthIndex != 1) {
                    refreshAmountStatus();
                    viewAmount1.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 1;
                    getMonthlyConsumption();
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount2:
                if(selMonthIndex != 2) {
                    refreshAmountStatus();
                    viewAmount2.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 2;
                    getMonthlyConsumption();
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount3:
                if(selMonthIndex != 3) {
                    refreshAmountStatus();
                    viewAmount3.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 3;
                    getMonthlyConsumption();
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount4:
                if(selMonthIndex != 4) {
                    refreshAmountStatus();
                    viewAmount4.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 4;
                    getMonthlyConsumption();
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount5:
                if(selMonthIndex != 5) {
                    refreshAmountStatus();
                    viewAmount5.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 5;
                    getMonthlyConsumption();
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount6:
                if(selMonthIndex != 6) {
                    refreshAmountStatus();
                    viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 6;
                    getMonthlyConsumption();
                    refreshSelectMonthDetail();
                }
                break;
        }
    }

    /**
     * Switches to single-vehicle mode: the vehicle's id and terminal id replace the organisation
     * id, the type toggles are hidden, oil and the current month are selected, and a fetch starts
     * before the base class handles the choice.
     */
    @Override
    protected void executeSure(CarInfo carInfo) {
        textTitle.setText(carInfo.getCar_no());
        textStatisticType.setText("单车月度里程(km)");
        textDetailTimeLabel.setText("时间\n(天)");
        selOrgId = carInfo.getId();
        selTerminalId = carInfo.getTerminal_id();
        displayMode = 1;
        consumptionType = 0;
        refreshAmountStatus();
        viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
        selMonthIndex = 6;
        textTypeSelOil.setVisibility(View.GONE);
        textTypeSelGas.setVisibility(View.GONE);
        // proceedMonthlyAmount writes new averages into this same array object, since avgAmounts
        // is never reassigned in this class.
        brokenlineDiagram.setAvgAmounts(avgAmounts);
        brokenlineDiagram.setOrgMode(false);
        getMonthlyConsumption();
        super.executeSure(carInfo);
    }

    /**
     * Returns to organisation mode: the base class handles the choice first, then the toggles
     * reappear with oil selected, the line diagram leaves vehicle mode and a fetch starts for the
     * current month.
     */
    @Override
    protected void executeOrgSelect(String selOrgId, String selOrgName) {
        super.executeOrgSelect(selOrgId, selOrgName);
        this.selOrgId = selOrgId;
        displayMode = 0;
        refreshAmountStatus();
        viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
        selMonthIndex = 6;
        textTypeSelOil.setVisibility(View.VISIBLE);
        textTypeSelGas.setVisibility(View.VISIBLE);
        textTypeSelOil.setBackgroundColor(getResources().getColor(R.color.tianxingjian_edit_bg_huixian));
        textTypeSelGas.setBackgroundColor(getResources().getColor(R.color.white));
        brokenlineDiagram.setOrgMode(true);
        consumptionType = 0;
        textStatisticType.setText("车队月度里程(km)");
        textDetailTimeLabel.setText("时间\n(月)");
        textTitle.setText(selOrgName);
        getMonthlyConsumption();
    }

}
