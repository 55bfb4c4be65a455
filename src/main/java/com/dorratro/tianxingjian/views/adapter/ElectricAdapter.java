/*
 * Lists ElectricBatteryInfo records as collapsible rows, each with a two-digit number, a name
 * taken from the record's description, and a detail area holding the reason and the resolution.
 * Views are looked up once per inflated row and cached in a ViewHolder tag. Every bind collapses
 * the detail area and installs a header listener that toggles it.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.model.ElectricBatteryInfo;

import java.util.List;

public class ElectricAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ElectricBatteryInfo> infos;

	public ElectricAdapter(Context context, List<ElectricBatteryInfo> infos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.infos = infos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return null != infos ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous click listener can capture it.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_diagnose_electric_item, parent, false);
			holder = new ViewHolder();
			holder.header = (LinearLayout) convertView.findViewById(R.id.lay_header);
			holder.content = (LinearLayout) convertView.findViewById(R.id.lay_content);
			holder.textNo = (TextView) convertView.findViewById(R.id.text_no);
			holder.textName = (TextView) convertView
					.findViewById(R.id.text_name);

			holder.textReason = (TextView) convertView
					.findViewById(R.id.text_reason);

			holder.textResolve = (TextView) convertView
					.findViewById(R.id.text_resolve);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ElectricBatteryInfo info = (ElectricBatteryInfo) getItem(position);

		// Uses the same 1-based, two-digit numbering: position 0 prints "01" and position 9 prints
		// "10".
		int no = position + 1;
		String noStr;
		if (no >= 10) {
			noStr = "" + no;
		} else {
			noStr = "0" + no;
		}
		holder.textNo.setText(noStr);
		holder.textName.setText(info.getDescription());
		holder.textReason.setText(info.getReason());
		holder.textResolve.setText(info.getResolve());
		
		// Collapsed on every bind, since the row may be recycled from one the user had expanded.
		holder.content.setVisibility(View.GONE);
		holder.header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips on the current visibility: GONE becomes VISIBLE, and any other value,
				// INVISIBLE included, is treated as shown and hidden on tap.
				int visible = holder.content.getVisibility();
				if(visible==View.GONE){
					holder.content.setVisibility(View.VISIBLE);
				}else{
					holder.content.setVisibility(View.GONE);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView textNo;
		private LinearLayout header;
		private LinearLayout content;
		public TextView textName;
		public TextView textReason;
		public TextView textResolve;
	}

}
