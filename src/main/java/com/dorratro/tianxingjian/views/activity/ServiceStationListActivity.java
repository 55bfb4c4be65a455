/*
 * Lists the service stations of the ServiceOffice passed in the intent under "ServiceOffice". The
 * stations are requested on start and on every pull-down refresh. Each successful reply replaces
 * the whole station list, puts the office name and station count in the header, and notifies the
 * adapter. Tapping a row opens ServiceStationDetailActivity with that station as the "station"
 * extra. The adapter and the click handler share one stations list, so it is changed in place
 * rather than reassigned.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.adapter.ServiceStationAdapter;
import com.dorratro.tianxingjian.views.custom.PullDownView;
import com.dorratro.tianxingjian.views.custom.ScrollOverListView;
import com.dorratro.tianxingjian.views.model.ServiceOffice;
import com.dorratro.tianxingjian.views.model.ServiceStation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ServiceStationListActivity extends BaseActivity implements View.OnClickListener {
	private Button buttonBack;
	private TextView textStationNumber;
	private PullDownView mPullDownView;
	private ScrollOverListView listView;
	private ServiceOffice so;
	private ServiceStationAdapter adapter;
	/**
	 * The adapter is built over this instance, so refreshes clear and refill it in place.
	 */
	private List<ServiceStation> stations = new ArrayList<>();
	private View header;

	private int pageNum = 1;
	private int pageSize = 10;
	private int pageCount = 1;


	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_office_station_list);
		initComponent();
		initDataAndEvent();
	}

	private void initComponent() {

		// Inflated without a parent because initDataAndEvent adds it to the list as a header view.
		header = getLayoutInflater().inflate(R.layout.layout_service_station_header, null);
		textStationNumber = (TextView) header.findViewById(R.id.text_station_number);
		header.setClickable(true);
		buttonBack = (Button) findViewById(R.id.button_back);

		mPullDownView = (PullDownView) findViewById(R.id.listView_alarm);
		listView = mPullDownView.getListView();
		listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);

		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				getServiceStations();
			}

			public void onMore() {

			}
		});

	}


	private void initDataAndEvent() {
		buttonBack.setOnClickListener(this);
		// The extra must be present: its name fills the header, and its id is sent with every
		// station request.
		so = (ServiceOffice) getIntent().getSerializableExtra("ServiceOffice");
		textStationNumber.setText(so.getName());


		// The header is added before setAdapter, which older Android versions require for list
		// headers.
		listView.addHeaderView(header);
		adapter = new ServiceStationAdapter(this, stations);
		listView.setAdapter(adapter);

		getServiceStations();
		listView.setState(2);
		listView.changeHeaderViewByState();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				System.out.println("position:--->"+position);
				// Header rows come before stations in the position count, and the first two
				// positions are treated as non-station rows. Position 2 maps to stations.get(0)
				// and position 5 to index 3, while taps at 0 or 1 do nothing.
				if(position>1){
					position-=2;
					System.out.println("realPosition:--->"+position);
					Intent intent = new Intent(ServiceStationListActivity.this,
					 ServiceStationDetailActivity.class);
					 ServiceStation station=stations.get(position);
					 intent.putExtra("station", station);
					 startActivity(intent);
				}
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void getServiceStations() {
        // Each request fetches the complete list for the office with no page argument, so every
        // refresh reloads everything.
        API.getServiceStations(this, so.getId(), new TextHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println(responseString);
                // Both handlers reset the pull-down view the same way first, so the refresh
                // indicator ends even if the reply then fails to parse.
                mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				mPullDownView.removeFootView();
				//设置是否启动自动加载更多的功能
				mPullDownView.enableAutoFetchMore(false, 1);
                proceedResult(responseString);
            }

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				mPullDownView.removeFootView();
				//设置是否启动自动加载更多的功能
				mPullDownView.enableAutoFetchMore(false, 1);
                ToastManager.showMessage(mActivity, R.string.network_error);
            }
        });
    }


	private void proceedResult(String result) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			int code = jsonObject.getIntValue("result");
			if (code == API.CODE_SUCCESS) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				// A missing data array makes toJSONString throw, which ends in the data-error
				// toast below. An empty array clears the list and shows a count of 0.
				List<ServiceStation> serviceList = JSON.parseArray(dataArray.toJSONString(), ServiceStation.class);
				stations.clear();
				stations.addAll(serviceList);
				// For an office named X with three stations, the header reads "X (3)".
				textStationNumber.setText(so.getName() + " (" + stations.size() + ")");
				adapter.notifyDataSetChanged();
			} else if (code == API.CODE_NETWORK_ERROR) {
				ToastManager.showMessage(mActivity, R.string.network_error);
			} else if (code == API.CODE_FAILURE) {
				ToastManager.showMessage(mActivity, R.string.network_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showMessage(mActivity, R.string.network_data_error);
		}
	}

	/**
	 * Only the back button registers this listener, so any click here closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}

}
