/*
 * Lets the user browse the AMap offline map catalogue and start, pause, remove and watch
 * downloads, on two ViewPager pages: page 0 lists downloads and page 1 lists cities. On creation
 * the component views are built first, then OfflineMapManager is created and its province list is
 * split into municipalities, two special regions, the nationwide map and ordinary provinces. The
 * first three groups become fixed rows in a header view, and ordinary provinces feed the
 * expandable list. Download callbacks rebuild the shared downCitys list through notifyDown, which
 * is also the list the download page's adapter shows.
 */
package com.dorratro.tianxingjian.views.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.viewpager.OfflineMapAdapter;
import com.dorratro.tianxingjian.views.adapter.DownCityAdapter;
import com.dorratro.tianxingjian.views.adapter.ProvinceCityAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineMapActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, OfflineMapManager.OfflineMapDownloadListener {

	private static final String TAG = OfflineMapActivity.class.getSimpleName();
	
	private Button buttonBack;
	
	private MapView mapView;
	private CheckedTextView textDown;
	private CheckedTextView textCities;
	
	private ViewPager viewPager;
	/**
	 * Order matters: index 0 is the download manager page and index 1 the city page, which onClick
	 * and onPageSelected rely on.
	 */
	private List<View> viewList = new ArrayList<>(2);
	
	private LinearLayout layManager;
	private LinearLayout layCities;
	private LinearLayout layDown;
	private ExpandableListView expandableListView;
	private ListView listView;
	
	private Button buttonRemoveAll;
	private Button buttonPuaseAll;
	
	private OfflineMapManager amapManager = null;
	
	// 存储所有的省份
	private List<OfflineMapProvince> provinceList = new ArrayList<>();
	
	/**
	 * Maps each ordinary province to its city list, whose first entry is a province-wide entry
	 * built by getCity.
	 */
	private HashMap<OfflineMapProvince, List<OfflineMapCity>> cityMap = new HashMap<OfflineMapProvince, List<OfflineMapCity>>();
	
	/**
	 * Filled while classifying provinces and read only by getHeaderView, so the header must be
	 * built after classification.
	 */
	private List<OfflineMapCity> zhixiaCity = new ArrayList<OfflineMapCity>();
	private List<OfflineMapCity> gangAoCity = new ArrayList<OfflineMapCity>();
	private List<OfflineMapCity> quanguoMap = new ArrayList<OfflineMapCity>();
	/**
	 * Collects the provinces whose maps appear in the header, so they can be dropped from
	 * provinceList afterwards.
	 */
	private List<OfflineMapProvince> removeProvince = new ArrayList<OfflineMapProvince>();
	
	private ProvinceCityAdapter adapter;
	
	private DownCityAdapter downAdapter;
	
	/**
	 * Rebuilt in place by notifyDown; the same list instance is handed to downAdapter, so it must
	 * be cleared and refilled, never replaced.
	 */
	private List<OfflineMapCity> downCitys = new ArrayList<OfflineMapCity>();
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_offline_map);
		initComponent();
		mapView = new MapView(this);
		
		// Must run after initComponent, because it attaches listeners and adapters to the views
		// looked up there.
		initDataAndEvent();
	}
	
	@SuppressLint("InflateParams") 
	private void initComponent() {
		buttonBack = (Button) findViewById(R.id.button_back); 
		
		textDown = (CheckedTextView) findViewById(R.id.text_down);
		textCities = (CheckedTextView) findViewById(R.id.text_cities);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Inflated with no parent because the ViewPager adapter attaches these pages itself.
		layManager = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_downmanger, null);
		layCities = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_cities, null);
		viewList.add(layManager);
		viewList.add(layCities);
		viewPager.setAdapter(new OfflineMapAdapter(viewList));
		
		layDown = (LinearLayout) layManager.findViewById(R.id.lay_content);
		 
		expandableListView = (ExpandableListView) layCities.findViewById(R.id.expandableListView);
		expandableListView.setDividerHeight(0);
		expandableListView.setChildDivider(null);
		expandableListView.setGroupIndicator(null);
		expandableListView.setVerticalScrollBarEnabled(false);
		
		listView = (ListView) layManager.findViewById(R.id.listview_down_city);
		listView.setDividerHeight(0);
		
		buttonRemoveAll = (Button) layManager.findViewById(R.id.button_remove_all);
		buttonPuaseAll = (Button) layManager.findViewById(R.id.button_puase_all);
	}
	
	@SuppressWarnings("deprecation")
	private void initDataAndEvent() {
		buttonBack.setOnClickListener(this);
		textDown.setOnClickListener(this);
		textCities.setOnClickListener(this);
		 
		viewPager.setOnPageChangeListener(this);
		
		// Creates amapManager, so it must come before notifyDown and the download loop below,
		// which both use it.
		initOfflineDateAndEvent();
		
		downAdapter = new DownCityAdapter(this, downCitys);
		listView.setAdapter(downAdapter);
		
		// Fills downCitys from the manager's downloading and downloaded lists before the resume
		// loop reads it.
		notifyDown();
		
		// Asks for each listed map again; an AMapException for one entry is printed and the loop
		// continues with the rest.
		for(OfflineMapCity city : downCitys) {
			try {
				// Province-level entries are chosen by substring: a name containing any of these
				// strings is downloaded by province name, any other name by city name.
				if(city.getCity().contains("省") 
						|| city.getCity().contains("西藏") 
						|| city.getCity().contains("新疆")
						|| city.getCity().contains("黑龙江")
						|| city.getCity().contains("内蒙古")
						|| city.getCity().contains("宁夏")
						|| city.getCity().contains("广西")) {
					amapManager.downloadByProvinceName(city.getCity());
				}else {
					amapManager.downloadByCityName(city.getCity());
				} 
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
		
		buttonPuaseAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				amapManager.pause();
				
			}
		});
		
		buttonRemoveAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pauses before removing so no download is running while its data is removed; the
				// local list is then emptied to match.
				amapManager.pause();
				for(OfflineMapCity city : downCitys) {
					amapManager.remove(city.getCity());
				}
				downCitys.clear();
				downAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 初始化离线地图
	 */
	private void initOfflineDateAndEvent() {
		
		// The activity passes itself as the download listener, so progress reaches onDownload.
		amapManager = new OfflineMapManager(this, this);

		// 获取所有的省份名称，省份名称中包含了直接辖市和港澳等特别行政区域
		provinceList = amapManager.getOfflineMapProvinceList();

		System.out.println("provinceList.size:--->" + provinceList.size());
		
		// Each province falls into exactly one branch, checked in this order; a name matching
		// several strings goes to the first match.
		for (OfflineMapProvince province : provinceList) {

			if (province.getProvinceName().contains("北京")) {

				// Expects at least one city in this province's list; an empty list would throw
				// IndexOutOfBoundsException here.
				OfflineMapCity beijingCity = province.getCityList().get(0);

				zhixiaCity.add(beijingCity);

				removeProvince.add(province);

			} else if (province.getProvinceName().contains("上海")) {

				OfflineMapCity shangHaiCity = province.getCityList().get(0);

				zhixiaCity.add(shangHaiCity);

				removeProvince.add(province);

			} else if (province.getProvinceName().contains("天津")) {

				OfflineMapCity tianjinCity = province.getCityList().get(0);

				zhixiaCity.add(tianjinCity);

				removeProvince.add(province);

			} else if (province.getProvinceName().contains("重庆")) {

				OfflineMapCity chongqingCity = province.getCityList().get(0);

				zhixiaCity.add(chongqingCity);

				removeProvince.add(province);

			} else if (province.getProvinceName().contains("香港")) {

				OfflineMapCity xianggangCity = province.getCityList().get(0);

				gangAoCity.add(xianggangCity);

				removeProvince.add(province);

			} else if (province.getProvinceName().contains("澳门")) {

				OfflineMapCity aomenCity = province.getCityList().get(0);

				gangAoCity.add(aomenCity);

				removeProvince.add(province);

			} else if (province.getProvinceName().contains("全国")) {

				OfflineMapCity quanguo = province.getCityList().get(0);

				quanguoMap.add(quanguo);

				removeProvince.add(province);

			} else {// 其余省份信息

				List<OfflineMapCity> citys = province.getCityList();

				// Wraps the province's own data as a city so the whole province can be shown as a
				// selectable row.
				OfflineMapCity city = getCity(province);

				// Index 0 now stands for the whole province, which onChildClick relies on when it
				// checks childPosition == 0.
				citys.add(0, city);

				cityMap.put(province, citys);

			}

		}

		// The header rows now show these regions, so they are removed from the groups the adapter
		// displays.
		provinceList.removeAll(removeProvince);
		
		// 折叠ListView
		// 给ListView增加头View
		View headerView = getHeaderView();
		
		// The header is added before setAdapter is called.
		expandableListView.addHeaderView(headerView);

		// The adapter receives provinceList only after removeAll, so its groups hold only ordinary
		// provinces.
		adapter = new ProvinceCityAdapter(this, provinceList, cityMap);
		
		// 给ListView数据
		expandableListView.setAdapter(adapter);
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// 当前点击的City
				OfflineMapCity city = (OfflineMapCity) adapter.getChild(groupPosition, childPosition);
				
				boolean isStart = false;
				
				try {
					// Pauses any running download before starting the one just tapped.
					amapManager.pause();
					// 第一项代表整个省份，按省份名称下载
					if (childPosition == 0) {
						
						// The child at index 0 is the entry built by getCity, so its name is a
						// province name.
						isStart = amapManager.downloadByProvinceName(city.getCity());
						
					} else {// 省内城市，按城市名称下载
						isStart = amapManager.downloadByCityName(city.getCity());

					}
					
				} catch (AMapException e) {
					e.printStackTrace();
					isStart = false;
				}
				
				System.out.println(city.getCity() + "-->" + isStart);
				// The adapter's selected position moves only if the manager reported that the
				// download started.
				if(isStart) {
					adapter.setPosition(groupPosition,childPosition);
				}

				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab ids map to pager indexes 0 and 1, matching the order in viewList.
		switch(v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.text_down:
			viewPager.setCurrentItem(0);
			break;
		case R.id.text_cities:
			viewPager.setCurrentItem(1);
			break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int item) {
		// Keeps the tabs' checked state in step with the pager, whether the page changed by tab
		// click or by swiping.
		if(item == 0) {
			textDown.setChecked(true);
			textCities.setChecked(false);
		}else if(item == 1) {
			textDown.setChecked(false);
			textCities.setChecked(true);
		}
	}

	@Override
	public void onDownload(int status, int completeCode, String name) {
		System.out.println("status:--->" + status + ", completeCode:--->"+completeCode+",name:--->"+name);
		// Each status callback rebuilds the whole download list rather than updating one row.
		notifyDown();
	}
	
	private void notifyDown() {
		
		//正在下载的城市
		List<OfflineMapCity> downingCity = amapManager.getDownloadingCityList();
		//已下载的城市
		List<OfflineMapCity> hasDownedCity = amapManager.getDownloadOfflineMapCityList();
		//正在下载的省份
		List<OfflineMapProvince> downingProvicen = amapManager.getDownloadingProvinceList();
		//已下载的省份
		List<OfflineMapProvince> hasDownedProvicen = amapManager.getDownloadOfflineMapProvinceList();
		
		// Cleared first so repeated callbacks never duplicate entries; the order is then
		// downloading provinces, downloading cities, downloaded provinces, downloaded cities.
		downCitys.clear();
		
		// Provinces are converted with getCity so the adapter works with a single element type.
		for(OfflineMapProvince province : downingProvicen) {
			OfflineMapCity city = getCity(province);
			downCitys.add(city);
		}
		downCitys.addAll(downingCity);
		
		for(OfflineMapProvince province : hasDownedProvicen) {
			OfflineMapCity city = getCity(province);
			downCitys.add(city);
		}
		downCitys.addAll(hasDownedCity);
		
		downAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据OfflineMapProvince 生成 OfflineMapCity
	 */
	public OfflineMapCity getCity(OfflineMapProvince aMapProvince) {

		// Copies name, code, size, progress, state and URL from the province; no city list is set
		// on the new object.
		OfflineMapCity aMapCity = new OfflineMapCity();
		aMapCity.setCity(aMapProvince.getProvinceName());
		aMapCity.setCode(aMapProvince.getProvinceCode());
		aMapCity.setSize(aMapProvince.getSize());
		aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
		aMapCity.setState(aMapProvince.getState());
		aMapCity.setUrl(aMapProvince.getUrl());
		return aMapCity;
	}

	/**
	 * 获取ListView的头View
	 */
	private View getHeaderView() {

		// 创建一个父LinearLayout，在父LinearLayout添加直辖市、港澳和全国
		LinearLayout headerView = new LinearLayout(this);
		// Header rows are stacked top to bottom: a title, then one row per map for each of the
		// three groups.
		headerView.setOrientation(LinearLayout.VERTICAL);

		TextView textZhixiaView = new TextView(this);
		textZhixiaView.setText("直辖市");
		textZhixiaView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textZhixiaView.setTextColor(getResources().getColor(R.color.text_color));
		// Padding is given in raw pixels, so it does not scale with screen density.
		textZhixiaView.setPadding(24, 10, 24, 10);
		textZhixiaView.setClickable(true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerView.addView(textZhixiaView, params);

		LayoutInflater inflater = getLayoutInflater();

		// With this pattern a value below one has no leading zero, e.g. 0.5 becomes ".50".
		DecimalFormat decimalFormat = new DecimalFormat("#.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.

		// 直辖市、港澳和全国的城市按城市名称下载，同省内城市的点击
		View.OnClickListener downloadCity = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					amapManager.pause();
					// The tag set on each row supplies the city, so one listener serves every
					// header row.
					amapManager.downloadByCityName(((OfflineMapCity) v.getTag()).getCity());
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		};

		// One row per municipality, each showing its name and download size.
		for (final OfflineMapCity city : zhixiaCity) {

			View view = inflater.inflate(R.layout.layout_city_group_item, null);
			view.setBackgroundColor(Color.WHITE);

			TextView textCity = (TextView) view.findViewById(R.id.text_city);
			textCity.setText(city.getCity());
			
			// Bytes are divided by 1024 * 1024 as a float, e.g. 52428800 bytes gives 50.0 and
			// shows "50.00MB".
			String size = decimalFormat.format(city.getSize() / (1024 * 1024f)) + "MB";
			
			TextView textCitySize = (TextView) view.findViewById(R.id.text_data_size);
			textCitySize.setText(size);

			headerView.addView(view, params);
			// The tag must be set for downloadCity to find the city when the row is tapped.
			view.setTag(city);
			view.setOnClickListener(downloadCity);
		}

		// The second group's title row, built like the first title.
		TextView textGangAoView = new TextView(this);

		textGangAoView.setText("港澳");
		textGangAoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textGangAoView.setTextColor(getResources().getColor(R.color.text_color));
		textGangAoView.setPadding(24, 10, 24, 10);

		textGangAoView.setClickable(true);
		headerView.addView(textGangAoView, params);

		for (final OfflineMapCity city : gangAoCity) {

			View view = inflater.inflate(R.layout.layout_city_group_item, null);
			view.setBackgroundColor(Color.WHITE);
			TextView textCity = (TextView) view.findViewById(R.id.text_city);
			textCity.setText(city.getCity());
			
			String size = decimalFormat.format(city.getSize() / (1024 * 1024f)) + "MB";
			
			TextView textCitySize = (TextView) view.findViewById(R.id.text_data_size);
			textCitySize.setText(size);
			
			headerView.addView(view, params);
			view.setTag(city);
			view.setOnClickListener(downloadCity);

			view.setClickable(true);

		}

		// The third group's title row, followed by the nationwide map row.
		TextView textQuanGuoView = new TextView(this);
		textQuanGuoView.setText("全国");
		textQuanGuoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textQuanGuoView.setTextColor(getResources().getColor(R.color.text_color));
		textQuanGuoView.setPadding(24, 10, 24, 10);
		textQuanGuoView.setClickable(true);

		headerView.addView(textQuanGuoView, params);

		for (final OfflineMapCity city : quanguoMap) {

			View view = inflater.inflate(R.layout.layout_city_group_item, null);
			view.setBackgroundColor(Color.WHITE);
			TextView textCity = (TextView) view.findViewById(R.id.text_city);
			textCity.setText(city.getCity());
			
			String size = decimalFormat.format(city.getSize() / (1024 * 1024f)) + "MB";
			
			TextView textCitySize = (TextView) view.findViewById(R.id.text_data_size);
			textCitySize.setText(size);
			
			headerView.addView(view, params);
			view.setTag(city);
			view.setOnClickListener(downloadCity);

			view.setClickable(true);

		}

		return headerView;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the offline map manager when the activity is destroyed.
		amapManager.stop();
		if(mapView != null) {
			mapView.onDestroy();
		}
	}
}
