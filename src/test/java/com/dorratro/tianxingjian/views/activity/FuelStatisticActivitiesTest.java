package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.HttpUtils;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.views.custom.BrokenLineDiagram;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Fuel added, abnormal fuel and fuel per 100 km, from the statistics tab, with the org/car drawer. */
public class FuelStatisticActivitiesTest extends AppTestBase {

	private static final String NOW = YearMonth.now().toString();
	private Activity screen;

	/** Logs in and opens the report's row of the statistics tab. */
	private void open(int row) throws Exception {
		Activity main = login();
		click(main, R.id.menu_yunying);
		click(main, row);
		screen = next(main);
		loaded();
	}

	/** Waits for the screen's request (its progress dialog closes on the answer). */
	private void loaded() throws InterruptedException {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The bars' values, oldest month first. */
	private String bars() {
		return text(R.id.text_amount1) + " " + text(R.id.text_amount2) + " " + text(R.id.text_amount3) + " "
				+ text(R.id.text_amount4) + " " + text(R.id.text_amount5) + " " + text(R.id.text_amount6);
	}

	/** Chart caption, y axis label and the detail's amount column. */
	private String units() {
		return text(R.id.text_statistic_type) + " " + text(R.id.text_label_y) + " " + text(R.id.text_detail_cost_label);
	}

	private List<String> rows() {
		ListView list = (ListView) screen.findViewById(R.id.list_consumption_selected);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return l;
	}

	private BrokenLineDiagram line() {
		return (BrokenLineDiagram) screen.findViewById(R.id.brokenline_diagram);
	}

	private boolean toggleShown() {
		return screen.findViewById(R.id.text_type_sel_oil).isShown() && screen.findViewById(R.id.text_type_sel_gas).isShown();
	}

	/** Opens the drawer, unfolds the groups of the path and picks its last name (a group or a car). */
	private void pick(String... path) throws InterruptedException {
		click(screen, R.id.button_select_vehicle);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView);
		ListView tree = ptr.getRefreshableView();
		waitFor(() -> rowOf(tree, path[0]) > 0 && !ptr.isRefreshing());
		for (int i = 0; i < path.length; i++) {
			View row = tree.getAdapter().getView(rowOf(tree, path[i]), null, tree);
			assertTrue(row.findViewById(i < path.length - 1 ? R.id.img_group_arrow : R.id.text_check).performClick());
		}
		loaded();
	}

	@Test
	public void fuelAddedOfTheOrganisationAMonthGasOneOilCarAndAGroup() throws Exception {
		open(R.id.layout_add_quantity);
		assertEquals("12932 12458 13557 12643 13295 5784", bars());
		assertEquals(8, rows().size());
		assertEquals("1 北京车队 京A12345 " + NOW + " 733", rows().get(0));
		// the oldest bar: that month's detail
		click(screen, R.id.view_amount1);
		loaded();
		assertEquals("8 天津车队 津A44444 " + YearMonth.now().minusMonths(5) + " 936", rows().get(7));

		click(screen, R.id.text_type_sel_gas);
		loaded();
		assertEquals("7257 6320 5792 6521 6311 2510", bars());
		assertEquals("车队月度加气量(kg) 加\n气\n量\n(kg) 加气量\n(kg)", units());
		assertEquals(Arrays.asList("1 北京车队 京A34567 " + NOW + " 650", "2 北京冷链组 京B56789 " + NOW + " 753",
				"3 天津车队 津A22222 " + NOW + " 618", "4 天津车队 冀A55555 " + NOW + " 489"), rows());

		// an oil car: its oil series whatever the toggle showed, and the organisation's average per oil car
		pick("京运物流集团", "北京车队", "京A12345");
		assertEquals("京A12345", text(R.id.text_title));
		assertEquals("1328 1690 1472 1485 1440 733", bars());
		assertEquals("单车月度加油量(L) 加\n油\n量\n(L) 加油量\n(L)", units());
		assertFalse(line().isOrgMode());
		assertEquals(Arrays.asList("1616.5", "1557.3", "1694.6", "1580.4", "1661.9", "723"), Arrays.asList(line().getAvgAmounts()));
		assertEquals(Arrays.asList("1 北京车队 京A12345 " + NOW + " 北京市朝阳区建国路88号 733"), rows());
		assertFalse(toggleShown());

		// a group: the fleet view again
		pick("北京冷链组");
		assertEquals("北京冷链组", text(R.id.text_title));
		assertEquals("1349 1021 1327 1203 1006 451", bars());
		assertEquals(Arrays.asList("1 北京冷链组 京A45678 " + NOW + " 451"), rows());
		assertTrue(toggleShown() && line().isOrgMode());
	}

	@Test
	public void abnormalFuelOfOilAndGasCarsAndOfOneGasCar() throws Exception {
		open(R.id.layout_abnormal_quantity);
		assertEquals("25 28 89 58 92 107", bars());
		assertEquals(Arrays.asList("1 北京车队 京A23456 " + NOW + " 49", "2 北京车队 京B78901 " + NOW + " 58"), rows());
		// the gas cars' series and rows
		click(screen, R.id.text_type_sel_gas);
		loaded();
		assertEquals("20 0 0 54 66 163", bars());
		assertEquals(Arrays.asList("1 北京车队 京A34567 " + NOW + " 29", "2 北京冷链组 京B56789 " + NOW + " 51",
				"3 天津车队 津A22222 " + NOW + " 44", "4 天津车队 冀A55555 " + NOW + " 39"), rows());

		// a gas car: the screen follows its data; the line is the organisation's average per car
		pick("京运物流集团", "北京车队", "京A34567");
		assertEquals("20 0 0 13 31 29", bars());
		assertEquals(Arrays.asList("3.8", "2.3", "7.4", "9.3", "13.2", "22.5"), Arrays.asList(line().getAvgAmounts()));
		assertEquals(Arrays.asList("1 北京车队 京A34567 " + NOW + " 北京市丰台区南四环西路188号 29"), rows());

		// the group again, with its toggle
		pick("北京车队");
		assertEquals("25 0 89 58 0 107", bars());
		assertTrue(toggleShown());
		// oil is shown and highlighted, not the gas picked before the car
		assertEquals(screen.getResources().getColor(R.color.white),
				((ColorDrawable) screen.findViewById(R.id.text_type_sel_gas).getBackground()).getColor());
		click(screen, R.id.text_type_sel_gas);
		loaded();
		assertEquals("20 0 0 54 66 80", bars());
	}

	@Test
	public void gasPickedBeforeTheFirstAnswerIsDrawnWhenItComesOnEveryReport() throws Exception {
		for (int row : new int[] { R.id.layout_consumption, R.id.layout_mileage, R.id.layout_add_quantity,
				R.id.layout_abnormal_quantity, R.id.layout_hundredKM_consumption }) {
			Activity main = login();
			click(main, R.id.menu_yunying);
			click(main, row);
			Intent intent = shadowOf(main).getNextStartedActivity();
			// created and its request sent, not yet shown: gas is picked before the answer is in
			ActivityController<? extends Activity> report = Robolectric
					.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
			screen = report.get();
			click(screen, R.id.text_type_sel_gas);
			report.start().resume().visible();
			// both answers in, so that none reaches the next test
			waitFor(() -> !text(R.id.text_amount6).isEmpty()
					&& ((ThreadPoolExecutor) HttpUtils.client.getThreadPool()).getActiveCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void fuelPer100KmOfTheOrganisationOneGasCarAndAGroup() throws Exception {
		open(R.id.layout_hundredKM_consumption);
		assertEquals("32.4 32.4 32.5 32.3 32.2 32.4", bars());
		assertEquals("1 北京车队 京A12345 " + NOW + " 33.6", rows().get(0));
		click(screen, R.id.text_type_sel_gas);
		loaded();
		assertEquals("25.7 25.2 24.9 26.3 26.2 25.8", bars());
		assertEquals("车队月度百公里气耗(kg/100km) 百\n公\n里\n气\n耗\n(kg) 百公里气耗\n(kg/100km)", units());

		pick("京运物流集团", "北京车队", "京A34567");
		assertEquals("26.1 26.4 26.8 27.3 27.5 25.4", bars());
		assertEquals(Arrays.asList("25.7", "25.2", "24.9", "26.3", "26.2", "25.8"), Arrays.asList(line().getAvgAmounts()));
		assertEquals(Arrays.asList("1 北京车队 京A34567 " + NOW + " 25.4"), rows());

		// a group: oil again, units included
		pick("天津车队");
		assertEquals("31.9 31.7 32 31.6 31.7 30.9", bars());
		assertEquals("车队月度百公里油耗(L/100km) 百\n公\n里\n油\n耗\n(L) 百公里油耗\n(L/100km)", units());
		assertTrue(toggleShown());
	}
}
