/*
 * Tests the service network screens reached from the maintenance tab: the list of offices, the
 * stations of one office, a station's detail and dialling. Dialling is checked through the
 * ACTION_DIAL intent that the activity starts, read back by dialled. The second test replaces the
 * saved session key with one the backend refuses, so the detail's first load fails. It then
 * restores the key and pulls the scroll view to load the detail, after which a further pull must
 * not open a new progress dialog.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.views.custom.PullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServiceOfficesActivityTest extends AppTestBase {

	/** From the maintenance tab's 服务网点 to the stations of 华北服务处. */
	private Activity stations() throws Exception {
		Activity main = login();
		click(main, R.id.menu_weibao);
		click(main, R.id.lay_service_state);
		Activity offices = next(main);
		ListView list = (ListView) offices.findViewById(R.id.listView_alarm);
		// Two offices are expected, in a fixed order, before one is tapped.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(0, rowOf(list, "华北服务处"));
		assertEquals(1, rowOf(list, "华东服务处"));
		tap(list, "华北服务处");
		return next(offices);
	}


	/** The number the phone app is opened with. */
	private static String dialled(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// getSchemeSpecificPart drops the scheme and its colon, leaving the bare number for
		// comparison.
		return intent.getData().getSchemeSpecificPart();
	}

	@Test
	public void officeStationsDetailAndDialling() throws Exception {
		Activity stations = stations();
		ListView list = ((PullDownView) stations.findViewById(R.id.listView_alarm)).getListView();
		waitFor(() -> text(stations, R.id.text_station_number).equals("华北服务处 (4)"));
		// The adapter holds the four stations plus two more entries, which is why the first
		// station checked sits at 3.
		assertEquals(2 + 4, list.getAdapter().getCount());
		assertEquals(3, rowOf(list, "北京海淀服务站 北京市海淀区西三旗建材城中路12号 拨号"));
		// the row's dial button: the station's first service number
		View row = list.getAdapter().getView(3, null, list);
		// performClick returns true only when a click listener is set, so this also proves that
		// the dial button is wired.
		assertTrue(row.findViewById(R.id.button_dial).performClick());
		assertEquals("400-555-0102", dialled(stations));

		tap(list, "北京海淀服务站 北京市海淀区西三旗建材城中路12号 拨号");
		Activity detail = next(stations);
		waitFor(() -> detail.findViewById(R.id.lay_container).getVisibility() == View.VISIBLE);
		assertEquals("北京海淀服务站", text(detail, R.id.text_name));
		assertEquals("北京市海淀区西三旗建材城中路12号", text(detail, R.id.text_address));
		// The contacts text starts with a space before each name.
		assertEquals(" 王师傅 李师傅", text(detail, R.id.text_contacts));
		assertEquals("400-555-0102", text(detail, R.id.text_hot_tel));
		assertEquals("13900000102", text(detail, R.id.text_phone));
		assertEquals("刘洋", text(detail, R.id.text_director));
		assertEquals("13800000102", text(detail, R.id.text_director_phone));

		// the call button: service numbers, mobiles, the director's mobile
		click(detail, R.id.button_call);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup phones = (ViewGroup) dialog.findViewById(R.id.phone_layout);
		// The dialog lists four numbers in this order: service line, office line, mobile and the
		// director's mobile.
		assertEquals("400-555-0102 010-55500102 13900000102 13800000102", texts(phones));
		// Child 2 of the layout dials the second listed number, the office line.
		assertTrue(phones.getChildAt(2).performClick());
		// Choosing a number dismisses the dialog before the dialler starts.
		assertFalse(dialog.isShowing());
		assertEquals("010-55500102", dialled(detail));
	}

	/** A refused first load leaves the detail empty; a pull loads it, and then pulling is off. */
	@Test
	public void refusedDetailLoadsOnAPullOnce() throws Exception {
		Activity stations = stations();
		ListView list = ((PullDownView) stations.findViewById(R.id.listView_alarm)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 6);
		// The real key is read first so it can be restored after the refused load.
		String key = PreferenceHelper.getKey(stations);
		PreferenceHelper.savaKey(stations, "expired");
		tap(list, "北京朝阳服务站 北京市朝阳区东四环中路39号 拨号");
		Activity detail = next(stations);
		waitForToast("网络错误!");
		// A failed load leaves the detail container hidden rather than showing empty fields.
		assertEquals(View.GONE, detail.findViewById(R.id.lay_container).getVisibility());

		PreferenceHelper.savaKey(stations, key);
		View pull = detail.findViewById(R.id.pull_refresh_scrollview);
		drag(pull);
		waitFor(() -> detail.findViewById(R.id.lay_container).getVisibility() == View.VISIBLE);
		assertEquals("北京朝阳服务站", text(detail, R.id.text_name));
		assertEquals("13900000101\n13700000101", text(detail, R.id.text_phone));
		// pulling is off once the detail is shown: no new request
		Dialog progress = ShadowDialog.getLatestDialog();
		drag(pull);
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	/** A finger pulling the view down. */
	private static void drag(View v) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10 and makes ten moves of 30 px, 10 ms apart, to y 310. It
		// lifts at y 310 after 200 ms, and idling then runs whatever the gesture posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 30, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 310, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
