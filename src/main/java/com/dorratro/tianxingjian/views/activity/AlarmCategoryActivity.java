/*
 * Shows a paged list of alarm records for one alarm type, picked by the "alarmid" extra and
 * bounded by the "s_date" and "e_date" extras, optionally limited to one car. On create it sets
 * the title from the alarm id, binds the adapter to infoList and loads page 1. Pull-down reloads
 * page 1, and the list's "more" action asks for page + 1 until pageCount is reached. Every request
 * goes through getWarnDetail, and its reply is parsed in proceedResult, which updates page and
 * pageCount, shows or hides the footer, and then replaces or extends infoList. page and pageCount
 * are read by the pull listener but written only by proceedResult.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.adapter.AlarmDetailAdapter;
import com.dorratro.tianxingjian.views.custom.PullDownView;
import com.dorratro.tianxingjian.views.custom.ScrollOverListView;
import com.dorratro.tianxingjian.views.model.AlarmInfo;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 报警分类界面
 */
public class AlarmCategoryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AlarmCategoryActivity.class.getSimpleName();

    private Button buttonBack;

    private TextView textTitle;
    private PullDownView mPullDownView;
    private ScrollOverListView listView;

    /**
     * The adapter holds this same instance, so the list is cleared and appended in place and never
     * reassigned.
     */
    private List<AlarmInfo> infoList = new ArrayList<AlarmInfo>();
    private AlarmDetailAdapter alarmAdapter;

    private String alarmid = "";
    private String s_date = "";
    private String e_date = "";
    private String from = "";
    private CarInfo carInfo;

    /**
     * Last page that loaded successfully; it stays 0 until the first successful reply.
     */
    private int page;
    /**
     * pageTotal from the last reply that carried pageInfo; it is 0 before then.
     */
    private int pageCount;
    /**
     * Stays null unless a "car" extra was passed; when set and non-empty it replaces the stored
     * terminal ids in requests.
     */
    private String car_terminal_id = null;

    @Override
    protected void onMainCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_category);
        initComponent();
        initDataAndEvent();
    }

    private void initComponent() {
        buttonBack = (Button) findViewById(R.id.button_back);
        textTitle = (TextView) findViewById(R.id.text_title);

        mPullDownView = (PullDownView) findViewById(R.id.listView_alarm);
        listView = mPullDownView.getListView();
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
    }

    private void initDataAndEvent() {
        Intent intent = getIntent();
        carInfo = (CarInfo) intent.getSerializableExtra("car");
        if (carInfo != null) {
            car_terminal_id = carInfo.getTerminal_id();
        }
        alarmid = intent.getStringExtra("alarmid");
        s_date = intent.getStringExtra("s_date");
        e_date = intent.getStringExtra("e_date");
        from = intent.getStringExtra("from");
        // An alarmid outside this chain leaves the title as the layout set it, and that text is
        // what the adapter receives below.
        if ("62".equals(alarmid)) {
            textTitle.setText("超速报警");
        } else if ("47".equals(alarmid)) {
            textTitle.setText("超长驾驶报警");
        } else if ("43".equals(alarmid)) {
            textTitle.setText("进区域报警");
        } else if ("42".equals(alarmid)) {
            textTitle.setText("偏线行驶报警");
        } else if ("44".equals(alarmid)) {
            textTitle.setText("出区域报警");
        } else if ("57".equals(alarmid)) {
            textTitle.setText("超长怠速报警");
        } else if ("58".equals(alarmid)) {
            textTitle.setText("碰撞报警");
        } else if ("59".equals(alarmid)) {
            textTitle.setText("侧翻报警");
        } else if ("60".equals(alarmid)) {
            textTitle.setText("异常油量报警");
        } else if ("61".equals(alarmid)) {
            textTitle.setText("电瓶被盗报警");
        } else if ("63".equals(alarmid)) {
            textTitle.setText("超时停车报警");
        }

        alarmAdapter = new AlarmDetailAdapter(this, infoList, alarmid, textTitle.getText().toString());

        listView.setAdapter(alarmAdapter);

        buttonBack.setOnClickListener(this);

        mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            public void onRefresh() {
                listView.setState(2);
                listView.changeHeaderViewByState();
                // Refresh always asks for page 1; the page field changes only once the reply
                // arrives.
                //下拉刷新,加载数据
                getWarnDetail(1);
            }

            public void onMore() {
                // This local copy shadows the field. For example, after page 2 of 3 it asks for 3;
                // after page 3 of 3 it gets 4 > 3, so the footer is removed and no request is
                // sent.
                int page = AlarmCategoryActivity.this.page + 1;
                if (page > pageCount) {  //没有更多数据
                    mPullDownView.removeFootView();
                    mPullDownView.enableAutoFetchMore(false, 1);
                    return;
                }

                getWarnDetail(page);
            }
        });

        listView.setState(2);
        listView.changeHeaderViewByState();
        getWarnDetail(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }

    /**
     * pageIndex is final so the reply callback can pass it on to proceedResult, which decides from
     * it whether to replace or append.
     */
    private void getWarnDetail(final int pageIndex) {
        // Terminal ids are picked in order: the stored preference, then the car's id if non-empty,
        // then null when opened from "home", which overrides both.
        String terminal_ids = PreferenceHelper.getTerminal_ids(this);
        if (!TextUtils.isEmpty(car_terminal_id)) {
            terminal_ids = car_terminal_id;
        }
        if ("home".equals(from)) {
            terminal_ids = null;
        }

        API.getWarnDetail(this, terminal_ids, alarmid, pageIndex, s_date, e_date, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Both success and failure stop the refresh and "more" indicators first, so the
                // list never stays in a loading state.
                mPullDownView.RefreshComplete();
                mPullDownView.notifyDidMore();

                System.out.println(s);
                proceedResult(s, pageIndex);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed request leaves page untouched, so the next onMore asks for the same
                // page again.
                Log.d(TAG, "failure--code:--->" + i);

                mPullDownView.RefreshComplete();
                mPullDownView.notifyDidMore();

                ToastManager.showMessage(mActivity, R.string.network_error);
            }
        });
    }

    private void proceedResult(String result, int pageIndex) {
        mPullDownView.RefreshComplete();
        mPullDownView.notifyDidMore();
        System.out.println(result);
        try {
            // Text that cannot be parsed into an object throws here or on the next call, and lands
            // in the catch.
            final JSONObject jsonObject = JSONObject.parseObject(result);
            int code = jsonObject.getIntValue("result");
            if (code == API.CODE_SUCCESS) {
                // A reply without a data array throws here, before the page or the list changes,
                // and falls to the catch, which shows the data-error message.
                JSONArray dataArray = jsonObject.getJSONArray("data");
                List<AlarmInfo> infos = JSON.parseArray(dataArray.toJSONString(), AlarmInfo.class);
                // The page only advances on a 200 reply with its data, so after a failed load
                // onMore asks for the same page again.
                this.page = pageIndex;
                // A reply without pageInfo is treated as the last page: the footer goes away and
                // auto-fetch is turned off.
                if (!jsonObject.containsKey("pageInfo")) {
                    mPullDownView.removeFootView();
                    mPullDownView.enableAutoFetchMore(false, 1);
                } else {
                    pageCount = jsonObject.getJSONObject("pageInfo").getIntValue("pageTotal");
                    // For example, page 1 of pageTotal 3 keeps the footer and auto-fetch on. Page
                    // 3 of 3 removes them and, because it is not page 1, tells the user there is
                    // no more.
                    if (page < pageCount) {
                        mPullDownView.addFootView();
                        mPullDownView.enableAutoFetchMore(true, 1);
                    } else {
                        mPullDownView.removeFootView();
                        mPullDownView.enableAutoFetchMore(false, 1);

                        if (page != 1) {
                            BaseActivity.showToastMessage(this, "没有更多信息");
                        }
                    }
                }

                // Page 1 comes from the first load or a refresh, so it replaces the list; any
                // later page is appended.
                if (pageIndex == 1) {
                    infoList.clear();
                }
                infoList.addAll(infos);

                alarmAdapter.notifyDataSetChanged();
            } else if (code == API.CODE_NETWORK_ERROR) {
                ToastManager.showMessage(mActivity, R.string.network_error);
            } else if (code == API.CODE_FAILURE) {
                ToastManager.showMessage(mActivity, R.string.network_error);
            } else {
                ToastManager.showMessage(mActivity, R.string.network_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.showMessage(mActivity, R.string.network_data_error);
        }
    }


}
