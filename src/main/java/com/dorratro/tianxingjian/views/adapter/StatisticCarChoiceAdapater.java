/*
 * Feeds an ExpandableListView with organisations as groups and their cars as children, taken from
 * a list of maps keyed by the KEY_ constants. Tapping a group's name records that group's org ID
 * and name in selOrgId and selOrgName, sends message 1 to the supplied Handler and collapses the
 * group if it is open. Tapping the arrow only expands or collapses the group. The selection fields
 * are state shared between those click listeners and the public getters and setters, so whoever
 * handles message 1 can read the chosen organisation through them.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.activity.StatisticDrawerBaseActivity;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.List;
import java.util.Map;

public class StatisticCarChoiceAdapater extends BaseExpandableListAdapter {

	/* 当前类别名称 */
	public static final String KEY_GROUP_NAME = "key_group_name";
	/* 当前组的数据 */
	public static final String KEY_DATA = "key_date";
	/* 当前组织的ID */
	public static final String KEY_ORGS_ID = "key_orgs_id";
	private static final String TAG = StatisticCarChoiceAdapater.class
			.getSimpleName();
	private Context context;
	/**
	 * Each map is one group: KEY_GROUP_NAME holds its String name, KEY_DATA its List<CarInfo>
	 * children and KEY_ORGS_ID an ID read through toString(). A null list makes the adapter report
	 * no groups.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private Handler handler;

	// 选中组织的ID
	private String selOrgId = "";
	// 选中组织的名称
	private String selOrgName = "";

	public StatisticCarChoiceAdapater(StatisticDrawerBaseActivity context,
			List<Map<String, Object>> data, Handler handler) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(this.context);
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if (data != null) {
			// Counts the CarInfo entries stored under KEY_DATA for this group, so a group holding
			// three cars reports 3.
			List<CarInfo> groupData = (List<CarInfo>) data.get(groupPosition)
					.get(KEY_DATA);
			count = groupData.size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<CarInfo> listCarInfo = (List<CarInfo>) ((Map<String, Object>) getGroup(groupPosition))
				.get(KEY_DATA);
		// Returns null when the group has no KEY_DATA entry, instead of indexing into it.
		return listCarInfo != null ? listCarInfo.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// The cast requires the parent to be an ExpandableListView. The click listeners below use
		// it to expand and collapse the group.
		final ExpandableListView expandableList = (ExpandableListView) parent;
		// A row is inflated and its two views are cached in a GroupHolder only on first use.
		// Recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_statistic_car_choice, parent, false);
			groupHolder = new GroupHolder();
			groupHolder.textGroupName = (TextView) convertView
					.findViewById(R.id.text_check);
			groupHolder.imgArrow = (ImageView) convertView
					.findViewById(R.id.img_group_arrow);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
		groupHolder.textGroupName.setText((String) group.get(KEY_GROUP_NAME));
		// A new listener is attached on every bind, so it captures this row's groupPosition and
		// isExpanded rather than those of the row the view was recycled from.
		groupHolder.textGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped organisation is stored before the handler is notified, so the values
				// are in place when the queued message 1 is handled.
				selOrgId = data.get(groupPosition).get(KEY_ORGS_ID).toString();
				selOrgName = data.get(groupPosition).get(KEY_GROUP_NAME)
						.toString();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				// Selecting a group closes it if it is open. A closed group stays closed.
				if (isExpanded) {
					expandableList.collapseGroup(groupPosition);
				}
			}
		});
		groupHolder.imgArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle uses isExpanded as of this bind. ExpandableListView redraws the group
				// after expanding or collapsing, which binds a listener with the new state.
				if (isExpanded) {
					expandableList.collapseGroup(groupPosition);
				} else {
					expandableList.expandGroup(groupPosition);
				}
			}
		});
		// The arrow image is set on every bind because a recycled row may still show the other
		// image.
		if (isExpanded) {
			groupHolder.imgArrow.setImageResource(R.drawable.arrow_down);
		} else {
			groupHolder.imgArrow.setImageResource(R.drawable.jiankong_arrow);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_car_single_item,
					parent, false);
			childHolder = new ChildHolder();
			childHolder.textChildName = (TextView) convertView
					.findViewById(R.id.text_check);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Children are cast to CarInfo, and each row shows only the car number.
		CarInfo carInfo = (CarInfo) getChild(groupPosition, childPosition);
		childHolder.textChildName.setText(carInfo.getCar_no());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		public TextView textGroupName;
		public ImageView imgArrow;
	}

	class ChildHolder {

		public TextView textChildName;
	}

	/**
	 * These accessors return the organisation from the last group-name tap, or whatever a setter
	 * stored. Both fields start as empty strings.
	 */
	public String getSelOrgId() {
		return this.selOrgId;
	}

	public void setSelOrgId(String selOrgId) {
		this.selOrgId = selOrgId;
	}

	public String getSelOrgName() {
		return this.selOrgName;
	}

	public void setSelOrgName(String selOrgName) {
		this.selOrgName = selOrgName;
	}

}
