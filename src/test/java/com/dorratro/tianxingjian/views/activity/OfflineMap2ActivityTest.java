/*
 * Exercises the offline map screen opened from settings. The screen has a pager with a
 * download-list page and a city-catalogue page, switched by two checked tabs. The first test takes
 * one city through download, pause, resume, unzip and completion, then removes everything. The
 * second queues several downloads and shows that one runs at a time and that a paused entry is
 * skipped; it then reopens the screen to check that the list is rebuilt with its paused and
 * finished entries. Download steps advance only as main-looper tasks run, so until steps that
 * looper one task at a time to see each stage.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;

import org.junit.Test;

public class OfflineMap2ActivityTest extends AppTestBase {

	/**
	 * Keeps the settings screen between calls within one test, so reopening the offline map does
	 * not log in again. JUnit makes a new instance for each test, so every test starts from null.
	 */
	private Activity settings;

	/**
	 * Opens a fresh offline map screen from settings and logs in only on the first call. The
	 * second test calls it again after going back, to see the list rebuilt.
	 */
	private Activity offlineMap() throws Exception {
		if (settings == null) {
			Activity main = login();
			click(main, R.id.menu_wo);
			click(main, R.id.lay_setting);
			settings = next(main);
		}
		click(settings, R.id.lay_offline_map);
		return next(settings);
	}

	/** The download list row: its title when shown, the city with its size and the status. */
	private static String row(ListView list, int i) {
		// Builds the row anew through the adapter instead of reading the list's children, so rows
		// can be checked whether or not the list has been laid out.
		View v = list.getAdapter().getView(i, null, list);
		TextView title = (TextView) v.findViewById(R.id.text_title);
		// Only the first row of each group shows the group title, as the expected strings show.
		// The city text itself holds the name and the size with two spaces between them.
		return (title.getVisibility() == View.VISIBLE ? title.getText() + " | " : "")
				+ ((TextView) v.findViewById(R.id.text_city)).getText() + " "
				+ ((TextView) v.findViewById(R.id.text_status)).getText();
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joining the rows with "; " lets a single contains check match either a fragment or a
			// whole sequence of rows.
			sb.append(i > 0 ? "; " : "").append(row(list, i));
		}
		return sb.toString();
	}

	/** Runs the download steps posted on the main looper one by one until the list shows the text. */
	private static void until(ListView list, String text) {
		// Stops after 100 tasks, so a stalled download fails the assertion with the rows as last
		// seen instead of looping forever.
		for (int i = 0; i < 100 && !rows(list).contains(text); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(rows(list), rows(list).contains(text));
	}

	private static void tapRow(ListView list, int i) {
		// Passes a freshly built row view, with position and id both i, to performItemClick, which
		// is the path the list's item listener takes on a tap.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void cityListGroupsTheCatalogueAndATappedCityDownloadsWithProgressPausesResumesAndIsRemoved() throws Exception {
		Activity om = offlineMap();
		ViewPager pager = (ViewPager) om.findViewById(R.id.viewpager);
		CheckedTextView down = (CheckedTextView) om.findViewById(R.id.text_down);
		CheckedTextView cities = (CheckedTextView) om.findViewById(R.id.text_cities);
		ListView list = (ListView) om.findViewById(R.id.listview_down_city);
		ListView cityList = (ListView) om.findViewById(R.id.expandableListView);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, list.getAdapter().getCount());
		click(om, R.id.text_cities);
		assertTrue(pager.getCurrentItem() == 1 && cities.isChecked() && !down.isChecked());

		// 直辖市, 港澳 and 全国 first and open, then the provinces closed
		assertEquals(14, cityList.getAdapter().getCount());
		String[] shown = { "直辖市", "北京市 42.30MB 下载", "天津市 21.50MB 下载", "上海市 35.70MB 下载", "重庆市 28.40MB 下载",
				"港澳", "香港特别行政区 6.20MB 下载", "澳门特别行政区 1.10MB 下载", "全国", "全国概要图 9.80MB 下载", "广东省", "江苏省",
				"浙江省", "广西壮族自治区" };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], texts(cityList.getAdapter().getView(i, null, cityList)));
		}
		tap(cityList, "广东省");
		// Opening the province at 10 inserts its children after it: the whole province at 11, then
		// 广州市 at 12, 深圳市 at 13, 珠海市 at 14 and 东莞市 at 15.
		assertEquals(11, rowOf(cityList, "广东省(全省) 96.00MB 下载"));
		assertEquals(15, rowOf(cityList, "东莞市 16.80MB 下载"));
		tap(cityList, "广州市 38.60MB 下载");
		assertEquals(12, rowOf(cityList, "广州市 38.60MB 正在下载"));

		click(om, R.id.text_down);
		assertTrue(pager.getCurrentItem() == 0 && down.isChecked() && !cities.isChecked());
		// The download row reaches 50% only after some looper tasks have run; until steps them.
		until(list, "正在下载 | 广州市  38.60MB 正在下载 50%");
		ProgressBar progress = (ProgressBar) list.getAdapter().getView(0, null, list).findViewById(R.id.progress);
		assertEquals(50, progress.getProgress());
		click(om, R.id.button_puase_all);
		assertEquals("正在下载 | 广州市  38.60MB 已暂停", rows(list));
		// Idling runs every queued task, and the row must still read paused, so no posted step
		// resumes it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在下载 | 广州市  38.60MB 已暂停", rows(list));

		// Tapping a paused row in the download list resumes it, through 75% and an unzip stage at
		// 100%.
		tapRow(list, 0);
		until(list, "广州市  38.60MB 正在下载 75%");
		until(list, "广州市  38.60MB 正在解压 100%");
		until(list, "下载完成 | 广州市  38.60MB 已下载");
		// The catalogue row of the city reflects the finished state at the same position.
		assertEquals(12, rowOf(cityList, "广州市 38.60MB 已下载"));

		click(om, R.id.button_remove_all);
		assertEquals(0, list.getAdapter().getCount());
		// Remove all empties the download list and puts the catalogue row back to plain download.
		assertEquals(12, rowOf(cityList, "广州市 38.60MB 下载"));
	}

	@Test
	public void downloadsQueueWhileOneRunsAndTheListIsRebuiltFromTheManagerOnReopen() throws Exception {
		Activity om = offlineMap();
		ListView list = (ListView) om.findViewById(R.id.listview_down_city);
		ListView cityList = (ListView) om.findViewById(R.id.expandableListView);
		tap(cityList, "广东省");
		// a province is downloaded by its name; while it runs the others wait, a second tap pauses
		tap(cityList, "广东省(全省) 96.00MB 下载");
		tap(cityList, "深圳市 31.20MB 下载");
		tap(cityList, "珠海市 9.40MB 下载");
		tap(cityList, "珠海市 9.40MB 等待中");
		// The province shows 0% because no looper task has run yet; of the two later taps, one
		// city waits and the other is paused.
		assertEquals("正在下载 | 广东省(全省)  96.00MB 正在下载 0%; 深圳市  31.20MB 等待中; 珠海市  9.40MB 已暂停", rows(list));

		// the next waiting one starts when the first is done, the paused one is skipped
		until(list, "深圳市  31.20MB 正在下载 50%");
		// Finished entries move under their own group title after the active ones, while the
		// paused city stays in the downloading group.
		assertEquals("正在下载 | 深圳市  31.20MB 正在下载 50%; 珠海市  9.40MB 已暂停; 下载完成 | 广东省(全省)  96.00MB 已下载",
				rows(list));
		click(om, R.id.button_puase_all);
		click(om, R.id.button_back);
		assertTrue(om.isFinishing());

		// the manager keeps what was downloaded and what is paused; nothing resumes by itself
		om = offlineMap();
		list = (ListView) om.findViewById(R.id.listview_down_city);
		cityList = (ListView) om.findViewById(R.id.expandableListView);
		// Only two entries are rebuilt. 珠海市, paused before it ever started, is not kept, and its
		// catalogue row shows plain download again.
		assertEquals("正在下载 | 深圳市  31.20MB 已暂停; 下载完成 | 广东省(全省)  96.00MB 已下载", rows(list));
		tap(cityList, "广东省");
		assertEquals(11, rowOf(cityList, "广东省(全省) 96.00MB 已下载"));
		assertEquals(13, rowOf(cityList, "深圳市 31.20MB 已暂停"));
		assertEquals(14, rowOf(cityList, "珠海市 9.40MB 下载"));
		// a downloaded entry is not downloaded again
		tap(cityList, "广东省(全省) 96.00MB 已下载");
		assertEquals(11, rowOf(cityList, "广东省(全省) 96.00MB 已下载"));
		// The count is still two, so the tap on a finished entry added nothing.
		assertEquals(2, list.getAdapter().getCount());

		click(om, R.id.button_remove_all);
		assertEquals(0, list.getAdapter().getCount());
		click(om, R.id.button_back);
		// After a reopen the list is still empty, so the removal is kept by the manager and not
		// only on screen.
		om = offlineMap();
		assertEquals(0, ((ListView) om.findViewById(R.id.listview_down_city)).getAdapter().getCount());
	}
}
