/*
 * Tests the alarm event list. The first test taps the overspeed home tile: a saved terminal id
 * doesn't narrow it, ten rows load, and the footer loads the last two rows and then goes away. The
 * second picks today on the counts screen, opens the off-line row, and checks the single event,
 * its line and its map image.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.views.custom.PullDownView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

public class AlarmCategoryActivityTest extends AppTestBase {

	/**
	 * The rows live in the ListView inside the PullDownView.
	 */
	private static ListView list(Activity a) {
		return ((PullDownView) a.findViewById(R.id.listView_alarm)).getListView();
	}

	@Test
	public void overspeedTileListsTheOrganisationsEventsInTwoPages() throws Exception {
		// the board's drawer picked one car; the home tile counts the whole organisation, and so lists it
		PreferenceHelper.saveTerminal_ids(RuntimeEnvironment.getApplication(), "13800010001");
		Activity main = login();
		// Tapping before the tile shows 12 could open the list before counts were loaded.
		waitFor(() -> "12".equals(((TextView) main.findViewById(R.id.text_warn_number_1)).getText().toString()));
		click(main, R.id.layout_warn_1);
		Activity events = next(main);
		assertEquals("超速报警", ((TextView) events.findViewById(R.id.text_title)).getText().toString());
		ListView list = list(events);
		// The first page holds ten rows.
		waitFor(() -> rowsOf(list).size() == 10);
		// Event dates are relative to today, so the expected text is built from LocalDate.now();
		// row 2 is from yesterday.
		String day = LocalDate.now().minusDays(1).toString();
		assertEquals("超速报警 车牌号: 京A45678 所属组织: 北京冷链组 发生时间: " + day + " 21:27:59 持续时长: 7分40秒 最高车速: 108km/h 北京市顺义区机场高速",
				rowsOf(list).get(2));

		// the footer's "加载更多": the second and last page
		ListAdapter a = list.getAdapter();
		// The footer sits at the adapter's last position; getView builds it so it can be clicked.
		View more = a.getView(a.getCount() - 1, null, list);
		assertEquals("加载更多", texts(more));
		more.performClick();
		// 12 is 10 from the first page plus 2 from the second and last page.
		waitFor(() -> rowsOf(list).size() == 12);
		waitForToast("没有更多信息");
		// After the last page the footer is removed, so no footer views remain.
		assertEquals(0, list.getFooterViewsCount());
		day = LocalDate.now().minusDays(6).toString();
		assertEquals("超速报警 车牌号: 津A22222 所属组织: 天津车队 发生时间: " + day + " 07:35:15 持续时长: 1分26秒 最高车速: 86km/h 天津市滨海新区京津塘高速",
				rowsOf(list).get(11));
	}

	@Test
	public void aDayPickedOnTheCountsScreenListsThatDaysEventsWithTheirLine() throws Exception {
		Activity main = login();
		click(main, R.id.menu_jiankong);
		click(main, R.id.lay_alarm);
		Activity counts = next(main);
		ListView countList = list(counts);
		waitFor(() -> rowsOf(countList).size() == 8);
		// the day wheel touched and let go where it stands: today
		View wheel = counts.findViewById(R.id.wheel_day);
		// All coordinates are 0, so the wheel doesn't move but still gets a full touch sequence
		// ending in ACTION_UP.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
		// Waits until the off-line row with 1 event appears in the reloaded counts.
		waitFor(() -> rowOf(countList, "偏线行驶报警 1条") > 0);
		tap(countList, "偏线行驶报警 1条");
		Activity events = next(counts);
		ListView list = list(events);
		waitFor(() -> rowsOf(list).size() == 1);
		// today's time is clamped to the server's start when it is later
		assertEquals("偏线行驶报警 车牌号: 京B78901 所属组织: 北京车队 发生时间: " + LocalDate.now()
				+ " hh:mm:ss 持续时长: 2小时12分3秒 绑定线路: 京津高速线路 北京市昌平区京藏高速", rowsOf(list).get(0).replaceFirst("\\d\\d:\\d\\d:\\d\\d", "hh:mm:ss"));
		// the row's static map picture, from the map service's stand-in
		ImageView map = (ImageView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.img_location);
		// The map picture loads asynchronously, so this polls until the ImageView has a drawable.
		waitFor(() -> map.getDrawable() != null);
	}
}
