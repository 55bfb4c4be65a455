/*
 * Robolectric tests for the track screen and its date-range picker, run against the loopback
 * backend with the main looper's clock advanced by hand. The helpers open a wheel panel and drag
 * its wheel by touch events. The first test picks a range, hands the picker's result back to the
 * track screen, and checks the ends, the mileage, the markers and the playback. The second test
 * checks that the picker refuses bad ranges.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class TrackActivityTest extends AppTestBase {


	/** Lets the clock run (layout, delayed tasks). */
	private static void pass(long ms) {
		// Advances the paused main looper's clock by ms, running every task that falls due within
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens a wheel panel and drags the wheel to the item, one item height per item. */
	private static void pick(Activity a, int panel, int wheelId, int item) {
		WheelView wheel = (WheelView) a.findViewById(wheelId);
		// A height of zero means the panel is still collapsed. Clicking it and letting 100 ms pass
		// lays the wheel out, so it has a real height to drag against.
		if (wheel.getHeight() == 0) {
			assertTrue(a.findViewById(panel).performClick());
			pass(100);
		}
		// Takes a third of the wheel's height as one item. With height 300, current item 5 and
		// target 8, dy = (5 - 8) * 100 = -300, which drags up three items.
		float dy = (wheel.getCurrentItem() - item) * (wheel.getHeight() / 3);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// DOWN lands at y 0, and MOVE and UP land at dy, so the whole drag covers exactly dy
			// pixels.
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : dy, 0));
		}
		assertEquals(item, wheel.getCurrentItem());
	}

	@Test
	public void trackOfTheWholeDayShowsWithItsEndsAndMileageAndPlays() throws Exception {
		Activity car = openFirstCar();
		click(car, R.id.text_track);
		Activity track = next(car);
		AMap map = ((MapView) track.findViewById(R.id.map)).getMap();
		// today so far
		waitFor(() -> !map.getPolylines().isEmpty());

		// today to 23:59: the start stays at 00:00
		click(track, R.id.lay_date);
		Activity range = next(track);
		pick(range, R.id.lay_end, R.id.wheel_end_hour, 23);
		pick(range, R.id.lay_end, R.id.wheel_end_minutes, 59);
		click(range, R.id.button_sure);
		assertTrue(range.isFinishing());
		// Robolectric does not deliver a finished activity's result by itself, so the picker's
		// code and intent are handed to the track screen here.
		shadowOf(track).receiveResult(range.getIntent(), shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());

		// 京A12345 drives out from 00:00 and is back at 23:50: a point every 10 minutes, 1 km apart
		String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		// The end label changes only once the requested range has loaded, so the test waits for it
		// before checking the other labels.
		waitFor(() -> text(track, R.id.text_end_descript).contains("23:50:00"));
		assertEquals("起点: " + date + " 00:00:00 北京市朝阳区建国路88号", text(track, R.id.text_start_descript));
		assertEquals("终点: " + date + " 23:50:00 北京市朝阳区建国路88号", text(track, R.id.text_end_descript));
		assertEquals("里程: 143km", text(track, R.id.text_mileage));
		List<LatLng> line = map.getPolylines().get(0).getPoints();
		// 24 hours with one point every 10 minutes makes 144 points, 00:00 through 23:50. The 143
		// one-kilometre steps between them give the 143 km mileage.
		assertEquals(144, line.size());
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(R.drawable.start_drive_icon, markers.get(0).getOptions().getIcon().getResId());
		assertEquals(R.drawable.end_drive_icon, markers.get(1).getOptions().getIcon().getResId());
		assertEquals(39.9087, markers.get(0).getPosition().latitude, 0);
		assertEquals(116.4605, markers.get(1).getPosition().longitude, 0);

		// the car moves a point every 300 ms
		click(track, R.id.button_play);
		assertEquals("暂停", text(track, R.id.button_play));
		pass(900);
		// Index 2 is the moving car, added after the start and end markers. After 900 ms at 300 ms
		// a point, it stands on point 3.
		Marker moving = map.getMapScreenMarkers().get(2);
		assertEquals(line.get(3).latitude, moving.getPosition().latitude, 0);
		assertEquals(line.get(3).longitude, moving.getPosition().longitude, 0);
		// 143 more steps carry the car to the last point, index 143, where playback stops and the
		// button text reverts.
		pass(143 * 300);
		assertEquals("播放", text(track, R.id.button_play));
		assertEquals(line.get(143).latitude, moving.getPosition().latitude, 0);
	}

	@Test
	public void rangePickerRefusesAnEndBeforeTheStartAndMoreThan31Days() throws Exception {
		Activity range = start(new android.content.Intent(RuntimeEnvironment.getApplication(), DateWheelActivity.class));
		String now = text(range, R.id.text_end_time);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// the end wheels stand at the end time: a year back, on 1 January, keeps its hour and minute
		pick(range, R.id.lay_end, R.id.wheel_end_year, 8);
		// substring(11) skips the 11 characters of the date part and keeps " HH:mm", so only the
		// date is expected to change.
		assertEquals((year - 1) + "年01月01日" + now.substring(11), text(range, R.id.text_end_time));
		click(range, R.id.button_sure);
		assertEquals("结束时间不能小于开始时间!", ShadowToast.getTextOfLatestToast());
		assertFalse(range.isFinishing());

		// from 1 January a year back to 1 January this year
		pick(range, R.id.lay_start, R.id.wheel_year, 8);
		assertEquals((year - 1) + "年01月01日 00:00", text(range, R.id.text_start_time));
		pick(range, R.id.lay_end, R.id.wheel_end_year, 9);
		click(range, R.id.button_sure);
		assertEquals("查询时间范围不能超过31天", ShadowToast.getTextOfLatestToast());
		assertFalse(range.isFinishing());
	}
}
