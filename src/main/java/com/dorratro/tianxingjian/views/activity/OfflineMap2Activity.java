/*
 * Shows the map service's offline-map screen as two ViewPager pages: a download-manager list and
 * an expandable list of provinces and their cities. Both lists take their data from the
 * OfflineMapManager made in initDataAndEvent. notifyDown fills downCitys first, then
 * initOfflineDateAndEvent builds provinceList and cityMap and swaps in the downCitys objects by
 * name, so both adapters show the same city objects and a state change shows in both lists. Clicks
 * start, pause or queue downloads, and the manager reports progress to onDownload, which updates
 * the matching entry and, on success, starts the next WAITING entry. Whole-province entries are
 * built cities named "<province>(全省)", and the suffix is stripped before any manager call.
 */
package com.dorratro.tianxingjian.views.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.CityComparator;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.dorratro.tianxingjian.viewpager.OfflineMapAdapter;
import com.dorratro.tianxingjian.views.adapter.DownCityAdapter;
import com.dorratro.tianxingjian.views.adapter.ProvinceCity2Adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * 离线地图
 *
 */
public class OfflineMap2Activity extends BaseActivity implements OnClickListener,
																 OnPageChangeListener, OfflineMapDownloadListener {
	// 未下载
	public static final int STATE_NO = -9;
	// 有更新数据
	public static final int STATE_UPDATE = -10;
	private static final String TAG = OfflineMap2Activity.class.getSimpleName();

	private Button buttonBack;// 返回
	private CheckedTextView textDown;// 下载管理选项卡
	private CheckedTextView textCities;// 城市选项卡
	private ViewPager viewPager;// ViewPager
	private LinearLayout layManager;//下载管理
	private LinearLayout layCities;//下载城市

	private LinearLayout layDown;//下载管理内容
	private ListView listView;//下载城市列表
	private Button buttonRemoveAll;//删除全部
	private Button buttonPuaseAll;//暂停全部
	private ExpandableListView expandableListView;//可扩展列表

	/**
	 * Page order matters: index 0 is the download-manager page and index 1 the city page, which
	 * onClick and onPageSelected rely on.
	 */
	private List<View> viewList = new ArrayList<View>(2);// ViewPager数据集合
	private OfflineMapManager amapManager = null;//离线地图管理类
	private MapView mapView;

	/**
	 * Replaced by the manager's list in initOfflineDateAndEvent, which then inserts three built
	 * groups at positions 0 to 2 and drops the provinces in removeProvince.
	 */
	private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();//下载省份信息
	/**
	 * Each value is the child list the expandable list shows for that group; for an ordinary
	 * province, index 0 is its "(全省)" entry followed by copies of its cities.
	 */
	private HashMap<OfflineMapProvince, List<OfflineMapCity>> cityMap = new HashMap<OfflineMapProvince, List<OfflineMapCity>>();//下载城市信息
	private List<OfflineMapCity> zhixiaCity = new ArrayList<OfflineMapCity>();//直辖市
	private List<OfflineMapCity> gangAoCity = new ArrayList<OfflineMapCity>();//港澳
	private List<OfflineMapCity> quanguoCity = new ArrayList<OfflineMapCity>();//全国

	/**
	 * Provinces whose first city was moved into the 直辖市, 港澳 or 全国 group, so they don't also appear
	 * as their own group.
	 */
	private List<OfflineMapProvince> removeProvince = new ArrayList<OfflineMapProvince>();//删除省份
	/**
	 * Rows of the download-manager list; its objects are also placed into cityMap, so setting a
	 * state here updates both adapters.
	 */
	private List<OfflineMapCity> downCitys = new ArrayList<OfflineMapCity>();//下载城市

	/**
	 * Filled by notifyDown; onDownload moves an entry from here to downedCity when it reports
	 * SUCCESS.
	 */
	private List<OfflineMapCity> downingCity = new ArrayList<OfflineMapCity>();//正在下载城市
	private List<OfflineMapCity> downedCity = new ArrayList<OfflineMapCity>();//已下载城市

	private ProvinceCity2Adapter adapter;//下载城市列表适配器
	private DownCityAdapter downAdapter;//正在下载列表适配器

	//之前省份中点击的位置
	private int dGroupPosition = -1;
	private int dChildPosition = -1;

	/**
	 * Used by onDownload when the reported name matches no downCitys entry; it is set each time a
	 * download call returns true.
	 */
	private OfflineMapCity curCity = null;//当前要下载的城市
	private boolean allPuase = false;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		// initComponent must run before initDataAndEvent, since the latter sets listeners and
		// adapters on the views found there.
		setContentView(R.layout.activity_offline_map);
		initComponent();

		mapView = new MapView(this);

		initDataAndEvent();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("InflateParams")
	private void initComponent() {

		buttonBack = (Button) findViewById(R.id.button_back);
		textDown = (CheckedTextView) findViewById(R.id.text_down);
		textCities = (CheckedTextView) findViewById(R.id.text_cities);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// Inflated with no parent, so the layout params of each root are not applied until the
		// ViewPager adds the page.
		layManager = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_downmanger, null);
		layCities = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_cities, null);

		viewList.add(layManager);
		viewList.add(layCities);

		viewPager.setAdapter(new OfflineMapAdapter(viewList));

		layDown = (LinearLayout) layManager.findViewById(R.id.lay_content);
		expandableListView = (ExpandableListView) layCities.findViewById(R.id.expandableListView);
		//取消分割线
		expandableListView.setDividerHeight(0);
		expandableListView.setChildDivider(null);
		//取消GroupIndicator小图标
		expandableListView.setGroupIndicator(null);
		//取消滚动条
		expandableListView.setVerticalScrollBarEnabled(false);
		//设置ExpandableListView父项的点击事件
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true consumes the click, so groups 0 to 2 (the three built groups,
				// expanded in initOfflineDateAndEvent) can't be collapsed; every other group opens
				// and closes normally.
				return groupPosition == 0 || groupPosition == 1 || groupPosition == 2;
			}
		});
		listView = (ListView) layManager.findViewById(R.id.listview_down_city);
		listView.setDividerHeight(0);
		buttonRemoveAll = (Button) layManager.findViewById(R.id.button_remove_all);
		buttonPuaseAll = (Button) layManager.findViewById(R.id.button_puase_all);
	}

	/**
	 * 初始化数据与事件
	 */
	private void initDataAndEvent() {

		buttonBack.setOnClickListener(this);
		textDown.setOnClickListener(this);
		textCities.setOnClickListener(this);

		viewPager.setOnPageChangeListener(this);

		// 初始化离线地图管理类
		amapManager = new OfflineMapManager(this, this);
		//离线下载适配器
		downAdapter = new DownCityAdapter(this, downCitys);

		listView.setAdapter(downAdapter);

		// The position maps straight into downCitys because downAdapter was built over that same
		// list.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OfflineMapCity city = downCitys.get(position);
				proceedCity(city);
			}
		});

		// Must run before initOfflineDateAndEvent, which finds the entries of downCitys in cityMap
		// by name and puts them in place of the fresh entries.
		notifyDown();

		initOfflineDateAndEvent();

		buttonPuaseAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses the manager, then marks every entry not in SUCCESS or STATE_UPDATE as
				// PAUSE; both adapters are refreshed because they share these objects.
				amapManager.pause();
				for (OfflineMapCity city : downCitys) {
					if (city.getState() != OfflineMapStatus.SUCCESS && city.getState() != STATE_UPDATE) {
						city.setState(OfflineMapStatus.PAUSE);
					}
				}

				downAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			}
		});

		buttonRemoveAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeAll();
			}
		});
	}

	/**
	 * Toggles one download-manager row: LOADING pauses the manager and starts the next WAITING
	 * entry, WAITING becomes PAUSE with no manager call, and any other state goes to downLoadCity,
	 * which only acts on WAITING, PAUSE, STATE_UPDATE or STATE_NO; for any other state the click
	 * just refreshes the lists.
	 */
	private void proceedCity(OfflineMapCity city) {

		if (city.getState() == OfflineMapStatus.LOADING) {
			amapManager.pause();
			city.setState(OfflineMapStatus.PAUSE);

			downloadFromDowningCity();
		} else if (city.getState() == OfflineMapStatus.WAITING) {
			city.setState(OfflineMapStatus.PAUSE);
		} else {
			downLoadCity(city);
		}

		adapter.notifyDataSetChanged();
		downAdapter.notifyDataSetChanged();
	}

	/**
	 * Pauses all downloads, removes each entry's data from the manager, sets each entry to
	 * STATE_NO so the same objects in cityMap show as not downloaded, then empties the list.
	 */
	private void removeAll() {

		amapManager.pause();

		for (OfflineMapCity city : downCitys) {

			String cityName = city.getCity();
			// A province entry is removed by its province name, e.g. "浙江(全省)" is removed as "浙江".
			if (isProvince(cityName)) {
				cityName = getProvinceName(cityName);
				amapManager.remove(cityName);
			} else {
				amapManager.remove(cityName);
			}
			city.setState(STATE_NO);
		}

		downCitys.clear();

		downAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化离线数据与事件
	 */
	private void initOfflineDateAndEvent() {
		// 获取离线地图省份列表
		provinceList = amapManager.getOfflineMapProvinceList();
		System.out.println("provinceList.size:--->" + provinceList.size());
		// A province whose name contains one of the seven keywords gives its first city to a built
		// group and is marked for removal; every other province gets a fresh list of copies. For
		// example, a province with cities A and B becomes [province(全省), copy of A, copy of B].
		for (OfflineMapProvince province : provinceList) {
			if (province.getProvinceName().contains("北京")) {

				// get(0) needs at least one city; an empty city list would throw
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
				quanguoCity.add(quanguo);
				removeProvince.add(province);
			} else {
				List<OfflineMapCity> citys = province.getCityList();

				List<OfflineMapCity> newCitys = new ArrayList<OfflineMapCity>();

				OfflineMapCity city = getCity(province);

				for (int i = 0; i < citys.size(); i++) {

					// Each child is a copy made by replaceCity, a different object from the one
					// the manager returned.
					OfflineMapCity newcity = replaceCity(citys.get(i));
					newCitys.add(i, newcity);
				}
				// Inserting at 0 after the loop shifts the copies up by one, so the whole-province
				// entry always comes first.
				newCitys.add(0, city);

				cityMap.put(province, newCitys);
			}
		}
		// The three groups are built here rather than taken from the manager, and they are
		// inserted at 0, 1 and 2 in that order. Removing the manager provinces later only affects
		// entries after them, so their indices still match onGroupClick and the expandGroup calls.
		OfflineMapProvince zhixiaProvince = new OfflineMapProvince();
		zhixiaProvince.setState(-100);
		zhixiaProvince.setProvinceName("直辖市");
		provinceList.add(0, zhixiaProvince);
		cityMap.put(zhixiaProvince, zhixiaCity);

		OfflineMapProvince gangaoProvince = new OfflineMapProvince();
		gangaoProvince.setState(-100);
		gangaoProvince.setProvinceName("港澳");
		provinceList.add(1, gangaoProvince);
		cityMap.put(gangaoProvince, gangAoCity);

		OfflineMapProvince quanguoProvince = new OfflineMapProvince();
		quanguoProvince.setState(-100);
		quanguoProvince.setProvinceName("全国");
		provinceList.add(2, quanguoProvince);
		cityMap.put(quanguoProvince, quanguoCity);

		for (Entry<OfflineMapProvince, List<OfflineMapCity>> entry : cityMap.entrySet()) {
			List<OfflineMapCity> entryCity = entry.getValue();
			for (int i = 0; i < entryCity.size(); i++) {
				OfflineMapCity city = entryCity.get(i);
				// Every listed entry starts as not downloaded; entries already in downCitys are
				// swapped in below with their own state.
				city.setState(STATE_NO);
			}
		}

		// 细节处理，把正在下载的数据和已经下载好的数据按照规则进行过滤
		for (OfflineMapCity city1 : downCitys) {
			// Each downCitys entry is matched by name against every child list and put in place of
			// the match, at the same index. For example, "浙江(全省)" built by notifyDown takes the
			// place of the fresh "浙江(全省)" at index 0 of that province's list.
			for (Entry<OfflineMapProvince, List<OfflineMapCity>> entry : cityMap.entrySet()) {
				List<OfflineMapCity> entryCity = entry.getValue();
				for (int i = 0; i < entryCity.size(); i++) {
					OfflineMapCity city2 = entryCity.get(i);
					if (city1.getCity().equals(city2.getCity())) {
						entryCity.remove(i);
						entryCity.add(i, city1);
						System.out.println("city1:--->" + city1.getCity() + " ,city2:--->" + city2.getCity());
					}
				}
			}
		}

		// 全国-直辖市-港澳数据处理完毕后把所有省份数据进行删除对于的省份
		provinceList.removeAll(removeProvince);
		// 数据使用对于的适配器进行展示
		adapter = new ProvinceCity2Adapter(this, provinceList, cityMap);
		// Set only after provinceList is filtered, so the adapter's groups are the three built
		// groups followed by the remaining provinces.
		expandableListView.setAdapter(adapter);

		expandableListView.expandGroup(0);
		expandableListView.expandGroup(1);
		expandableListView.expandGroup(2);
		//设置子项点击事件
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// The child is the object held in cityMap, which is the downCitys object itself
				// when the swap above matched it.
				OfflineMapCity city = (OfflineMapCity) adapter.getChild(groupPosition, childPosition);

				// Only one download runs at a time, so pausing it also starts the next WAITING
				// entry.
				if (city.getState() == OfflineMapStatus.LOADING) {

					city.setState(OfflineMapStatus.PAUSE);
					amapManager.pause();

					downloadFromDowningCity();
				} else {

					boolean isStart = false;

					try {
						// A province entry downloads through the province call with the "(全省)"
						// suffix stripped; an AMapException is printed and leaves isStart false.
						if (isProvince(city.getCity())) {
							isStart = amapManager.downloadByProvinceName(getProvinceName(city.getCity()));
						} else {
							isStart = amapManager.downloadByCityName(city.getCity());
						}
					} catch (AMapException e) {

						e.printStackTrace();
					}
					System.out.println(city.getCity() + "-->" + isStart);
					// On a true result the entry becomes curCity, goes to the front of downCitys
					// if absent, is set to LOADING and the list is sorted with CityComparator.
					if (isStart) {

						curCity = city;

						if (!downCitys.contains(city)) {
							downCitys.add(0, city);
						}

						dGroupPosition = groupPosition;
						dChildPosition = childPosition;

						city.setState(OfflineMapStatus.LOADING);

						Collections.sort(downCitys, new CityComparator());

						downAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					} else {
						// On a false result a new entry joins the end of the queue as WAITING,
						// while a queued entry toggles between WAITING and PAUSE; any other state
						// stays unchanged.
						if (!downCitys.contains(city)) {// 添加进下载队列中

							city.setState(OfflineMapStatus.WAITING);
							downCitys.add(city);
						} else {// 已经在下载队列当中，处理其暂停重新下载转状态

							if (city.getState() == OfflineMapStatus.WAITING) {

								city.setState(OfflineMapStatus.PAUSE);
							} else if (city.getState() == OfflineMapStatus.PAUSE) {

								city.setState(OfflineMapStatus.WAITING);
							}
						}

						Collections.sort(downCitys, new CityComparator());

						downAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					}
				}
				// True marks the child click as handled.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:// 返回
			finish();
			break;
		case R.id.text_down:// 下载管理选项卡
			// Index 0 is layManager and index 1 is layCities, following the order of viewList.
			viewPager.setCurrentItem(0);
			break;
		case R.id.text_cities:// 城市选项卡
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 页面选中监听
	 */
	@Override
	public void onPageSelected(int item) {
		// 设置对应选项卡点击选中状态
		if (item == 0) {
			// Keeps the two tab check states in step with the page, whether it was swiped or set
			// by onClick.
			textDown.setChecked(true);
			textCities.setChecked(false);
		} else if (item == 1) {

			textDown.setChecked(false);
			textCities.setChecked(true);
		}
	}

	/**
	 * A status goes to the entry matching name (a province entry by its province name), else to
	 * curCity, the entry whose download was last started with a true result.
	 */
	@Override
	public void onDownload(int status, int completeCode, String name) {

		System.out.println(name + "--->" + completeCode + "%");
		OfflineMapCity city = curCity;
		// The loop doesn't break, so if several entries match, the last one wins. A province entry
		// compares by its stripped name, so "浙江" matches "浙江(全省)".
		for (OfflineMapCity entry : downCitys) {
			if ((isProvince(entry.getCity()) ? getProvinceName(entry.getCity()) : entry.getCity()).equals(name)) {
				city = entry;
			}
		}

		switch (status) {
		// A finished entry moves to the head of downedCity, and the next WAITING entry in the
		// sorted list is started.
		case OfflineMapStatus.SUCCESS:
			city.setCompleteCode(completeCode);
			city.setState(OfflineMapStatus.SUCCESS);
			downingCity.remove(city);
			downedCity.add(0, city);
			System.out.println("SUCCESS:--->" + city.getCity());

			Collections.sort(downCitys, new CityComparator());

			downloadFromDowningCity();
			break;
		case OfflineMapStatus.LOADING:
			city.setCompleteCode(completeCode);
			city.setState(OfflineMapStatus.LOADING);

			Collections.sort(downCitys, new CityComparator());

			System.out.println("LOADING:--->" + city.getCity());
			break;
		case OfflineMapStatus.UNZIP:
			city.setCompleteCode(completeCode);
			city.setState(OfflineMapStatus.UNZIP);

			Collections.sort(downCitys, new CityComparator());

			System.out.println("UNZIP:--->" + city.getCity());
			break;
		case OfflineMapStatus.WAITING:
			city.setCompleteCode(completeCode);
			city.setState(OfflineMapStatus.WAITING);

			Collections.sort(downCitys, new CityComparator());

			System.out.println("WAITING:--->" + city.getCity());
			break;
		case OfflineMapStatus.PAUSE:
			city.setCompleteCode(completeCode);
			city.setState(OfflineMapStatus.PAUSE);

			Collections.sort(downCitys, new CityComparator());

			System.out.println("PAUSE:--->" + city.getCity());
			break;
		case OfflineMapStatus.STOP:
			city.setCompleteCode(completeCode);
			city.setState(OfflineMapStatus.STOP);

			Collections.sort(downCitys, new CityComparator());

			System.out.println("STOP:--->" + city.getCity());
			break;
		// ERROR is set, then the entry's data is removed from the manager and a toast is shown.
		case OfflineMapStatus.ERROR:
			city.setCompleteCode(completeCode);
			city.setState(OfflineMapStatus.ERROR);

			Collections.sort(downCitys, new CityComparator());

			// The failed data is removed before the retry, a province entry by its province name.
			boolean removed = amapManager.remove(isProvince(city.getCity()) ? getProvinceName(city.getCity()) : city.getCity());
			ToastManager.showMessage(this, "下载出错，即将重新下载...");

			// Setting STATE_NO lets downLoadCity pass its state check and restart the download;
			// the ERROR state is overwritten before the adapters refresh.
			city.setState(STATE_NO);
			downLoadCity(city);
			System.out.println("ERROR:--->" + city.getCity() + "---" + removed);

			break;
		default:
			break;
		}

		// Both adapters are refreshed for every status, including ones that fall to default.
		adapter.notifyDataSetChanged();
		downAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds downCitys as the downloading entries (provinces as "(全省)" entries first, then
	 * cities) followed by the downloaded entries, then replaces each entry with a copy and checks
	 * for updates.
	 */
	private void notifyDown() {
		List<OfflineMapCity> dCity = amapManager.getDownloadingCityList();
		List<OfflineMapCity> hasCity = amapManager.getDownloadOfflineMapCityList();

		List<OfflineMapProvince> dProvicen = amapManager.getDownloadingProvinceList();
		List<OfflineMapProvince> hasProvicen = amapManager.getDownloadOfflineMapProvinceList();

		downingCity.clear();
		downedCity.clear();
		downCitys.clear();

		for (OfflineMapProvince province : dProvicen) {
			if (province.getCityList().size() == 1) {
				// 如果是一线城市，则无需刷新
				continue;
			} else {
				OfflineMapCity city = getCity(province);
				downingCity.add(city);
			}
		}

		downingCity.addAll(dCity);
		for (OfflineMapCity city : downingCity) {
			// Every downloading entry is shown as PAUSE, so a click resumes it through
			// downLoadCity, which accepts PAUSE.
			city.setState(OfflineMapStatus.PAUSE);
		}
		downCitys.addAll(downingCity);

		for (OfflineMapProvince province : hasProvicen) {
			if (province.getCityList().size() == 1) {

				continue;
			} else {
				OfflineMapCity city = getCity(province);
				downedCity.add(city);
			}
		}

		downedCity.addAll(hasCity);
		downCitys.addAll(downedCity);

		// remove(i) followed by add(i) puts the copy into the same position, so list order is
		// kept.
		for (int i = 0; i < downCitys.size(); i++) {
			OfflineMapCity newCity = replaceCity(downCitys.get(i));
			downCitys.remove(i);
			downCitys.add(i, newCity);
		}

		// Runs on the copies, so a SUCCESS entry becomes STATE_UPDATE only in this screen's
		// objects.
		checkUpdate();
		downAdapter.notifyDataSetChanged();
	}

	/**
	 * 把省份数据转换为对应的“全省”城市bean，给adapter做刷新处理
	 */
	public OfflineMapCity getCity(OfflineMapProvince aMapProvince) {
		// Copies seven province fields into a new city; the "(全省)" suffix is what isProvince
		// matches and getProvinceName strips, e.g. "浙江" becomes "浙江(全省)" and back to "浙江".
		OfflineMapCity aMapCity = new OfflineMapCity();

		aMapCity.setCity(aMapProvince.getProvinceName() + "(全省)");
		aMapCity.setCode(aMapProvince.getProvinceCode());
		aMapCity.setPinyin(aMapProvince.getPinyin());
		aMapCity.setSize(aMapProvince.getSize());
		aMapCity.setCompleteCode(aMapProvince.getcompleteCode());
		aMapCity.setState(aMapProvince.getState());
		aMapCity.setUrl(aMapProvince.getUrl());

		return aMapCity;
	}

	// 如果还有下载任务，则继续下载其它的任务
	private void downloadFromDowningCity() {

		// Scans in current list order and acts only on the first WAITING entry. The break means
		// one start attempt per call, even when the call returns false or throws.
		for (int i = 0; i < downCitys.size(); i++) {

			OfflineMapCity city = downCitys.get(i);
			if (city.getState() == OfflineMapStatus.WAITING) {
				String cityName = city.getCity();

				System.out.println("cityName:--->" + cityName);

				try {
					boolean flag = false;
					if (isProvince(cityName)) {
						flag = amapManager.downloadByProvinceName(getProvinceName(cityName));
					} else {
						flag = amapManager.downloadByCityName(cityName);
					}
					if (flag) {

						curCity = city;
						city.setState(OfflineMapStatus.LOADING);

						downAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					}
				} catch (AMapException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

	/**
	 * 下载城市（等待、暂停、有更新或未下载状态时）
	 */
	private void downLoadCity(OfflineMapCity city) {

		// A true result makes the entry curCity and sets it to LOADING. A false result sets
		// WAITING, so downloadFromDowningCity can pick it up later. An AMapException leaves the
		// state unchanged.
		if (city.getState() == OfflineMapStatus.WAITING || city.getState() == OfflineMapStatus.PAUSE
				|| city.getState() == STATE_UPDATE || city.getState() == STATE_NO) {

			String cityName = city.getCity();

			try {
				boolean flag = false;
				if (isProvince(cityName)) {
					flag = amapManager.downloadByProvinceName(getProvinceName(cityName));

					System.out.println("provinceName:--->" + cityName + " " + flag);
				} else {
					flag = amapManager.downloadByCityName(cityName);

					System.out.println("cityName:--->" + cityName + " " + flag);
				}

				if (flag) {

					curCity = city;
					city.setState(OfflineMapStatus.LOADING);
					downAdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				} else {
					city.setState(OfflineMapStatus.WAITING);
					downAdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Pauses any running download when the screen is destroyed.
		amapManager.pause();

		if (mapView != null) {

			mapView.onDestroy();
		}
	}

	// 如果在下载队列中检测到有需要更新的城市，则刷新状态
	private void checkUpdate() {

		for (OfflineMapCity city : downCitys) {

			// For SUCCESS entries, a true result from the manager's update call sets STATE_UPDATE.
			// The Pause all button and downLoadCity both treat that state specially.
			if (city.getState() == OfflineMapStatus.SUCCESS) {
				try {
					boolean flag = false;
					if (isProvince(city.getCity())) {
						flag = amapManager.updateOfflineMapProvinceByName(getProvinceName(city.getCity()));
					} else {
						flag = amapManager.updateOfflineCityByName(city.getCity());
					}

					if (flag) {
						city.setState(STATE_UPDATE);
					}
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 判断是否为省份
	private boolean isProvince(String cityName) {
		// Any name containing "省" matches, so every "(全省)" entry counts as a province; the five
		// named regions are checked separately because their own names don't contain "省".
		return cityName.contains("省") || cityName.contains("广西") || cityName.contains("黑龙江")
				|| cityName.contains("内蒙古") || cityName.contains("宁夏") || cityName.contains("西藏")
				|| cityName.contains("新疆");
	}

	// 获得对应的省份名称
	private String getProvinceName(String provinceName) {
		// Returns the text before the first "("; a name without "(" gives indexOf -1 and substring
		// throws StringIndexOutOfBoundsException.
		return provinceName.substring(0, provinceName.indexOf("("));
	}

	// 复制城市数据
	private OfflineMapCity replaceCity(OfflineMapCity city) {
		// Builds a new city with ten fields copied from the source, including its state, so later
		// changes to the copy don't reach the source object.
		OfflineMapCity newCity = new OfflineMapCity();

		newCity.setAdcode(city.getAdcode());
		newCity.setCity(city.getCity());
		newCity.setCode(city.getCode());
		newCity.setCompleteCode(city.getcompleteCode());
		newCity.setJianpin(city.getJianpin());
		newCity.setPinyin(city.getPinyin());
		newCity.setSize(city.getSize());
		newCity.setState(city.getState());
		newCity.setUrl(city.getUrl());
		newCity.setVersion(city.getVersion());

		return newCity;
	}
}
