/*
 * Fills a vehicle panel list with one row per CarInfo, showing a 1-based index, the car number,
 * its position text and a colored state label. Rows are recycled through a ViewHolder, and the
 * car's state code is matched against the four STATE_ constants, each paired with a label and a
 * text color.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.List;

public class LocaPanelAdapter extends BaseAdapter {
	private static final String TAG = LocaPanelAdapter.class.getSimpleName();
	
	private Context context;
	private List<CarInfo> carInfoList;
	private LayoutInflater inflater;
	
	
	public static final int STATE_ONLINE = 1; //在线
	public static final int STATE_OFFLINE = 2; //离线
	public static final int STATE_DRIVING = 3; //行驶
	public static final int STATE_WARNING = 4; //报警
	
	/**
	 * Colors are full ARGB ints; online is the only state with its own color, and the other three
	 * share the same dark value.
	 */
	public static final int STATE_ONLINE_COLOR = 0xff72c6f7; //在线显示颜色
	public static final int STATE_OFFLINE_COLOR = 0xff313131; //离线显示颜色
	public static final int STATE_DRIVING_COLOR = 0xff313131; //行驶显示颜色 
	public static final int STATE_WARNING_COLOR = 0xff313131; //报警显示颜色 

	public LocaPanelAdapter(Context context, List<CarInfo> carInfoList) {
		this.context = context;
		this.carInfoList = carInfoList;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list given to the constructor must not be null.
		return this.carInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the CarInfo, so code that needs the car
		// must index the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_location_panel_item, parent, false);
			holder = new ViewHolder();
			holder.textNO = (TextView) convertView.findViewById(R.id.text_no);
			holder.textCarNO = (TextView)convertView.findViewById(R.id.text_car_no);
			holder.textState = (TextView)convertView.findViewById(R.id.text_state);
			holder.textPosition = (TextView)convertView.findViewById(R.id.text_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		CarInfo carInfo = carInfoList.get(position);
		holder.textCarNO.setText(carInfo.getCar_no());
		// A plain 1-based index without padding: position 0 shows "1" and position 11 shows "12".
		holder.textNO.setText(""+(position+1));
		holder.textPosition.setText(carInfo.getPostion());
		// A state outside 1 to 4 sets neither text nor color, so a recycled row keeps the label it
		// showed before.
		if(carInfo.getState()==STATE_ONLINE){
			holder.textState.setText("在线");
			holder.textState.setTextColor(STATE_ONLINE_COLOR);		
		}else if(carInfo.getState()==STATE_OFFLINE){
			holder.textState.setText("离线");
			holder.textState.setTextColor(STATE_OFFLINE_COLOR);		
		}else if(carInfo.getState()==STATE_DRIVING){
			holder.textState.setText("行驶");
			holder.textState.setTextColor(STATE_DRIVING_COLOR);		
		}else if(carInfo.getState()==STATE_WARNING){
			holder.textState.setText("报警");
			holder.textState.setTextColor(STATE_WARNING_COLOR);		
		}

		return convertView;
	}

	class ViewHolder {
		public TextView textNO;
		public TextView textCarNO;
		public TextView textPosition;
		public TextView textState;
		
	}

}
