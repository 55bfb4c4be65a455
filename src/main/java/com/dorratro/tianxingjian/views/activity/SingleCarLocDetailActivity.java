/*
 * Shows one vehicle on an AMap map, polls its real-time position every three minutes, and lets the
 * user search for service stations within 30, 50 or 100 km of it. The car passed in the launching
 * intent's "car" extra is held in carInfo, which every refresh mutates in place and every child
 * screen receives. A single-thread scheduler fires DataRefreshTask, which only posts to handler,
 * so the network request and the map updates that follow run on the thread that created the
 * handler. Station results become markers plus a circle, tracked in stationMarks, mapMark and
 * circle, and cleared together whenever the car marker is redrawn or the user toggles the search
 * off.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.model.CarInfo;
import com.dorratro.tianxingjian.views.model.ServiceStation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class SingleCarLocDetailActivity extends DataDrawerBaseActivity implements View.OnClickListener,
		AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {
	private static final String TAG = SingleCarLocDetailActivity.class
			.getSimpleName();
	private TextView textStationTip;
	private ImageView imgCar;
	private TextView textTrack;
	private TextView textMile;
	private TextView textWarnDetail;
	private TextView textRemoteDiagnose;
	private TextView textOilGasFree;
	private MapView mapView;
	private AMap aMap;
	private CarInfo carInfo;
	private LinearLayout layMore, layMoreContent;
	private Button buttonDrag, buttonSpeed, buttonStationRange;
	private LinearLayout layStationRange;
	private TextView textRange30, textRange50, textRange100;
	private Circle circle;

	/**
	 * Markers for the current station results. Each entry is also a key in mapMark, and
	 * clearStationMark empties both together.
	 */
	private List<Marker> stationMarks = new ArrayList<Marker>();
	/**
	 * Maps a station marker back to the station it was built from, so onMarkerClick can open that
	 * station's detail screen.
	 */
	private Map<Marker, ServiceStation> mapMark = new HashMap<Marker, ServiceStation>();
	/**
	 * Recreated by refreshDataImmediately and shut down in onDestroy. At most one live scheduler
	 * exists, because the previous one is shut down before a new one is made.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Receives the scheduler's messages and ignores their content: each message triggers one
	 * real-time fetch. Passing through the handler moves that work off the scheduler thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getCarRealTimeInfo();
		}
	};
	/**
	 * The car's own marker. It is replaced, not moved, on every position update, and the info
	 * window and click callbacks compare against it.
	 */
	private Marker locaMarker;
	/**
	 * Decides which way the next drag-button click animates. It flips as soon as an animation
	 * starts, not when it ends.
	 */
	private boolean isDragDown = false;

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMainContentView(R.layout.activity_single_car_loc_detail);

		// Views are bound first because mapView is read from the layout there. MapView.onCreate
		// must then run before initMap asks it for the map.
		initComponent();
		mapView.onCreate(savedInstanceState);
		initDataAnEvent();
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic task so it no longer posts refresh messages after the screen is gone.
		if (scheduledExecutorService != null
				&& !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = null;
		super.onDestroy();
		mapView.onDestroy();
	}

	private void initComponent() {
		textStationTip = (TextView) findViewById(R.id.text_station_tip);
		imgCar = (ImageView) findViewById(R.id.img_car);
		textTrack = (TextView) findViewById(R.id.text_track);
		textMile = (TextView) findViewById(R.id.text_mile);
		textWarnDetail = (TextView) findViewById(R.id.text_warn_detail);
		textRemoteDiagnose = (TextView) findViewById(R.id.text_remote_diagnose);
		textOilGasFree = (TextView) findViewById(R.id.text_oil_gas_statistics);
		mapView = (MapView) findViewById(R.id.map);
		layMore = (LinearLayout) findViewById(R.id.lay_more);
		layMoreContent = (LinearLayout) findViewById(R.id.lay_more_content);
		buttonDrag = (Button) findViewById(R.id.button_drag);
		buttonSpeed = (Button) findViewById(R.id.button_speed);
		buttonStationRange = (Button) findViewById(R.id.button_station);
		layStationRange = (LinearLayout) findViewById(R.id.lay_station_range);
		textRange30 = (TextView) findViewById(R.id.text_range_30);
		textRange50 = (TextView) findViewById(R.id.text_range_50);
		textRange100 = (TextView) findViewById(R.id.text_range_100);

		// 隐藏底部标签
		setBottomVisible(false);
	}

	private void initDataAnEvent() {
		// The launching intent must carry a CarInfo under "car"; the title and every request below
		// read it.
		carInfo = (CarInfo) getIntent().getSerializableExtra("car");
		if (this.textTitle == null) {
			System.out.println("title is null");
		}
		this.textTitle.setText(carInfo.getCar_no());

		textTrack.setOnClickListener(this);
		textWarnDetail.setOnClickListener(this);
		textRemoteDiagnose.setOnClickListener(this);
		textOilGasFree.setOnClickListener(this);
		buttonDrag.setOnClickListener(this);
		buttonSpeed.setOnClickListener(this);
		buttonStationRange.setOnClickListener(this);
		textRange30.setOnClickListener(this);
		textRange50.setOnClickListener(this);
		textRange100.setOnClickListener(this);

		// Placeholder until the first fetch. The colour span starts at index 4, after the
		// four-character label, so with mileage 0 it covers "0km".
		String mileage = "累计里程" + "0" + "km";
		SpannableString mileageText = new SpannableString(mileage);
		mileageText.setSpan(new ForegroundColorSpan(0xff72c6f7), 4,
				mileageText.length(), 0);
		textMile.setText(mileageText);

		initMap();

		// Starts polling right away, and this also performs the first fetch.
		refreshDataImmediately();
	}

	private void initMap() {
		aMap = mapView.getMap();
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 标准地图

		// Marker info windows are built by this activity's getInfoWindow and getInfoContents.
		aMap.setInfoWindowAdapter(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMarkerClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_speed:
			// Toggles the car marker's info window. Before the first successful fetch there is no
			// marker, so the click does nothing.
			if (carInfo != null && locaMarker != null) {
				if (locaMarker.isInfoWindowShown()) {
					System.out.println("hide");
					locaMarker.hideInfoWindow();
				} else {
					System.out.println("show");
					locaMarker.showInfoWindow();
				}
			}
			break;
		case R.id.text_track:
			track();
			break;
		case R.id.text_warn_detail:
			// Child screens receive the current carInfo object along with a "main_index" value and
			// "showBottom" set to false. Only the track screen uses the key "carInfo" instead.
			Intent intent = new Intent(this, AlarmInfoActivity.class);
			intent.putExtra("main_index", 1);
			intent.putExtra("car", carInfo);
			intent.putExtra("showBottom", false);
			startActivity(intent);
			break;
		case R.id.text_remote_diagnose:
			Intent remoteIntent = new Intent(this, RemoteDiagnoseActivity.class);
			remoteIntent.putExtra("main_index", 3);
			remoteIntent.putExtra("car", carInfo);
			remoteIntent.putExtra("showBottom", false);
			startActivity(remoteIntent);
			break;
		case R.id.text_oil_gas_statistics:
			Intent oilIntent = new Intent(this, ConsumptionActivity.class);
			oilIntent.putExtra("main_index", 2);
			oilIntent.putExtra("showBottom", false);
			oilIntent.putExtra("car", carInfo);
			startActivity(oilIntent);

			break;
		case R.id.button_drag:
			if (!isDragDown) {
				dragDown();
			} else {
				dragUp();
			}
			break;
		// Each range option requests stations within that many kilometres of the car's last known
		// position.
		case R.id.text_range_30:
			getRangeStations(30);
			break;
		case R.id.text_range_50:
			getRangeStations(50);
			break;
		case R.id.text_range_100:
			getRangeStations(100);
			break;
		case R.id.button_station:
			searchStation();
			break;
		default:
			break;
		}
	}

	/**
	 * Acts as a toggle. When station markers exist and at least one is visible, all results and
	 * the circle are removed; when markers exist but none is visible, nothing happens. With no
	 * results, the range picker is shown or hidden instead, and a picker in the INVISIBLE state is
	 * left as it is.
	 */
	public void searchStation() {
		if (stationMarks.isEmpty() == false) {
			for (Marker m : stationMarks) {
				if (m.isVisible()) {
					// 说明目前是显示的，需要删除
					clearStationMark();
					break;
				}
			}
		} else {
			// 显示范围选择框
			if (layStationRange.getVisibility() == View.GONE) {
				layStationRange.setVisibility(View.VISIBLE);
			} else if (layStationRange.getVisibility() == View.VISIBLE) {
				layStationRange.setVisibility(View.GONE);
			}
		}
	}

	private void track() {
		Intent intent = new Intent(this, TrackActivity.class);
		intent.putExtra("carInfo", carInfo);
		startActivity(intent);
	}

	private void dragDown() {
		// The height is read at click time. Before layout it is 0, so the panel would not move.
		final int height = layMoreContent.getHeight();

		// Slides layMore down by the content height less one pixel over 300 ms. dragUp plays the
		// same range in reverse.
		ObjectAnimator animator = ObjectAnimator.ofFloat(layMore,
				"translationY", 0.0f, height - 1);
		animator.setDuration(300);
		animator.start();
		System.out.println("dragDown");
		isDragDown = true;
	}

	private void dragUp() {
		final int height = layMoreContent.getHeight();

		ObjectAnimator animator = ObjectAnimator.ofFloat(layMore,
				"translationY", height - 1, 0.0f);
		animator.setDuration(300);
		animator.start();

		System.out.println("dragUp");
		isDragDown = false;
	}

	/**
	 * Called from handler on each scheduled tick. Both outcomes hide the progress dialog shown by
	 * refreshDataImmediately.
	 */
	private void getCarRealTimeInfo() {
		API.getCarRealTimeInfo(this, carInfo.getTerminal_id(),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String result) {
						BaseActivity.hideProgressDialog();
						System.out.println(result);
						proceedCarRealTimeInfo(result);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String error, Throwable throwable) {
						BaseActivity.hideProgressDialog();

						ToastManager.showMessage(mActivity,
								R.string.network_data_error);
					}
				});
	}

	/**
	 * Only the first element of "data" is read. Every non-success code shows the same
	 * network-error toast. A missing or empty data array, or text that is not JSON, raises an
	 * exception before any setter runs and ends in the data-error toast.
	 */
	private void proceedCarRealTimeInfo(String result) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			int code = jsonObject.getIntValue("result");
			if (code == API.CODE_SUCCESS) {
				JSONObject obj = jsonObject.getJSONArray("data").getJSONObject(
						0);
				// Fields are written into the shared carInfo in place, so screens opened later get
				// these values.
				carInfo.setLat(obj.getDoubleValue("lat"));
				carInfo.setLng(obj.getDoubleValue("lng"));
				carInfo.setSpeed(obj.getIntValue("speed"));
				carInfo.setMileage(obj.getIntValue("mileage"));
				carInfo.setState(obj.getIntValue("state"));
				carInfo.setWarn(obj.getIntValue("warn"));
				carInfo.setPostion(obj.getString("postion"));
				carInfo.setDirection(obj.getIntValue("direction"));

				updateCarInfo(carInfo);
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

	private void updateCarInfo(CarInfo carInfo) {
		final LatLng latLng = new LatLng(carInfo.getLat(), carInfo.getLng());

		// Example: mileage 1234 gives the label followed by "1234km". The span from index 4 to the
		// end colours only the number and the unit.
		String mileage = "累计里程" + carInfo.getMileage() + "km";
		SpannableString mileageText = new SpannableString(mileage);
		mileageText.setSpan(new ForegroundColorSpan(0xff72c6f7), 4,
				mileageText.length(), 0);
		textMile.setText(mileageText);

		// 设置位置
		CameraUpdate update = CameraUpdateFactory.changeLatLng(latLng);
		// On every refresh the camera recentres on the car and resets the zoom to 12, which undoes
		// any pan or zoom by the user.
		aMap.moveCamera(update);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12.0f));

		// 设置导航箭头
		MarkerOptions markerOptions = new MarkerOptions();
		// The centre anchor makes the icon rotate about the car's position.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(latLng);
		markerOptions.snippet(carInfo.getCar_no());

		// 设定状态[2=离线/3=行驶/5=暂停]
		if (carInfo.getState() == 2) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.car_status_offline_icon));
		} else if (carInfo.getState() == 3) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.car_status_driving_icon));
		} else if (carInfo.getState() == 5) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.car_status_pause_icon));
		}

		// The old marker is removed before the new one is added, so only one car marker exists.
		if (locaMarker != null) {
			locaMarker.remove();
			locaMarker = null;
		}
		locaMarker = aMap.addMarker(markerOptions);
		// Direction is negated before it is used as the marker's rotate angle; for example,
		// direction 90 gives -90.
		locaMarker.setRotateAngle(-carInfo.getDirection());

		// Station results and their circle are centred on the car's position at search time, so
		// they are dropped whenever the car marker is redrawn.
		clearStationMark();
	}

	/**
	 * 获得周围服务点信息
	 */
	private void getRangeStations(final int radius) {
		// 关闭选择范围框
		BaseActivity.showProgressDialog(this, "数据加载中...");
		layStationRange.setVisibility(View.GONE);
		// The search uses carInfo's current coordinates. Before the first successful fetch these
		// are whatever the launching CarInfo held.
		API.getRangeStation(this, carInfo.getLat(), carInfo.getLng(), radius,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String result) {
						BaseActivity.hideProgressDialog();
						System.out.println("RangeStations:--->" + result);
						proceedStationsResult(result, radius);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String error, Throwable throwable) {
						BaseActivity.hideProgressDialog();

						ToastManager.showMessage(mActivity,
								R.string.network_data_error);
					}
				});
	}

	/**
	 * Each element of "data" is converted to a ServiceStation by field mapping. An empty or
	 * missing array only shows a toast and leaves existing markers alone. Other result codes share
	 * one network-error toast, and parse failures show the data-error toast.
	 */
	private void proceedStationsResult(String result, int radius) {
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			int code = jsonObject.getIntValue("result");
			if (code == API.CODE_SUCCESS) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				if (dataArray != null && dataArray.isEmpty() == false) {
					List<ServiceStation> stations = new ArrayList<ServiceStation>();
					for (int i = 0; i < dataArray.size(); i++) {
						final JSONObject obj = dataArray.getJSONObject(i);
						final ServiceStation station = JSONObject.toJavaObject(
								obj, ServiceStation.class);
						stations.add(station);
					}
					// 显示圆圈
					// 更新服务站
					updataServiceStations(stations, radius);
				} else {
					ToastManager.showMessage(mActivity, "没有在此范围搜到服务站!");
				}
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

	/**
	 * Removes every station marker, both lookup collections and the circle. It also works when
	 * nothing is shown.
	 */
	private void clearStationMark() {
		// 清除周围服务站点
		for (Marker m : stationMarks) {
			m.remove();
			m.destroy();
		}
		stationMarks.clear();
		mapMark.clear();

		if (circle != null) {
			circle.remove();
			circle = null;
		}
	}

	/**
	 * 向地图添加服务服务站
	 * 
	 * @param stations
	 */
	private void updataServiceStations(List<ServiceStation> stations, int radius) {
		// 清除周围服务站点
		clearStationMark();

		// The bounds collect every station plus the car, so the first camera move frames all of
		// them.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (final ServiceStation s : stations) {
			MarkerOptions options = new MarkerOptions();
			final double lat = s.getLat();
			final double lng = s.getLng();

			final LatLng latLng = new LatLng(lat, lng);
			builder.include(latLng);

			options.position(latLng);
			options.snippet(s.getName());

			// 测量并融合在一起
			textStationTip.setText(s.getName());
			textStationTip.requestLayout();

			System.out.println("width:" + textStationTip.getMeasuredWidth());
			System.out.println("height:" + textStationTip.getMeasuredHeight());

			Utils.convertViewToBitmap(textStationTip,
					textStationTip.getMeasuredWidth(),
					textStationTip.getMeasuredHeight());
			textStationTip.buildDrawingCache();
			Bitmap topBitmap = textStationTip.getDrawingCache();

			Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.station_icon);
			// Utils.megerBitmap combines the label bitmap and the station icon into one marker
			// image.
			Bitmap mergedBitmap = Utils.megerBitmap(topBitmap, bottomBitmap);
			options.icon(BitmapDescriptorFactory.fromBitmap(mergedBitmap));
			// Example: a 40-pixel label and a 60-pixel icon give (40 + 30) / 100 = 0.7, which is
			// halfway down the icon's height below the label.
			float anchorY = (topBitmap.getHeight() + (bottomBitmap.getHeight() / 2f))
					/ (topBitmap.getHeight() + bottomBitmap.getHeight());
			options.anchor(0.5f, anchorY);

			Marker marker = aMap.addMarker(options);
			stationMarks.add(marker);
			mapMark.put(marker, s);
		}

		final LatLng centerlatLng = new LatLng(carInfo.getLat(),
				carInfo.getLng());
		// The radius arrives in kilometres and the circle takes metres, so 30 becomes 30000. Fill
		// and stroke use the same translucent colour.
		circle = aMap.addCircle(new CircleOptions().center(centerlatLng)
				.radius(radius * 1000).fillColor(0x4d55a5dc)
				.strokeColor(0x4d55a5dc).strokeWidth(1));
		builder.include(centerlatLng);

		// Right after the bounds move, the camera recentres on the car and, for the three offered
		// radii, sets a fixed zoom. The final view is therefore centred on the car, and any other
		// radius keeps the zoom the bounds produced.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerlatLng));
		if (radius == 100) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(8.2f));
		} else if (radius == 50) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(9.2f));
		} else if (radius == 30) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(10.0f));
		}
	}

	// 地图事件
	@Override
	public View getInfoContents(Marker mark) {
		View view = null;
		if (locaMarker.equals(mark)) {
			view = getLayoutInflater().inflate(R.layout.mark_window_info, null);
			TextView textCarNo = (TextView) view.findViewById(R.id.text_car_no);
			TextView textSpeed = (TextView) view.findViewById(R.id.text_speed);

			textCarNo.setText(carInfo.getCar_no());
			String speed = "时速:<font color='#ff00ff00'>" + carInfo.getSpeed()
					+ "km/h</font>";
			Spanned spanned = Html.fromHtml(speed);

			textSpeed.setText(spanned);
			System.out.println("getInfoContents");
		}

		return view;
	}

	@Override
	public View getInfoWindow(Marker mark) {
		View view = null;
		if (locaMarker.getSnippet().equals(mark.getSnippet())) {
			view = getLayoutInflater().inflate(R.layout.mark_window_info, null);
			TextView textCarNo = (TextView) view.findViewById(R.id.text_car_no);
			TextView textSpeed = (TextView) view.findViewById(R.id.text_speed);

			textCarNo.setText(carInfo.getCar_no());
			String speed = "时速:" + carInfo.getSpeed() + "km/h";
			SpannableString titleText = new SpannableString(speed);
			titleText.setSpan(new ForegroundColorSpan(0xffff0000), 3,
					titleText.length(), 0);
			textSpeed.setText(titleText);

			System.out.println("getInfoWindow");
		}
		return view;
	}

	@Override
	public boolean onMarkerClick(Marker mark) {
		boolean result = false;
		if (mark.equals(locaMarker)) {
			result = false;
		} else {
			ServiceStation ss = mapMark.get(mark);
			Intent intent = new Intent(this,
					ServiceStationDetailActivity.class);
			intent.putExtra("station", ss);
			startActivity(intent);

			result = true;
		}
		return result;
	}

	@Override
	protected void executeSure(CarInfo carInfo) {
		System.out.println(carInfo);
		this.carInfo = carInfo;
		textTitle.setText(this.carInfo.getCar_no());

		refreshDataImmediately();
	}

	/**
	 * Shuts down any running scheduler before creating a new one, so switching cars never leaves
	 * two polling loops. The zero initial delay makes the first fetch happen at once, then every
	 * three minutes at a fixed rate.
	 */
	private void refreshDataImmediately() {
		if (scheduledExecutorService != null
				&& !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = null;
		// 首次进来，首先需要进行数据加载
		BaseActivity.showProgressDialog(this, "数据加载中...");
		// 首次不进行延时
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每3分钟更新一次。
		scheduledExecutorService.scheduleAtFixedRate(new DataRefreshTask(), 0,
				3, TimeUnit.MINUTES);
	}

	/**
	 * Runs on the scheduler thread and only posts a message; the fetch itself happens in handler.
	 */
	class DataRefreshTask implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(9);
		}
	}

	/**
	 * Renders a station name onto a copy of the station_name_back image. The source bitmap is
	 * recycled once drawn, because its pixels now live in the new ARGB_8888 bitmap. breakText
	 * counts how many characters fit across the bitmap's width at a 26-pixel text size.
	 */
	private Bitmap drawStationBitmap(String stationName) {
		Bitmap backBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.station_name_back);
		Bitmap bitmap = Bitmap.createBitmap(backBitmap.getWidth(),
				backBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(backBitmap, 0, 0, null);
		backBitmap.recycle();

		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(26f);
		paint.setTextAlign(Paint.Align.CENTER);

		int breakText = paint.breakText(stationName, true, bitmap.getWidth(),
				null);
		canvas.drawText(stationName, 0, breakText - 1, 10,
				paint.getFontMetrics().bottom, paint);

		return bitmap;
	}
}
