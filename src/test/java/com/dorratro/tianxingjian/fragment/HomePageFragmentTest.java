/*
 * Checks the home dashboard after login: the banner carousel and its dots, the vehicle counts, and
 * the five alarm tiles with their names and counts. It then taps a tile and "view more" and checks
 * the screens and extras each starts. Last, it switches to the statistics tab and checks that the
 * carousel stops there.
 */
package com.dorratro.tianxingjian.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.activity.AlarmCategoryActivity;
import com.dorratro.tianxingjian.views.activity.AlarmInfoActivity;

import org.junit.Test;

public class HomePageFragmentTest extends AppTestBase {


	@Test
	public void dashboardShowsBannersCountsAndAlarmTilesThatOpenTheAlarmScreens() throws Exception {
		Activity main = login();
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.banner_dots);
		// Dashboard data arrives asynchronously, so this waits for all three dots and for both
		// count groups to be filled before any assert reads them.
		waitFor(() -> dots.getChildCount() == 3 && !text(main, R.id.text_network_car_number).isEmpty()
				&& !text(main, R.id.text_warn_number_1).isEmpty());
		// The pager adapter reports five pages while three dots are drawn; the test pins both
		// numbers.
		assertEquals(5, ((ViewPager) main.findViewById(R.id.banner_viewPager)).getAdapter().getCount());
		assertEquals("12", text(main, R.id.text_network_car_number));
		assertEquals("9", text(main, R.id.text_online_car_number));
		assertEquals("4", text(main, R.id.text_run_car_number));
		// the alarm types chosen in the push settings (by default 62;57;47;60;61)
		String[] names = { "超速报警", "超长怠速", "超长驾驶", "异常油量", "电瓶被盗" };
		String[] counts = { "12", "2", "2", "2", "1" };
		int[] nameIds = { R.id.text_warn_name_1, R.id.text_warn_name_2, R.id.text_warn_name_3, R.id.text_warn_name_4, R.id.text_warn_name_5 };
		int[] numberIds = { R.id.text_warn_number_1, R.id.text_warn_number_2, R.id.text_warn_number_3, R.id.text_warn_number_4, R.id.text_warn_number_5 };
		// Pairs tile i with names[i] and counts[i]. For example, tile 1 must read 超速报警 with 12,
		// the same count the category test waits for.
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], text(main, nameIds[i]));
			assertEquals(counts[i], text(main, numberIds[i]));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_view_more).getVisibility());

		// the carousel moves on by itself every 3 s and the dots follow
		assertEquals(R.drawable.dot_blue, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Polls until the second dot turns blue instead of sleeping a fixed 3 s.
		waitFor(() -> shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId() == R.drawable.dot_blue);
		assertEquals(R.drawable.dot_white, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		click(main, R.id.layout_warn_1);
		// getNextStartedActivity removes the intent from the queue, so the call after the next
		// click sees only the "view more" intent.
		Intent tile = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmCategoryActivity.class.getName(), tile.getComponent().getClassName());
		// The first tile carries 62, the first of the default push types.
		assertEquals("62", tile.getStringExtra("alarmid"));
		click(main, R.id.layout_view_more);
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmInfoActivity.class.getName(), more.getComponent().getClassName());
		// The -1 default makes a missing extra fail the assert.
		assertEquals(1, more.getIntExtra("main_index", -1));

		// the statistics tab takes the dashboard's view away, and its carousel stops with it
		ViewPager banners = (ViewPager) main.findViewById(R.id.banner_viewPager);
		click(main, R.id.menu_yunying);
		// Idling runs the tab switch's pending main-thread work before the current page is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		int page = banners.getCurrentItem();
		// Four seconds is longer than the 3 s period, so a carousel still running would have
		// advanced the page by the time the next idle runs.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, banners.getCurrentItem());
	}
}
