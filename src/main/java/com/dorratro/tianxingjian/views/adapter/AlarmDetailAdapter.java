/*
 * Binds the records of one alarm type to list rows. Each row shows the type's title in a colour
 * looked up by alarm id, the record's position text, labelled detail lines chosen by that id, and
 * a static map image centred on the record's coordinates. The constructor reads screen density and
 * width from the hosting Activity, which later size the map request, and builds Universal Image
 * Loader options. getView formats the map URL per row and hands it to the shared ImageLoader,
 * which loads the picture asynchronously. covertTime and toDBC format durations and normalise
 * full-width text for the detail lines.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.CONFIG;
import com.dorratro.tianxingjian.utils.Utils;
import com.dorratro.tianxingjian.views.model.AlarmInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmDetailAdapter extends BaseAdapter{
	
    private static final String TAG = AlarmDetailAdapter.class.getSimpleName();
    private Context context;
    
	private LayoutInflater inflater;

	private List<AlarmInfo> list;
	
    /**
     * ARGB colours per alarm id, shared by all instances. The colour lookup in getView unboxes the
     * result, so the adapter's alarmid has to be one of these keys.
     */
    private static Map<String,Integer> colors = new HashMap<String, Integer>();
    static{
    	colors.put("62", 0xFFFF5534);
    	colors.put("47", 0xFF0193FF);
    	colors.put("43", 0xFF604BC5);
    	colors.put("42", 0xFF0193FF);
    	colors.put("44", 0xFFFEA503);
    	colors.put("57", 0xFFB2D61C);
    	colors.put("58", 0xFF1C91D7);
    	colors.put("59", 0xFFD61C59);
    	colors.put("60", 0xFF1BD744);
    	colors.put("61", 0xFFD77014);
    	colors.put("63", 0xFFD77014);
    }
    
    private String title;
    /**
     * Fixed for the adapter's lifetime: every row uses this one id for its colour and detail
     * layout.
     */
    private String alarmid;
	
	private String key = "YOUR_AMAP_KEY";
    
	/**
	 * Format template where %1$s takes "lng,lat" and %2$s takes "width*height" in pixels. The key
	 * is joined in once, when the field is initialised.
	 */
	private String url = CONFIG.STATIC_MAP_HOST + "v3/staticmap?location=%1$s&zoom=14&size=%2$s&key="+key;
	
	private DisplayImageOptions options;
	
	private ImageLoader imageLoader;
	
	/**
	 * Fallback values that the constructor replaces with the device's real density and width.
	 */
	private float density = 2.0f;
	private float screenWidth = 720.0f;
	
	
	public AlarmDetailAdapter(Context context, List<AlarmInfo> list,String alarmid,String title) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
		this.alarmid = alarmid;
		// The cast means context has to be an Activity, or construction throws ClassCastException.
		density = Utils.getDeviceDensity((Activity) context);
		System.out.println("density:--->"+density);
		screenWidth = Utils.getScreenWidth((Activity) context);
		System.out.println("screenWidth:--->"+screenWidth);
		 // Caching in memory and on disk lets rows scrolled back into view reuse their map image.
		 // RGB_565 uses two bytes per pixel with no alpha, half of ARGB_8888.
		 options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();	
		 imageLoader = ImageLoader.getInstance();
		 this.title = title;
	}
	
	
	@Override
	public int getCount() {
		// An empty list is simply size zero, so only null needs the guard.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_alarm_category_item,parent,false);
            holder = new ViewHolder();
            holder.imgLocation = (ImageView)convertView.findViewById(R.id.img_location);
            holder.textAlarmName = (TextView)convertView.findViewById(R.id.text_alarm_name);
            holder.viewLine = convertView.findViewById(R.id.view_line);
            holder.lay_3 = (LinearLayout)convertView.findViewById(R.id.lay_3);
            holder.textPosition = (TextView)convertView.findViewById(R.id.text_position);
            holder.text_1 = (TextView)convertView.findViewById(R.id.text_1);
            holder.text_2 = (TextView)convertView.findViewById(R.id.text_2);
            holder.text_3 = (TextView)convertView.findViewById(R.id.text_3);
            holder.text_4 = (TextView)convertView.findViewById(R.id.text_4);
            holder.text_5 = (TextView)convertView.findViewById(R.id.text_5);
            holder.text_6 = (TextView)convertView.findViewById(R.id.text_6);
        	convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hide the third block on every bind so its visibility depends only on the branch below,
		// whatever the recycled view showed before. Only ids 62 and 42 make it visible again.
		holder.lay_3.setVisibility(View.GONE);
		AlarmInfo alarmInfo = (AlarmInfo) getItem(position);
		
		holder.textAlarmName.setText(title);
		// The Integer from the map is unboxed to int here, so a missing key cannot be turned into
		// a colour.
		int color = colors.get(alarmid);
		holder.textAlarmName.setTextColor(color);
		holder.viewLine.setBackgroundColor(color);
		holder.textPosition.setText(alarmInfo.getPostion());
		// Each branch fills the detail lines for one alarm id. text_1 to text_4 are set in every
		// branch, so a recycled row keeps no earlier text there. text_5 is set only in the two
		// branches that show lay_3.
		if ("62".equals(alarmid)) {//超速报警
			holder.lay_3.setVisibility(View.VISIBLE);
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("持续时长: "+covertTime(alarmInfo.getTotal()));
            holder.text_5.setText("最高车速: "+alarmInfo.getSpeed()+"km/h");
		} else if ("47".equals(alarmid)) {//超长驾驶报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("持续时长: "+covertTime(alarmInfo.getTotal()));
		} else if ("43".equals(alarmid)) {//进区域报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("绑定围栏: "+alarmInfo.getAreaid());
		} else if ("42".equals(alarmid)) {//偏线行驶报警
			holder.lay_3.setVisibility(View.VISIBLE);
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("持续时长: "+covertTime(alarmInfo.getTotal()));
            holder.text_5.setText("绑定线路: "+alarmInfo.getAreaid());
		} else if ("44".equals(alarmid)) {//出区域报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("绑定围栏: "+alarmInfo.getAreaid());
		} else if ("57".equals(alarmid)) {//超长怠速报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("持续时长: "+covertTime(alarmInfo.getTotal()));
		} else if ("58".equals(alarmid)) {//碰撞报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("");
		} else if ("59".equals(alarmid)) {//侧翻报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("");
		} else if ("60".equals(alarmid)) {//异常油量报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("");
		} else if ("61".equals(alarmid)) {//电瓶被盗报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            holder.text_2.setText("所属组织: "+alarmInfo.getName());
            holder.text_3.setText(toDBC("发生时间: "+alarmInfo.getBegin_date()));
            holder.text_4.setText("");
		} else if ("63".equals(alarmid)) {//超时停车报警
            holder.text_1.setText("车牌号: "+alarmInfo.getCar_no());
            // For this id the second and third lines swap: duration comes before organisation.
            holder.text_2.setText("持续时间: "+covertTime(alarmInfo.getTotal()));
            holder.text_3.setText("所属组织: "+alarmInfo.getName());
            holder.text_4.setText("");
		}
		// Longitude first, then latitude, joined by a comma for the location parameter.
		String location = alarmInfo.getLng()+","+alarmInfo.getLat();
		// Width is the full screen width, and height is 130 times density; each gets one added
		// before truncating to int. With width 720 and density 2.0 this gives "721*261".
		String size =  (int)(screenWidth+1)+"*"+(int)(130.0f*density+1);
		String realUrl = String.format(url, location,size);
		// Loading is asynchronous, and the options built in the constructor decide its caching,
		// scaling and decoding.
		imageLoader.displayImage(realUrl, holder.imgLocation, options);
		return convertView;
	}
	
	/**
	 * Turns a seconds count held as a string into hours, minutes and seconds, dropping leading
	 * zero units: "3725" gives 1小时2分5秒, "65" gives 1分5秒, "5" gives 5秒. Minutes stay whenever hours
	 * are non-zero, so "3605" gives 1小时0分5秒. Text that does not parse, including null, throws
	 * before rt is cleared, so the result is 0秒.
	 */
	private String covertTime(String time){
		String rt = "0秒"; 
    	try {
    		int t = Integer.parseInt(time);
			int h = t/3600;
			int m = (t%3600)/60;
			int s = (t%3600)%60;
			rt = "";
			if (h != 0 ) {
				rt = h + "小时";
			}
			if (h != 0 || m != 0) {
				rt += m + "分";
			}
			rt +=s+"秒";
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return rt;
    }
	
	/**
	 * Maps full-width characters to ASCII. The ideographic space U+3000 (12288) becomes a plain
	 * space, and U+FF01 to U+FF5E (65281 to 65374) shift down by 65248 to '!' to '~', so '：'
	 * (65306) becomes ':' (58). Newlines also become spaces, keeping the text on one line. A null
	 * input throws at toCharArray.
	 */
	public static String toDBC(String input) {  
        char[] c = input.toCharArray();  
        for (int i = 0; i< c.length; i++) {  
                if (c[i] == 12288) {       
                        c[i] = (char) 32;       
                        continue;
                 }
                   if (c[i]> 65280 && c[i]< 65375)       
                      c[i] = (char) (c[i] - 65248);       
                   else if(c[i]=='\n')
                	   c[i] = ' ';
        }
       return new String(c);
	}
	
	/**
	 * Holds one row's views, stored in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		
		public ImageView imgLocation;
		
		public TextView textAlarmName;
		
		public TextView textPosition;
		
		public TextView text_1;
		
		public TextView text_2;
		
		public TextView text_3;
		
		public TextView text_4;
		
		public TextView text_5;
		
		public TextView text_6;
		
		public View viewLine;
		
		public LinearLayout lay_3;
	}

	
}
