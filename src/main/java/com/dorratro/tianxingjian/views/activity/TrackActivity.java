/*
 * Loads one car's track points for a time range and draws them as a line with start and end
 * markers. It replays the track by moving a car marker one point every 300 ms on a Handler.
 * points, playIndex, playing and carMarker are shared by playTask, pause and showTrack, and
 * getTrack always pauses and rewinds before a load replaces the points. The range comes from
 * DateWheelActivity's result, and executeSure switches to another car while keeping the range.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 轨迹回放: 一辆车在所选时间段(默认今天0点到现在)的轨迹, 可播放; 侧边栏点选车辆即换车
 */
public class TrackActivity extends DataDrawerBaseActivity implements View.OnClickListener {
	private MapView mapView;
	private AMap aMap;
	private TextView textMileage, textStartDescript, textEndDescript;
	private Button buttonPlay;
	private CarInfo carInfo;
	private Date start, end;
	private JSONArray points = new JSONArray();
	private Marker carMarker;
	/**
	 * The next point to move to; it is kept while paused, so playback resumes where it stopped.
	 */
	private int playIndex;
	private boolean playing;
	private Handler handler = new Handler();

	/** 每300ms把车移到下一个点, 到终点停止 */
	private Runnable playTask = new Runnable() {
		@Override
		public void run() {
			JSONObject p = points.getJSONObject(playIndex);
			if (carMarker == null) {
				// The marker is created on the first step after each showTrack, which clears the
				// map and nulls carMarker.
				carMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng(p))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_status_driving_icon)));
			} else {
				carMarker.setPosition(latLng(p));
			}
			carMarker.setRotateAngle(-p.getIntValue("direction"));
			// Example with three points: the runs at indices 0 and 1 schedule the next step; the
			// run at 2 makes playIndex 3, rewinds to 0 and pauses, leaving the car on the last
			// point.
			if (++playIndex < points.size()) {
				handler.postDelayed(this, 300);
			} else {
				playIndex = 0;
				pause();
			}
		}
	};

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMainContentView(R.layout.activity_track_content);
		setBottomVisible(false);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs its onCreate before getMap is called.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		textMileage = (TextView) findViewById(R.id.text_mileage);
		textStartDescript = (TextView) findViewById(R.id.text_start_descript);
		textEndDescript = (TextView) findViewById(R.id.text_end_descript);
		buttonPlay = (Button) findViewById(R.id.button_play);
		buttonPlay.setOnClickListener(this);
		findViewById(R.id.lay_date).setOnClickListener(this);

		// The intent must carry a CarInfo under "carInfo"; the title and the first load use it.
		carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
		textTitle.setText(carInfo.getCar_no());
		// 同DateWheelActivity的默认时间段
		Calendar calendar = Calendar.getInstance();
		end = calendar.getTime();
		// If the screen is opened at 14:35, the range runs from 00:00:00 today to 14:35.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		start = calendar.getTime();
		getTrack();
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
		// Removing pending steps first keeps playTask from touching the map after it is destroyed.
		handler.removeCallbacks(playTask);
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_date:
			startActivityForResult(new Intent(this, DateWheelActivity.class), 1);
			break;
		case R.id.button_play:
			if (playing) {
				pause();
			} else if (!points.isEmpty()) {
				playing = true;
				buttonPlay.setText("暂停");
				handler.post(playTask);
			}
			break;
		default:
			break;
		}
	}

	private void pause() {
		playing = false;
		buttonPlay.setText("播放");
		handler.removeCallbacks(playTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is taken as a new range from the Date extras start and end; a cancel keeps
		// the old range.
		if (resultCode == RESULT_OK) {
			start = (Date) data.getSerializableExtra("start");
			end = (Date) data.getSerializableExtra("end");
			getTrack();
		}
	}

	@Override
	protected void executeSure(CarInfo carInfo) {
		// Switching car keeps the current start and end.
		this.carInfo = carInfo;
		textTitle.setText(carInfo.getCar_no());
		getTrack();
	}

	private void getTrack() {
		// Stopping playback before the request keeps playTask from stepping through points that
		// the response replaces.
		pause();
		playIndex = 0;
		showProgressDialog(this, "数据加载中...");
		API.getCarTrack(this, carInfo.getTerminal_id(), start, end, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				hideProgressDialog();
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					if (jsonObject.getIntValue("result") == API.CODE_SUCCESS) {
						showTrack(jsonObject.getJSONArray("data"));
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
				ToastManager.showMessage(mActivity, R.string.network_data_error);
			}
		});
	}

	/**
	 * 画出轨迹线和起终点, 里程为终点减起点的里程
	 */
	private void showTrack(JSONArray data) {
		aMap.clear();
		// clear removed the old car marker, so the reference is dropped and playTask creates a new
		// one.
		carMarker = null;
		// Stored even when empty, so the play button then does nothing.
		points = data;
		if (points.isEmpty()) {
			textMileage.setText("");
			textStartDescript.setText("");
			textEndDescript.setText("");
			ToastManager.showMessage(mActivity, "该时间段没有轨迹数据");
			return;
		}
		List<LatLng> line = new ArrayList<LatLng>();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < points.size(); i++) {
			LatLng latLng = latLng(points.getJSONObject(i));
			line.add(latLng);
			builder.include(latLng);
		}
		aMap.addPolyline(new PolylineOptions().addAll(line).color(0xff1e88e5));
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(line.get(0))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_drive_icon)));
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(line.get(line.size() - 1))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_drive_icon)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

		JSONObject first = points.getJSONObject(0), last = points.getJSONObject(points.size() - 1);
		// For example, mileage 1200 at the first point and 1350 at the last gives 150km.
		textMileage.setText("里程: " + (last.getIntValue("mileage") - first.getIntValue("mileage")) + "km");
		textStartDescript.setText("起点: " + first.getString("time") + " " + first.getString("postion"));
		textEndDescript.setText("终点: " + last.getString("time") + " " + last.getString("postion"));
	}

	private static LatLng latLng(JSONObject point) {
		// A missing lat or lng reads as 0.
		return new LatLng(point.getDoubleValue("lat"), point.getDoubleValue("lng"));
	}
}
