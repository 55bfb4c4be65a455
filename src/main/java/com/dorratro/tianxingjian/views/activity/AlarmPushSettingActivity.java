/*
 * Screen for alarm push settings: push on or off, notification sound, whole-day delivery versus a
 * start–end window, and which of a fixed set of alarm types are pushed. onMainCreate builds the
 * views and the type list, then initDataAndEvent brings push binding in line with the saved
 * preference, restores the window text and per-row selection flags, and only then attaches
 * listeners. The flags in alarmTypeSelStatus are shared by the list rows, which edit them, and
 * refreshSelectedAlarmType, which saves them when the user leaves. Leaving sends the sound setting
 * to the server and closes the screen only if that call succeeds.
 */
package com.dorratro.tianxingjian.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.helpers.PushHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.Constants;
import com.dorratro.tianxingjian.views.model.AlarmInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class AlarmPushSettingActivity extends BaseActivity implements
		OnClickListener {

	private Button btnBack , buttonTime;
	/**
	 * lineary_time is the start–end window row; its visibility doubles as the whole-day state that
	 * onClick reads, GONE meaning whole-day is on.
	 */
	private LinearLayout lay_full_day, lineary_time;
	private ToggleButton togglePush, toggleSound;
	private TextView textTitle, textTime;
	private ListView listAlarmTypes;
	private ArrayList<AlarmInfo> alarmList;
	/**
	 * One flag per alarmList position, 1 for selected and 0 for not. It has 11 slots while the
	 * list holds eight types, so the rows only ever set the first eight, though
	 * refreshSelectedAlarmType scans all of them.
	 */
	private int[] alarmTypeSelStatus = new int[11];
	/**
	 * Ids of the selected types: filled from the saved string at start and rebuilt from the flags
	 * on save.
	 */
	private ArrayList<String> selectedTypeIds;
	private ScrollView scrollView;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alarm_push_setting);
		initComponent();
		initDataAndEvent();
	}

	private void initComponent() {
		textTitle = (TextView) super.findViewById(R.id.text_title);
		btnBack = (Button) super.findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		togglePush = (ToggleButton) super.findViewById(R.id.toggle_push_set);
		toggleSound = (ToggleButton) super
				.findViewById(R.id.toggle_alarm_effect);
		buttonTime = (Button) super.findViewById(R.id.toggle_24hours_accept);
		lay_full_day = (LinearLayout) super.findViewById(R.id.lay_full_day);
		lineary_time = (LinearLayout) super.findViewById(R.id.lineary_time);
		textTime = (TextView) super.findViewById(R.id.text_time);
		scrollView = (ScrollView) super.findViewById(R.id.scrollView);
		// Row order here fixes the index used in alarmTypeSelStatus; the id strings are what gets
		// saved to preferences and matched against them.
		alarmList = new ArrayList<AlarmInfo>();
		alarmList.add(new AlarmInfo("62", "超速报警"));
		alarmList.add(new AlarmInfo("47", "超长驾驶报警"));
		alarmList.add(new AlarmInfo("57", "超长怠速报警"));
		alarmList.add(new AlarmInfo("60", "异常油量报警"));
		alarmList.add(new AlarmInfo("61", "电瓶被盗报警"));
		alarmList.add(new AlarmInfo("42", "偏线行驶报警"));
		alarmList.add(new AlarmInfo("43", "进区域报警"));
		alarmList.add(new AlarmInfo("44", "出区域报警"));
		listAlarmTypes = (ListView) super.findViewById(R.id.list_alarm_type);

		AlarmTypeAdapter adapter = new AlarmTypeAdapter(
				getApplicationContext(), alarmList);

		listAlarmTypes.setAdapter(adapter);
	}

	/**
	 * The saved preference decides, and the push service binding is brought into line with it.
	 * This runs before the toggle listener is attached, so setChecked(true) here doesn't fire that
	 * listener's server calls.
	 */
	private void initPush() {
		boolean isEnablePush = PreferenceHelper.isEnablePush(this);
		if (isEnablePush) {
			togglePush.setChecked(true);
			boolean isBind = PushManager.isPushEnabled(this);
			if (!isBind) {
				PushHelper.bindPush(this);
				PreferenceHelper.enablePush(this, true);
			}
		} else {
			boolean isBind = PushManager.isPushEnabled(this);
			if (isBind) {
				PushHelper.unbind(this);
				PreferenceHelper.enablePush(this, false);
			}
		}
	}

	/**
	 * Restores saved settings into the views before any listener is set, so none of these
	 * setChecked calls triggers a save or a server call.
	 */
	private void initDataAndEvent() {
		initPush();
		String pushTime = PreferenceHelper.getPushTime(this);
		boolean is24HoursAccept = PreferenceHelper.is24HoursAcceptPush(this);
		if (is24HoursAccept) {
			buttonTime.setBackgroundResource(R.drawable.btn_toggle_yes);
			lay_full_day
					.setBackgroundResource(R.drawable.button_bottom_selector);
			lineary_time.setVisibility(View.GONE);
		} else {
			buttonTime.setBackgroundResource(R.drawable.btn_toggle_no);
			lay_full_day.setBackgroundResource(R.drawable.button_mid_selector);
			lineary_time.setVisibility(View.VISIBLE);

			// The saved window has the form "HH:mm - HH:mm" as written by proceedTime; splitting
			// on '-' leaves a space on the inner side of each half, which the trims remove. A
			// start later than the end gets first-day/next-day labels, e.g. "22:00 - 06:00" is
			// shown as "第一天的22:00 - 第二天的06:00". If parsing fails the saved string is shown
			// unchanged.
			if (pushTime != null && !pushTime.equals("")) {
				String start = pushTime.split("-")[0];
				if (start.startsWith(" ")) {
					start = start.substring(1, start.length());
				}
				if (start.endsWith(" ")) {
					start = start.substring(0, start.length() - 1);
				}
				SimpleDateFormat format = new SimpleDateFormat("HH:mm",
						Locale.getDefault());
				try {
					Date dateStart = format.parse(start);

					String end = pushTime.split("-")[1];
					if (end.startsWith(" ")) {
						end = end.substring(1, end.length());
					}
					if (end.endsWith(" ")) {
						end = end.substring(0, end.length() - 1);
					}

					Date dateEnd = format.parse(end);
					if (dateStart.after(dateEnd)) {
						pushTime = "第一天的" + start + " - 第二天的" + end;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			textTime.setText("起止时间   " + pushTime);
		}

		if (PreferenceHelper.isEnableSound(this)) {
			toggleSound.setChecked(true);
		} else {
			toggleSound.setChecked(false);
		}
		toggleSound
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							PreferenceHelper.enableSound(
									AlarmPushSettingActivity.this, true);
						} else {
							PreferenceHelper.enableSound(
									AlarmPushSettingActivity.this, false);
						}
						// Called after the preference is written, so it runs with the new sound
						// choice already stored.
						PushHelper.initCustomNotificationStyle(AlarmPushSettingActivity.this);
					}
				});

		togglePush.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The channel id is read before any bind in this callback and is what the server
				// add and remove calls send. Each server call runs whatever the bind state was,
				// and its response is ignored.
				String channelId = PreferenceHelper
						.getChannelId(AlarmPushSettingActivity.this);
				if (isChecked) {
					boolean isBind = PushManager
							.isPushEnabled(AlarmPushSettingActivity.this);
					if (!isBind) {
						PushHelper.bindPush(AlarmPushSettingActivity.this);
						PreferenceHelper.enablePush(
								AlarmPushSettingActivity.this, true);
						PushHelper.bindPush(AlarmPushSettingActivity.this);
					}
					API.addDevicesToTag(AlarmPushSettingActivity.this,
							channelId, new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
								}
							});
				} else {
					boolean isBind = PushManager
							.isPushEnabled(AlarmPushSettingActivity.this);
					if (isBind) {
						PushHelper.unbind(AlarmPushSettingActivity.this);
						PreferenceHelper.enablePush(
								AlarmPushSettingActivity.this, false);
					}
					API.delDevice(AlarmPushSettingActivity.this, channelId,
							new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										String responseString) {
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
								}
							});
				}
			}
		});
		
		buttonTime.setOnClickListener(this);
		lineary_time.setOnClickListener(this);

		selectedTypeIds = new ArrayList<String>();

		textTitle.setText("报警推送设置");

		String selectedAlarmTypes = PreferenceHelper
				.getSelectedAlarmTypes(getApplicationContext());
		// An empty saved string splits into a single empty element, which matches no type id, so
		// no row starts selected.
		String[] alarmTypesArray = selectedAlarmTypes.split(";");
		for (String typeId : alarmTypesArray) {
			selectedTypeIds.add(typeId);
		}
		// Saved types are marked once here; rows then show these flags.
		for (int i = 0; i < alarmList.size(); i++) {
			if (selectedTypeIds.contains(alarmList.get(i).getAlarmId())) {
				alarmTypeSelStatus[i] = 1;
			}
		}
	}

	/**
	 * Rewrites the saved selection from the flags. An id gets a ';' after it unless it sits in the
	 * array's last slot, which the rows never set, so flags at positions 0 and 2 save "62;57;";
	 * the trailing separator yields no empty element when initDataAndEvent splits it again.
	 */
	private void refreshSelectedAlarmType() {
		String selectedTypeString = "";
		selectedTypeIds.clear();
		for (int i = 0; i < alarmTypeSelStatus.length; i++) {
			if (alarmTypeSelStatus[i] == 1) {
				String id = alarmList.get(i).getAlarmId();
				selectedTypeIds.add(id);
				if (i != alarmTypeSelStatus.length - 1) {
					selectedTypeString += id + ";";
				} else {
					selectedTypeString += id;
				}
			}
		}
		PreferenceHelper.saveSelectedAlarmTypes(getApplicationContext(),
				selectedTypeString);
	}

	/**
	 * Sends the sound choice as alarmTip "1" (on) or "0" (off). The screen finishes only on
	 * success; on failure it stays open with a toast, and leaving again retries.
	 */
	private void updatePushEffect() {
		showProgressDialog(getResources().getString(
				R.string.tuisong_data_saving));
		String alarmTip = "1";
		boolean isEnableSound = PreferenceHelper
				.isEnableSound(AlarmPushSettingActivity.this);
		if (!isEnableSound)
			alarmTip = "0";
		API.updatePushEffect(AlarmPushSettingActivity.this, alarmTip,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						hideProgressDialog();
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						hideProgressDialog();
						Toast.makeText(
								mActivity,
								R.string.tuisong_data_savefault,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Like onBackPressed, this saves the type selection locally first, then waits on the
		// server call before closing.
		case R.id.button_back:
			refreshSelectedAlarmType();
			updatePushEffect();
			break;
		case R.id.toggle_24hours_accept:
			// GONE means whole-day is on, so this click turns it off, shows the time row and fills
			// it with the saved window using the same formatting as initDataAndEvent.
			if (lineary_time.getVisibility() == View.GONE) {
				buttonTime.setBackgroundResource(R.drawable.btn_toggle_no);
				lay_full_day
						.setBackgroundResource(R.drawable.button_mid_selector);
				lineary_time.setVisibility(View.VISIBLE);

				String pushTime = PreferenceHelper.getPushTime(this);
				if (pushTime != null && !pushTime.equals("")) {
					String start = pushTime.split("-")[0];
					if (start.startsWith(" ")) {
						start = start.substring(1, start.length());
					}
					if (start.endsWith(" ")) {
						start = start.substring(0, start.length() - 1);
					}
					SimpleDateFormat format = new SimpleDateFormat("HH:mm",
							Locale.getDefault());
					try {
						Date dateStart = format.parse(start);

						String end = pushTime.split("-")[1];
						if (end.startsWith(" ")) {
							end = end.substring(1, end.length());
						}
						if (end.endsWith(" ")) {
							end = end.substring(0, end.length() - 1);
						}

						Date dateEnd = format.parse(end);
						if (dateStart.after(dateEnd)) {
							pushTime = "第一天的" + start + " - 第二天的" + end;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				textTime.setText("起止时间   " + pushTime);

				PreferenceHelper.set24HoursAcceptPush(this, false);
			} else if (lineary_time.getVisibility() == View.VISIBLE) {
				buttonTime.setBackgroundResource(R.drawable.btn_toggle_yes);
				lay_full_day
						.setBackgroundResource(R.drawable.button_bottom_selector);
				lineary_time.setVisibility(View.GONE);
				PreferenceHelper.set24HoursAcceptPush(this, true);
			}

			// Posted with a 50 ms delay so the scroll content's height is read after this click's
			// visibility change, bringing the bottom of the screen into view.
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
				}
			}, 50);

			break;
		case R.id.lineary_time:
			Intent timeIntent = new Intent();
			String default_time = PreferenceHelper.getPushTime(this);
			timeIntent.putExtra("default_time", default_time);
			timeIntent.setClass(this, TimeWheelActivity.class);
			// Request code 9 is the one onActivityResult handles; the current saved window goes
			// along as the picker's default.
			startActivityForResult(timeIntent, 9);
			break;
		}
	}

	/**
	 * Doesn't call the superclass, so the back key alone never closes the screen; closing waits on
	 * updatePushEffect's success.
	 */
	@Override
	public void onBackPressed() {
		refreshSelectedAlarmType();
		updatePushEffect();
	}

	/**
	 * Rows read and write the outer alarmTypeSelStatus by position, so it must be given alarmList
	 * in the same order the flags were built from.
	 */
	private class AlarmTypeAdapter extends BaseAdapter {

		private Context context;
		private List<AlarmInfo> alarmTypeList;
		private LayoutInflater inflater;

		public AlarmTypeAdapter(Context context, List<AlarmInfo> source) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			alarmTypeList = source;
		}

		@Override
		public int getCount() {
			return alarmTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured as final so the row's listener writes the flag of the position this view
			// was bound to in this call.
			final int index = position;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_alarmtype_setting_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.textTypeName = (TextView) convertView
						.findViewById(R.id.text_alarm_name);
				holder.checkSel = (CheckBox) convertView
						.findViewById(R.id.check_type_sel);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.textTypeName.setText(alarmTypeList.get(position)
					.getAlarmName());

			// A row shows its flag. The listener of the row this view showed before goes first.
			holder.checkSel.setOnCheckedChangeListener(null);
			holder.checkSel.setChecked(alarmTypeSelStatus[position] == 1);

			holder.checkSel
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking always clears the flag. A check beyond the limit is
							// reverted; that setChecked(false) calls this listener again with
							// false, which leaves the flag at 0.
							if (!isChecked) {
								alarmTypeSelStatus[index] = 0;
							} else if (canSelectMore(alarmTypeSelStatus)) {
								alarmTypeSelStatus[index] = 1;
							} else {
								Toast.makeText(mContext, "最多只能选择5个报警类型",
										Toast.LENGTH_SHORT).show();
								buttonView.setChecked(false);
							}
						}
					});

			// Only the last row gets the bottom background.
			if (position < alarmTypeList.size() - 1) {
				convertView
						.setBackgroundResource(R.drawable.button_mid_up_back);
			} else {
				System.out.println("position:--->" + position);
				convertView
						.setBackgroundResource(R.drawable.button_bottom_up_back);
			}

			return convertView;
		}

		/**
		 * Counts flags across the whole array and allows another only while the count is below
		 * Constants.ALARMTYPE_MAX_SELECTED_COUNT; at the limit a new check is refused, and
		 * unchecking never calls this.
		 */
		private boolean canSelectMore(int[] statusArray) {
			int selCount = 0;
			for (int i = 0; i < statusArray.length; i++) {
				if (statusArray[i] == 1) {
					selCount++;
				}
			}
			if (selCount >= Constants.ALARMTYPE_MAX_SELECTED_COUNT) {
				return false;
			} else {
				return true;
			}
		}

		class ViewHolder {
			public TextView textTypeName;
			public CheckBox checkSel;
		}
	}

	/**
	 * Only a RESULT_OK reply to request 9 is handled; its "time" extra is a JSON string passed to
	 * proceedTime.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 9:
				String time = data.getStringExtra("time");
				System.out.println(time);
				proceedTime(time);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Keeps the picker's four fields as returned for the saved and shown text and converts them
	 * for comparison and the no-disturb call. A start later than the end is an overnight window:
	 * fields "22","30","06","00" give 22 > 6, so "22:30 - 06:00" is saved and shown with
	 * first-day/next-day labels. Equal hours compare minutes, and a start equal to the end, such
	 * as 08:00 to 08:00, takes the plain branch.
	 */
	private void proceedTime(String timeStr) {
		JSONObject json = JSONObject.parseObject(timeStr);
		String shs = json.getString("startHour");
		String sms = json.getString("startMinutes");
		String ehs = json.getString("endHour");
		String ems = json.getString("endMinutes");
		int startH = formatNumber(shs);
		int startM = formatNumber(sms);
		int endH = formatNumber(ehs);
		int endM = formatNumber(ems);
		String realTime = "";
		// All four fields at zero means a whole-day reminder: no push time is saved, and the
		// "全天接收" switch is turned on as its own click does (which hides the time row).
		if (startH == 0 && startM == 0 && endH == 0 && endM == 0) {
			// Nothing is saved in this branch, and the no-disturb call below gets 0:00 for both
			// ends.
			realTime = "已经为全天提醒";
			onClick(buttonTime);
		} else if (startH > endH || startH == endH && startM > endM) {
			PreferenceHelper.savaPushTime(this, shs + ":" + sms + " - " + ehs
					+ ":" + ems);
			realTime = "第一天的" + shs + ":" + sms + " - " + "第二天的" + ehs + ":"
					+ ems;
			lineary_time.setVisibility(View.VISIBLE);
		} else {
			realTime = shs + ":" + sms + " - " + ehs + ":" + ems;
			lineary_time.setVisibility(View.VISIBLE);
			PreferenceHelper.savaPushTime(this, realTime);
		}
		textTime.setText("起止时间   " + realTime);
		// the no-disturb period runs from the end of the push period to its start
		PushManager.setNoDisturbMode(getApplicationContext(), endH, endM,
				startH, startM);
	}

	/**
	 * Turns "08" into 8 by dropping one leading zero from two-character strings; "5" and "12"
	 * parse as they are, and "00" gives 0. Text that isn't digits, including an empty string,
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private int formatNumber(String numberStr) {
		int num = 0;
		if (numberStr.length() < 2) {
			num = Integer.parseInt(numberStr);
		} else {
			if (numberStr.startsWith("0")) {
				num = Integer.parseInt(numberStr.substring(1));
			} else {
				num = Integer.parseInt(numberStr);
			}
		}
		return num;
	}
}
