/*
 * Opens the map monitor and checks its markers against the test backend. The markers are keyed by
 * the car number in their snippet, and each one's state colour is compared with the matching state
 * drawable. With nothing chosen every car is drawn, and the speed button opens every info window.
 * Picking the Tianjin group in the drawer and pressing sure redraws only its five cars, with their
 * info windows still open.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Native graphics give the bitmaps real pixels, which the colour checks read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapMonitorActivityTest extends AppTestBase {

	/** The markers by the car number they carry. */
	private static Map<String, Marker> markers(AMap map) {
		Map<String, Marker> m = new HashMap<String, Marker>();
		for (Marker marker : map.getMapScreenMarkers()) {
			// Car numbers are the keys, so two markers with the same snippet would leave only the
			// last one in the map.
			m.put(marker.getSnippet(), marker);
		}
		return m;
	}

	/** The colour in the middle of the state icon, drawn at the foot of the marker. */
	private static int iconColour(Marker marker) {
		Bitmap b = marker.getIcons().get(0).getBitmap();
		// Samples the middle column, 16 pixels above the bottom edge of the marker bitmap, where
		// the state icon is drawn.
		return b.getPixel(b.getWidth() / 2, b.getHeight() - 16);
	}

	private static int colour(int drawable) {
		// The reference colour is pixel (16, 16) of the state drawable itself.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(16, 16);
	}

	@Test
	public void mapShowsTheChosenCarsWithTheirStatesAndSpeedsAndReloadsOnSure() throws Exception {
		Activity main = login();
		click(main, R.id.menu_jiankong);
		click(main, R.id.lay_map);
		MapMonitorActivity monitor = (MapMonitorActivity) next(main);
		AMap map = ((MapView) monitor.findViewById(R.id.map)).getMap();
		// nothing chosen yet: every car of the organisation
		waitFor(() -> map.getMapScreenMarkers().size() == 12);
		Marker driving = markers(map).get("京A12345");
		assertEquals(39.9087, driving.getPosition().latitude, 1e-9);
		assertEquals(colour(R.drawable.car_status_driving_icon), iconColour(driving));
		assertEquals(colour(R.drawable.car_status_pause_icon), iconColour(markers(map).get("京A23456")));
		assertEquals(colour(R.drawable.car_status_offline_icon), iconColour(markers(map).get("京A34567")));
		assertEquals(colour(R.drawable.car_status_driving_icon), iconColour(markers(map).get("京A45678")));

		click(monitor, R.id.button_speed);
		// The speed button opens every marker's info window, which shows plate and speed.
		for (Marker m : map.getMapScreenMarkers()) {
			assertTrue(m.isInfoWindowShown());
		}
		assertEquals("京A12345 时速:62km/h", texts(monitor.getInfoWindow(driving)));

		// the drawer's choice: the Tianjin group
		click(monitor, R.id.button_select_vehicle);
		ListView tree = ((PullToRefreshListView) monitor.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The drawer's tree counts as loaded once the root group is at index 1.
		waitFor(() -> rowOf(tree, "京运物流集团") == 1);
		tap(tree, "京运物流集团");
		tree.getAdapter().getView(rowOf(tree, "天津车队"), null, tree).findViewById(R.id.img_check).performClick();
		click(monitor, R.id.button_sure);
		// Five markers remain, one for each Tianjin car, and the speed windows stay open.
		waitFor(() -> map.getMapScreenMarkers().size() == 5);
		assertEquals(new HashSet<String>(Arrays.asList("津A11111", "津A22222", "津B33333", "津A44444", "冀A55555")),
				markers(map).keySet());
		assertTrue(markers(map).get("津A22222").isInfoWindowShown());
		assertEquals(colour(R.drawable.car_status_pause_icon), iconColour(markers(map).get("津A22222")));
	}
}
