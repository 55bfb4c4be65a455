/*
 * Shows offline map packages as an expandable list with provinces as groups and their cities as
 * children, taking each group's children from a province-to-city map. Child rows show a download
 * status label and the package size in MB. setPosition records which city is being downloaded: it
 * marks the previously chosen city PAUSE and the new one LOADING, then refreshes the list.
 * getChildView reads that recorded pair, so the in-progress label follows whatever setPosition
 * last stored.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.activity.OfflineMap2Activity;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ProvinceCityAdapter extends BaseExpandableListAdapter{
	private static final String TAG = ProvinceCityAdapter.class.getSimpleName();
	private Context context;
	private List<OfflineMapProvince> provincelist;
	private Map<OfflineMapProvince, List<OfflineMapCity>> cityMap;
	/**
	 * Group and child index of the city chosen for download, read by getChildView and setPosition;
	 * -9 in both means no city is chosen.
	 */
	private int gPosition = -9;
	private int cldPosition = -9;
	private LayoutInflater inflater;
	private DecimalFormat decimalFormat;

	public ProvinceCityAdapter(Context context,List<OfflineMapProvince> provincelist,Map<OfflineMapProvince, List<OfflineMapCity>> cityMap) {
		this.context = context;
		this.provincelist = provincelist;
		this.cityMap = cityMap;
		this.inflater = LayoutInflater.from(this.context);
		// Formats to two decimals without forcing a leading zero, so 0.5 becomes ".50" and 12.345
		// becomes "12.35" under DecimalFormat's default rounding.
		decimalFormat = new DecimalFormat("#.00"); 
	}

	@Override
	public int getGroupCount() {
		return provincelist != null && ! provincelist.isEmpty()? provincelist.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are found by using the province object as the cityMap key; a missing entry or
		// an empty list both give a count of 0.
		OfflineMapProvince province = provincelist.get(groupPosition);
		List<OfflineMapCity> citys = cityMap.get(province);
		return citys != null && ! citys.isEmpty() ? citys.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return provincelist.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		OfflineMapProvince province = provincelist.get(groupPosition);
		List<OfflineMapCity> citys = cityMap.get(province);
		return citys.get(childPosition);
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
		ProvinceHolder provinceHolder = null;
		if(convertView == null){
			// A new row stores its looked-up child views in a holder tag, so a recycled row reuses
			// them instead of searching again.
			convertView = this.inflater.inflate(R.layout.layout_province_group_item, null);
			provinceHolder = new ProvinceHolder();
			provinceHolder.textProvince = (TextView)convertView.findViewById(R.id.text_province);
			provinceHolder.imgArrow = (ImageView)convertView.findViewById(R.id.img_arrow);
			convertView.setTag(provinceHolder);
		}else{
			provinceHolder = (ProvinceHolder)convertView.getTag();
		}
		
		OfflineMapProvince province = (OfflineMapProvince) this.getGroup(groupPosition);
		if(province == null){
			System.out.println("province:--->"+province.getProvinceName());
		}
		provinceHolder.textProvince.setText(province.getProvinceName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CityHolder cityHolder = null;
		if(convertView == null){
			convertView = this.inflater.inflate(R.layout.layout_city_group_item, null);
			cityHolder = new CityHolder();
			cityHolder.textCity = (TextView)convertView.findViewById(R.id.text_city);
			cityHolder.textCitySize = (TextView)convertView.findViewById(R.id.text_data_size);
			cityHolder.imgArrow = (ImageView)convertView.findViewById(R.id.img_arrow);
			cityHolder.textDown = (TextView)convertView.findViewById(R.id.text_down);
			convertView.setTag(cityHolder);
		}else{
			cityHolder = (CityHolder)convertView.getTag();
		}
		
		OfflineMapCity city = (OfflineMapCity) getChild(groupPosition,childPosition);
		// the first child of each province is the whole-province package
		if(childPosition == 0){
			cityHolder.textCity.setText("全省地图包");
		}else{
			cityHolder.textCity.setText(city.getCity());
		}
		
		// state: 0 download, 1 unzipping, 2 waiting, 3/5 paused, 4 downloaded, -10 update, others (-9) not downloaded
		if(city.getState() == OfflineMapStatus.LOADING){
			if(gPosition == groupPosition && childPosition == cldPosition){
				cityHolder.textDown.setText("正在下载");
				cityHolder.textDown.setTextColor(0xFF1E90FF);
			}else {
				cityHolder.textDown.setText("下载");
				cityHolder.textDown.setTextColor(0xFFD9D9D9);
			}
		}else if(city.getState() == OfflineMapStatus.UNZIP){
			cityHolder.textDown.setText("正在解压");
			cityHolder.textDown.setTextColor(0xFF1E90FF);
		}else if(city.getState() == OfflineMapStatus.SUCCESS){
			cityHolder.textDown.setText("已下载");
			// Only the downloaded state takes its text color from a resource; the other states use
			// fixed ARGB values.
			cityHolder.textDown.setTextColor(context.getResources().getColor(R.color.text_color));
		}else if(city.getState() == OfflineMapStatus.WAITING){
			cityHolder.textDown.setText("等待中");
			cityHolder.textDown.setTextColor(0xFF1E90FF);
		}else if(city.getState() == OfflineMapStatus.PAUSE || city.getState() == OfflineMapStatus.STOP){
			cityHolder.textDown.setText("已暂停");
			cityHolder.textDown.setTextColor(0xFF1E90FF);
		}else if(city.getState() == OfflineMap2Activity.STATE_UPDATE){
			cityHolder.textDown.setText("更新");
			cityHolder.textDown.setTextColor(0xFF1E90FF);
		}else{
			cityHolder.textDown.setText("下载");
			cityHolder.textDown.setTextColor(0xFFD9D9D9);
		}
		
		// Size is in bytes, divided by 1048576 to get MB: 5242880 bytes gives 5.0, shown as
		// "5.00MB".
		float size = city.getSize() / (1024*1024f);
		cityHolder.textCitySize.setText(decimalFormat.format(size)+"MB");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	class ProvinceHolder{
		public TextView textProvince;
		public ImageView imgArrow;
	}
	
	class CityHolder{
		public TextView textCity;
		public TextView textCitySize;
		public ImageView imgArrow;
		public TextView textDown;
	}
	
	/**
	 * Order matters: the old selection is paused before the indices are overwritten, otherwise it
	 * would stay LOADING. For example, calling (1,2) and then (3,0) leaves city (1,2) PAUSE and
	 * (3,0) LOADING; calling (-9,-9) pauses the current one and clears the selection.
	 */
	public void setPosition(int group ,int child){
		if(gPosition != -9 && cldPosition != -9){
			((OfflineMapCity)getChild(gPosition, cldPosition)).setState(OfflineMapStatus.PAUSE);
		}
		gPosition = group;
		cldPosition = child;
		if(gPosition != -9 && cldPosition != -9){
			((OfflineMapCity)getChild(gPosition, cldPosition)).setState(OfflineMapStatus.LOADING);
		}
		// Redraws every visible row so the status labels pick up both state changes.
		notifyDataSetChanged();
	}
}
