/*
 * Tests the alarm push settings. alarmSettings() logs in, opens settings (which binds push), waits
 * for the registration to include alarm_type and opens the type screen, setting the shared main
 * and settings fields. The first test checks the five-type limit and turns off the sound. It sets
 * an overnight window and leaves, then checks what the backend stored and the home tiles. The
 * second sets midnight to midnight and checks that it is sent as all day and shown that way on
 * reopening.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kankan.wheel.widget.WheelView;

public class AlarmPushSettingActivityTest extends AppTestBase {

	private Activity main, settings;

	/** From the me tab to settings (which binds push) and its alarm type row. */
	private Activity alarmSettings() throws Exception {
		main = login();
		click(main, R.id.menu_wo);
		click(main, R.id.lay_setting);
		settings = next(main);
		// Waiting for alarm_type keeps the later reads of the default types from racing the bind.
		waitFor(() -> device() != null && device().containsKey("alarm_type"));
		click(settings, R.id.lay_baojing_leixing);
		return next(settings);
	}

	/** The registration the server keeps for this phone's push channel. */
	private JSONObject device() {
		// BackendServer.DEVICES is keyed by push channel id; this returns null until the phone has
		// registered.
		return BackendServer.DEVICES.get(PreferenceHelper.getChannelId(RuntimeEnvironment.getApplication()));
	}


	private static CheckBox box(Activity a, int row) {
		// getChildAt needs the row to be a laid-out child of the ListView.
		return (CheckBox) ((ListView) a.findViewById(R.id.list_alarm_type)).getChildAt(row).findViewById(R.id.check_type_sel);
	}

	/** Opens a wheel panel when closed and drags the wheel to the item. */
	private static void pick(Activity a, int panel, int wheelId, int item) {
		WheelView wheel = (WheelView) a.findViewById(wheelId);
		// Height 0 means the wheel's panel is closed; clicking it and idling lays the wheel out so
		// its height can size the drag.
		if (wheel.getHeight() == 0) {
			assertTrue(a.findViewById(panel).performClick());
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// One item per third of the wheel's height. With height 300, current 0 and item 8, dy = (0
		// - 8) * 300 / 3 = -800, a drag of eight items.
		float dy = (wheel.getCurrentItem() - item) * wheel.getHeight() / 3f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// ACTION_DOWN is at y 0, while ACTION_MOVE and ACTION_UP are at dy.
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : dy, 0));
		}
		// Fails fast if the drag landed on another item.
		assertEquals(item, wheel.getCurrentItem());
	}

	/** Picks the window in the time wheels and hands it back to the settings screen. */
	private void window(Activity alarm, int startH, int startM, int endH, int endM) throws Exception {
		click(alarm, R.id.lineary_time);
		Activity wheels = next(alarm);
		pick(wheels, R.id.lay_start, R.id.wheel_hour, startH);
		pick(wheels, R.id.lay_start, R.id.wheel_minutes, startM);
		pick(wheels, R.id.lay_end, R.id.wheel_end_hour, endH);
		pick(wheels, R.id.lay_end, R.id.wheel_end_minutes, endM);
		click(wheels, R.id.button_sure);
		// Passes the wheel screen's result code and intent to the settings screen's
		// onActivityResult through the shadow.
		shadowOf(alarm).receiveResult(wheels.getIntent(), shadowOf(wheels).getResultCode(), shadowOf(wheels).getResultIntent());
	}

	@Test
	public void leavingSendsTheTickedTypesSoundAndWindowAndTheHomeTilesFollow() throws Exception {
		Activity alarm = alarmSettings();
		// the first bind registered the default types whole
		assertEquals("62;57;47;60;61", device().getString("alarm_type"));
		assertEquals("报警推送设置", text(alarm, R.id.text_title));
		String[] names = { "超速报警", "超长驾驶报警", "超长怠速报警", "异常油量报警", "电瓶被盗报警", "偏线行驶报警", "进区域报警", "出区域报警" };
		for (int i = 0; i < 8; i++) {
			View row = ((ListView) alarm.findViewById(R.id.list_alarm_type)).getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text_alarm_name)).getText().toString());
			// The first five rows start ticked and the rest unticked.
			assertEquals(i < 5, box(alarm, i).isChecked());
		}
		// a sixth type is refused; 电瓶被盗 out, 偏线行驶 in
		box(alarm, 5).performClick();
		// A sixth tick is refused with this toast and the box stays unticked.
		assertEquals("最多只能选择5个报警类型", ShadowToast.getTextOfLatestToast());
		assertFalse(box(alarm, 5).isChecked());
		box(alarm, 4).performClick();
		box(alarm, 5).performClick();
		assertTrue(box(alarm, 5).isChecked());
		// Turns the alarm sound off; this is why alarm_tip reads "0" below.
		alarm.findViewById(R.id.toggle_alarm_effect).performClick();
		// from 22:30 to 06:00 the next day
		click(alarm, R.id.toggle_24hours_accept);
		window(alarm, 22, 30, 6, 0);
		assertEquals("起止时间   第一天的22:30 - 第二天的06:00", text(alarm, R.id.text_time));

		click(alarm, R.id.button_back);
		waitFor(alarm::isFinishing);
		JSONObject device = device();
		// 61 has been dropped and 42 added at the end.
		assertEquals("62;47;57;60;42", device.getString("alarm_type"));
		assertEquals("0", device.getString("alarm_tip"));
		// Times are sent with seconds, as HH:mm:ss.
		assertEquals("22:30:00", device.getString("start"));
		assertEquals("06:00:00", device.getString("over"));

		// Closing settings and resuming the main screen lets the home tiles reload the new types.
		settings.finish();
		resume(main);
		click(main, R.id.menu_main);
		String[] tiles = { "超速报警", "超长驾驶", "超长怠速", "异常油量", "偏线行驶" };
		int[] ids = { R.id.text_warn_name_1, R.id.text_warn_name_2, R.id.text_warn_name_3, R.id.text_warn_name_4, R.id.text_warn_name_5 };
		for (int i = 0; i < 5; i++) {
			// The fifth tile now shows 偏线行驶 in place of 电瓶被盗.
			assertEquals(tiles[i], text(main, ids[i]));
		}
	}

	@Test
	public void aMidnightToMidnightPickMeansAllDayAtTheServerAndOnReopening() throws Exception {
		Activity alarm = alarmSettings();
		click(alarm, R.id.toggle_24hours_accept);
		// Sets a real window first, so the midnight-to-midnight pick replaces an existing one.
		window(alarm, 8, 0, 18, 0);
		window(alarm, 0, 0, 0, 0);
		// A midnight-to-midnight window hides the time row.
		assertEquals(View.GONE, alarm.findViewById(R.id.lineary_time).getVisibility());
		click(alarm, R.id.button_back);
		waitFor(alarm::isFinishing);
		assertEquals("00:00:00", device().getString("start"));
		// All day is sent as 00:00:00 to 23:59:59.
		assertEquals("23:59:59", device().getString("over"));
		click(settings, R.id.lay_baojing_leixing);
		// On reopening, the all-day window is read back and the time row stays hidden.
		assertEquals(View.GONE, next(settings).findViewById(R.id.lineary_time).getVisibility());
	}
}
