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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens a wheel panel and drags the wheel to the item, one item height per item. */
	private static void pick(Activity a, int panel, int wheelId, int item) {
		WheelView wheel = (WheelView) a.findViewById(wheelId);
		if (wheel.getHeight() == 0) {
			assertTrue(a.findViewById(panel).performClick());
			pass(100);
		}
		float dy = (wheel.getCurrentItem() - item) * wheel.getHeight() / 3f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : dy, 0));
		}
		assertEquals(item, wheel.getCurrentItem());
	}

	private static int yesterday(Activity a, int wheelId) {
		return ((WheelView) a.findViewById(wheelId)).getCurrentItem() - 1;
	}

	@Test
	public void trackOfYesterdayShowsWithItsEndsAndMileageAndPlays() throws Exception {
		Activity car = openFirstCar();
		click(car, R.id.text_track);
		Activity track = next(car);
		AMap map = ((MapView) track.findViewById(R.id.map)).getMap();
		// today so far: nothing before 08:00
		waitFor(() -> !map.getPolylines().isEmpty() || "该时间段没有轨迹数据".equals(ShadowToast.getTextOfLatestToast()));

		click(track, R.id.lay_date);
		Activity range = next(track);
		pick(range, R.id.lay_start, R.id.wheel_month_date, yesterday(range, R.id.wheel_month_date));
		pick(range, R.id.lay_end, R.id.wheel_end_month_date, yesterday(range, R.id.wheel_end_month_date));
		pick(range, R.id.lay_end, R.id.wheel_end_hour, 23);
		click(range, R.id.button_sure);
		assertTrue(range.isFinishing());
		shadowOf(track).receiveResult(range.getIntent(), shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());

		// yesterday 京A12345 drove out from 08:00 and was back at 18:00: a point every 10 minutes, 1 km apart
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		waitFor(() -> text(track, R.id.text_start_descript).contains(date));
		assertEquals("起点: " + date + " 08:00:00 北京市朝阳区建国路88号", text(track, R.id.text_start_descript));
		assertEquals("终点: " + date + " 18:00:00 北京市朝阳区建国路88号", text(track, R.id.text_end_descript));
		assertEquals("里程: 60km", text(track, R.id.text_mileage));
		List<LatLng> line = map.getPolylines().get(0).getPoints();
		assertEquals(61, line.size());
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(R.drawable.start_drive_icon, markers.get(0).getOptions().getIcon().getResId());
		assertEquals(R.drawable.end_drive_icon, markers.get(1).getOptions().getIcon().getResId());
		assertEquals(39.9087, markers.get(0).getPosition().latitude, 0);
		assertEquals(116.4605, markers.get(1).getPosition().longitude, 0);

		// the car moves a point every 300 ms
		click(track, R.id.button_play);
		assertEquals("暂停", text(track, R.id.button_play));
		pass(900);
		Marker moving = map.getMapScreenMarkers().get(2);
		assertEquals(line.get(3).latitude, moving.getPosition().latitude, 0);
		assertEquals(line.get(3).longitude, moving.getPosition().longitude, 0);
		pass(60 * 300);
		assertEquals("播放", text(track, R.id.button_play));
		assertEquals(line.get(60).latitude, moving.getPosition().latitude, 0);
	}

	@Test
	public void rangePickerRefusesAnEndBeforeTheStartAndMoreThan31Days() throws Exception {
		Activity range = start(new android.content.Intent(RuntimeEnvironment.getApplication(), DateWheelActivity.class));
		String now = text(range, R.id.text_end_time);
		// the end wheels stand at the end time: a day back keeps its hour and minute
		pick(range, R.id.lay_end, R.id.wheel_end_month_date, yesterday(range, R.id.wheel_end_month_date));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()) + now.substring(11), text(range, R.id.text_end_time));
		click(range, R.id.button_sure);
		assertEquals("结束时间不能小于开始时间!", ShadowToast.getTextOfLatestToast());
		assertFalse(range.isFinishing());

		// a year back: 1 January
		pick(range, R.id.lay_start, R.id.wheel_year, 8);
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1) + "年01月01日 00:00", text(range, R.id.text_start_time));
		click(range, R.id.button_sure);
		assertEquals("查询时间范围不能超过31天", ShadowToast.getTextOfLatestToast());
		assertFalse(range.isFinishing());
	}
}
