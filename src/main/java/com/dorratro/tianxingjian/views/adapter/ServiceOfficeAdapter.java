/*
 * Fills a flat list with one text row per service office, showing the office name at the same list
 * index.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.model.ServiceOffice;

import java.util.List;

public class ServiceOfficeAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ServiceOffice> officeList;

	public ServiceOfficeAdapter(Context context,List<ServiceOffice> officeList) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.officeList = officeList;
	}

	@Override
	public int getCount() {
		// The list given to the constructor is read directly, so changes to it show after the data
		// set is refreshed.
		return officeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			// Inflating with the parent and false applies the row's layout parameters without
			// attaching it here, because the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.listview_service_state_area_item, parent,false);
			holder = new ViewHolder();
			holder.textName = (TextView)convertView.findViewById(R.id.text_service_area);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.textName.setText(officeList.get(position).getName());
		return convertView;
	}
	
	class ViewHolder{
		public TextView textName;
	}

}
