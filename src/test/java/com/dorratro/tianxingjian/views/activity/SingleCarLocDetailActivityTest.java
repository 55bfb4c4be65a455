/*
 * Tests the single-car map screen: the car marker's position, icon and heading, the speed info
 * window, and nearby service stations within a chosen range, drawn with a circle. It also covers
 * the drawer that switches cars and the shortcut buttons that start other screens with this car.
 * assertCar is the shared check of the marker, the title and the camera each time a car is shown.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.views.model.CarInfo;

import org.junit.Test;

import java.util.List;

public class SingleCarLocDetailActivityTest extends AppTestBase {


	private static AMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private void assertCar(Activity car, String no, double lat, double lng, int icon, int direction) {
		// The car's marker is expected first among the on-screen markers; station markers follow
		// it.
		Marker m = map(car).getMapScreenMarkers().get(0);
		assertEquals(no, text(car, R.id.text_title));
		assertEquals(no, m.getSnippet());
		assertEquals(lat, m.getPosition().latitude, 0);
		assertEquals(lng, m.getPosition().longitude, 0);
		assertEquals(icon, m.getOptions().getIcon().getResId());
		// The marker's rotate angle is the negated heading, so a heading of 90 is stored as -90.
		assertEquals(-direction, m.getOptions().getRotateAngle(), 0);
		// Only the camera target's latitude is compared. Zoom 12 is the single-car view; a station
		// search changes it to 10.
		assertEquals(lat, map(car).getCameraPosition().target.latitude, 0);
		assertEquals(12, map(car).getCameraPosition().zoom, 0);
	}

	@Test
	public void carShowsItsPositionSpeedNearbyStationsAndShortcuts() throws Exception {
		SingleCarLocDetailActivity car = openFirstCar();
		waitFor(() -> !map(car).getMapScreenMarkers().isEmpty());
		assertCar(car, "京A12345", 39.9087, 116.4605, R.drawable.car_status_driving_icon, 90);
		assertEquals("累计里程208210km", text(car, R.id.text_mile));
		Marker carMarker = map(car).getMapScreenMarkers().get(0);

		click(car, R.id.button_speed);
		assertTrue(carMarker.isInfoWindowShown());
		// getInfoWindow is called directly to build the window the map would show for this marker.
		View window = car.getInfoWindow(carMarker);
		assertEquals("京A12345", ((TextView) window.findViewById(R.id.text_car_no)).getText().toString());
		assertEquals("时速:62km/h", ((TextView) window.findViewById(R.id.text_speed)).getText().toString());
		click(car, R.id.button_speed);
		assertFalse(carMarker.isInfoWindowShown());

		// stations within 30 km: 北京朝阳 2.5 km, 北京海淀 18.6 km
		click(car, R.id.button_station);
		assertEquals(View.VISIBLE, car.findViewById(R.id.lay_station_range).getVisibility());
		click(car, R.id.text_range_30);
		// Three markers means the car plus two stations.
		waitFor(() -> map(car).getMapScreenMarkers().size() == 3);
		assertEquals(View.GONE, car.findViewById(R.id.lay_station_range).getVisibility());
		List<Marker> markers = map(car).getMapScreenMarkers();
		assertEquals("北京朝阳服务站", markers.get(1).getSnippet());
		assertEquals("北京海淀服务站", markers.get(2).getSnippet());
		// The circle radius is in metres: the 30 km choice gives 30000.
		assertEquals(30000, map(car).getCircles().get(0).getRadius(), 0);
		assertEquals(10, map(car).getCameraPosition().zoom, 0);

		// a tapped station opens its detail
		assertTrue(car.onMarkerClick(markers.get(1)));
		Activity detail = next(car);
		waitFor(() -> text(detail, R.id.text_name).equals("北京朝阳服务站"));
		// the station button takes the stations and the circle away
		click(car, R.id.button_station);
		assertEquals(1, map(car).getMapScreenMarkers().size());
		assertTrue(map(car).getCircles().isEmpty());

		// shortcuts: the screens get this car under the keys they read
		Object[][] shortcuts = { { R.id.text_warn_detail, AlarmInfoActivity.class, 1 },
				{ R.id.text_remote_diagnose, RemoteDiagnoseActivity.class, 3 },
				{ R.id.text_oil_gas_statistics, ConsumptionActivity.class, 2 } };
		for (Object[] s : shortcuts) {
			click(car, (Integer) s[0]);
			Intent intent = shadowOf(car).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), intent.getComponent().getClassName());
			// The car travels as a serialized CarInfo under the "car" key; its terminal id
			// identifies the first car.
			assertEquals("13800010001", ((CarInfo) intent.getSerializableExtra("car")).getTerminal_id());
			// The read defaults to true, so a false result proves that showBottom was set to
			// false.
			assertFalse(intent.getBooleanExtra("showBottom", true));
			assertEquals(s[2], intent.getIntExtra("main_index", -1));
		}
		click(car, R.id.text_track);
		Activity track = next(car);
		assertEquals(TrackActivity.class, track.getClass());
		assertEquals("京A12345", text(track, R.id.text_title));
	}

	/** The car's drawer switches cars; a standing car shows paused; a range without stations says so. */
	@Test
	public void drawerSwitchesCarAndARangeWithoutStationsIsTold() throws Exception {
		SingleCarLocDetailActivity car = openFirstCar();
		waitFor(() -> !map(car).getMapScreenMarkers().isEmpty());
		ListView tree = ((PullToRefreshListView) car.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		click(car, R.id.button_select_vehicle);
		// The tree shows two rows once it has loaded, before any group is opened.
		waitFor(() -> tree.getAdapter().getCount() == 2);
		tap(tree, "京运物流集团");
		tap(tree, "天津车队");
		tap(tree, "津A22222");
		waitFor(() -> text(car, R.id.text_mile).equals("累计里程141326km"));
		// online and standing: paused
		assertCar(car, "津A22222", 39.03, 117.71, R.drawable.car_status_pause_icon, 60);

		click(car, R.id.button_select_vehicle);
		tap(tree, "津B33333");
		waitFor(() -> text(car, R.id.text_mile).equals("累计里程118960km"));
		click(car, R.id.button_station);
		click(car, R.id.text_range_30);
		// When no station is in range, only the car marker stays and no circle is drawn.
		waitForToast("没有在此范围搜到服务站!");
		assertEquals(1, map(car).getMapScreenMarkers().size());
		assertTrue(map(car).getCircles().isEmpty());
	}
}
