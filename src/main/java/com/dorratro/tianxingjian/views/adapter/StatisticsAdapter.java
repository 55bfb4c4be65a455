/*
 * Binds a list of StatisticsInfo records to statistic rows, one row per record, showing a 1-based
 * index, organisation, car number, time, position and cost amount. Views are inflated once per row
 * and cached in a ViewHolder stored in the row's tag. posDisplay is set by the three-argument
 * constructor or by setPosDisplay.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.model.StatisticsInfo;

import java.util.List;

public class StatisticsAdapter extends BaseAdapter {

	/**
	 * Must be non-null, because getCount and getView use it without a check.
	 */
	private List<StatisticsInfo> infoList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Stays false when the two-argument constructor is used.
	 */
	private boolean posDisplay;

	public StatisticsAdapter(Context context, List<StatisticsInfo> infoList) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.infoList = infoList;
	}

	public StatisticsAdapter(Context context, List<StatisticsInfo> infoList, boolean posDisplay) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.infoList = infoList;
		this.posDisplay = posDisplay;
	}
	

	public boolean isPosDisplay() {
		return posDisplay;
	}

	public void setPosDisplay(boolean posDisplay) {
		this.posDisplay = posDisplay;
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use of a row, it is inflated and the six TextViews are looked up once. The
		// holder is then read back from the tag below, for both new and recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_statistic_item, parent,
					false);
			holder = new ViewHolder();
			holder.textIndex = (TextView) convertView.findViewById(R.id.text_index);
			holder.textOrgName = (TextView) convertView.findViewById(R.id.text_org_name);
			holder.textCarNo = (TextView) convertView.findViewById(R.id.text_car_no);
			holder.textDate = (TextView) convertView.findViewById(R.id.text_date);
			holder.textPosition = (TextView) convertView.findViewById(R.id.text_position);
			holder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// The index is 1-based: position 0 displays "1" and position 9 displays "10".
		holder.textIndex.setText(String.valueOf(position + 1));
		holder.textOrgName.setText(infoList.get(position).getOrgName());
		holder.textCarNo.setText(infoList.get(position).getCarNum());
		holder.textDate.setText(infoList.get(position).getTime());
		String location = infoList.get(position).getPosition();
		// A null position hides the field. Otherwise the field is set and made visible again,
		// since a recycled row may still be hidden from an earlier record.
		if(location != null) {
			holder.textPosition.setText(location);
			holder.textPosition.setVisibility(View.VISIBLE);
		} else {
			holder.textPosition.setVisibility(View.GONE);
		}
		holder.textAmount.setText(infoList.get(position).getCostAmount());
		return convertView;
	}

	private class ViewHolder {
		private TextView textIndex;
		private TextView textOrgName;
		private TextView textCarNo;
		private TextView textDate;
		private TextView textPosition;
		private TextView textAmount;
	}

}
