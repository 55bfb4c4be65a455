/*
 * Backs an ExpandableListView of offline map provinces, where each group holds the cities that the
 * supplied map lists for that province. Groups come in two view types: a province whose state is
 * -100 is drawn as a plain TextView built in code, and any other province as an inflated row with
 * a name and an expand arrow. Each child row shows a city's name, its size in megabytes and a
 * download status label chosen from the city's state. All counts and lookups go through
 * provincelist and cityMap, so the two must describe the same provinces whenever the list asks for
 * them.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.util.TypedValue;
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

public class ProvinceCity2Adapter extends BaseExpandableListAdapter {
	private static final String TAG = ProvinceCity2Adapter.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;
	private List<OfflineMapProvince> provincelist;
	private Map<OfflineMapProvince, List<OfflineMapCity>> cityMap;
	private DecimalFormat decimalFormat;

	public ProvinceCity2Adapter(Context context,
			List<OfflineMapProvince> provincelist,
			Map<OfflineMapProvince, List<OfflineMapCity>> cityMap) {
		this.context = context;
		this.provincelist = provincelist;
		this.cityMap = cityMap;
		inflater = LayoutInflater.from(this.context);
		// Prints exactly two decimals; values below 1 lose the leading zero, so 0.5 becomes ".50".
		decimalFormat = new DecimalFormat("#.00");
	}

	@Override
	public int getGroupCount() {
		// A null or empty province list gives zero groups.
		return (provincelist != null && !provincelist.isEmpty()) ? this.provincelist
				.size() : 0;
	}
	
	@Override     
	  public int getGroupType(int groupPosition) {      
	        OfflineMapProvince province = provincelist.get(groupPosition);
	        if(province==null){
	        	System.out.println("province "+groupPosition+"null");
	        }
	        // State -100 maps to type 0, the plain text group, and every other state maps to type
	        // 1, the inflated province row.
	        return province.getState()==-100?0:1; 
	    }

	    @Override     
	    public int getGroupTypeCount() {     
	        // Must stay at 2 to cover both types; the list keeps a separate recycle pool per type,
	        // so getGroupView only receives a convertView of the matching type, which makes its
	        // casts valid.
	        return 2; 
	    }  

	@Override
	public int getChildrenCount(int groupPosition) {
		OfflineMapProvince province = provincelist.get(groupPosition);
		// Cities are looked up by the province object itself; a province with no entry or with an
		// empty list has no children.
		List<OfflineMapCity> citys = this.cityMap.get(province);

		return (citys != null && !citys.isEmpty()) ? citys.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return provincelist.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		OfflineMapProvince province = provincelist.get(groupPosition);
		List<OfflineMapCity> citys = this.cityMap.get(province);
		// Unlike getChildrenCount, this does not handle a missing list, so childPosition must be
		// below that count.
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
		
		View view = convertView;
		// A type 0 group reuses convertView directly as its TextView; a new one gets 14sp text,
		// the app text color and 24/10 pixel padding.
		if( getGroupType( groupPosition ) == 0  ) {    
        	TextView textView;    
        	if( convertView == null ){    
        	textView = new TextView( parent.getContext() );    
        	view = textView;    
        	textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14f);    
        	textView.setTextColor( context.getResources( ).getColor(R.color.text_color) );    
        	textView.setPadding( 24, 10, 24, 10 );    
        	// Being clickable, the TextView handles taps itself instead of leaving them to the
        	// list's group-click handling.
        	textView.setClickable( true );    
        	}else 
        		textView = (TextView) convertView;    
	        	OfflineMapProvince province = (OfflineMapProvince) getGroup( groupPosition );    
	        	textView.setText( province.getProvinceName() );    
        }else if( getGroupType( groupPosition ) == 1  ) {  
        	
        	ProvinceHolder provinceHolder;
        	if( convertView == null ){    
	    		convertView = inflater.inflate(	R.layout.layout_province_group_item, null);    
	    		provinceHolder = new ProvinceHolder();    
	    		provinceHolder.textProvince = (TextView) convertView.findViewById(R.id.text_province);    
	            provinceHolder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);    
	            convertView.setTag(provinceHolder);    
        	}else    
        		provinceHolder = (ProvinceHolder) convertView.getTag();    
        	
        	OfflineMapProvince province = (OfflineMapProvince) getGroup(groupPosition);  
      	  
        	// The arrow is set on every bind from isExpanded, so a recycled row always matches the
        	// current group's expanded state.
        	if (isExpanded) {
        		provinceHolder.imgArrow.setImageResource(R.drawable.maintenance_arrow_down);
        	} else {
        		provinceHolder.imgArrow.setImageResource(R.drawable.jiankong_arrow);
        	}

        	provinceHolder.textProvince.setText(province.getProvinceName());  
	        view = convertView;    
        }
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CityHolder cityHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_city_group_item, null);
			cityHolder = new CityHolder();

			cityHolder.textCity = (TextView) convertView.findViewById(R.id.text_city);
			cityHolder.textCitySize = (TextView) convertView.findViewById(R.id.text_data_size);
			cityHolder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			cityHolder.textDown = (TextView) convertView.findViewById(R.id.text_down);
			
			convertView.setTag(cityHolder);
		} else {
			cityHolder = (CityHolder) convertView.getTag();
		}
		
		OfflineMapCity city = (OfflineMapCity) getChild(groupPosition,
				childPosition);

		if (childPosition == 0 && groupPosition != 0 && groupPosition != 1 && groupPosition != 2 ) {
			cityHolder.textCity.setText(city.getCity());
		} else {
			cityHolder.textCity.setText(city.getCity());
		}
		// state codes: -9 not downloaded, 0 downloading, 1 unzipping, 2 waiting, 3/5 paused, 4 downloaded, -10 update
		if (city.getState() == OfflineMap2Activity.STATE_NO) {
			// A city not yet downloaded gets the download label in light grey; the other states
			// below use blue, except finished cities, which use the app text color, and PAUSE and
			// STOP share one label.
			cityHolder.textDown.setText("下载");
			cityHolder.textDown.setTextColor(0xffd9d9d9);
		} else if (city.getState() == OfflineMapStatus.LOADING) {
			cityHolder.textDown.setText("正在下载");
			cityHolder.textDown.setTextColor(0xff1e90ff);
		} else if (city.getState() == OfflineMapStatus.UNZIP) {
			cityHolder.textDown.setText("正在解压");
			cityHolder.textDown.setTextColor(0xff1e90ff);
		} else if (city.getState() == OfflineMapStatus.SUCCESS) {
			cityHolder.textDown.setText("已下载");
			cityHolder.textDown.setTextColor(context.getResources().getColor(R.color.text_color));
		} else if (city.getState() == OfflineMapStatus.WAITING) {
			cityHolder.textDown.setText("等待中");
			cityHolder.textDown.setTextColor(0xff1e90ff);
		} else if (city.getState() == OfflineMapStatus.PAUSE
				|| city.getState() == OfflineMapStatus.STOP) {
			cityHolder.textDown.setText("已暂停");
			cityHolder.textDown.setTextColor(0xff1e90ff);
		} else if (city.getState() == OfflineMap2Activity.STATE_UPDATE) {
			cityHolder.textDown.setText("更新");
			cityHolder.textDown.setTextColor(0xff1e90ff);
		}
		// A state matching no branch above keeps the label of whichever city last used this row;
		// the size then converts from bytes, e.g. 5242880 / 1048576 = 5.0, shown as "5.00MB".
		float size = city.getSize()/(1024*1024f);
		cityHolder.textCitySize.setText(""+decimalFormat.format(size)+"MB");
		
		// Groups 0 to 2 get opaque white, while others get 0x00ffffff, whose alpha byte is zero,
		// so those rows are transparent; both branches set a color so that a recycled row never
		// keeps the wrong one.
		if( groupPosition == 0|| groupPosition == 1|| groupPosition == 2 ){
			convertView.setBackgroundColor(0xffffffff);
		}else{
			convertView.setBackgroundColor(0xffffff);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every city row is selectable, so child clicks are delivered for all of them.
		return true;
	}

	class ProvinceHolder {
		public TextView textProvince;
		public ImageView imgArrow;
	}

	class CityHolder {
		public TextView textCity;
		public TextView textCitySize;
		public TextView textDown;
		public ImageView imgArrow;
	}
}
