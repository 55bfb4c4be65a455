/*
 * Drives an expandable list of vehicle groups; each group map carries a name and a list of
 * CarInfo. The user's choice is kept in the public selectMap. Tapping a child row toggles that one
 * vehicle, and tapping a group's check image adds or removes every vehicle in the group. Both then
 * call notifyDataSetChanged so every check image is redrawn from selectMap. A group shows as
 * checked only while all its vehicles are in the map, and callers read the result through
 * getSelectMap.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups of vehicles with selection per vehicle and per group; selected vehicles are keyed by terminal id.
 */
public class CarCadeAdapter extends BaseExpandableListAdapter{
	
    private static final String TAG = CarCadeAdapter.class.getSimpleName();
    private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	/**
	 * Keys of each group map: KEY_DATA holds a List<CarInfo> and KEY_GROUP_NAME holds a String.
	 */
	public static final String KEY_DATA = "key_date";
	public static final String KEY_ORGS_ID = "key_orgs_id";
	public static final String KEY_GROUP_NAME = "key_group_name";

	/**
	 * Keyed by terminal id, so a vehicle listed in several groups is one entry, and selecting it
	 * in one group checks it in all of them. getSelectMap returns this same map, so callers see
	 * and can change the live selection.
	 */
	public Map<String,CarInfo> selectMap = new HashMap<String,CarInfo>();
	
	public CarCadeAdapter(Context context,List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(this.context);
	}

	public Map<String, CarInfo> getSelectMap() {
		return selectMap;
	}


	@Override
	public int getGroupCount() {
		return (data == null)?0:data.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		if(data == null){
			return 0;
		}
		// Each group needs a non-null KEY_DATA list here; getChild is the only method that checks
		// for a missing one.
		List<CarInfo> groupData = (List<CarInfo>) data.get(groupPosition)
				.get(KEY_DATA);
		return groupData.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<CarInfo> listCarInfo = (List<CarInfo>) ((Map<String, Object>) getGroup(groupPosition))
				.get(KEY_DATA);
		if (listCarInfo == null) {
			return null;
		}
		return listCarInfo.get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_car_cade_item,parent,false);
			groupHolder = new GroupHolder();
			groupHolder.textGroupName = (TextView)convertView.findViewById(R.id.text_check);
			groupHolder.imgCheck = (ImageView)convertView.findViewById(R.id.img_check);
			groupHolder.imgArrow = (ImageView)convertView.findViewById(R.id.img_group_arrow);
			convertView.setTag(groupHolder);
		}else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
		groupHolder.textGroupName.setText((String)group.get(KEY_GROUP_NAME));
		if (isExpanded) {
			groupHolder.imgArrow.setImageResource(R.drawable.arrow_down);
		}else {
			groupHolder.imgArrow.setImageResource(R.drawable.jiankong_arrow);
		}
		if (isGroupAllAdd(groupPosition)) {
			groupHolder.imgCheck.setImageResource(R.drawable.car_checked);
		}else {
			groupHolder.imgCheck.setImageResource(R.drawable.car_unchecked);
		}
		// The group position travels in the image's tag, and the click listener reads it back from
		// there.
		groupHolder.imgCheck.setTag(groupPosition);
		groupHolder.imgCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				final int position = (Integer) iv.getTag();
				// A fully selected group is cleared, and any partly or wholly unselected group is
				// filled, so one tap on a half-checked group selects all of it.
				if (isGroupAllAdd(position)) {
					removeGroup(position);
				}else {
					addGroup(position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_car_item,parent,false);
			childHolder = new ChildHolder();
			childHolder.textChildName = (TextView)convertView.findViewById(R.id.text_check);
			childHolder.imgCheck = (ImageView)convertView.findViewById(R.id.img_check);
			convertView.setTag(childHolder);
		}else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		final CarInfo carInfo = (CarInfo) getChild(groupPosition, childPosition);
		childHolder.textChildName.setText(carInfo.getCar_no());
		// Check state comes from selectMap rather than from the view, so a recycled row shows the
		// right image for its own vehicle.
		if (selectMap.containsKey(carInfo.getTerminal_id())) {
			childHolder.imgCheck.setImageResource(R.drawable.car_checked);
		}else {
			childHolder.imgCheck.setImageResource(R.drawable.car_unchecked);
		}
		// The CarInfo is stored on the image so the row listener below reads the vehicle this row
		// currently shows.
		childHolder.imgCheck.setTag(carInfo);
		final ChildHolder holder = childHolder;
		// The whole row takes the click. isChildSelectable returns false, so the list's own
		// child-click handling is not used.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ImageView iv = holder.imgCheck;
				final CarInfo ci = (CarInfo) iv.getTag();
				if (selectMap.containsKey(ci.getTerminal_id())) {
					selectMap.remove(ci.getTerminal_id());
					iv.setImageResource(R.drawable.car_unchecked);
				}else {
					selectMap.put(ci.getTerminal_id(), ci);
					iv.setImageResource(R.drawable.car_checked);
				}
				// Redraws the group rows as well, since each group's check image depends on all of
				// its children.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Adds each vehicle not yet in the map and keeps existing entries untouched.
	 */
	private void  addGroup(int group){
		List<CarInfo> listCarInfo = (List<CarInfo>) ((Map<String, Object>) getGroup(group)).get(KEY_DATA);
		for(CarInfo c : listCarInfo){
			if (!selectMap.containsKey(c.getTerminal_id())) {
				selectMap.put(c.getTerminal_id(), c);
			}
		}
	}
		
	private void  removeGroup(int group){
		List<CarInfo> listCarInfo = (List<CarInfo>) ((Map<String, Object>) getGroup(group)).get(KEY_DATA);
		for(CarInfo c : listCarInfo){
			if (selectMap.containsKey(c.getTerminal_id())) {
				selectMap.remove(c.getTerminal_id());
			}
		}
	}
	
	/**
	 * An empty group has no missing vehicle, so it counts as fully selected and shows checked.
	 */
	private boolean  isGroupAllAdd(int group){
		List<CarInfo> listCarInfo = (List<CarInfo>) ((Map<String, Object>) getGroup(group)).get(KEY_DATA);
		for(CarInfo c : listCarInfo){
			if (!selectMap.containsKey(c.getTerminal_id())) {
				return false;
			}
		}
		return true;
	}
	
	class GroupHolder{
		public TextView textGroupName;
		
		public ImageView imgCheck;
		
		public ImageView imgArrow;
	}
	
	class ChildHolder{
		public TextView textChildName;
				
		public ImageView imgCheck;
	}
	
}
