/*
 * Checks the main screen's five bottom tabs: each tap shows its pager page, its title and the
 * selected icon, while the other tabs show their normal icons. Each row of a tab's fragment asks
 * for its screen with a main_index extra equal to that tab's position. A second screen's bottom
 * tab finishes it and returns main to the tapped tab. The me tab's badge shows the unread count
 * from the backend and resets to 0 once the messages are opened.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	private Activity main;

	private Activity openMain() throws Exception {
		// Kept in the field because shownTab and open read it.
		return main = login();
	}

	private int shownTab() {
		return ((ViewPager) main.findViewById(R.id.clm_Pager)).getCurrentItem();
	}

	/** Taps a row of a tab's fragment and returns the screen it asks for. */
	private Intent open(int tab, int row) {
		click(main, tab);
		click(main, row);
		// Returns the requested intent without starting it, so only the request is checked unless
		// a test passes it to start.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void tabsShowTheirFragmentsAndOpenTheirScreens() throws Exception {
		openMain();
		int[] tabs = { R.id.menu_main, R.id.menu_jiankong, R.id.menu_yunying, R.id.menu_weibao, R.id.menu_wo };
		String[] titles = { "首页", "监控", "运营", "维保", "我" };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(i, shownTab());
			for (int j = 0; j < tabs.length; j++) {
				// Each tab layout holds its own title view, picked here by the tab's position.
				TextView title = (TextView) main.findViewById(tabs[j]).findViewById(new int[] { R.id.text_menu_main,
						R.id.text_menu_jiankong, R.id.text_menu_yunying, R.id.text_menu_weibao, R.id.text_menu_wo }[j]);
				assertEquals(titles[j], title.getText().toString());
				// The icon is the tab layout's first child; only the shown tab uses the selected
				// image from MainActivity's arrays.
				ImageView icon = (ImageView) ((android.view.ViewGroup) main.findViewById(tabs[j])).getChildAt(0);
				assertEquals(j == i ? MainActivity.menu_select_image[j] : MainActivity.menu_normal_image[j],
						shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
		// Each row is tab, fragment row, expected screen and expected main_index, the pager
		// position of that tab: monitor 1, operations 2, maintenance 3, me 4.
		Object[][] rows = { { R.id.menu_jiankong, R.id.lay_location, LocationPanelActivity.class, 1 },
				{ R.id.menu_jiankong, R.id.lay_map, MapMonitorActivity.class, 1 },
				{ R.id.menu_jiankong, R.id.lay_alarm, AlarmInfoActivity.class, 1 },
				{ R.id.menu_yunying, R.id.layout_consumption, ConsumptionActivity.class, 2 },
				{ R.id.menu_yunying, R.id.layout_mileage, MileAgeActivity.class, 2 },
				{ R.id.menu_yunying, R.id.layout_add_quantity, AddQuantityActivity.class, 2 },
				{ R.id.menu_yunying, R.id.layout_abnormal_quantity, AbnormalQuantityActivity.class, 2 },
				{ R.id.menu_yunying, R.id.layout_hundredKM_consumption, HundredKMConsumptionActivity.class, 2 },
				{ R.id.menu_weibao, R.id.lay_diagnose, RemoteDiagnoseActivity.class, 3 },
				{ R.id.menu_weibao, R.id.lay_service_state, ServiceOfficesActivity.class, 3 },
				{ R.id.menu_wo, R.id.lay_message, MessageListActivity.class, 4 },
				{ R.id.menu_wo, R.id.lay_setting, SystemSettingActivity.class, 4 } };
		for (Object[] row : rows) {
			Intent intent = open((Integer) row[0], (Integer) row[1]);
			assertEquals(((Class<?>) row[2]).getName(), intent.getComponent().getClassName());
			assertEquals(row[3], intent.getIntExtra("main_index", -1));
		}
	}

	@Test
	public void bottomTabOfASecondScreenReturnsToThatTab() throws Exception {
		openMain();
		Activity board = start(open(R.id.menu_jiankong, R.id.lay_location));
		ImageView icon = (ImageView) ((android.view.ViewGroup) board.findViewById(R.id.menu_jiankong)).getChildAt(0);
		// The board's own bottom bar shows the monitor tab as selected.
		assertEquals(R.drawable.jiankong_y, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(board, R.id.menu_weibao);
		assertTrue(board.isFinishing());
		resume(main);
		// Tapping maintenance on the board finishes it and main shows pager page 3.
		assertEquals(3, shownTab());
	}

	@Test
	public void meTabBadgeShowsTheUnreadCountUntilTheMessagesAreOpened() throws Exception {
		openMain();
		// Index 4 of the static badge array belongs to the me tab.
		View badge = MainActivity.badgeView[4];
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("5", MainActivity.badgeView[4].getText().toString());
		// The unread count is also stored in the preferences.
		assertEquals("5", PreferenceHelper.getInfoNumber(main));
		click(main, R.id.menu_wo);
		assertEquals("5", ((TextView) main.findViewById(R.id.txt_msg_count_unread)).getText().toString());

		Activity messages = start(open(R.id.menu_wo, R.id.lay_message));
		waitFor(() -> badge.getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.txt_msg_count_unread).getVisibility());
		messages.finish();
		resume(main);
		waitFor(() -> "0".equals(MainActivity.badgeView[4].getText().toString()));
		assertTrue(badge.getVisibility() != View.VISIBLE);

		// push was bound at the start: the settings keep the channel, and the messages stay read
		start(open(R.id.menu_wo, R.id.lay_setting)).finish();
		// Blanks the badge so the wait below sees a value set by this resume, not the earlier "0".
		MainActivity.badgeView[4].setText("");
		resume(main);
		waitFor(() -> !"".equals(MainActivity.badgeView[4].getText().toString()));
		assertEquals("0", MainActivity.badgeView[4].getText().toString());
	}
}
