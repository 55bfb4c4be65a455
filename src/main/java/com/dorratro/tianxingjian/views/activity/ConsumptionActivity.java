/*
 * Shows six months of oil or gas consumption as a bar chart with an average line, for a whole
 * organisation or for one car, plus a per-car detail list for one chosen month. Setup finds the
 * views, reads the intent for a preselected car, labels the month axis and requests the current
 * month. Each reply from API.getMonthlyConsumption is parsed by proceedMonthlyAmount into string
 * lists. refreshMonthlyAmount turns those lists into bar heights, and refreshSelectMonthDetail
 * turns them into the list. The toggles, bar clicks and drawer selections change the shared fields
 * consumptionType, displayMode, selMonthIndex, selOrgId and selTerminalId, then call
 * getMonthlyConsumption, so those fields must be set before each request.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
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

//耗油耗气
public class ConsumptionActivity extends StatDrawerBaseActivity implements View.OnClickListener {
    private String TAG = "Consumption";
    private BrokenLineDiagram brokenlineDiagram;
    private HomeDiagram homeDiagram;
    private TextView textTypeSelOil;
    private TextView textTypeSelGas;
    /**
     * The six clickable bars, leftmost first: viewAmount1 is five months before the current month
     * and viewAmount6 is the current month, matching selMonthIndex 1 to 6.
     */
    private View viewAmount1, viewAmount2, viewAmount3;
    private View viewAmount4, viewAmount5, viewAmount6;
    private TextView textDetailCostLabel; //耗油量/耗气量
    private TextView textDetailTimeLabel;
    private TextView textStatisticType;
    private ListView listConsumptionSel;
    private StatisticsAdapter adapter;
    private int consumptionType = 0; //0-耗油量  1-耗气量
    /**
     * Ranges from 1 to 6. getMonthlyConsumption steps back 6 minus this many months, so 6 queries
     * the current month and 1 the month five before it.
     */
    private int selMonthIndex = 6; //默认当前月
    //6个月的耗量数据
    private ArrayList<String> listOilCost;
    /**
     * Both six-month lists hold the server's strings as sent, newest month first, and a value may
     * end in 万, which refreshMonthlyAmount expands.
     */
    private ArrayList<String> listLngCost;
    //选中月份的详细耗量数据
    private ArrayList<StatisticsInfo> listOilInfoDetail;
    /**
     * Filled from the reply's data and data2 arrays; refreshSelectMonthDetail shows whichever one
     * consumptionType selects.
     */
    private ArrayList<StatisticsInfo> listLngInfoDetail;
    private HorizontalScrollView scrollStatistic;
    private TextView textLabelY;
    //选中的筛选条件
    private String selOrgId;
    /**
     * Set only when a car is chosen, from the intent or from executeSure. executeOrgSelect does
     * not clear it, and displayMode is sent along with it in every request.
     */
    private String selTerminalId;
    /**
     * The three id tables share one slot order: index 0 is the leftmost bar, five months back, and
     * index 5 is the current month.
     */
    private final int[] amountTextIds = {
            R.id.text_amount1,
            R.id.text_amount2,
            R.id.text_amount3,
            R.id.text_amount4,
            R.id.text_amount5,
            R.id.text_amount6,
    };
    private final int[] amountViewIds = {
            R.id.view_amount1,
            R.id.view_amount2,
            R.id.view_amount3,
            R.id.view_amount4,
            R.id.view_amount5,
            R.id.view_amount6
    };
    private final int[] xLabelTextIds = {
            R.id.text_x_label1,
            R.id.text_x_label2,
            R.id.text_x_label3,
            R.id.text_x_label4,
            R.id.text_x_label5,
            R.id.text_x_label6
    };
    private int displayMode = 0; //0 - 团队  1 - 单车
    /**
     * Guards the single extra layout pass that refreshMonthlyAmount posts in single-car mode. It
     * is set once and never cleared here, so that pass happens at most once per activity instance.
     */
    private boolean relaidOut;
    /**
     * Kept in slot order, oldest first, because proceedMonthlyAmount stores entry i of chart2 or
     * chart4 at index 5 - i. Values may still carry 万.
     */
    private String avgAmounts[] = {"0","0","0","0","0","0"};//平均耗量
    /**
     * Newest first like the cost lists, so bar slot j reads index 5 - j.
     */
    private int monthlyAmounts[] = new int[6]; //6个月的耗量整数值

    /**
     * The order matters. The views are looked up before initDataAndEvent hides the toggles and
     * sets labels. The car extra sets displayMode and selTerminalId before the first request goes
     * out for the current month.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setMainContentView(R.layout.activity_consumption);
        homeDiagram = (HomeDiagram) findViewById(R.id.home_diagram);
        brokenlineDiagram = (BrokenLineDiagram) findViewById(R.id.brokenline_diagram);
        initComponent();
        initDataAndEvent();
        initXLabels();
        getMonthlyConsumption();
    }

    /**
     * Looks up the toggles, bars and labels and registers this activity as their click listener.
     * The list starts with an adapter over an empty list, and refreshSelectMonthDetail replaces
     * that adapter after the first reply.
     */
    private void initComponent() {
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
        textStatisticType = (TextView) findViewById(R.id.text_statistic_type);
        textLabelY = (TextView) findViewById(R.id.text_label_y);
       
        listOilInfoDetail = new ArrayList<StatisticsInfo>();
        listConsumptionSel = (ListView)findViewById(R.id.list_consumption_selected);
        adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
        listConsumptionSel.setAdapter(adapter);

        scrollStatistic = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
    }

    /**
     * Applies the showBottom extra, which defaults to visible. It starts in team mode with the
     * organisation id from preferences, unless the extras carry a car.
     */
    private void initDataAndEvent() {
        Intent intent = getIntent();
        boolean bottomShow = intent.getBooleanExtra("showBottom",true);
        setBottomVisible(bottomShow);
        textTitle.setText("耗油(气)量统计");

        listOilCost = new ArrayList<String>();
        listLngCost = new ArrayList<String>();
        listOilInfoDetail = new ArrayList<StatisticsInfo>();
        listLngInfoDetail = new ArrayList<StatisticsInfo>();

        selOrgId = PreferenceHelper.getOrgsId(getApplicationContext());
        Bundle bundle = intent.getExtras();

        // A car extra switches to single-car mode and hides the oil/gas toggles; in this mode
        // proceedMonthlyAmount picks the type from the data. The title shows the car number.
        if(bundle != null&&bundle.get("car")!=null){
            CarInfo carInfo = (CarInfo)bundle.get("car");
        	selTerminalId = carInfo.getTerminal_id();
      	    displayMode = 1;
       	   	textTypeSelOil.setVisibility(View.GONE);
       	   	textTypeSelGas.setVisibility(View.GONE);

       	   	brokenlineDiagram.setOrgMode(false);
	        // consumptionType is still 0 at this point, so this branch always sets the oil title;
	        // the reply may switch it to gas later.
	        if(consumptionType == 0)
	            textStatisticType.setText("单车月度耗油量(L)");
       	    else
       	        textStatisticType.setText("单车月度耗气量(kg)");
       	    textTitle.setText(carInfo.getCar_no());
        }
    }

    /**
     * Writes month names into the six x-axis labels, stepping back one month at a time from today
     * and filling the slots from right to left.
     */
    private void initXLabels(){
        SimpleDateFormat month = new SimpleDateFormat("MM月", Locale.getDefault());
        Calendar c = Calendar.getInstance();

        // With i = 0 the calendar stays on the current month and fills slot 5; by i = 5 it has
        // stepped back five months and fills slot 0.
        for(int i = 0; i < 6; i++){
            if(i != 0)
                c.add(Calendar.MONTH, -1);
            String monthText = month.format(c.getTime());
            TextView textMonthLabel = (TextView) findViewById(xLabelTextIds[5-i]);
            textMonthLabel.setText(monthText);
        }
    }

    /**
     * Paints all six bars in the unselected colour; every caller then paints the newly chosen bar
     * in the selected colour.
     */
    private void refreshAmountStatus(){
        viewAmount1.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount2.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount3.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount4.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount5.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
        viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_unclick));
    }

    /**
     * Requests the chosen month's data for the current organisation or car and shows a progress
     * dialog until the reply. The callbacks run later, so code right after a call to this method
     * still sees the previous reply's data.
     */
    private void getMonthlyConsumption(){
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        // Example: selMonthIndex 4 runs the loop for i = 4 and i = 5, moving the calendar back two
        // months, and the query is that month as yyyyMM.
        Calendar c = Calendar.getInstance();
        // 当前月(第6个)传入null
        for(int i  = selMonthIndex; i < 6; i++) {
            c.add(Calendar.MONTH, -1);
        }
        String queryMonth = month.format(c.getTime());
        String nowMonth = month.format(new Date(System.currentTimeMillis()));

        // The current month is sent as null rather than as yyyyMM. That null is kept in
        // requestMonth and later decides whether the bars are redrawn.
        if(nowMonth.equals(queryMonth)){
            // 默认传入的当月月份为null
            queryMonth = null;
        }
        // Copied to a final local so that the anonymous handler can read it.
        final String requestMonth = queryMonth;

        showProgressDialog(getResources().getString(R.string.yunying_data_loading));

        API.getMonthlyConsumption(this, queryMonth, selOrgId, selTerminalId, displayMode, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                // Parsing updates the lists on every reply. The bars and average line are redrawn
                // only for a current-month request, while the detail list is refreshed for every
                // request.
                proceedMonthlyAmount(responseString);
                // 只在当前月时刷新各月份的量
                if(requestMonth == null)
                    refreshMonthlyAmount();
                refreshSelectMonthDetail();
            }

            // On failure the lists and charts keep their previous contents; the handler only
            // closes the dialog and shows a short toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                Toast.makeText(mActivity, R.string.yunying_data_loadfault, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses one reply into the six-month lists and the two detail lists, and in single-car mode
     * also into avgAmounts and consumptionType. An exception, such as a missing array coming back
     * null or more than six average entries overrunning avgAmounts, stops parsing at that point
     * and leaves the later fields as they were.
     */
    private void proceedMonthlyAmount(String response){
        try {
            JSONObject result = JSONObject.parseObject(response);
            int resultCode = result.getIntValue("result");
            if(resultCode == API.CODE_SUCCESS){
                //获取6个月的数据
                JSONArray arrayOilCost = result.getJSONArray("chart");
                JSONArray arrayLngCost = result.getJSONArray("chart3");
                // The six-month lists are replaced only when both chart and chart3 are non-empty;
                // otherwise they keep the previous reply's values.
                if(arrayOilCost.size() != 0 && arrayLngCost.size() != 0){
                    listOilCost.clear();
                    listLngCost.clear();

                    for(int k = 0; k < arrayOilCost.size(); k++){
                        // 单车模式下有非0耗油量则按耗油量显示
                        listOilCost.add(arrayOilCost.getJSONObject(k).getString("oil_cost"));
                        // In single-car mode, any oil entry other than the exact string "0"
                        // selects oil and its labels, so a value such as "0.0" also counts as
                        // non-zero.
                        if(displayMode == 1) {
                            if(!arrayOilCost.getJSONObject(k).getString("oil_cost").equals("0")){
                                consumptionType = 0;
                                textStatisticType.setText("单车月度耗油量(L)");
                                textDetailCostLabel.setText("耗油量\n(L)");
                                textDetailTimeLabel.setText("时间\n(天)");
                                textLabelY.setText("耗\n油\n量\n(L)");
                            }
                        }
                    }

                    // The gas loop runs after the oil loop. When both kinds have non-zero entries,
                    // gas wins and consumptionType ends as 1.
                    for(int j = 0; j < arrayLngCost.size(); j++){
                        listLngCost.add(arrayLngCost.getJSONObject(j).getString("lng_cost"));
                        if(displayMode == 1) {
                            if(!arrayLngCost.getJSONObject(j).getString("lng_cost").equals("0")){
                                consumptionType = 1;
                                textStatisticType.setText("单车月度耗气量(kg)");
                                textDetailCostLabel.setText("耗气量\n(kg)");
                                textDetailTimeLabel.setText("时间\n(天)");
                                textLabelY.setText("耗\n气\n量\n(kg)");
                            }
                        }
                    }

                }

                // The detail lists are cleared even when data or data2 is absent, so a month
                // without details shows an empty list.
                listOilInfoDetail.clear();
                // Skips the array when the key is missing or holds an empty string.
                if(result.get("data") != null && !result.get("data").equals("")) {
                    // 获取某个月的详细数据(data)
                    JSONArray arraySelMonthOilDetail = result.getJSONArray("data");
                    for (int i = 0; i < arraySelMonthOilDetail.size(); i++) {
                        StatisticsInfo info = new StatisticsInfo();
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthOilDetail.get(i);
                        info.setCarNum(objectSelMonth.getString("car_no"));
                        info.setOrgName(objectSelMonth.getString("name"));
                        info.setTime(objectSelMonth.getString("times"));
                        info.setCostAmount(objectSelMonth.getString("oil_cost"));
                        listOilInfoDetail.add(info);
                    }
                }

                listLngInfoDetail.clear();
                if(result.get("data2") != null && !result.get("data2").equals("")) {
                    JSONArray arraySelMonthLngDetail = result.getJSONArray("data2");
                    for (int i = 0; i < arraySelMonthLngDetail.size(); i++) {
                        StatisticsInfo info = new StatisticsInfo();
                        JSONObject objectSelMonth = (JSONObject) arraySelMonthLngDetail.get(i);
                        info.setCarNum(objectSelMonth.getString("car_no"));
                        info.setOrgName(objectSelMonth.getString("name"));
                        info.setTime(objectSelMonth.getString("times"));
                        info.setCostAmount(objectSelMonth.getString("lng_cost"));
                        listLngInfoDetail.add(info);
                    }
                }

                // Averages are read only in single-car mode. In team mode avgAmounts keeps the
                // zeros that executeOrgSelect set.
                if(displayMode == 1){
                    // The average array follows the type just chosen: chart2 for oil, chart4 for
                    // gas.
                    if(consumptionType == 0){
                        // 根据chart2获取各个月的平均值
                        JSONArray arrayAvgOil = result.getJSONArray("chart2");
                        for(int i = 0; i < arrayAvgOil.size(); i++){
                            JSONObject objAvgOil = arrayAvgOil.getJSONObject(i);
                            String amount = objAvgOil.getString("avg");
                            if(amount == null || amount.equals(""))
                                amount = "0";
                            // Entry i goes to slot 5 - i, so the first entry lands under the
                            // current month's bar. A blank or missing avg becomes "0".
                            avgAmounts[5 - i] = amount;
                        }
                    }else{
                        JSONArray arrayAvgLng = result.getJSONArray("chart4");
                        for(int i = 0; i < arrayAvgLng.size(); i++){
                            JSONObject objAvgLng = arrayAvgLng.getJSONObject(i);
                            String amount = objAvgLng.getString("avg");
                            if(amount == null || amount.equals(""))
                                amount = "0";
                            avgAmounts[5 - i] = amount;
                        }
                    }
                }
            }else if(resultCode == API.CODE_NETWORK_ERROR){
                // The network-error and failure codes only log. The lists keep their state, and
                // the success callback still redraws with them.
                Log.d(TAG, "网络异常");
            }else if(resultCode == API.CODE_FAILURE){
                Log.d(TAG, "操作失败");
            }

        } catch (Exception e) {
            // The exception is printed and swallowed, so the callback goes on to redraw with
            // whatever was parsed before the error.
            e.printStackTrace();
        }
    }

    // 刷新各月份的量
    private void refreshMonthlyAmount(){
        // Converts the six amount strings to integers and takes the largest of those and of the
        // averages. It then sizes each bar against that maximum and passes the maximum and each
        // bar's centre x to both diagrams. Example: bars up to 3000 and an average of 3200 give
        // maxAmount 3200.
        int maxAmount = 0;
        ArrayList<String> listAmount;
        if(consumptionType == 0)
            listAmount = listOilCost;
        else
            listAmount = listLngCost;

        for(int i = 0; i < monthlyAmounts.length; i++){
            // A month missing from the list counts as 0.
            String strAmount = i < listAmount.size() ? listAmount.get(i) : "";
            // A string ending in 万 counts ten-thousands, so "1.5万" gives 15000. Other values are
            // cut at the decimal point, so "123.7" gives 123, and an empty string gives 0.
            if(strAmount.endsWith("万")){
                float floatAmount = Float.parseFloat(strAmount.substring(0, strAmount.length() - 1));
                monthlyAmounts[i] = (int)(floatAmount * 10000);
            }else{
                if(strAmount.contains("."))
                    strAmount = strAmount.split("\\.")[0];

                if(!strAmount.equals("")){
                    monthlyAmounts[i] = Integer.parseInt(strAmount);
                }else
                    monthlyAmounts[i] = 0;
            }
        }
        //获取月份数据的最大值
        for(int amount : monthlyAmounts)
            if(maxAmount < amount)
                maxAmount = amount;

        // Averages are normalised the same way: "2.5万" becomes "25000.0" and is then cut to 25000,
        // so the maximum covers the average line as well as the bars.
        for(String amount : avgAmounts){
            // 处理一下单位
            if(amount.endsWith("万")){
                float floatAmount = Float.parseFloat(amount.substring(0, amount.length() - 1));
                amount = String.valueOf(floatAmount * 10000);
            }

            if(amount.contains("."))
                amount = amount.split("\\.")[0];

            if(maxAmount < Integer.parseInt(amount))
                maxAmount = Integer.parseInt(amount);
        }

        // The centre x of each bar column, in slot order, given to both diagrams so that the
        // line's points sit over the bars.
        int[] brokenXPos = new int[6];
        for(int j = 0; j < amountTextIds.length; j++) {
            TextView amountText = (TextView) findViewById(amountTextIds[j]);
            // The text slots run oldest to newest, but the list is newest first. Slot j shows
            // entry 5-j, so slot 5 (view_amount6) shows entry 0, the current month. A missing
            // month shows no number.
            String amountString = monthlyAmounts.length - j - 1 < listAmount.size()
                    ? listAmount.get(monthlyAmounts.length - j - 1) : "";
            amountText.setText(amountString);

            final View amountView = findViewById(amountViewIds[j]);
            final RelativeLayout layoutParent = (RelativeLayout)homeDiagram.getParent();
            // The bottom edge of the third child is used as the baseline. Dividing by 1.2 puts the
            // largest value at about 83 percent of that height. Example: a bottom of 600 px with
            // maxAmount 3000 gives 0.1667 px per unit, so an amount of 1500 draws 250 px high.
            // With maxAmount 0 the ratio is infinite or NaN, and a zero amount then yields a
            // height of 0.
            final float scaleRatio = ((float)layoutParent.getChildAt(2).getBottom()/maxAmount)/1.2f;  //底部底线
            ViewGroup.LayoutParams parms = amountView.getLayoutParams();
            // The height is written into the bar's existing layout params object, and slot j draws
            // monthlyAmounts[5 - j].
            parms.height = (int)(monthlyAmounts[monthlyAmounts.length - j - 1] * scaleRatio);

            //折线在x轴上的位置
            LinearLayout layoutAmountParent = (LinearLayout)amountView.getParent();
            // Before layout has run, these positions and the baseline above can be 0; the posted
            // re-run below recomputes them in single-car mode.
            brokenXPos[j] = layoutAmountParent.getLeft() + layoutAmountParent.getWidth()/2;
        }

        // 更新柱状图数据和折线图数据(平均值数据)
        homeDiagram.setMaxAmount(maxAmount);
        homeDiagram.setBrokenXPos(brokenXPos);
        homeDiagram.invalidate();

        brokenlineDiagram.setMaxAmount(maxAmount);
        brokenlineDiagram.setAvgAmounts(avgAmounts);
        brokenlineDiagram.setBrokenXPos(brokenXPos);
        brokenlineDiagram.invalidate();

        // Runs after the current message, once layout has happened. Single-car mode recomputes the
        // heights and positions once. Otherwise it scrolls to the rightmost bar, the current month.
        scrollStatistic.post(new Runnable() {
            @Override
            public void run() {
                if(displayMode == 1){
                    // Limits this to one re-run. Each run calls refreshMonthlyAmount, which posts
                    // another runnable, so without the flag single-car mode would repeat without
                    // end.
                    if(!relaidOut){
                        relaidOut = true;
                        refreshMonthlyAmount(); //重新加载
                    }
                }else{
                    scrollStatistic.fullScroll(HorizontalScrollView.FOCUS_RIGHT); //滚动到最右边
                }
            }
        });
    }

    /**
     * Builds a fresh adapter over the detail list for the current type and attaches it. When
     * called straight after a request, it shows the previous reply's lists until the callback
     * calls it again.
     */
    private void refreshSelectMonthDetail(){
        if(consumptionType == 0) {
            adapter = new StatisticsAdapter(getApplicationContext(), listOilInfoDetail);
        }else{
            adapter = new StatisticsAdapter(getApplicationContext(), listLngInfoDetail);
        }
            
        adapter.notifyDataSetChanged();
        listConsumptionSel.setAdapter(adapter);

        if(consumptionType == 0)
            textDetailCostLabel.setText("耗油量\n(L)");
        else
            textDetailCostLabel.setText("耗气量\n(kg)");
    }

    private void getSelectedMonthDetail(){
    }
    /**
     * Handles the oil and gas toggles and the six bars. Each branch acts only when the selection
     * really changes: it resets the highlighting and sends a new request. The refresh calls that
     * follow run at once on the data already held, and the reply's callback redraws again after
     * parsing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_type_sel_oil:
                // Switching type resets the selection to the current month, so the reply to this
                // request also redraws the six-month bars.
                if(consumptionType == 1) {
                    consumptionType = 0;
                    refreshAmountStatus();
                    viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
                    selMonthIndex = 6;
                    
                    textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_yes);
                    textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_no);                   
                    textTypeSelOil.setTextColor(getResources().getColor(R.color.white));
                    textTypeSelGas.setTextColor(getResources().getColor(R.color.title_background));
                    
                    textDetailCostLabel.setText("耗油量\n(L)");
                    textStatisticType.setText("车队月度耗油量(L)");
                    textLabelY.setText("耗\n油\n量\n(L)");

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
                    
                    textTypeSelOil.setBackgroundResource(R.drawable.yunying_btn1_no);
                    textTypeSelGas.setBackgroundResource(R.drawable.yunying_btn2_yes);                   
                    textTypeSelOil.setTextColor(getResources().getColor(R.color.title_background));
                    textTypeSelGas.setTextColor(getResources().getColor(R.color.white));
                    
                    // refreshSelectMonthDetail, called below, overwrites this label with the
                    // version that carries the unit.
                    textDetailCostLabel.setText("耗气量");
                    textStatisticType.setText("车队月度耗气量(kg)");
                    textLabelY.setText("耗\n气\n量\n(kg)");
                    
                    getMonthlyConsumption();
                    refreshMonthlyAmount();
                    refreshSelectMonthDetail();
                }
                break;
            // A bar click selects that month. Only the current-month bar, viewAmount6, sends a
            // null month, so its reply redraws the bars; the other bars only refresh the detail
            // list.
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

    @Override
    protected void executeSure(CarInfo info){
        selOrgId = info.getId();
        selTerminalId = info.getTerminal_id();
        displayMode = 1;
        // Forcing type 0 makes the oil title below certain; proceedMonthlyAmount can still switch
        // to gas when the reply arrives.
        consumptionType = 0;
        refreshAmountStatus();
        viewAmount6.setBackgroundColor(getResources().getColor(R.color.yunying_barchart_clicked));
        selMonthIndex = 6;

        textTypeSelOil.setVisibility(View.GONE);
        textTypeSelGas.setVisibility(View.GONE);

        // The diagram gets the averages currently held; fresh ones arrive with the reply and reach
        // it through refreshMonthlyAmount.
        brokenlineDiagram.setAvgAmounts(avgAmounts);
        brokenlineDiagram.setOrgMode(false);
        
		if(consumptionType == 0)
		    textStatisticType.setText("单车月度耗油量(L)");
		else
		    textStatisticType.setText("单车月度耗气量(kg)");

		textTitle.setText(info.getCar_no());
		
		getMonthlyConsumption();
        
		super.executeSure(info);
    }
    
    /**
     * Runs when an organisation is chosen. It returns to team mode for that organisation with oil
     * selected, the toggles shown and the current month selected, then requests its data. The base
     * class runs first here, while executeSure calls it last.
     */
    @Override
    protected void executeOrgSelect(String selId,String orgName) {
    	super.executeOrgSelect(selId,orgName);

        selOrgId = selId;
        displayMode = 0;
        // The fleet view has no average line, so a car's averages no longer count in the scale.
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

        brokenlineDiagram.setOrgMode(true);
        // Team mode always restarts on oil. proceedMonthlyAmount changes the type only in
        // single-car mode, so here only the toggles can switch it.
        consumptionType = 0;
        textStatisticType.setText("车队月度耗油量(L)");
        // The detail time column is labelled in months in team mode, while a single-car reply
        // labels it in days.
        textDetailTimeLabel.setText("时间\n(月)");
        textLabelY.setText("耗\n油\n量\n(L)");
        textTitle.setText(orgName);
        getMonthlyConsumption();
    }
    
}
