/*
 * Shows offline map cities in a ListView with each city's name, size in megabytes and download
 * status, plus a section title wherever the list passes between finished and unfinished downloads.
 * getView recycles rows through a ViewHolder, hides the optional title, arrow, operation bar and
 * progress bar on every bind, then turns on only what the city's state needs. Titles come from
 * comparing each city's state with the previous city's, so cities of the same group are expected
 * to sit next to each other in the list.
 */
package com.dorratro.tianxingjian.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.activity.OfflineMap2Activity;

import java.text.DecimalFormat;
import java.util.List;

public class DownCityAdapter extends BaseAdapter {
	private Context context;
	private List<OfflineMapCity> cityList;
	private LayoutInflater inflater;
	private DecimalFormat decimalFormat;

	public DownCityAdapter(Context context, List<OfflineMapCity> cityList) {
		this.context = context;
		this.cityList = cityList;
		this.inflater = LayoutInflater.from(context);
		// The pattern "#.00" always prints two decimals but drops a zero integer part, so 0.5
		// shows as ".50" and 15.0 as "15.00".
		decimalFormat = new DecimalFormat("#.00");
	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero rows.
		return (cityList != null && !cityList.isEmpty()) ? cityList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_down_city_item, parent, false);
			holder = new ViewHolder();
			holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.textCity = (TextView) convertView.findViewById(R.id.text_city);
			holder.textStatus = (TextView) convertView.findViewById(R.id.text_status);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.layOperate = (LinearLayout) convertView.findViewById(R.id.lay_operate);
			holder.button01 = (Button) convertView.findViewById(R.id.button_01);
			holder.button02 = (Button) convertView.findViewById(R.id.button_02);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OfflineMapCity city = this.cityList.get(position);
		
		// Converts bytes to megabytes: 15728640 / 1048576 = 15.0, shown after the city name as
		// "15.00MB".
		float size = city.getSize()/(1024*1024f);
		holder.textCity.setText(city.getCity() + "  " + decimalFormat.format(size) + "MB");
		
		// A recycled row may still show a title, arrow, operation bar or progress bar from an
		// earlier city, so all four are hidden before the checks below decide what to show.
		holder.layOperate.setVisibility(View.GONE);
		holder.imgArrow.setVisibility(View.GONE);
		holder.textTitle.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		
		// state codes: 0 downloading, 1 unzipping, 2 waiting, 3 paused, 4 downloaded, 5 stopped, -10 update
		if(position == 0){
			// The first row always opens a section, titled with the finished label if the city is
			// done and the downloading label otherwise.
			holder.textTitle.setVisibility( View.VISIBLE);
			
			if (city.getState() == OfflineMapStatus.SUCCESS) {
				holder.textTitle.setText("下载完成");
			} else {
				// 等待、暂停、解压中的也属正在下载一组
				holder.textTitle.setText("正在下载");
			}
		}else if(position>0){
			// A title appears only where this row and the previous one fall on opposite sides of
			// SUCCESS; for example, states LOADING, WAITING, SUCCESS give titles at rows 0 and 2
			// but not at row 1, since both earlier states count as unfinished.
			if(city.getState() != cityList.get(position-1).getState()){	
				OfflineMapCity preCity = cityList.get(position-1);
				if((preCity.getState() == OfflineMapStatus.SUCCESS && city.getState() != OfflineMapStatus.SUCCESS)
						|| (preCity.getState() != OfflineMapStatus.SUCCESS && city.getState() == OfflineMapStatus.SUCCESS)){
					holder.textTitle.setVisibility(View.VISIBLE);
					// This point is reached only at a boundary, so a WAITING city here follows a
					// finished one and gets the waiting title instead of the downloading one.
					if (city.getState() == OfflineMapStatus.SUCCESS) {
						holder.textTitle.setText("下载完成");
					} else if (city.getState() == OfflineMapStatus.WAITING) {
						holder.textTitle.setText("等待中");
					} else {
						holder.textTitle.setText("正在下载");
					}					
				}
			}
		}
		
		
		if (city.getState() == OfflineMapStatus.SUCCESS) {
			holder.textStatus.setText("已下载");
			holder.textStatus.setTextColor(0xffd9d9d9);
			holder.progressBar.setVisibility(View.GONE);
		} else if (city.getState() == OfflineMapStatus.LOADING) {
			// The completion code serves as the percentage in both the label and the progress bar.
			holder.textStatus.setText("正在下载 " + city.getcompleteCode()+"%");
			holder.textStatus.setTextColor(0xff1e90ff);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(city.getcompleteCode());
		} else if (city.getState() == OfflineMapStatus.UNZIP) {
			holder.textStatus.setTextColor(0xff1e90ff);
			holder.progressBar.setProgress(city.getcompleteCode());
			holder.textStatus.setText("正在解压 " + city.getcompleteCode()+"%");
			holder.progressBar.setVisibility(View.VISIBLE);
		} else if (city.getState() == OfflineMapStatus.PAUSE) {
			holder.textStatus.setText("已暂停");
			holder.textStatus.setTextColor(0xff1e90ff);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(city.getcompleteCode());
		} else if (city.getState() == OfflineMapStatus.STOP) {
			// STOP shows the same paused label, color and bar as PAUSE.
			holder.textStatus.setText("已暂停");
			holder.textStatus.setTextColor(0xff1e90ff);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(city.getcompleteCode());
		} else if (city.getState() == OfflineMapStatus.WAITING) {
			holder.textStatus.setText("等待中");
			holder.textStatus.setTextColor(0xff1e90ff);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(city.getcompleteCode());
		} else if (city.getState() == OfflineMap2Activity.STATE_UPDATE) {
			// The update state is the activity's own code rather than a map library status; it
			// leaves the progress bar hidden from the reset above.
			holder.textStatus.setText("更新");
			holder.textStatus.setTextColor(0xff1e90ff);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView textTitle;
		public TextView textCity;
		public TextView textStatus;
		public Button button01;
		public Button button02;
		public ImageView imgArrow;
		public ProgressBar progressBar;
		public LinearLayout layOperate;
	}
}
