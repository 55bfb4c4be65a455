/*
 * Binds alarm summary rows, each a string map, to a list view. Every row shows a Chinese label
 * chosen from the map's "alarmid" value, and the count from "numbers" followed by 条. Inflated rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;

import java.util.List;
import java.util.Map;

public class AlarmAdapter extends BaseAdapter{
	
    private Context context;
 
	private LayoutInflater inflater;

	private List<Map<String,String>> list;
	
	public AlarmAdapter(Context context, List<Map<String,String>> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
	}
	
	
	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so the list view never asks getItem for a
		// position in it.
		return (list == null || list.isEmpty()) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they follow the list order and change if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched with findViewById. A recycled view brings its
		// holder back through getTag, which skips those lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_alarm_info_item,parent,false);
            holder = new ViewHolder();
            holder.textName = (TextView)convertView.findViewById(R.id.text_alarm_name);
            holder.textNumber = (TextView)convertView.findViewById(R.id.text_alarm_number);
        	convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String,String> map = (Map<String,String>) getItem(position);
		// A missing "numbers" key shows as "null条", because string concatenation turns null into
		// the text null.
		holder.textNumber.setText(map.get("numbers")+"条");
		String alarmid = map.get("alarmid");
		// Ids are compared as strings with the literal first, so a null alarmid matches no branch
		// instead of throwing. An id outside these eleven sets no label.
		if ("62".equals(alarmid)) {//超速报警
			holder.textName.setText("超速报警");
		} else if ("47".equals(alarmid)) {//超长驾驶报警
			holder.textName.setText("超长驾驶报警");
		} else if ("43".equals(alarmid)) {//进区域报警
			holder.textName.setText("进区域报警");
		} else if ("42".equals(alarmid)) {//偏线行驶报警
			holder.textName.setText("偏线行驶报警");
		} else if ("44".equals(alarmid)) {//出区域报警
			holder.textName.setText("出区域报警");
		} else if ("57".equals(alarmid)) {//超长怠速报警
			holder.textName.setText("超长怠速报警");
		} else if ("58".equals(alarmid)) {//碰撞报警
			holder.textName.setText("碰撞报警");
		} else if ("59".equals(alarmid)) {//侧翻报警
			holder.textName.setText("侧翻报警");
		} else if ("60".equals(alarmid)) {//异常油量报警
			holder.textName.setText("异常油量报警");
		} else if ("61".equals(alarmid)) {//电瓶被盗报警
			holder.textName.setText("电瓶被盗报警");
		} else if ("63".equals(alarmid)) {//超时停车报警
			holder.textName.setText("超时停车报警");
		}
		return convertView;
	}
	
	class ViewHolder{
		public TextView textName;
		
		public TextView textNumber;
	}

	
}
