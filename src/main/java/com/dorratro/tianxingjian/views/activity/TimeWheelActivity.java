/*
 * Lets the user pick a start and end time of day on two pairs of cyclic hour and minute wheels,
 * then returns the choice to the caller. Every wheel indexes into the shared zero-padded arrays
 * hours and minuts, so a wheel's current item number equals the hour or minute it shows. An
 * optional default_time extra of the form start-end preselects the wheels. Scroll listeners copy
 * each pair into its label once both of its wheels stop, and tapping the start or end row shows
 * one picker at a time. Confirming packs the four values into JSON and finishes with RESULT_OK,
 * while tapping the container finishes with no result set.
 */
package com.dorratro.tianxingjian.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorratro.tianxingjian.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 滚轮时间选择
 * 
 */
public class TimeWheelActivity extends Activity implements View.OnClickListener {

	private static final String TAG = TimeWheelActivity.class.getSimpleName();
	/**
	 * ARGB colours for the two labels: the label of the open picker turns RED and the other turns
	 * BLACK.
	 */
	private static final int RED = 0xffdc0e0b;
	private static final int BLACK = 0xff313131;

	private WheelView startWheelHour;
	private WheelView startWheelMinutes;
	private WheelView endWheelHour;
	private WheelView endWheelMinutes;

	/**
	 * Entry i holds the text for value i, so a wheel position can be used directly as an index.
	 */
	private String[] hours; // 小时
	private String[] minuts;// 分钟

	private LinearLayout layStart;
	private LinearLayout layEnd;

	private LinearLayout layStartTime;
	private LinearLayout layEndTime;
	private LinearLayout layContainer;
	private TextView textStartTime;
	private TextView textEndTime;
	private Button buttonSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel_time);

		initComponent();
		initDataAndEvent();
	}

	private void initComponent() {
		startWheelHour = (WheelView) findViewById(R.id.wheel_hour);
		startWheelMinutes = (WheelView) findViewById(R.id.wheel_minutes);
		endWheelHour = (WheelView) findViewById(R.id.wheel_end_hour);
		endWheelMinutes = (WheelView) findViewById(R.id.wheel_end_minutes);

		layStart = (LinearLayout) findViewById(R.id.lay_start);
		layEnd = (LinearLayout) findViewById(R.id.lay_end);

		layStartTime = (LinearLayout) findViewById(R.id.lay_start_time);
		layEndTime = (LinearLayout) findViewById(R.id.lay_end_time);

		textStartTime = (TextView) findViewById(R.id.text_start_time);
		textEndTime = (TextView) findViewById(R.id.text_end_time);

		layContainer = (LinearLayout) findViewById(R.id.lay_container);
		buttonSure = (Button) findViewById(R.id.button_sure);
	}

	private void initDataAndEvent() {
		layEnd.setOnClickListener(this);
		layStart.setOnClickListener(this);
		layContainer.setOnClickListener(this);
		buttonSure.setOnClickListener(this);

		// Builds "00" to "23": for i=7 the prefix gives "07", while 13 stays "13".
		hours = new String[24];
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hours[i] = "0" + i;
			} else {
				hours[i] = i + "";
			}
		}
		// 初始化小时滚轮
		{
			// Cyclic wheels wrap, so scrolling past "23" comes back to "00"; three rows are
			// visible at a time.
			startWheelHour.setCyclic(true);
			startWheelHour.setVisibleItems(3);
			startWheelHour.setViewAdapter(new HoursWheelAdpater(this, hours));
			endWheelHour.setCyclic(true);
			endWheelHour.setVisibleItems(3);
			endWheelHour.setViewAdapter(new HoursWheelAdpater(this, hours));
		}
		// 初始化分钟
		minuts = new String[60];
		// Same padding for minutes, giving "00" to "59".
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minuts[i] = "0" + i;
			} else {
				minuts[i] = i + "";
			}
		}
		{
			startWheelMinutes.setCyclic(true);
			startWheelMinutes.setVisibleItems(3);
			startWheelMinutes.setViewAdapter(new MinutesWheelAdpater(this, minuts));

			endWheelMinutes.setCyclic(true);
			endWheelMinutes.setVisibleItems(3);
			endWheelMinutes.setViewAdapter(new MinutesWheelAdpater(this, minuts));
		}

		// Each pair gets its own listener, so a stopped wheel updates only its own pair's label.
		startWheelHour.addScrollingListener(startScrollListener);
		startWheelMinutes.addScrollingListener(startScrollListener);

		endWheelHour.addScrollingListener(endScrollListener);
		endWheelMinutes.addScrollingListener(endScrollListener);

		// The extra looks like "08:30 - 17:45". When it is null or empty, the wheels stay on their
		// initial items and the labels keep the text from the layout.
		String defaultTime = getIntent().getStringExtra("default_time");
		if (defaultTime == null || defaultTime.equals("")) {
		} else {

			// Splits on "-" and removes at most one leading and one trailing space, so "08:30 "
			// becomes "08:30".
			String start = defaultTime.split("-")[0];
			if (start.startsWith(" ")) {
				start = start.substring(1, start.length());
			}
			if (start.endsWith(" ")) {
				start = start.substring(0, start.length() - 1);
			}
			// The pattern uses 24-hour HH:mm, so "17:45" sets hour item 17 and minute item 45.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			try {
				Date dateStart = format.parse(start);

				startWheelHour.setCurrentItem(dateStart.getHours());
				startWheelMinutes.setCurrentItem(dateStart.getMinutes());
				textStartTime.setText(start);

				// The end time is handled only after the start parsed. A ParseException on either
				// part skips everything after it and prints the stack trace.
				String end = defaultTime.split("-")[1];
				if (end.startsWith(" ")) {
					end = end.substring(1, end.length());
				}
				if (end.endsWith(" ")) {
					end = end.substring(0, end.length() - 1);
				}
				textEndTime.setText(end);
				Date dateEnd = format.parse(end);
				endWheelHour.setCurrentItem(dateEnd.getHours());
				endWheelMinutes.setCurrentItem(dateEnd.getMinutes());

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	// 起始时间滚轮滑动监听
	private boolean startHourScrollFinished = true;
	/**
	 * Each flag is true while its wheel is idle; both start true, so scrolling a single wheel
	 * still updates the label when it stops.
	 */
	private boolean StartMinutesScrollFinished = true;
	private OnWheelScrollListener startScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			if (wheel == startWheelHour) {
				startHourScrollFinished = false;
			} else if (wheel == startWheelMinutes) {
				StartMinutesScrollFinished = false;
			}
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			if (wheel == startWheelHour) {
				startHourScrollFinished = true;
			} else if (wheel == startWheelMinutes) {
				StartMinutesScrollFinished = true;
			}

			// Example: the hour wheel is flung and the minute wheel starts before it stops. The
			// hour wheel finishing leaves the minutes flag false, so nothing is written. The label
			// is set once the minute wheel stops too, using both final positions.
			if (startHourScrollFinished && StartMinutesScrollFinished) {
				String hour = hours[startWheelHour.getCurrentItem()];
				String minute = minuts[startWheelMinutes.getCurrentItem()];
				String selectTime = hour + ":" + minute;
				textStartTime.setText(selectTime);
			}
		}
	};

	// 结束时间滚轮滑动监听
	private boolean endHourScrollFinished = true;
	private boolean endMinutesScrollFinished = true;
	private OnWheelScrollListener endScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			if (wheel == endWheelHour) {
				endHourScrollFinished = false;
			} else if (wheel == endWheelMinutes) {
				endMinutesScrollFinished = false;
			}
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

			if (wheel == endWheelHour) {
				endHourScrollFinished = true;
			} else if (wheel == endWheelMinutes) {
				endMinutesScrollFinished = true;
			}

			// Same both-wheels-idle check as the start pair, applied to the end labels.
			if (endHourScrollFinished && endMinutesScrollFinished) {
				String hour = hours[endWheelHour.getCurrentItem()];
				String minute = minuts[endWheelMinutes.getCurrentItem()];
				String selectTime = hour + ":" + minute;
				textEndTime.setText(selectTime);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_container:
			finish();
			break;
		case R.id.button_sure:
			getTimeperiod();
			break;
		case R.id.lay_start:
			// A tap on the start row hides its picker if shown. Otherwise it hides the end picker,
			// shows the start one and recolours the labels. Hiding a picker this way leaves the
			// label colours as they were.
			if (layStartTime.getVisibility() != View.GONE) {
				layStartTime.setVisibility(View.GONE);
			} else {
				if (layEndTime.getVisibility() == View.VISIBLE) {
					layEndTime.setVisibility(View.GONE);
				}
				layStartTime.setVisibility(View.VISIBLE);
				textEndTime.setTextColor(BLACK);
				textStartTime.setTextColor(RED);
			}
			break;
		case R.id.lay_end:
			// Mirror of the start-row case, for the end picker.
			if (layEndTime.getVisibility() != View.GONE) {
				layEndTime.setVisibility(View.GONE);
			} else {
				if (layStartTime.getVisibility() == View.VISIBLE) {
					layStartTime.setVisibility(View.GONE);
				}
				layEndTime.setVisibility(View.VISIBLE);
				textEndTime.setTextColor(RED);
				textStartTime.setTextColor(BLACK);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the wheel positions, not the labels. The result is placed under the "time" extra, e.g.
	 * {"startHour":"08","startMinutes":"30","endHour":"17","endMinutes":"45"}.
	 */
	private void getTimeperiod() {
		JSONObject obj = new JSONObject();
		String startHour = hours[startWheelHour.getCurrentItem()];
		String startMinutes = minuts[startWheelMinutes.getCurrentItem()];
		String endHour = hours[endWheelHour.getCurrentItem()];
		String endMinutes = minuts[endWheelMinutes.getCurrentItem()];
		obj.put("startHour", startHour);
		obj.put("startMinutes", startMinutes);
		obj.put("endHour", endHour);
		obj.put("endMinutes", endMinutes);

		Intent intent = new Intent();
		intent.putExtra("time", obj.toJSONString());
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * 小时滚轮适配器
	 * 
	 */
	class HoursWheelAdpater extends AbstractWheelTextAdapter {

		private String[] dataParams;

		/**
		 * Each row is inflated from wheel_item_time, and the string at the row's index is written
		 * into text_time.
		 */
		public HoursWheelAdpater(Context context, String[] dataParam) {
			super(context, R.layout.wheel_item_time, NO_RESOURCE);
			setItemTextResource(R.id.text_time);
			this.dataParams = dataParam;
		}

		@Override
		public int getItemsCount() {
			// Wheel length equals the array length, 24 for the hours array.
			return dataParams.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return dataParams[index];
		}
	}

	/**
	 * 分钟滚轮适配器
	 * 
	 */
	class MinutesWheelAdpater extends AbstractWheelTextAdapter {

		private String[] dataParams;

		/**
		 * Built like the hour adapter and used with the 60-entry minuts array, so index n shows
		 * minute n.
		 */
		public MinutesWheelAdpater(Context context, String[] dataParam) {
			super(context, R.layout.wheel_item_time, NO_RESOURCE);
			setItemTextResource(R.id.text_time);
			this.dataParams = dataParam;
		}

		@Override
		public int getItemsCount() {
			return dataParams.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return dataParams[index];
		}
	}

}
