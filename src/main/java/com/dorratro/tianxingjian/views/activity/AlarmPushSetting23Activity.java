/*
 * Shows a fixed list of alarm types with a checkbox each, lets the user select up to a configured
 * limit, and stores the chosen type ids in preferences. A per-position status array is the shared
 * state: initDataAndEvent fills it from the saved id string, the adapter's checkbox listeners
 * update it, and refreshSelectedAlarmType turns it back into a ";"-joined string. Saving happens
 * only when leaving, through either the back button or the system back key.
 */
package com.dorratro.tianxingjian.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.utils.Constants;
import com.dorratro.tianxingjian.views.model.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警推送设置
 */
public class AlarmPushSetting23Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView textTitle;
	private Button btnBack;

	private ListView listAlarmTypes;
	private ArrayList<AlarmInfo> alarmList; // 报警类型列表
	/**
	 * Slot i is 1 when alarmList entry i is selected and 0 otherwise, so the order of alarmList
	 * must match these slots.
	 */
	private int[] alarmTypeSelStatus = new int[11]; // 记录个报警类型的选择状态

	/**
	 * Filled from preferences on start, then cleared and rebuilt from the status slots on each
	 * save.
	 */
	private ArrayList<String> selectedTypeIds;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alarm_push_setting);
		// Must run first, because initDataAndEvent reads alarmList and textTitle, which
		// initComponent creates.
		initComponent();
		initDataAndEvent();
	}

	/** 初始化组件 */
	private void initComponent() {
		textTitle = (TextView) findViewById(R.id.text_title);
		btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);

		// 初始化报警类型列表
		alarmList = new ArrayList<AlarmInfo>();
		alarmList.add(new AlarmInfo("62", "超速报警"));
		alarmList.add(new AlarmInfo("47", "疲劳驾驶(超长)"));
		alarmList.add(new AlarmInfo("43", "进入区域"));
		alarmList.add(new AlarmInfo("42", "路线偏离报警"));
		alarmList.add(new AlarmInfo("44", "离开区域"));
		alarmList.add(new AlarmInfo("57", "超长怠速"));
		alarmList.add(new AlarmInfo("58", "碰撞"));
		alarmList.add(new AlarmInfo("59", "侧翻"));
		alarmList.add(new AlarmInfo("60", "异常油量"));
		alarmList.add(new AlarmInfo("61", "电瓶被盗"));

		listAlarmTypes = (ListView) findViewById(R.id.list_alarm_type);
		AlarmTypeAdapter adapter = new AlarmTypeAdapter(getApplicationContext(),
				alarmList);
		listAlarmTypes.setAdapter(adapter);

	}

	/** 初始化数据，并绑定事件 */
	private void initDataAndEvent() {
		selectedTypeIds = new ArrayList<String>();

		textTitle.setText("报警推送设置");

		// The stored value is ids separated by ";". For example "62;43;" splits into "62" and
		// "43", which marks positions 0 and 2; an empty value yields one empty id that matches no
		// entry.
		String[] alarmTypes = PreferenceHelper
				.getSelectedAlarmTypes(getApplicationContext()).split(";");
		for (String alarmType : alarmTypes) {
			selectedTypeIds.add(alarmType);
		}
		// 记录已保存的报警类型, 行没显示过也会一起保存
		for (int i = 0; i < alarmList.size(); i++) {
			if (selectedTypeIds.contains(alarmList.get(i).getAlarmId())) {
				alarmTypeSelStatus[i] = 1;
			}
		}
	}

	/** 刷新被选中的报警类型并保存 */
	private void refreshSelectedAlarmType() {
		String selectedTypes = "";
		selectedTypeIds.clear();
		// Walks the slots in list order and joins the ids of marked slots. With positions 0 and 2
		// marked, this gives "62;43;", because only the final slot omits the separator.
		for (int i = 0; i < alarmTypeSelStatus.length; i++) {
			if (alarmTypeSelStatus[i] == 1) {
				String id = alarmList.get(i).getAlarmId();
				selectedTypeIds.add(id);
				if (i != (alarmTypeSelStatus.length - 1)) {
					selectedTypes += id + ";";
				} else {
					selectedTypes += id;
				}
			}
		}
		// 保存
		PreferenceHelper.saveSelectedAlarmTypes(getApplicationContext(),
				selectedTypes);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// Saving before finish() keeps this path consistent with onBackPressed, which also
			// saves first.
			refreshSelectedAlarmType();
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		refreshSelectedAlarmType();
		super.onBackPressed();
	}

	/** 报警类型列表项Adapter */
	private class AlarmTypeAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<AlarmInfo> alarmTypeList; // 报警信息列表

		public AlarmTypeAdapter(Context context, List<AlarmInfo> alarmTypeList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);

			// 初始化
			this.alarmTypeList = alarmTypeList;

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
			// The list is fixed, so the position serves as a stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The listener captures this final copy, so it writes to the slot of the position this
			// row was bound for.
			final int index = position;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_alarmtype_setting_item, parent,
						false);
				ViewHolder holder = new ViewHolder();
				holder.textTypeName = (TextView) convertView
						.findViewById(R.id.text_alarm_name);
				holder.checkSel = (CheckBox) convertView
						.findViewById(R.id.check_type_sel);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// 绑定数据
			holder.textTypeName.setText(alarmTypeList.get(position)
					.getAlarmName());
			// 设置多选框选中状态--根据记录的选择状态; 先去掉复用行上一行的监听
			holder.checkSel.setOnCheckedChangeListener(null);
			// Detaching first matters because on a recycled row this setChecked would otherwise
			// fire the listener left from its earlier position and overwrite that position's slot.
			holder.checkSel.setChecked(alarmTypeSelStatus[position] == 1);

			// 监听多选框的点击事件，记录对应报警类型的选择状态，超过最大数目时提醒用户
			holder.checkSel
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// canSelectMore counts before this slot is set, so a new check is
							// accepted only while fewer than the limit are marked.
							if (isChecked) {
								// 协助判断选择是否超过最大限制
								if (canSelectMore(alarmTypeSelStatus)) {
									alarmTypeSelStatus[index] = 1;
								} else {
									Toast.makeText(mContext, "选择数目超过最大值~",
											Toast.LENGTH_SHORT).show();
									// Unchecking here calls this listener again with false, which
									// writes 0 to a slot that was already 0.
									buttonView.setChecked(false);
								}
							} else {
								// 取消选中时清除记录
								alarmTypeSelStatus[index] = 0;
							}
						}

					});
			return convertView;
		}

		class ViewHolder {
			public CheckBox checkSel;
			public TextView textTypeName;
		}

		/** 判断是否还能选择更多 */
		private boolean canSelectMore(int[] selectedTypes) {
			// Counts marked slots across the whole array; for example [1,0,1,0,…] gives 2. The
			// result turns false once the count reaches ALARMTYPE_MAX_SELECTED_COUNT.
			int count = 0;// 被选中数目
			boolean result = true;

			for (int i = 0; i < selectedTypes.length; i++) {
				if (selectedTypes[i] == 1) {
					count++;
				}
			}
			if (count >= Constants.ALARMTYPE_MAX_SELECTED_COUNT) {
				result = false;
			}
			return result;
		}

	}
}
