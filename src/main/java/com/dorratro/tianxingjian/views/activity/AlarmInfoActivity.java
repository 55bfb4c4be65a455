/*
 * Shows alarm counts per alarm type for one day chosen on three wheels (year, month, day), and
 * opens AlarmCategoryActivity for the tapped row. On startup it fills the wheels with the last ten
 * years, the twelve months and the current month's days, set to today. It then loads counts with
 * empty dates. When all three wheels have stopped scrolling, the selected day becomes both s_date
 * and e_date in yyyyMMdd form and the counts reload. proceedResult reshapes each reply into a
 * fixed list of eight rows, in a set order, with zero counts filled in. executeSure clears the
 * dates and the car filter, resets the wheels and reloads. The scroll listener, updateDays and the
 * item click handler all share s_date/e_date, car_terminal_id and the days array.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.views.adapter.AlarmAdapter;
import com.dorratro.tianxingjian.views.custom.PullDownView;
import com.dorratro.tianxingjian.views.custom.ScrollOverListView;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.apache.http.Header;

/**
 * 报警信息
 */
public class AlarmInfoActivity extends SecondDataDrawerBaseActivity {
	private static final String TAG = AlarmInfoActivity.class.getSimpleName();

	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;
	private PullDownView mPullDownView;
	private ScrollOverListView listView;

	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	private AlarmAdapter alarmAdapter;

	private String s_date = "";
	private String e_date = "";
	private CarInfo carInfo;

	/**
	 * Labels for ten consecutive years ending at the current year; a wheel index maps straight to
	 * an array index.
	 */
	private String[] years = new String[10];
	private String[] months = new String[12];
	/**
	 * Rebuilt to the chosen month's length by initWheelViewData and updateDays; the scroll
	 * listener reads it by the day wheel's index.
	 */
	private String[] days;
	private String car_terminal_id = null;

	/**
	 * Format of the dates sent in requests.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Parses the joined wheel labels: year label + month label + day label gives exactly the "yyyy
	 * 年MM 月dd 日" shape, with spaces and suffixes, that this pattern expects.
	 */
	private SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy 年MM 月dd 日");

	@Override
	protected void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMainContentView(R.layout.activity_alerm_content);

		initComponent();
		initDataAnEvent();
	}

	private void initComponent() {
		wheelYear = (WheelView) findViewById(R.id.wheel_year);
		wheelMonth = (WheelView) findViewById(R.id.wheel_month);
		wheelDay = (WheelView) findViewById(R.id.wheel_day);

		mPullDownView = (PullDownView) findViewById(R.id.listView_alarm);
		listView = mPullDownView.getListView();
		listView.setDivider(getResources().getDrawable(
				R.drawable.drawable_line));
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);
	}

	private void initWheelViewData() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it serves directly as the month wheel index; the day of
		// month needs the - 1 used below.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		System.out.println(year + "-" + month + "-" + day);

		for (int i = 0; i < years.length; i++) {
			// For current year Y, index 0 holds Y - 9 and index 9 holds Y, which is why the wheel
			// starts at years.length - 1.
			years[i] = (year - years.length + 1 + i) + " 年";
		}
		wheelYear.setCyclic(true);
		wheelYear.setVisibleItems(3); // 显示目标数量
		wheelYear.setViewAdapter(new YearWheelAdpater(this, years));
		wheelYear.setCurrentItem(years.length - 1);
		// Changing the year or month rebuilds the day labels and sends the day wheel back to its
		// first entry.
		wheelYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		});

		for (int i = 0; i < months.length; i++) {
			int m = i + 1;
			if (m < 10) {
				months[i] = "0" + m + " 月";
			} else {
				months[i] = m + " 月";
			}
		}
		wheelMonth.setCyclic(true);
		wheelMonth.setVisibleItems(3); // 显示目标数量
		wheelMonth.setViewAdapter(new MonthWheelAdpater(this, months));
		wheelMonth.setCurrentItem(month);
		wheelMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		});

		// The day count comes from today's month, because the calendar is still set to now.
		int dayNum = calendar.getActualMaximum(Calendar.DATE);
		days = new String[dayNum];
		for (int i = 0; i < dayNum; i++) {
			int d = i + 1;
			if (d < 10) {
				days[i] = "0" + d + " 日";
			} else {
				days[i] = d + " 日";
			}
		}
		wheelDay.setVisibleItems(3); // 显示目标数量
		wheelDay.setCyclic(true);
		wheelDay.setViewAdapter(new DayWheelAdpater(this, days));
		wheelDay.setCurrentItem(day - 1);
	}

	private void initDataAnEvent() {
		textTitle.setText("报警信息");
		initWheelViewData();
		// Added once here: executeSure resets the wheels through initWheelViewData again.
		wheelYear.addScrollingListener(scrollListener);
		wheelMonth.addScrollingListener(scrollListener);
		wheelDay.addScrollingListener(scrollListener);

		carInfo = (CarInfo) getIntent().getSerializableExtra("car");
		if (carInfo != null) {
			car_terminal_id = carInfo.getTerminal_id();
		}
		// Defaults to showing the bottom area when the extra is absent.
		boolean showBottom = getIntent().getBooleanExtra("showBottom", true);
		setBottomVisible(showBottom);

		alarmAdapter = new AlarmAdapter(this, listMap);
		listView.setAdapter(alarmAdapter);

		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				// Refresh reloads the counts for the current s_date/e_date without a progress
				// dialog. onMore does nothing, because the counts arrive in one page.
				getWarnNumber(false);
			}

			public void onMore() {
			}
		});

		listView.setState(2);
		listView.changeHeaderViewByState();
		getWarnNumber(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row index is shifted by one: position 0 is ignored, and position n maps to
				// listMap entry n - 1.
				if (position > 0) {
					position = position - 1;
					Map<String, String> map = listMap.get(position);
					Intent intent = new Intent(AlarmInfoActivity.this, AlarmCategoryActivity.class);
					// The car is passed only while car_terminal_id is non-empty, so after
					// executeSure clears it the category screen falls back to the stored terminal
					// ids.
					if (!TextUtils.isEmpty(car_terminal_id)) {
						intent.putExtra("car", carInfo);
					}
					intent.putExtra("alarmid", map.get("alarmid"));
					intent.putExtra("s_date", s_date);
					intent.putExtra("e_date", e_date);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Each flag is true while its wheel is at rest. A reload fires only once the last moving wheel
	 * stops, so spinning several wheels together sends one request.
	 */
	private boolean yearScrollFinishe = true;
	private boolean monthScrollFinishe = true;
	private boolean dayScrollFinishe = true;

	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			if (wheel == wheelYear) {
				yearScrollFinishe = false;
			} else if (wheel == wheelMonth) {
				monthScrollFinishe = false;
			} else if (wheel == wheelDay) {
				dayScrollFinishe = false;
			}
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			if (wheel == wheelYear) {
				yearScrollFinishe = true;
			} else if (wheel == wheelMonth) {
				monthScrollFinishe = true;
			} else if (wheel == wheelDay) {
				dayScrollFinishe = true;
			}

			if (yearScrollFinishe && monthScrollFinishe && dayScrollFinishe) {
				// days is read after any updateDays rebuild, so its length matches the current day
				// wheel.
				String yearStr = years[wheelYear.getCurrentItem()];
				String monStr = months[wheelMonth.getCurrentItem()];
				String dayStr = days[wheelDay.getCurrentItem()];

				String time = yearStr + monStr + dayStr;
				System.out.println("time:--->" + time);

				try {
					Date date = sdf0.parse(time);

					// Start and end are the same day, which makes the query cover a single date.
					s_date = sdf.format(date);
					e_date = sdf.format(date);
					getWarnNumber(true);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void getWarnNumber(boolean showProgress) {
		// Unlike the category screen, there is no "home" case here: the stored ids apply unless a
		// car id is set.
		String terminal_ids = PreferenceHelper.getTerminal_ids(this);
		if (!TextUtils.isEmpty(car_terminal_id)) {
			terminal_ids = car_terminal_id;
		}

		if (showProgress)
			BaseActivity.showProgressDialog(this, "数据加载中...");

		API.getWarnNumber(this, terminal_ids, s_date, e_date, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				hideProgressDialog();
				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				// Counts always come back in one page, so each success also removes the footer and
				// turns off auto-fetch.
				mPullDownView.removeFootView();
				mPullDownView.enableAutoFetchMore(false, 1);

				System.out.println(s);
				proceedResult(s);
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Log.d(TAG, "failure--code:--->" + i);

				mPullDownView.RefreshComplete();
				mPullDownView.notifyDidMore();
				hideProgressDialog();
				ToastManager
						.showMessage(mActivity, R.string.network_error);
			}
		});
	}

	private void proceedResult(String result) {
		try {
			final JSONObject jsonObject = JSONObject.parseObject(result);
			int code = jsonObject.getIntValue("result");
			if (code == API.CODE_SUCCESS) {
				// A reply without a data array throws on array.size() and reaches the catch.
				JSONArray array = jsonObject.getJSONArray("data");

				listMap.clear();
				for (int i = 0; i < array.size(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Map<String, String> map = new HashMap<>();
					map.put("numbers", obj.getString("numbers"));
					map.put("alarmid", obj.getString("alarmid"));
					// Rows with alarmid "58" or "59" are dropped here. A row with no alarmid
					// throws on equals and goes to the catch.
					if (!obj.getString("alarmid").equals("58") && !obj.getString("alarmid").equals("59")) {	//去掉碰撞和侧翻
						listMap.add(map);
					}
				}

				List<Map<String, String>> listAlarms = new ArrayList<>();
				// Fixes the order and the set of rows shown; ids not in this array are left out.
				// For example, a reply holding only "47" with 5 produces eight rows: "47" second
				// with "5" and the rest with "0".
				String[] ids = new String[]{"62", "47", "57", "60", "61", "42", "43", "44"};
				for (String s : ids) {
					boolean flag = false;
					for (Map<String, String> map : listMap) {
						// If the reply repeats an id, the first matching row is used and later
						// ones are ignored.
						if (s.equals(map.get("alarmid"))) {
							flag = true;
							listAlarms.add(map);
							break;
						}
					}
					if (!flag) {
						Map<String, String> map = new HashMap<>();
						map.put("alarmid", s);
						map.put("numbers", "0");

						listAlarms.add(map);
					}
				}

				// The ordered rows are copied back into listMap because the adapter holds that
				// instance.
				listMap.clear();
				for (Map<String, String> map : listAlarms) {
					listMap.add(map);
				}

				alarmAdapter.notifyDataSetChanged();

			} else if (code == API.CODE_NETWORK_ERROR) {
				ToastManager
						.showMessage(mActivity,
								R.string.network_data_error);
			} else if (code == API.CODE_FAILURE) {
				ToastManager
						.showMessage(mActivity,
								R.string.network_data_error);
			} else {
				ToastManager
						.showMessage(mActivity,
								R.string.network_data_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showMessage(mActivity, R.string.network_error);
		}
	}

	@Override
	protected void executeSure() {
		// The dates go back to empty strings as at startup, so the reload matches the initial
		// query.
		s_date = "";
		e_date = "";
		car_terminal_id = null;
		// Wheels return to today, even though the dates were just cleared.
		initWheelViewData();
		listView.setState(2);
		listView.changeHeaderViewByState();
		getWarnNumber(false);
	}

	private void updateDays() {
		// The 10th of the chosen month is used only so Calendar can report that month's length.
		// For example, "02 月" in a leap year gives 29 day labels.
		String year = years[wheelYear.getCurrentItem()];
		String month = months[wheelMonth.getCurrentItem()];

		String time = year + month + "10 日";

		try {
			Date date = sdf0.parse(time);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			int dayNum = calendar.getActualMaximum(Calendar.DATE);
			days = new String[dayNum];
			for (int i = 0; i < dayNum; i++) {
				int d = i + 1;
				if (d < 10) {
					days[i] = "0" + d + " 日";
				} else {
					days[i] = d + " 日";
				}
			}
			wheelDay.setVisibleItems(3); // 显示目标数量
			wheelDay.setCyclic(true);
			wheelDay.setViewAdapter(new DayWheelAdpater(this, days));
			// The day selection always resets to the first day after a year or month change.
			wheelDay.setCurrentItem(0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a given array of labels on a wheel, one per index. The array is held as passed, so
	 * updateDays supplies a new adapter whenever it replaces days.
	 */
	class YearWheelAdpater extends AbstractWheelTextAdapter {
		private String[] dataParams;

		public YearWheelAdpater(Context context, String[] dataParam) {
			super(context, R.layout.wheel_alarm_item_year, NO_RESOURCE);
			setItemTextResource(R.id.text_year);
			dataParams = dataParam;
		}

		public int getItemsCount() {
			return dataParams.length;
		}

		protected CharSequence getItemText(int index) {
			return dataParams[index];
		}
	}

	/**
	 * Same behaviour as the year adapter, using the month item layout and text view.
	 */
	class MonthWheelAdpater extends AbstractWheelTextAdapter {
		private String[] dataParams;

		public MonthWheelAdpater(Context context, String[] dataParam) {
			super(context, R.layout.wheel_alarm_item_month, NO_RESOURCE);
			setItemTextResource(R.id.text_month);
			dataParams = dataParam;
		}

		public int getItemsCount() {
			return dataParams.length;
		}

		protected CharSequence getItemText(int index) {
			return dataParams[index];
		}
	}

	/**
	 * Same behaviour as the year adapter, using the day item layout; it is rebuilt each time days
	 * changes.
	 */
	class DayWheelAdpater extends AbstractWheelTextAdapter {
		private String[] dataParams;

		public DayWheelAdpater(Context context, String[] dataParam) {
			super(context, R.layout.wheel_alarm_item_day, NO_RESOURCE);
			setItemTextResource(R.id.text_day);
			dataParams = dataParam;
		}

		public int getItemsCount() {
			return dataParams.length;
		}

		protected CharSequence getItemText(int index) {
			return dataParams[index];
		}
	}
}
