/*
 * Drives the alarm counts screen: eight type rows, year, month and day wheels, and the vehicle
 * drawer. open() sets the shared alarm and list fields, so it must run before wheel, turn, pick or
 * category. The tests cover organisation counts, then a picked day, then chosen cars; the car
 * shortcut until Sure with no car; and end-of-month days plus a refused request.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.views.custom.PullDownView;
import com.dorratro.tianxingjian.views.model.CarInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class AlarmInfoActivityTest extends AppTestBase {

	/**
	 * Same order as the count rows, so counts() can pair them by index.
	 */
	private static final String[] TYPES = { "超速报警", "超长驾驶报警", "超长怠速报警", "异常油量报警", "电瓶被盗报警", "偏线行驶报警", "进区域报警",
			"出区域报警" };
	/**
	 * Both set by open() for the screen under test.
	 */
	private Activity alarm;
	private ListView list;

	private Activity open(Activity from) throws Exception {
		alarm = next(from);
		list = ((PullDownView) alarm.findViewById(R.id.listView_alarm)).getListView();
		return alarm;
	}

	/** The eight types in their order with these counts. */
	private static List<String> counts(int... n) {
		// counts needs at least eight values. For example, counts(12, 2, 2, 2, 1, 2, 2, 1) starts
		// with "超速报警 12条".
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < TYPES.length; i++) {
			l.add(TYPES[i] + " " + n[i] + "条");
		}
		return l;
	}

	private WheelView wheel(int id) {
		return (WheelView) alarm.findViewById(id);
	}

	/** A finger turns the wheel to the item at index (before the first: from the end) and lets go. */
	private void turn(int id, int index) {
		WheelView w = wheel(id);
		// Each item is taken as a third of the wheel's height (integer division). With height 300,
		// current item 9 and index 8: from = 150 and to = 150 - (-1)*100 = 250, a 100 px drag down
		// that moves back one item.
		float from = w.getHeight() / 2f, to = from - (index - w.getCurrentItem()) * (w.getHeight() / 3);
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		// Ten moves 10 ms apart give the wheel a gradual drag rather than a jump.
		for (int i = 1; i <= 10; i++) {
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 10, 0));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** Turns the three wheels to the day, each stop waiting for its answer. */
	private void pick(LocalDate day) throws InterruptedException {
		int[] ids = { R.id.wheel_year, R.id.wheel_month, R.id.wheel_day };
		// Year index 9 is the current year (see assertWheelsShowToday), so years back are
		// subtracted from 9; month and day are zero-based. For example, the 5th of March this year
		// gives {9, 2, 4}.
		int[] index = { 9 - (LocalDate.now().getYear() - day.getYear()), day.getMonthValue() - 1, day.getDayOfMonth() - 1 };
		for (int i = 0; i < 3; i++) {
			turn(ids[i], index[i]);
			// Each turn starts a request shown by a dialog; waiting for it to close keeps the next
			// wheel from turning mid-load.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	private void assertWheelsShowToday() {
		LocalDate today = LocalDate.now();
		assertEquals(9, wheel(R.id.wheel_year).getCurrentItem());
		assertEquals(today.getMonthValue() - 1, wheel(R.id.wheel_month).getCurrentItem());
		assertEquals(today.getDayOfMonth() - 1, wheel(R.id.wheel_day).getCurrentItem());
	}

	/** Taps the row and returns the intent of the category screen it opens. */
	private Intent category(String row) {
		tap(list, row);
		// Takes the intent off the queue, so each call sees only the tap just made.
		Intent intent = shadowOf(alarm).getNextStartedActivity();
		assertEquals(AlarmCategoryActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void countsTheOrganisationThenAPickedDayThenTheChosenCars() throws Exception {
		Activity main = login();
		click(main, R.id.menu_jiankong);
		click(main, R.id.lay_alarm);
		open(main);
		// nothing chosen: the organisation's alarms of every day (collision and rollover left out)
		waitFor(() -> rowsOf(list).equals(counts(12, 2, 2, 2, 1, 2, 2, 1)));
		assertWheelsShowToday();

		// yesterday: 京A45678 entered an area and speeded, 津A11111 speeded
		LocalDate yesterday = LocalDate.now().minusDays(1);
		pick(yesterday);
		// No wait is needed here: pick already waited for the day's dialog to close.
		assertEquals(counts(2, 0, 0, 0, 0, 0, 1, 0), rowsOf(list));
		Intent intent = category("进区域报警 1条");
		assertEquals("43", intent.getStringExtra("alarmid"));
		// Dates travel as yyyyMMdd without dashes, and s_date equals e_date for a single day.
		String day = yesterday.toString().replace("-", "");
		assertEquals(day, intent.getStringExtra("s_date"));
		assertEquals(day, intent.getStringExtra("e_date"));
		assertNull(intent.getSerializableExtra("car"));

		// the drawer's 京A12345 and 京A34567: of every day again, wheels back at today
		click(alarm, R.id.button_select_vehicle);
		ListView tree = ((PullToRefreshListView) alarm.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Polls until the root group is the tree's first row.
		waitFor(() -> rowOf(tree, "京运物流集团") == 1);
		tap(tree, "京运物流集团");
		tap(tree, "北京车队");
		tap(tree, "京A12345");
		tap(tree, "京A34567");
		click(alarm, R.id.button_sure);
		waitFor(() -> rowsOf(list).equals(counts(1, 1, 1, 0, 0, 0, 0, 1)));
		assertWheelsShowToday();
		// With cars chosen, the counts cover every day again, so the intent's s_date is empty.
		assertEquals("", category("出区域报警 1条").getStringExtra("s_date"));
	}

	@Test
	public void carShortcutCountsThatCarUntilSureDropsIt() throws Exception {
		Activity car = openFirstCar();
		click(car, R.id.text_warn_detail);
		open(car);
		// Opened from a car, the screen hides the bottom tabs.
		assertEquals(View.GONE, alarm.findViewById(R.id.bottom_menu).getVisibility());
		// 京A12345: an idling and a leaving-area alarm (its rollover is left out)
		waitFor(() -> rowsOf(list).equals(counts(0, 0, 1, 0, 0, 0, 0, 1)));
		Intent intent = category("超长怠速报警 1条");
		assertEquals("57", intent.getStringExtra("alarmid"));
		// The car extra carries the car's terminal id.
		assertEquals("13800010001", ((CarInfo) intent.getSerializableExtra("car")).getTerminal_id());

		// Sure with no car chosen: the organisation
		click(alarm, R.id.button_select_vehicle);
		click(alarm, R.id.button_sure);
		waitFor(() -> rowsOf(list).equals(counts(12, 2, 2, 2, 1, 2, 2, 1)));
		// After Sure with no car chosen, the intent carries no car.
		assertNull(category("超长怠速报警 2条").getSerializableExtra("car"));
	}

	@Test
	public void dayWheelFollowsMonthAndYearAndARefusalIsTold() throws Exception {
		Activity main = login();
		click(main, R.id.layout_view_more);
		open(main);
		waitFor(() -> rowsOf(list).size() == 8);
		// leap rounds the year down to a multiple of 4; for example 2023 gives 2020, at most three
		// years back and within the wheel's ten years.
		int year = LocalDate.now().getYear(), leap = year - year % 4;
		// the day before the first of each month is its last
		for (YearMonth month : new YearMonth[] { YearMonth.of(year, 1), YearMonth.of(year, 4), YearMonth.of(year, 2), YearMonth.of(leap, 2) }) {
			turn(R.id.wheel_year, 9 - (year - month.getYear()));
			turn(R.id.wheel_month, month.getMonthValue() - 1);
			// Index -1 turns one item before the first and wraps to the month's last day. For
			// example, April gives 30 and February of the leap year gives 29.
			turn(R.id.wheel_day, -1);
			// Clicking list position 1 starts the category screen, whose s_date shows the day the
			// wheels now give.
			list.performItemClick(null, 1, 0);
			String day = shadowOf(alarm).getNextStartedActivity().getStringExtra("s_date");
			assertEquals(month.atEndOfMonth().toString().replace("-", ""), day);
		}

		// Saves "expired" as the key, so the request from the next turn gets the refusal that the
		// toast reports.
		PreferenceHelper.savaKey(alarm, "expired");
		turn(R.id.wheel_day, 0);
		waitForToast("数据解析错误!");
	}
}
