/*
 * Checks the mileage statistics screen reached from the operations tab. It shows six monthly bars
 * for the organisation's oil cars, per-car rows for this month or a tapped earlier month, and a
 * switch to gas cars. It then picks one gas car, and later a fleet, through the vehicle drawer,
 * and checks the title, the label, the averages shown for a single car and whether the oil/gas
 * toggle is offered. The helpers bars, rows, pick and avg and the month strings NOW and LAST come
 * from ConsumptionActivityTest, so both tests read the screen the same way.
 */
package com.dorratro.tianxingjian.views.activity;

import static com.dorratro.tianxingjian.views.activity.ConsumptionActivityTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MileAgeActivityTest extends AppTestBase {

	@Test
	public void fleetMonthsBarToggleAndDrawerGroupOrCar() throws Exception {
		Activity main = login();
		click(main, R.id.menu_yunying);
		click(main, R.id.layout_mileage);
		Activity a = next(main);
		// mileage of the organisation's oil cars, five months back to this month
		waitFor(() -> bars(a).equals("41523 39145 40854 38649 39274 17860"));
		assertEquals("里程统计", text(a, R.id.text_title));
		assertEquals(8, rows(a).size());
		assertEquals("1 北京车队 京A12345 " + NOW + " 2243", rows(a).get(0));

		// Tapping this bar moves the rows to the LAST month: the first car's figure changes from
		// 2243 to 4101, and there are still eight rows.
		click(a, R.id.view_amount5);
		waitFor(() -> rows(a).size() == 8 && rows(a).get(0).equals("1 北京车队 京A12345 " + LAST + " 4101"));

		// the gas cars
		click(a, R.id.text_type_sel_gas);
		// The bars are asserted right after the toggle without waiting, so the gas series must be
		// drawn at once; only the rows are polled.
		assertEquals("27010 26991 23891 25534 24002 9840", bars(a));
		waitFor(() -> rows(a).size() == 4 && rows(a).get(0).equals("1 北京车队 京A34567 " + NOW + " 2460"));
		assertEquals("里程\n(km)", text(a, R.id.text_detail_cost_label));

		// a gas car: its series and the average of the organisation's cars
		click(a, R.id.button_select_vehicle);
		waitFor(() -> rowOf(((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView(), "京运物流集团") > 0);
		// The two group rows are passed with true and the car with false, walking the tree from
		// the organisation down to one car.
		pick(a, "京运物流集团", true);
		pick(a, "天津车队", true);
		pick(a, "津A22222", false);
		waitFor(() -> bars(a).equals("6875 6906 5482 5257 5497 2479"));
		assertEquals("津A22222", text(a, R.id.text_title));
		// For a single car the oil toggle is hidden, the title becomes the plate and the label
		// names a per-car monthly series.
		assertEquals(View.GONE, a.findViewById(R.id.text_type_sel_oil).getVisibility());
		assertEquals("单车月度里程(km)", text(a, R.id.text_statistic_type));
		// The averages belong to the organisation's cars and sit beside this car's own bars; for
		// example, this month 2308.3 against the car's 2479.
		assertArrayEquals(new String[] { "5711.1", "5511.3", "5395.4", "5348.6", "5273", "2308.3" }, avg(a));
		assertEquals("[1 天津车队 津A22222 " + NOW + " 2479]", rows(a).toString());

		// a group: its fleet, on oil again, with the toggle back
		click(a, R.id.button_select_vehicle);
		// Picking a fleet returns the screen to oil cars and brings the gas toggle back.
		pick(a, "天津车队", false);
		waitFor(() -> bars(a).equals("12062 12085 11737 12071 11204 5221"));
		assertEquals("天津车队", text(a, R.id.text_title));
		assertEquals("车队月度里程(km)", text(a, R.id.text_statistic_type));
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_type_sel_gas).getVisibility());
		assertEquals(3, rows(a).size());
		click(a, R.id.text_type_sel_gas);
		assertEquals("11799 11672 9629 9396 10496 4173", bars(a));
		// The test ends only after the loading dialog has closed, so no load is left running.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
