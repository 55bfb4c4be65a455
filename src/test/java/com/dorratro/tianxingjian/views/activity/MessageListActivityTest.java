/*
 * Drives the message screen end to end: it logs in, opens the message list from the profile tab,
 * checks that the five messages come newest first, filters them through the type drawer and opens
 * one message's detail. The drawer is opened, the first two types are ticked and the drawer is
 * closed again, which applies the filter. Ticking the same two rows again clears every tick and
 * brings all five rows back. Native graphics mode lets the detail picture decode, so its first
 * pixel can be compared with the backend's image file.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

import backend.BackendServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageListActivityTest extends AppTestBase {


	/** Ticks or unticks the type in the drawer's row. */
	private static void tick(ListView types, int row) {
		// Clicks the row's check box itself. getChildAt only counts rows that are laid out, so the
		// drawer must be open and filled first.
		types.getChildAt(row).findViewById(R.id.check_type_sel).performClick();
	}

	@Test
	public void messagesFilteredByTypeOpenTheirDetail() throws Exception {
		Activity main = login();
		click(main, R.id.menu_wo);
		click(main, R.id.lay_message);
		Activity list = next(main);
		assertEquals("信息", text(list, R.id.text_title));
		ListView rows = (ListView) list.findViewById(R.id.listView_message);
		// The list fills asynchronously from the backend, so its count is polled rather than read
		// once.
		waitFor(() -> rows.getAdapter().getCount() == 5);
		// newest first
		assertEquals(0, rowOf(rows, "平台春季安全行车提醒 请各车队做好春季行车安全检查。"));
		assertEquals(4, rowOf(rows, "高速公路货车通行新规 部分高速路段调整货车通行时段。"));

		// the drawer: 通知公告 and 行业资讯 ticked, closed: the product news goes
		ListView types = (ListView) list.findViewById(R.id.list_message_type);
		// On this screen the vehicle-select button toggles the type drawer: this click opens it,
		// and the click after the ticks closes it and applies the choice.
		click(list, R.id.button_select_vehicle);
		waitFor(() -> types.getChildCount() == 3);
		assertEquals("通知公告 行业资讯 产品动态", texts(types));
		tick(types, 0);
		tick(types, 1);
		click(list, R.id.button_select_vehicle);
		// With two of the three types ticked, four of the five rows remain; the product-news
		// message is the one expected at -1, no longer listed.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		assertEquals(-1, rowOf(rows, "远程诊断功能上线 维保模块新增远程诊断，一键查看发动机和电气故障。"));

		tap(rows, "系统维护通知 本周六凌晨2点至4点系统维护。");
		Activity detail = next(list);
		ImageView picture = (ImageView) detail.findViewById(R.id.image_message_detail);
		// The date text and the picture arrive separately, so both are waited for before anything
		// is read.
		waitFor(() -> !text(detail, R.id.text_date).isEmpty() && picture.getDrawable() != null);
		assertEquals("系统维护通知", text(detail, R.id.text_title));
		assertEquals("系统维护通知", text(detail, R.id.text_content_title));
		// The backend dates this message five days before today at 16:45, so the expected text is
		// built from today's date.
		assertEquals(LocalDate.now().minusDays(5) + " 16:45", text(detail, R.id.text_date));
		assertEquals("本周六凌晨2:00-4:00系统维护，期间位置数据将延迟上报。", text(detail, R.id.text_content).trim());
		assertEquals(BitmapFactory.decodeStream(BackendServer.class.getResourceAsStream("msg1.png")).getPixel(0, 0),
				((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));

		// nothing ticked: every type again
		detail.finish();
		resume(list);
		click(list, R.id.button_select_vehicle);
		tick(types, 0);
		tick(types, 1);
		click(list, R.id.button_select_vehicle);
		waitFor(() -> rows.getAdapter().getCount() == 5);
	}
}
