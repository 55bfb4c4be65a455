/*
 * Lists service offices from the server in a ListView and opens ServiceStationListActivity with
 * the tapped office as an intent extra. The offices list given to the adapter is refilled in place
 * on each successful load, followed by notifyDataSetChanged.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.adapter.ServiceOfficeAdapter;
import com.dorratro.tianxingjian.views.model.ServiceOffice;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务网点: 服务站所属的办事处列表, 点击进入该办事处的服务站列表
 */
public class ServiceOfficesActivity extends SecondDrawerBaseActivity {
	private List<ServiceOffice> offices = new ArrayList<ServiceOffice>();
	private ServiceOfficeAdapter adapter;

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		setMainContentView(R.layout.activity_service_area);
		textTitle.setText("服务网点");
		buttonSelectVehicle.setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.listView_alarm);
		adapter = new ServiceOfficeAdapter(this, offices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ServiceOfficesActivity.this, ServiceStationListActivity.class);
				// The position indexes offices directly, as no header rows are added to this list;
				// the ServiceOffice extra must be Serializable or Parcelable for putExtra.
				intent.putExtra("ServiceOffice", offices.get(position));
				startActivity(intent);
			}
		});
		getServiceOffices();
	}

	private void getServiceOffices() {
		showProgressDialog(getResources().getString(R.string.yunying_data_loading));
		API.getServiceStateAreas(this, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, String result) {
				// The dialog closes in both callbacks before any result handling.
				hideProgressDialog();
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					if (jsonObject.getIntValue("result") == API.CODE_SUCCESS) {
						// Cleared and refilled rather than replaced, so the list object given to
						// the adapter keeps holding the data.
						offices.clear();
						// The data array is serialized back to text and parsed into ServiceOffice
						// objects; a missing or malformed array ends in the catch with
						// network_data_error.
						offices.addAll(JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), ServiceOffice.class));
						adapter.notifyDataSetChanged();
					} else {
						// A non-success result code leaves the old list shown.
						ToastManager.showMessage(mActivity, R.string.network_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showMessage(mActivity, R.string.network_data_error);
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, String errors, Throwable error) {
				hideProgressDialog();
				ToastManager.showMessage(mActivity, R.string.network_error);
			}
		});
	}
}
