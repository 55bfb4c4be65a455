/*
 * Shows six months of abnormal fuel or gas quantity as bars with an average line, plus a
 * per-vehicle detail list for one chosen month, for either a whole organisation or a single
 * vehicle. Each query starts in getMonthlyConsumption. Its success callback parses the reply with
 * proceedMonthlyAmount into the shared lists and the avgAmounts array, then redraws the bars with
 * refreshMonthlyAmount and the list with refreshSelectMonthDetail. The fields displayMode,
 * consumptionType, selMonthIndex, selOrgId and selTerminalId hold the current query, and the click
 * handler and the two drawer callbacks set them before starting a new fetch. Bars and month labels
 * run from the oldest month on the left to the current month on the right.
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
 * @类描述 异常油量统计
 */
public class AbnormalQuantityActivity extends StatDrawerBaseActivity
        implements View.OnClickListener {
    /**
     * Tag for the debug logs written when the server answers with a network-error or failure code.
     */
    private String TAG = "AbnormalQuantity";
    /**
     * textStatisticType holds the chart title, which the drawer callbacks switch between
     * organisation and single-vehicle wording.
     */
    private TextView textTypeSelOil, textTypeSelGas, textStatisticType;
    /**
     * viewAmount1 is the leftmost (oldest) bar and viewAmount6 the current month, matching
     * selMonthIndex values 1 to 6 in onClick.
     */
    private View viewAmount6, viewAmount5, viewAmount4, viewAmount3, viewAmount2, viewAmount1;
    private int consumptionType = 0; // 0：油耗；1：气耗
    private int selMonthIndex = 6; // 6：本月；5：前1月；依次类推
    /**
     * In this array and the two below, index 0 is the leftmost bar column, so the same index
     * always names the same month column.
     */
    private int[] amountTextIds = {
            R.id.text_amount1,
            R.id.text_amount2,
            R.id.text_amount3,
            R.id.text_amount4,
            R.id.text_amount5,
            R.id.text_amount6
    };
    private int[] amountViewIds = {
            R.id.view_amount1,
            R.id.view_amount2,
            R.id.view_amount3,
            R.id.view_amount4,
            R.id.view_amount5,
            R.id.view_amount6
    };
    private int[] xLabelTextIds = {
            R.id.text_x_label1,
            R.id.text_x_label2,
            R.id.text_x_label3,
            R.id.text_x_label4,
            R.id.text_x_label5,
            R.id.text_x_label6
    };

    /**
     * Scrolled to its right edge after each organisation-mode redraw so the current month is in
     * view.
     */
    private HorizontalScrollView scrollStatistic;
    private TextView textPosition;
    /**
     * Receives the same maximum and bar centre positions as homeDiagram, so the line and the bars
     * share one vertical scale.
     */
    private BrokenLineDiagram brokenlineDiagram;
    private TextView textDetailCostLabel, textDetailTimeLabel;
    private ListView listConsumptionSel;
    private HomeDiagram homeDiagram;
    /**
     * Replaced by a new adapter on each detail refresh; this field always holds the one currently
     * set on the list.
     */
    private StatisticsAdapter adapter;

    // 用车辆查询时设置：0：表示机构查询;1:表示车辆查询
    private int displayMode = 0;
    private String[] avgAmounts = {"0", "0", "0", "0", "0", "0"}; // 显示折线使用
    /**
     * Parsed amounts in the server's list order, newest month at index 0, so bar position i reads
     * index 5 - i.
     */
    private int[] monthlyAmounts = new int[6]; // 存储最近6个月的异常油耗量
    /**
     * Set the first time a vehicle-mode redraw is repeated after layout; nothing in this class
     * clears it, so that repeat happens once per activity instance.
     */
    private boolean relaidOut;
    /**
     * selOrgId comes from preferences at start and later from the drawer; selTerminalId is only
     * set by a vehicle selection.
     */
    private String selOrgId, selTerminalId; // 所选择的车辆或机构

    /**
     * Raw strings from the reply's chart2 array, newest first; a value may end in 万, which
     * refreshMonthlyAmount multiplies out.
     */
    private ArrayList<String> listOilCost; // 6月里每个月的油耗异常量（注意L值）
    /**
     * Filled from chart3 in the same way; both lists are left unchanged when either array in a
     * reply is empty.
     */
    private ArrayList<String> listLngCost; // 6月里每个月的气耗异常量（注意L值）
    private ArrayList<StatisticsInfo> listOilInfoDetail; // 所选择的月的每个车的异常油耗明细信息
    private ArrayList<StatisticsInfo> listLngInfoDetail; // 所选择的月的每个车的异常气耗明细信息

    /**
     * Order matters: the views must be found and the lists and selOrgId set up before the first
     * fetch, whose callback writes into them.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before any findViewById, which looks the views up in this layout.
        setMainContentView(R.layout.activity_abnormal_quantity);
        homeDiagram = (HomeDiagram) findViewById(R.id.home_diagram);
        brokenlineDiagram = (BrokenLineDiagram) findViewById(R.id.brokenline_diagram);
        initComponent();
        initDataAndEvent();

        initXLabels();
        getMonthlyConsumption();
    }

    /**
     * 初始化组件
     */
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

        textPosition = (TextView) findViewById(R.id.text_position);

        textDetailCostLabel = (TextView) findViewById(R.id.text_detail_cost_label);
        textDetailTimeLabel = (TextView) findViewById(R.id.text_detail_time_label);
        listOilInfoDetail = new ArrayList<>();
        listConsumptionSel = (ListView) findViewById(R.id.list_consumption_selected);
        // This first adapter is only shown until the first reply, because refreshSelectMonthDetail
        // sets a new adapter on every refresh.
        adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
        listConsumptionSel.setAdapter(adapter);

        scrollStatistic = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
    }

    /**
     * 初始化数据和事件
     */
    private void initDataAndEvent() {
        setBottomVisible(true);
        textTitle.setText("异常油量统计");

        // 初始化变量定义
        listOilCost = new ArrayList<>();
        listLngCost = new ArrayList<>();
        listOilInfoDetail = new ArrayList<>();
        listLngInfoDetail = new ArrayList<>();

        // 构造查询
        selOrgId = PreferenceHelper.getOrgsId(getApplicationContext());
    }

    /**
     * 给X坐标轴上的日期标签赋值
     */
    private void initXLabels() {
        // With a current month of March the labels read, left to right, 10月, 11月, 12月, 01月, 02月,
        // 03月.
        SimpleDateFormat simpDate = new SimpleDateFormat("MM月", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        int monthCount = 6;
        for (int i = 0; i < monthCount; i++) {
            // Step 0 keeps the current month; each later step moves one more month back.
            if (i != 0) {
                calendar.add(Calendar.MONTH, -1);
            }
            String strDate = simpDate.format(calendar.getTime());
            // Step 0 (current month) lands in slot 5, the rightmost label, and step 5 in slot 0.
            int index = (monthCount - 1) - i;
            TextView textMonthLabel = (TextView) findViewById(xLabelTextIds[index]);
            textMonthLabel.setText(strDate);
        }
    }

    /**
     * 选择标记清空
     */
    private void refreshAmountStatus() {
        // Callers repaint one bar with the selected colour right after this, so only that bar
        // stands out.
        viewAmount1.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_unclick));
        viewAmount2.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_unclick));
        viewAmount3.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_unclick));
        viewAmount4.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_unclick));
        viewAmount5.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_unclick));
        viewAmount6.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_unclick));
    }

    /**
     * 获取最近的6月的油耗量
     */
    private void getMonthlyConsumption() {
        // Produces strings such as 202403 for the month to query and for the current month.
        SimpleDateFormat simpDate = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        int monthCount = 6;
        // Subtracts 6 - selMonthIndex months: index 6 keeps the current month, index 4 goes back
        // two, index 1 back five, matching the bar labels.
        for (int i = selMonthIndex; i < monthCount; i++) {
            calendar.add(Calendar.MONTH, -1);
        }
        String strSelect = simpDate.format(calendar.getTime()); // 所选取的月
        String strCurrent = simpDate.format(new Date(System.currentTimeMillis())); // 当月
        // A query for the current month sends a null date instead of the month string.
        if (strCurrent.equals(strSelect)) { // 查询当月
            strSelect = null; // 查询参数为空
        }
        final String queryDate = strSelect; // 查询日期

        // The dialog is hidden in both the success and the failure callback.
        showProgressDialog(getResources().getString(R.string.yunying_data_loading));
        API.getMonthlyAbnormalQuantity(this, queryDate, selOrgId, selTerminalId, displayMode,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        hideProgressDialog();
                        proceedMonthlyAmount(s);
                        // In vehicle mode the list gets an adapter that also shows each entry's
                        // position, and the position column header is made visible.
                        if (displayMode == 1) { // 用车辆查询
                            adapter = new StatisticsAdapter(
                                    getApplicationContext(), listOilInfoDetail,
                                    true);
                            adapter.setPosDisplay(true);
                            listConsumptionSel.setAdapter(adapter);
                            textPosition.setVisibility(View.VISIBLE);
                        }
                        // Only a current-month query redraws the six bars; choosing an older month
                        // refreshes just the detail list below.
                        if (queryDate == null) {
                            refreshMonthlyAmount();
                        }
                        refreshSelectMonthDetail();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        hideProgressDialog();
                        // On failure the oil detail list is emptied and an empty list is shown
                        // with a toast; the bars keep their last values.
                        listOilInfoDetail.clear();
                        adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail,
                                true);
                        listConsumptionSel.setAdapter(adapter);
                        Toast.makeText(mActivity, R.string.yunying_data_loadfault,
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * 解析6月的异常油耗量
     *
     * @param result：从api接口获取到的结果
     */
    private void proceedMonthlyAmount(String result) {
        JSONObject obj;
        try {
            // Reply fields: result code, chart2 (oil per month plus averages), chart3 (gas per
            // month), data (oil details per vehicle) and data2 (gas details per vehicle).
            obj = JSONObject.parseObject(result);
            int resultNum = obj.getIntValue("result");
            if (resultNum == API.CODE_SUCCESS) {
                // 统计的油耗量
                JSONArray arrayOilCost = obj.getJSONArray("chart2");
                JSONArray arrayLngCost = obj.getJSONArray("chart3");
                // Both monthly arrays must be non-empty to replace the stored lists; otherwise the
                // previous values stay.
                if ((arrayOilCost.size() != 0) && (arrayLngCost.size() != 0)) {
                    listOilCost.clear();
                    listLngCost.clear();
                    for (int i = 0; i < arrayOilCost.size(); i++) {
                        listOilCost.add(arrayOilCost.getJSONObject(i).getString("oil_exception"));
                    }
                    for (int i = 0; i < arrayLngCost.size(); i++) {
                        listLngCost.add(arrayLngCost.getJSONObject(i).getString("oil_exception"));

                        // 当选择车辆进行查询时，如果气耗不为0，则将气耗显示出来
                        if ((displayMode == 1) && (!arrayLngCost.getJSONObject(i)
                                .getString("oil_exception").equals("0"))) {
                            consumptionType = 1;
                        }
                    }
                }

                // 选取月的每个车的异常油耗明细信息
                listOilInfoDetail.clear();
                // data may be missing or an empty string, and then the oil detail list stays empty
                // after the clear above.
                if (obj.get("data") != null && !obj.get("data").equals("")) {
                    // 获取data JSONArray
                    JSONArray arraySelMonthOilDetail = obj.getJSONArray("data");
                    for (int i = 0; i < arraySelMonthOilDetail.size(); i++) {
                        StatisticsInfo info = new StatisticsInfo();
                        // 解析data数组里的JSON对象
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthOilDetail.get(i);
                        info.setCarNum(objectSelMonth.getString("car_no"));
                        info.setOrgName(objectSelMonth.getString("name"));
                        info.setTime(objectSelMonth.getString("times"));
                        info.setCostAmount(objectSelMonth.getString("oil_exception"));
                        // The key is read as postion, spelled as the reply carries it.
                        info.setPosition(objectSelMonth.getString("postion"));
                        listOilInfoDetail.add(info);
                    }
                }

                // 选取月的每个车的异常气耗明细信息
                listLngInfoDetail.clear();
                // Same handling as data, into the gas detail list.
                if (obj.get("data2") != null && !obj.get("data2").equals("")) {
                    // 获取data2 JSONArray
                    JSONArray arraySelMonthLngDetail = obj.getJSONArray("data2");
                    for (int i = 0; i < arraySelMonthLngDetail.size(); i++) {
                        StatisticsInfo info = new StatisticsInfo();
                        // 解析data数组里的JSON对象
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthLngDetail.get(i);
                        info.setCarNum(objectSelMonth.getString("car_no"));
                        info.setOrgName(objectSelMonth.getString("name"));
                        info.setTime(objectSelMonth.getString("times"));
                        info.setCostAmount(objectSelMonth.getString("oil_exception"));
                        info.setPosition(objectSelMonth.getString("postion"));
                        listLngInfoDetail.add(info);
                    }
                }

                // 获取到平均的消耗量
                if ((obj.get("chart2") == null) || obj.get("chart2").equals("")) {
                    return;
                } else {
                    // 获取data JSONArray
                    JSONArray arrayAvgAmounts = obj.getJSONArray("chart2");
                    for (int i = 0; i < arrayAvgAmounts.size(); i++) {
                        // 解析data数组里的JSON对象
                        JSONObject objAvgAmount = (JSONObject) arrayAvgAmounts.get(i);
                        // A missing or empty avg skips the entry, so that slot keeps its previous
                        // value, initially "0".
                        if ((objAvgAmount.getString("avg") == null)
                                || objAvgAmount.getString("avg").equals("")) {
                            continue;
                        }
                        String avgAmount = objAvgAmount.getString("avg");
                        if (null == avgAmount || avgAmount.equals("")) {
                            avgAmount = "0";
                        }
                        // Reversed into bar order: entry 0 (newest) goes to slot 5, the rightmost
                        // bar, and entry 5 to slot 0.
                        avgAmounts[5 - i] = avgAmount;
                    }
                }
            } else if (resultNum == API.CODE_NETWORK_ERROR) {
                Log.d(TAG, "网络异常");
            } else if (resultNum == API.CODE_FAILURE) {
                Log.d(TAG, "操作失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示6个月的油耗量（注意L值）
     */
    private void refreshMonthlyAmount() {
        // Turns the chosen type's strings into integers, finds one maximum over both bars and
        // averages, then sizes the bars and hands the scale and bar centres to both diagrams.
        ArrayList<String> listAmount;
        int maximum = 0;
        if (consumptionType == 0) {
            listAmount = listOilCost;
        } else {
            listAmount = listLngCost;
        }

        // 存储月度的异常油耗
        float floatAmount;
        // Six months are drawn: a month missing from listAmount counts as 0, and entries past the
        // sixth are ignored.
        for (int i = 0; i < monthlyAmounts.length; i++) {
            // A month missing from the list becomes an empty string and then 0.
            String strAmount = i < listAmount.size() ? listAmount.get(i) : "";
            // A 万 suffix means ten thousand: "1.5万" becomes 1.5 × 10000 = 15000.
            if (strAmount.endsWith("万")) {
                floatAmount = Float.parseFloat(strAmount.substring(0, strAmount.length() - 1));
                monthlyAmounts[i] = (int) (floatAmount * 10000);
            } else {
                // Decimals are cut, not rounded: "123.7" becomes 123.
                if (strAmount.contains("."))
                    strAmount = strAmount.split("\\.")[0];
                if (!strAmount.equals(""))
                    monthlyAmounts[i] = Integer.parseInt(strAmount);
                else
                    monthlyAmounts[i] = 0;
            }
        }

        // 求得统计项中的最大消耗量
        for (int amount : monthlyAmounts) {
            if (maximum < amount) {
                maximum = amount;
            }
        }

        // 求得平均线中的最大值
        for (String avg : avgAmounts) {
            // Averages are parsed the same way: "2万" becomes "20000.0", then "20000" after the
            // decimal cut; they count toward the maximum so the average line stays inside the
            // chart.
            if (avg.endsWith("万")) {
                floatAmount = Float.parseFloat(avg.substring(0, avg.length() - 1));
                avg = String.valueOf(floatAmount * 10000);
            }
            if (avg.contains("."))
                avg = avg.split("\\.")[0];
            if (maximum < Integer.parseInt(avg)) {
                maximum = Integer.parseInt(avg);
            }
        }

        // Horizontal centre of each bar column, in bar order, for placing the line points.
        int[] brokenXPos = new int[6];
        for (int i = 0; i < amountTextIds.length; i++) {
            TextView amountText = (TextView) findViewById(amountTextIds[i]);
            // Bar position 0 (leftmost) takes the sixth list entry, because the list is newest
            // first; a missing month shows no number.
            String amountString = monthlyAmounts.length - i - 1 < listAmount.size()
                    ? listAmount.get(monthlyAmounts.length - i - 1) : "";
            amountText.setText(amountString);

            View amountView = findViewById(amountViewIds[i]);
            // The scale is taken from the bottom edge of the third child of the diagram's parent
            // layout, which needs a finished layout to be non-zero.
            RelativeLayout layoutParent = (RelativeLayout) homeDiagram.getParent();

            // 基准值用来计算直方图高度的控制比率
            float scaleRatio = (float) layoutParent.getChildAt(2).getBottom() / (maximum) / 1.2f;
            // 设置高度
            ViewGroup.LayoutParams parms = amountView.getLayoutParams();
            // Height = amount × that bottom ÷ maximum ÷ 1.2, so the largest value fills about 83%:
            // bottom 600, maximum 15000, amount 15000 gives 500 px. If every amount is 0 the ratio
            // is infinite or NaN, and each 0 × ratio is NaN, which casts to 0.
            parms.height = (int) (monthlyAmounts[monthlyAmounts.length - i - 1] * scaleRatio);

            // 时间label的中心坐标
            LinearLayout layoutAmountParent = (LinearLayout) amountView.getParent();
            // Left edge plus half width of the bar's parent column, measured in that column's
            // parent coordinates.
            brokenXPos[i] = layoutAmountParent.getLeft() + layoutAmountParent.getWidth() / 2;
        }

        // 显示直方图与折线图
        homeDiagram.setMaxAmount(maximum);
        homeDiagram.setBrokenXPos(brokenXPos);
        homeDiagram.invalidate();
        brokenlineDiagram.setMaxAmount(maximum);
        brokenlineDiagram.setBrokenXPos(brokenXPos);
        brokenlineDiagram.invalidate();

        // Posted so it runs after the pending layout pass. In fleet mode it scrolls to the right
        // edge, where the current month is. In vehicle mode it first redraws once using
        // post-layout sizes.
        scrollStatistic.post(new Runnable() {
            @Override
            public void run() {
                // Vehicle mode redraws once more after layout, since sizes read before the first
                // layout can be 0 and give wrong heights and positions.
                if (displayMode == 1) {
                    if (!relaidOut) {
                        relaidOut = true;
                        refreshMonthlyAmount();
                    }
                } else {
                    scrollStatistic.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        });
    }

    /**
     * 显示所选的那个月的每个车的油耗信息
     */
    private void refreshSelectMonthDetail() {
        // Shows oil or gas details for the chosen month; each call wraps the list in a fresh
        // adapter.
        if (consumptionType == 0) {
            adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
        } else {
            adapter = new StatisticsAdapter(getApplicationContext(), listLngInfoDetail);
        }
        adapter.notifyDataSetChanged();
        listConsumptionSel.setAdapter(adapter);

        if (consumptionType == 0) {
            textDetailCostLabel.setText("异常油量\n(L)");
        } else {
            textDetailCostLabel.setText("异常油量\n(L)");
        }
    }

    /**
     * 获取所选的那个月里的每个车的油耗量信息
     */
    private void getSelectedMonthDetail() {
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // The type toggles act only when the type actually changes, and each bar acts only when a
        // different month is picked; every action ends in a new fetch.
        switch (v.getId()) {
            case R.id.text_type_sel_oil: // 油耗
                // Switching type also moves the selection back to the current month, bar 6.
                if (consumptionType == 1) {
                    consumptionType = 0;
                    refreshAmountStatus();
                    viewAmount6.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 6;

                    textTypeSelOil.setBackgroundColor(getResources().
                            getColor(R.color.tianxingjian_edit_bg_huixian));
                    textTypeSelGas.setBackgroundColor(getResources().
                            getColor(R.color.white));

                    // The fetch below is asynchronous, so the two refresh calls first redraw from
                    // the lists already held; the success callback redraws again once the reply
                    // arrives.
                    textDetailCostLabel.setText("异常油量\n(L)");
                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示6个月的油耗量
                    refreshMonthlyAmount();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.text_type_sel_gas: // 气耗
                if (consumptionType == 0) {
                    // Mirror of the oil case; the label set here is overwritten by
                    // refreshSelectMonthDetail right after.
                    consumptionType = 1;
                    refreshAmountStatus();
                    viewAmount6.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 6;

                    textTypeSelOil.setBackgroundColor(getResources().
                            getColor(R.color.white));
                    textTypeSelGas.setBackgroundColor(getResources().
                            getColor(R.color.tianxingjian_edit_bg_huixian));

                    textDetailCostLabel.setText("耗气量");
                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示6个月的油耗量
                    refreshMonthlyAmount();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount1:
                // Bar 1 is the oldest month: with March current it queries October; since that is
                // not the current month, the reply refreshes only the detail list.
                if (selMonthIndex != 1) {
                    refreshAmountStatus();
                    viewAmount1.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 1;

                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount2:
                if (selMonthIndex != 2) {
                    refreshAmountStatus();
                    viewAmount2.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 2;

                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount3:
                if (selMonthIndex != 3) {
                    refreshAmountStatus();
                    viewAmount3.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 3;

                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount4:
                if (selMonthIndex != 4) {
                    refreshAmountStatus();
                    viewAmount4.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 4;

                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount5:
                if (selMonthIndex != 5) {
                    refreshAmountStatus();
                    viewAmount5.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 5;

                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            case R.id.view_amount6:
                // Returning to bar 6 queries the current month, so the reply redraws the bars as
                // well as the list.
                if (selMonthIndex != 6) {
                    refreshAmountStatus();
                    viewAmount6.setBackgroundColor(getResources().
                            getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 6;

                    // 获取6个月的耗量
                    getMonthlyConsumption();
                    // 显示所点击月的各车统计信息
                    refreshSelectMonthDetail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始按车查找后，抽屉点击"确定"按钮的回调事件
     *
     * @param carInfo ：需要查询的车辆信息
     */
    @Override
    protected void executeSure(CarInfo carInfo) {
        // 查询条件赋值
        selOrgId = carInfo.getId();
        // A vehicle selection fills both ids and switches to vehicle mode before fetching.
        selTerminalId = carInfo.getTerminal_id();
        displayMode = 1;

        refreshAmountStatus();
        viewAmount6.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_clicked));
        // Reset to oil so proceedMonthlyAmount can switch to gas only when this vehicle's reply
        // has non-zero gas months.
        consumptionType = 0;
        selMonthIndex = 6;
        // The type toggles are hidden in vehicle mode, where the reply picks the type.
        textTypeSelOil.setVisibility(View.GONE);
        textTypeSelGas.setVisibility(View.GONE);

        // The line diagram is handed the avgAmounts array and put in vehicle mode.
        brokenlineDiagram.setAvgAmounts(avgAmounts);
        brokenlineDiagram.setOrgMode(false);
        textStatisticType.setText("单车月度异常油量(L)");

        textTitle.setText(carInfo.getCar_no());
        textDetailTimeLabel.setText("时间\n(天)");

        // 获取6个月的耗量
        getMonthlyConsumption();

        // The base handling runs after the fetch has started; the reply arrives later on its
        // callback.
        super.executeSure(carInfo);
    }

    /**
     * 开始按车队查找后，抽屉点击"确定"按钮的回调事件
     *
     * @param selOrgId：需要查询的车队id
     * @param selOrgName：需要查询的
     *                          车队名称
     */
    @Override
    protected void executeOrgSelect(String selOrgId, String selOrgName) {
        // The base handling runs first here, before this activity's state is reset.
        super.executeOrgSelect(selOrgId, selOrgName);
        this.selOrgId = selOrgId;
        // Organisation mode; the vehicle adapter and position column are not used.
        displayMode = 0;
        refreshAmountStatus();
        viewAmount6.setBackgroundColor(getResources().
                getColor(R.color.yunying_barchart_clicked));
        selMonthIndex = 6;

        textTypeSelOil.setVisibility(View.VISIBLE);
        textTypeSelGas.setVisibility(View.VISIBLE);
        textTypeSelOil.setBackgroundColor(getResources().
                getColor(R.color.tianxingjian_edit_bg_huixian));
        textTypeSelGas.setBackgroundColor(getResources().
                getColor(R.color.white));
        brokenlineDiagram.setOrgMode(true);
        // Organisation mode always starts on oil with the oil toggle highlighted.
        consumptionType = 0;
        textStatisticType.setText("车队月度异常油量(L)");
        textTitle.setText(selOrgName);
        textDetailTimeLabel.setText("时间\n(月)");

        // 获取6个月的耗量
        getMonthlyConsumption();
        // Hidden again because only vehicle-mode replies show the position column.
        textPosition.setVisibility(View.GONE);
    }
}
