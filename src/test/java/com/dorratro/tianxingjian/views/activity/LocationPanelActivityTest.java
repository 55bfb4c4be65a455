/*
 * Covers the vehicle board opened from the monitor tab and the vehicle drawer it shares with the
 * other screens. openBoard and openDrawer fill the fields that the other helpers and every test
 * read, so the drawer helpers need openDrawer to have run first. The tests check paging,
 * pull-to-refresh and header sorting of the board. They check the drawer's state filter, plate
 * search and ticks, and that the ticked cars are saved as comma-separated terminal ids and shown
 * ticked again on the next start.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.pullRefresh.library.PullToRefreshListView;
import com.dorratro.tianxingjian.views.custom.PullDownView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationPanelActivityTest extends AppTestBase {

	/**
	 * Set by openBoard: main once per test, board and its list on every call.
	 */
	private Activity main, board;
	/**
	 * list is the board's rows; tree is the drawer's list, set by openDrawer along with ptr.
	 */
	private ListView list, tree;
	private PullToRefreshListView ptr;

	/** Logs in and opens the board from the monitor tab. */
	private void openBoard() throws Exception {
		// Keeps the first login, so a second openBoard in the same test reuses the same main
		// screen.
		if (main == null) {
			main = login();
		}
		click(main, R.id.menu_jiankong);
		click(main, R.id.lay_location);
		board = next(main);
		list = ((PullDownView) board.findViewById(R.id.listView_alarm)).getListView();
	}

	/** Opens the vehicle drawer (its tree comes from the server). */
	private void openDrawer() {
		click(board, R.id.button_select_vehicle);
		ptr = (PullToRefreshListView) board.findViewById(R.id.pullToRefreshListView);
		tree = ptr.getRefreshableView();
	}

	private void waitForTree() throws InterruptedException {
		// The tree counts as loaded once the root group sits at index 1 and the pull view has
		// stopped refreshing; index 0 is the row that treeRows also skips.
		waitFor(() -> rowOf(tree, "京运物流集团") == 1 && !ptr.isRefreshing());
	}

	/** The rows of the drawer's tree. */
	private List<String> treeRows() {
		List<String> l = new ArrayList<String>();
		// Starts at 1 so the row before the root group is left out, matching the index waitForTree
		// expects.
		for (int i = 1; i < tree.getAdapter().getCount(); i++) {
			l.add(texts(tree.getAdapter().getView(i, null, tree)));
		}
		return l;
	}

	/**
	 * Returns the drawable resource id behind the row's check image, so tests compare it with
	 * R.drawable.car_checked or car_unchecked.
	 */
	private int tick(String row) {
		View v = tree.getAdapter().getView(rowOf(tree, row), null, tree);
		return shadowOf(((ImageView) v.findViewById(R.id.img_check)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void boardListsTheCarsAndKeepsTheDrawerChoiceForTheNextStart() throws Exception {
		openBoard();
		// The first page holds 10 rows.
		waitFor(() -> rowsOf(list).size() == 10);
		assertEquals(Arrays.asList("1 京A12345 北京市朝阳区建国路88号 行驶", "2 京A23456 北京市海淀区中关村大街27号 在线",
				"3 京A34567 北京市丰台区南四环西路188号 离线", "4 京A45678 北京市顺义区天竺镇府前一街 报警"), rowsOf(list).subList(0, 4));

		openDrawer();
		waitForTree();
		tap(tree, "京运物流集团");
		tap(tree, "北京车队");
		assertEquals(Arrays.asList("京运物流集团", "北京车队", "北京冷链组", "京A12345", "京A23456", "京A34567", "京A67890", "京B78901",
				"天津车队"), treeRows());
		tap(tree, "京A12345");
		tap(tree, "京A34567");
		// The group shows the checked icon after just two of its five cars are ticked.
		assertEquals(R.drawable.car_checked, tick("北京车队"));
		click(board, R.id.button_sure);
		waitFor(() -> rowsOf(list).size() == 2);
		assertEquals(Arrays.asList("1 京A12345 北京市朝阳区建国路88号 行驶", "2 京A34567 北京市丰台区南四环西路188号 离线"), rowsOf(list));
		// The two ticked cars are stored as their terminal ids, joined by a comma, and the next
		// start reads them back.
		assertEquals("13800010001,13800010003", PreferenceHelper.getTerminal_ids(board));

		// the next start shows the same cars, ticked in the drawer
		board.finish();
		openBoard();
		waitFor(() -> rowsOf(list).size() == 2);
		openDrawer();
		waitForTree();
		tap(tree, "京运物流集团");
		tap(tree, "北京车队");
		assertEquals(R.drawable.car_checked, tick("京A34567"));
		assertEquals(R.drawable.car_unchecked, tick("京A23456"));
		assertEquals(R.drawable.car_unchecked, tick("天津车队"));
	}

	@Test
	public void boardPagesToTheEndReloadsOnPullAndSortsByTheTappedHeader() throws Exception {
		openBoard();
		waitFor(() -> rowsOf(list).size() == 10);
		// a finger moves the list to its end: the next page, the last one
		drag(list, 300, 20);
		waitFor(() -> rowsOf(list).size() == 12);
		assertEquals("12 冀A55555 河北省廊坊市广阳区新华路 行驶", rowsOf(list).get(11));
		waitForToast("没有更多信息");
		// After the last page the footer is taken off the list.
		assertEquals(0, list.getFooterViewsCount());
		// pulled down at the top: page 1 alone
		TextView tip = (TextView) board.findViewById(R.id.head_tipsTextView);
		// Retries the pull up to ten times, stopping once the header says it is refreshing or the
		// list is already back to 10.
		for (int i = 0; i < 10 && rowsOf(list).size() > 10 && !tip.getText().toString().equals("正在刷新..."); i++) {
			drag(list, 20, 400);
		}
		waitFor(() -> rowsOf(list).size() == 10);
		assertEquals(1, list.getFooterViewsCount());

		TextView carNo = (TextView) board.findViewById(R.id.text_car_no_order);
		TextView state = (TextView) board.findViewById(R.id.text_car_status_order);
		click(board, R.id.text_car_no_order);
		waitFor(() -> rowsOf(list).get(7).equals("8 冀A55555 河北省廊坊市广阳区新华路 行驶"));
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the sort arrow sits.
		assertEquals(R.drawable.sort_arrow_up, shadowOf(carNo.getCompoundDrawables()[2]).getCreatedFromResId());
		click(board, R.id.text_car_no_order);
		waitFor(() -> rowsOf(list).get(0).equals("1 津B33333 天津市西青区杨柳青镇 报警"));
		assertEquals("2 津A44444 天津市东丽区津塘公路 离线", rowsOf(list).get(1));
		assertEquals(R.drawable.sort_arrow_down, shadowOf(carNo.getCompoundDrawables()[2]).getCreatedFromResId());
		click(board, R.id.text_car_status_order);
		waitFor(() -> rowsOf(list).get(0).equals("1 京A23456 北京市海淀区中关村大街27号 在线"));
		assertEquals("4 京A34567 北京市丰台区南四环西路188号 离线", rowsOf(list).get(3));
		assertEquals(R.drawable.sort_arrow_up, shadowOf(state.getCompoundDrawables()[2]).getCreatedFromResId());
		// Sorting by state takes the arrow off the plate header.
		assertNull(carNo.getCompoundDrawables()[2]);
		click(board, R.id.text_car_status_order);
		waitFor(() -> rowsOf(list).get(0).equals("1 京A45678 北京市顺义区天竺镇府前一街 报警"));
		assertEquals("2 津B33333 天津市西青区杨柳青镇 报警", rowsOf(list).get(1));
	}

	@Test
	public void drawerFiltersByStateAndPlateAndTicksAWholeGroup() throws Exception {
		openBoard();
		openDrawer();
		// typing before the tree has come
		type(board, R.id.edit_search, "京");
		waitForTree();
		type(board, R.id.edit_search, "");

		click(board, R.id.text_offline);
		waitFor(() -> !ptr.isRefreshing());
		tap(tree, "京运物流集团");
		tap(tree, "北京车队");
		tap(tree, "天津车队");
		assertEquals(Arrays.asList("京运物流集团", "北京车队", "北京冷链组", "京A34567", "京B78901", "天津车队", "津A44444"), treeRows());

		// The lower-case "a" still matches 津A44444, so the search ignores case here.
		type(board, R.id.edit_search, "津a");
		tap(tree, "京运物流集团");
		tap(tree, "天津车队");
		assertEquals(Arrays.asList("京运物流集团", "天津车队", "津A44444"), treeRows());
		type(board, R.id.edit_search, "沪");
		// The tree's adapter is wrapped with its header, so the count of plate matches is read
		// from the wrapped adapter.
		assertEquals(0, ((HeaderViewListAdapter) tree.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(View.VISIBLE, tree.getEmptyView().getVisibility());
		assertEquals("未搜到所查数据!", ((TextView) tree.getEmptyView()).getText().toString());

		// pulled down: the search is cleared and the tree comes again
		drag(ptr, 20, 400);
		waitForTree();
		assertEquals("", ((TextView) board.findViewById(R.id.edit_search)).getText().toString());

		click(board, R.id.text_all);
		waitForTree();
		tap(tree, "京运物流集团");
		View group = tree.getAdapter().getView(rowOf(tree, "天津车队"), null, tree);
		// Ticks the whole Tianjin group through its own check image, not its arrow.
		group.findViewById(R.id.img_check).performClick();
		assertEquals(R.drawable.car_checked, tick("京运物流集团"));
		click(board, R.id.button_sure);
		// The five ids are those of the Tianjin group's five cars, which the board then lists.
		assertEquals("13800010008,13800010009,13800010010,13800010011,13800010012", PreferenceHelper.getTerminal_ids(board));
		waitFor(() -> rowsOf(list).size() == 5);
		assertEquals("5 冀A55555 河北省廊坊市广阳区新华路 行驶", rowsOf(list).get(4));
	}
}
