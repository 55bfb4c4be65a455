/*
 * Shows the cars whose terminal ids are saved in preferences as markers on an AMap map, fetched on
 * creation and again whenever executeSure is called. Each marker icon is rendered from the hidden
 * lay_mark_view after it is filled with that car's number and status. carMarkers maps each marker
 * back to its CarInfo, so the info window adapter can show the car number and speed. A button
 * toggles the speed windows of all markers, and the activity's lifecycle calls are forwarded to
 * the MapView.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 地图监控: 侧边栏选中的车辆(保存的terminal_ids)显示在地图上, 每辆车一个标记
 */
public class MapMonitorActivity extends SecondDataDrawerBaseActivity implements AMap.InfoWindowAdapter {
	private View layMarkView;
	private TextView textCarNo;
	private ImageView imgMarker;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Whether speed windows are on; this also applies to markers added by later reloads.
	 */
	private boolean speedShown;
	/**
	 * Filled and cleared together with the map's markers by showCars.
	 */
	private Map<Marker, CarInfo> carMarkers = new HashMap<Marker, CarInfo>();

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMainContentView(R.layout.activity_map_monitor_content);
		layMarkView = findViewById(R.id.lay_mark_view);
		textCarNo = (TextView) layMarkView.findViewById(R.id.text_car_no);
		imgMarker = (ImageView) layMarkView.findViewById(R.id.img_marker);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs its onCreate before getMap is used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setInfoWindowAdapter(this);

		// 显示/隐藏所有车辆的时速窗口
		findViewById(R.id.button_speed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedShown = !speedShown;
				for (Marker m : carMarkers.keySet()) {
					if (speedShown) {
						m.showInfoWindow();
					} else {
						m.hideInfoWindow();
					}
				}
			}
		});
		textTitle.setText(R.string.map_monitor);
		setBottomVisible(true);
		getCarsLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void getCarsLocation() {
		showProgressDialog(this, "数据加载中...");
		// Terminal ids are read from preferences on each call, so a reload picks up a new
		// selection.
		API.getCarsLocationInfo(this, PreferenceHelper.getTerminal_ids(this), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				// The dialog is closed first in both callbacks; toasts go to the static current
				// activity.
				hideProgressDialog();
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					if (jsonObject.getIntValue("result") == API.CODE_SUCCESS) {
						showCars(JSON.parseArray(jsonObject.getString("data"), CarInfo.class));
					} else {
						ToastManager.showMessage(mActivity, R.string.network_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showMessage(mActivity, R.string.network_data_error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
				hideProgressDialog();
				ToastManager.showMessage(mActivity, R.string.network_error);
			}
		});
	}

	/**
	 * 每辆车的标记由lay_mark_view画成: 车牌号和状态图标(同SingleCarLocDetailActivity: 2离线/3行驶/5暂停, 其他无图标)
	 */
	private void showCars(List<CarInfo> cars) {
		// Clearing both the map and carMarkers leaves no stale marker or lookup entry from a
		// previous load.
		aMap.clear();
		carMarkers.clear();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (CarInfo car : cars) {
			LatLng latLng = new LatLng(car.getLat(), car.getLng());
			builder.include(latLng);
			// The one shared lay_mark_view is filled for each car and snapshotted by fromView, so
			// text and icon must be set before addMarker; for example, state 3 gets the driving
			// icon, while state 4 gets resource 0 and no icon.
			textCarNo.setText(car.getCar_no());
			int state = car.getState();
			imgMarker.setImageResource(state == 2 ? R.drawable.car_status_offline_icon
					: state == 3 ? R.drawable.car_status_driving_icon : state == 5 ? R.drawable.car_status_pause_icon : 0);
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).snippet(car.getCar_no())
					.icon(BitmapDescriptorFactory.fromView(layMarkView)));
			carMarkers.put(marker, car);
			if (speedShown) {
				marker.showInfoWindow();
			}
		}
		if (!cars.isEmpty()) {
			// Fits all cars with 50 pixels of padding; this is skipped for an empty list, which
			// has no bounds.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		CarInfo car = carMarkers.get(marker);
		View view = getLayoutInflater().inflate(R.layout.mark_window_info, null);
		((TextView) view.findViewById(R.id.text_car_no)).setText(car.getCar_no());
		// The red span starts at index 3, after the three-character label, so for speed 60 it
		// colors "60km/h".
		SpannableString speed = new SpannableString("时速:" + car.getSpeed() + "km/h");
		speed.setSpan(new ForegroundColorSpan(0xffff0000), 3, speed.length(), 0);
		((TextView) view.findViewById(R.id.text_speed)).setText(speed);
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null leaves the whole window to getInfoWindow.
		return null;
	}

	@Override
	protected void executeSure() {
		getCarsLocation();
	}
}
