/*
 * Binds service stations to list rows that show a name, an address, and a dial button that calls
 * the station's first phone number. Rows reuse their child views through a holder tag. Row
 * backgrounds alternate between two colors by position.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.model.ServiceStation;

import java.util.List;

public class ServiceStationAdapter extends BaseAdapter {
	private static final int BLUE = 0xFF55A5DC;
	private static final int YELLOW = 0xFFFF950B;
	private Context context;
	private LayoutInflater inflater;
	private List<ServiceStation> stations;
	
	public ServiceStationAdapter(Context context,List<ServiceStation> stations) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.stations = stations;
	}

	@Override
	public int getCount() {
		return stations.size();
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
			convertView = inflater.inflate(R.layout.listview_office_station_list, parent,false);
			holder = new ViewHolder();
			holder.line = (LinearLayout)convertView.findViewById(R.id.line);
			holder.textName = (TextView)convertView.findViewById(R.id.text_station_name);
			holder.textAddress = (TextView)convertView.findViewById(R.id.text_station_address);
			holder.buttonDial = (Button)convertView.findViewById(R.id.button_dial);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ServiceStation ss = stations.get(position);
		// splite() runs on each bind, before the name, address and phone numbers are read from the
		// station.
		ss.splite();
		// Even positions get BLUE and odd ones YELLOW, so rows 0, 1, 2 show BLUE, YELLOW, BLUE.
		if(position % 2 ==0){
			holder.line.setBackgroundColor(BLUE);
		}else{
			holder.line.setBackgroundColor(YELLOW);
		}
		holder.textName.setText(ss.getName());
		holder.textAddress.setText(ss.getAddress());
		// The phone array is kept in the button's tag, so the click handler reads the numbers of
		// the station the row now shows, even after the row is recycled.
		holder.buttonDial.setTag(ss.getServiceTels());
		holder.buttonDial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first entry of the array is dialed.
				String[] tels = (String[])v.getTag();
				Utils.dialPhone(context,tels[0]);
			}
		});
		return convertView;
	}

	class ViewHolder{
		public TextView textName;
		public TextView textAddress;
		public LinearLayout line;
		public Button buttonDial;
	}
}
