/*
 * Feeds a list of EngineInfo records into a ListView, one collapsible row per record. getView
 * inflates listview_diagnose_item only when no recycled row is offered, caches its child views in
 * a ViewHolder stored as the row's tag, then fills in a two-digit sequence number and the record's
 * fields. Every bind collapses the detail section, and tapping the header toggles it between
 * hidden and shown.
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
import com.dorratro.tianxingjian.views.model.EngineInfo;

import java.util.List;

public class DiagnoseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<EngineInfo> infos;

	public DiagnoseAdapter(Context context, List<EngineInfo> infos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.infos = infos;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list shows nothing instead of failing; getItem has
		// no such guard.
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
		// Declared final so the click listener created below can capture the holder that belongs
		// to this row.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_diagnose_item, parent, false);
			holder = new ViewHolder();
			holder.header = (LinearLayout) convertView.findViewById(R.id.lay_header);
			holder.content = (LinearLayout) convertView.findViewById(R.id.lay_content);
			holder.textNo = (TextView) convertView.findViewById(R.id.text_no);
			holder.textFaultCode = (TextView) convertView.findViewById(R.id.text_fault_no);
			holder.textFaultDescription = (TextView) convertView.findViewById(R.id.text_fault_description);
			holder.textFaultDescription2 = (TextView) convertView.findViewById(R.id.text_fault_description_2);
			holder.textCause = (TextView) convertView.findViewById(R.id.text_cause);
			holder.textReason = (TextView) convertView.findViewById(R.id.text_reason);
			holder.textRelativeComponent = (TextView) convertView.findViewById(R.id.text_relative_component);
			holder.textResolve = (TextView) convertView.findViewById(R.id.text_resolve);
			// Keeping the holder as the tag lets later binds of this recycled row skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		EngineInfo info = (EngineInfo) getItem(position);
		// Numbers are 1-based and padded to two digits: position 4 gives 5 and the text "05",
		// while position 11 gives "12"; three-digit numbers print unpadded.
		int no = position + 1;
		String noStr;
		if (no >= 10) {
			noStr = "" + no;
		} else {
			noStr = "0" + no;
		}
		holder.textNo.setText(noStr);
		// Both description views receive the same getDescription() value.
		holder.textFaultDescription.setText(info.getDescription());
		holder.textFaultDescription2.setText(info.getDescription());
		holder.textCause.setText(info.getCause_problems());
		holder.textReason.setText(info.getReason());
		holder.textRelativeComponent.setText(info.getRelated_component());
		holder.textResolve.setText(info.getResolve());
		holder.textFaultCode.setText(info.getDm());
		
		// Reset to hidden on every bind because the row may be recycled from an expanded one, so
		// expansion is not kept once a row scrolls away and back.
		holder.content.setVisibility(View.GONE);
		// A new listener replaces the previous one on each bind and only flips the content area of
		// this holder's row.
		holder.header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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

	/**
	 * Holds one inflated row's child views and is reused for every position later bound to that
	 * row.
	 */
	class ViewHolder {
		public TextView textNo;
		private LinearLayout header;
		private LinearLayout content;
		public TextView textFaultCode;
		public TextView textFaultDescription;
		public TextView textFaultDescription2;
		public TextView textCause;
		public TextView textReason;
		public TextView textRelativeComponent;
		public TextView textResolve;
	}

}
