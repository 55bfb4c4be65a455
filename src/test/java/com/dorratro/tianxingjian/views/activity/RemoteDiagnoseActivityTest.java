/*
 * Covers the remote diagnosis screen and its result screen. A car is chosen in the vehicle
 * drawer's tree or handed over from a car's map screen. Pressing diagnose with no car gives a
 * toast; with a car it opens a result screen with engine and electrical fault counts and lists,
 * and a pull on the engine list reloads them. The last part checks that a reply to a request made
 * before the car changed is dropped, so the next diagnosis is for the newly picked car.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.views.custom.PullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteDiagnoseActivityTest extends AppTestBase {


	/** The fault rows of a result list as shown (number, code, description), headers left out. */
	private static List<String> rows(Activity a, int id) {
		// The result lists sit inside a PullDownView, whose ListView wraps the real adapter in a
		// HeaderViewListAdapter. Unwrapping it keeps the header rows out of the count.
		ListView list = ((PullDownView) a.findViewById(id)).getListView();
		ListAdapter ad = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			// The row view is cast to a ViewGroup and only its first child is read, so each row
			// layout must be a ViewGroup whose first child holds the texts.
			l.add(texts(((android.view.ViewGroup) ad.getView(i, null, list)).getChildAt(0)));
		}
		return l;
	}

	/** Picks a car of 北京车队 in the drawer. */
	private void pick(Activity d, String car) throws Exception {
		ListView tree = ((PullToRefreshListView) d.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		click(d, R.id.button_select_vehicle);
		// The organisation must stand at row 1 before anything is tapped, which shows that the
		// tree has loaded.
		waitFor(() -> rowOf(tree, "京运物流集团") == 1);
		// The tree keeps its expansion between openings, so the organisation and the fleet are
		// tapped only when the car is not yet listed.
		if (rowOf(tree, car) < 0) {
			tap(tree, "京运物流集团");
			tap(tree, "北京车队");
		}
		tap(tree, car);
	}

	@Test
	public void diagnosesTheCarPickedInTheDrawer() throws Exception {
		Activity main = login();
		click(main, R.id.menu_weibao);
		click(main, R.id.lay_diagnose);
		Activity d = next(main);
		assertEquals("远程诊断", text(d, R.id.text_title));
		// the sweep stands at 45 degrees around its centre
		View sweep = d.findViewById(R.id.img_sweep);
		Matrix m = new Matrix();
		// The expected matrix rotates 45 degrees about half the view's width and height. The width
		// check shows that the view was laid out, so that pivot is its real centre.
		m.setRotate(45, sweep.getWidth() / 2, sweep.getHeight() / 2);
		assertTrue(sweep.getWidth() > 0 && m.equals(((ImageView) sweep).getImageMatrix()));
		click(d, R.id.button_diagnose);
		waitForToast("请您先点击右上方车辆选择按钮选择需要诊断的车辆！");

		// 京A67890: engine P0087, P0520, P0217; electric B1318, B1A01
		pick(d, "京A67890");
		assertEquals("当前车辆: 京A67890，点击按钮开始诊断", text(d, R.id.text_tip));
		click(d, R.id.button_diagnose);
		Activity r = next(d);
		// The progress text on the diagnosis screen reads 100 after a run.
		assertEquals("100", text(d, R.id.text_progress));
		assertEquals("车牌号:京A67890", text(r, R.id.text_title));
		assertEquals("发动机故障(3)", text(r, R.id.button_engine_fault));
		assertEquals("电气系统故障(2)", text(r, R.id.button_elec_fault));
		List<String> engine = Arrays.asList("01 P0087 检查低压油路压力及燃油滤清器压差", "02 P0520 测量传感器供电及信号电压",
				"03 P0217 检查冷却液液位及节温器开启温度");
		assertEquals(engine, rows(r, R.id.listView_engine));

		click(r, R.id.button_elec_fault);
		waitFor(() -> rows(r, R.id.listView_elect).size() == 2);
		assertEquals(Arrays.asList("01 蓄电池电压过低", "02 左前大灯电路断路"), rows(r, R.id.listView_elect));
		assertEquals(View.GONE, r.findViewById(R.id.listView_engine).getVisibility());

		// pulled down, the engine list comes again from the server
		click(r, R.id.button_engine_fault);
		ListView list = ((PullDownView) r.findViewById(R.id.listView_engine)).getListView();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The pull must open a new loading dialog, which shows that the list asked the server
		// again and did not reuse the earlier one.
		drag(list, 20, 400);
		assertNotSame(loading, ShadowDialog.getLatestDialog());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(engine, rows(r, R.id.listView_engine));

		// back on the diagnosis screen another car, without faults
		r.finish();
		resume(d);
		pick(d, "京A23456");
		// Picking another car resets the progress text to 0.
		assertEquals("0", text(d, R.id.text_progress));
		click(d, R.id.button_diagnose);
		Activity none = next(d);
		assertEquals("车牌号:京A23456", text(none, R.id.text_title));
		assertEquals("发动机故障(0)", text(none, R.id.button_engine_fault));
		assertEquals("电气系统故障(0)", text(none, R.id.button_elec_fault));
		assertTrue(rows(none, R.id.listView_engine).isEmpty());

		// a car picked while a diagnosis waits for its reply: the late reply is dropped, the next diagnosis is the new car's
		none.finish();
		resume(d);
		click(d, R.id.button_select_vehicle);
		// Diagnose is pressed while the drawer is open and 京A23456 is still chosen; 京A67890 is
		// then picked before the reply arrives.
		click(d, R.id.button_diagnose);
		tap(((PullToRefreshListView) d.findViewById(R.id.pullToRefreshListView)).getRefreshableView(), "京A67890");
		// The sleep gives the backend time to answer the earlier request, and idling delivers that
		// answer. The next diagnosis must still be for 京A67890, with its three engine faults.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		click(d, R.id.button_diagnose);
		Activity late = next(d);
		assertEquals("车牌号:京A67890", text(late, R.id.text_title));
		assertEquals("发动机故障(3)", text(late, R.id.button_engine_fault));
	}

	/** From a car's map screen the car comes along and the tab bar stays hidden. */
	@Test
	public void diagnosesTheCarOfItsMapScreen() throws Exception {
		Activity car = openFirstCar();
		click(car, R.id.text_remote_diagnose);
		Activity d = next(car);
		assertEquals("当前车辆: 京A12345，点击按钮开始诊断", text(d, R.id.text_tip));
		// A screen opened from the car's map screen hides the bottom tab bar.
		assertEquals(View.GONE, d.findViewById(R.id.bottom_menu).getVisibility());
		click(d, R.id.button_diagnose);
		Activity r = next(d);
		assertEquals("车牌号:京A12345", text(r, R.id.text_title));
		assertEquals("发动机故障(3)", text(r, R.id.button_engine_fault));
		assertEquals("电气系统故障(0)", text(r, R.id.button_elec_fault));
	}
}
