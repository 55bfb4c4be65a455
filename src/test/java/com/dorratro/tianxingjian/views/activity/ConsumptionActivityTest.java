package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.views.custom.BrokenLineDiagram;

import org.junit.Test;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

public class ConsumptionActivityTest extends AppTestBase {

	static final String NOW = YearMonth.now().toString(), LAST = YearMonth.now().minusMonths(1).toString();


	/** The six bars' values, oldest month first. */
	static String bars(Activity a) {
		int[] ids = { R.id.text_amount1, R.id.text_amount2, R.id.text_amount3, R.id.text_amount4, R.id.text_amount5, R.id.text_amount6 };
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? " " : "").append(text(a, id));
		}
		return sb.toString();
	}

	/** The detail rows as shown. */
	static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list_consumption_selected);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return l;
	}

	/** Taps a name in the statistics drawer's tree: a car or a group; the arrow of a group opens it. */
	static void pick(Activity a, String name, boolean arrow) {
		ListView tree = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		int row = rowOf(tree, name);
		assertTrue("no row " + name, row >= 0);
		assertTrue(tree.getAdapter().getView(row, null, tree).findViewById(arrow ? R.id.img_group_arrow : R.id.text_check).performClick());
	}

	/** The height of the tallest bar. */
	static int tallest(Activity a) {
		int max = 0;
		for (int id : new int[] { R.id.view_amount1, R.id.view_amount2, R.id.view_amount3, R.id.view_amount4, R.id.view_amount5, R.id.view_amount6 }) {
			max = Math.max(max, a.findViewById(id).getLayoutParams().height);
		}
		return max;
	}

	static String[] avg(Activity a) {
		return ((BrokenLineDiagram) a.findViewById(R.id.brokenline_diagram)).getAvgAmounts();
	}

	@Test
	public void fleetMonthsBarToggleAndDrawerGroupOrCar() throws Exception {
		Activity main = login();
		click(main, R.id.menu_yunying);
		click(main, R.id.layout_consumption);
		Activity a = next(main);
		// oil used by the organisation's oil cars, five months back to this month
		waitFor(() -> bars(a).equals("13456 12671 13268 12484 12654 5786"));
		int full = tallest(a);
		assertEquals("耗油(气)量统计", text(a, R.id.text_title));
		assertEquals(8, rows(a).size());
		assertEquals("1 北京车队 京A12345 " + NOW + " 754", rows(a).get(0));
		assertEquals("8 天津车队 津A44444 " + NOW + " 536", rows(a).get(7));

		click(a, R.id.view_amount5);
		waitFor(() -> rows(a).size() == 8 && rows(a).get(0).equals("1 北京车队 京A12345 " + LAST + " 1460"));
		assertEquals("13456 12671 13268 12484 12654 5786", bars(a));

		click(a, R.id.text_type_sel_gas);
		assertEquals("6954 6815 5953 6713 6285 2539", bars(a));
		waitFor(() -> rows(a).size() == 4 && rows(a).get(0).equals("1 北京车队 京A34567 " + NOW + " 626"));
		assertEquals("车队月度耗气量(kg)", text(a, R.id.text_statistic_type));
		assertEquals("耗气量\n(kg)", text(a, R.id.text_detail_cost_label));
		assertEquals("耗\n气\n量\n(kg)", text(a, R.id.text_label_y));

		// a gas car: its series and the average of the organisation's gas cars
		click(a, R.id.button_select_vehicle);
		waitFor(() -> rowOf(((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView(), "京运物流集团") > 0);
		pick(a, "京运物流集团", true);
		pick(a, "天津车队", true);
		pick(a, "津A22222", false);
		waitFor(() -> bars(a).equals("1861 1697 1333 1286 1413 618"));
		assertEquals("津A22222", text(a, R.id.text_title));
		assertEquals(View.GONE, a.findViewById(R.id.text_type_sel_oil).getVisibility());
		assertEquals("单车月度耗气量(kg)", text(a, R.id.text_statistic_type));
		assertEquals("时间\n(天)", text(a, R.id.text_detail_time_label));
		assertArrayEquals(new String[] { "1738.5", "1703.8", "1488.3", "1678.3", "1571.3", "634.8" }, avg(a));
		assertFalse(((BrokenLineDiagram) a.findViewById(R.id.brokenline_diagram)).isOrgMode());
		assertEquals("[1 天津车队 津A22222 " + NOW + " 618]", rows(a).toString());

		// a group: its fleet, on oil again
		click(a, R.id.button_select_vehicle);
		pick(a, "天津车队", false);
		waitFor(() -> bars(a).equals("3846 3832 3760 3809 3554 1611"));
		assertEquals("天津车队", text(a, R.id.text_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_type_sel_gas).getVisibility());
		assertEquals("车队月度耗油量(L)", text(a, R.id.text_statistic_type));
		assertEquals("耗\n油\n量\n(L)", text(a, R.id.text_label_y));
		assertEquals(3, rows(a).size());

		// a fleet smaller than the car's averages: its tallest bar fills the chart as the organisation's did
		click(a, R.id.button_select_vehicle);
		pick(a, "北京车队", true);
		pick(a, "北京冷链组", false);
		waitFor(() -> bars(a).equals("1323 1089 1355 1214 923 474"));
		assertEquals(full, tallest(a));

		// a word in the search box still filters the tree that a state filter reloads
		click(a, R.id.button_select_vehicle);
		type(a, R.id.edit_search, "23456");
		click(a, R.id.text_online);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView);
		waitFor(() -> !ptr.isRefreshing());
		pick(a, "京运物流集团", true);
		assertTrue(rowOf(ptr.getRefreshableView(), "北京车队") > 0);
		assertEquals(-1, rowOf(ptr.getRefreshableView(), "天津车队"));
	}

	/** A car's map screen opens its fuel statistics on that car, without the bottom tabs. */
	@Test
	public void carMapShortcutShowsThatCar() throws Exception {
		Activity car = openFirstCar();
		click(car, R.id.text_oil_gas_statistics);
		Activity a = next(car);
		waitFor(() -> bars(a).equals("1443 1765 1450 1394 1460 754"));
		assertEquals("京A12345", text(a, R.id.text_title));
		assertEquals(View.GONE, a.findViewById(R.id.bottom_menu).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.text_type_sel_gas).getVisibility());
		assertEquals("单车月度耗油量(L)", text(a, R.id.text_statistic_type));
		// the average of the organisation's oil cars
		assertArrayEquals(new String[] { "1682", "1583.9", "1658.5", "1560.5", "1581.8", "723.3" }, avg(a));
		assertEquals("[1 北京车队 京A12345 " + NOW + " 754]", rows(a).toString());
	}
}
