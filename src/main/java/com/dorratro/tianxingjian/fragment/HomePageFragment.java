/*
 * Fills a home screen with three vehicle counts, five alarm slots and a looping banner carousel.
 * Alarm types come from a semicolon-separated preference string, read in onCreate and again on
 * every resume; slot i shows the type at index i, with its name and icon looked up in
 * Constants.warnsType. Vehicle and alarm counts are fetched on resume and then every three minutes
 * through message 2; each alarm response rebuilds warnsCountMap before refreshWarnsData copies the
 * counts into the slots. The banner request made on view creation builds the dots and the adapter,
 * then starts a three-second task that advances the pager through message 1.
 */
package com.dorratro.tianxingjian.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.utils.Constants;
import com.dorratro.tianxingjian.viewpager.BannerAdapter;
import com.dorratro.tianxingjian.views.activity.AlarmCategoryActivity;
import com.dorratro.tianxingjian.views.activity.AlarmInfoActivity;
import com.dorratro.tianxingjian.views.custom.CycleViewPager;
import com.dorratro.tianxingjian.views.model.Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * Home tab showing vehicle totals, up to five alarm-type slots and a banner carousel. Two
 * scheduled executors drive the periodic work, but their tasks only post messages to handler, so
 * all view updates and network calls start on the main thread.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "HomePageFragment";
	/**
	 * Passed to every startActivityForResult call made from onClick.
	 */
	private static final int REQUEST_CODE = 9;
	private View layout;

	private TextView						textNetworkCar;
	private TextView						textOnlineCar;
	private TextView						textRunCar;
	private LinearLayout					layout_warn_1;
	private LinearLayout					layout_warn_2;
	private LinearLayout					layout_warn_3;
	private LinearLayout					layout_warn_4;
	private LinearLayout					layout_warn_5;

	private LinearLayout					layout_warn_viewmore;

	/**
	 * These three hold the latest strings from the vehicle status response and are only shown in
	 * the three count views.
	 */
	private String totalVechileCount;
	private String onlineVehicleCount;
	private String drivingVehicleCount;

	/**
	 * Each entry is an alarm id used as a key into Constants.warnsType and warnsCountMap, and
	 * index i drives slot i, so there must be at most five entries to match the five-element id
	 * arrays below.
	 */
	private String[]			selectedAlarmTypes	= new String[] {};

	/**
	 * Maps alarm id to count text; cleared and refilled on each successful alarm count response.
	 */
	private HashMap<String, String> warnsCountMap = new HashMap<>();

	/**
	 * These four arrays run in parallel: index 0 to 4 holds the view ids of slots 1 to 5.
	 */
	private int[] warnsNameId		=	new int[] {R.id.text_warn_name_1, R.id.text_warn_name_2, R.id.text_warn_name_3, R.id.text_warn_name_4, R.id.text_warn_name_5};
	private int[] warnsValueId		=	new int[] {R.id.text_warn_number_1, R.id.text_warn_number_2, R.id.text_warn_number_3, R.id.text_warn_number_4, R.id.text_warn_number_5};
	private int[] warnsImageId		=	new int[] {R.id.img_warn_1, R.id.img_warn_2, R.id.img_warn_3, R.id.img_warn_4, R.id.img_warn_5};
	private int[] warnsLayoutId		=	new int[] {R.id.layout_warn_1, R.id.layout_warn_2, R.id.layout_warn_3, R.id.layout_warn_4, R.id.layout_warn_5};
	
	//viewpager
	private CycleViewPager viewPager;
	private BannerAdapter bannerAdapter;
	/**
	 * One dot per real banner item; the handler also uses its length to know how many pages the
	 * pager has.
	 */
	private ImageView[] dots;
	private LinearLayout layoutDots;
	//scheduled threads
	private ScheduledExecutorService serviceBanner;
	private ScheduledExecutorService serviceStatus;
	private MyPageChangeListener myPageChangeListener;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		
		// Message 1 advances the carousel by one page, and message 2 re-requests both the vehicle
		// status and the alarm counts.
		public void handleMessage(Message msg) {
			//先判断线程是否中断了
			if(Thread.currentThread().isInterrupted()){
				return;
			}
			if(msg.getData() != null){
				switch(msg.what){
				case 1:
					if(dots==null||dots.length==0)
						return;
					// The pager holds one extra page at each end, so with n items its pages are 0
					// to n+1. With 3 items there are 5 pages, and from page 4 the next is (4+1)%5
					// = 0. currentItem was just set by ScrollTask from the pager's current page.
					currentItem = (currentItem + 1) % (dots.length + 2);
					viewPager.setCurrentItem(currentItem);
					break;
				case 2:
					//刷新车辆状态
					System.out.println("--------------------------");
					refreshVehicleStatus();
					refreshWarnsCount();
					break;
				}
			}
		};
	};
	/**
	 * Written by ScrollTask on the executor thread and read in handleMessage on the main thread.
	 */
	private int currentItem = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "a;b" splits into two ids, while an empty preference splits into a single empty entry,
		// which the rest of the class tests for with equals("").
		String selectedTypes = PreferenceHelper.getSelectedAlarmTypes(getActivity());
		if(selectedTypes.split(";") != null) {
			selectedAlarmTypes = selectedTypes.split(";");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		layout = inflater.inflate(R.layout.fragment_homepage, container, false);
		return layout;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i(TAG, "onViewCreated");
		// Views must be looked up before initDataAndEvent fills and wires them, and getBannerInfo
		// later needs viewPager and layoutDots.
		initComponent();
		initDataAndEvent();
		getBannerInfo();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.i(TAG, "onViewStateRestored");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
		// 视图重建时onViewCreated会重新开始两个定时任务
		if(serviceBanner != null) {
			serviceBanner.shutdown();
		}
		// serviceStatus is created in initDataAndEvent during onViewCreated, so it is set by the
		// time the view is destroyed.
		serviceStatus.shutdown();
	}

	private void initComponent() {
		viewPager		=	(CycleViewPager)	layout.findViewById(R.id.banner_viewPager);
		layoutDots		=	(LinearLayout)		layout.findViewById(R.id.banner_dots);
		textNetworkCar	=	(TextView)			layout.findViewById(R.id.text_network_car_number);
		textOnlineCar	=	(TextView)			layout.findViewById(R.id.text_online_car_number);
		textRunCar		=	(TextView)			layout.findViewById(R.id.text_run_car_number);
		layout_warn_1	=	(LinearLayout)		layout.findViewById(R.id.layout_warn_1);
		layout_warn_2	=	(LinearLayout)		layout.findViewById(R.id.layout_warn_2);
		layout_warn_3	=	(LinearLayout)		layout.findViewById(R.id.layout_warn_3);
		layout_warn_4	=	(LinearLayout)		layout.findViewById(R.id.layout_warn_4);
		layout_warn_5	=	(LinearLayout)		layout.findViewById(R.id.layout_warn_5);
		layout_warn_viewmore	=	(LinearLayout)		layout.findViewById(R.id.layout_view_more);
	}

	private void initDataAndEvent() {
		for(int i = 0; i < selectedAlarmTypes.length; i++) {
			// Empty entries are skipped; every other stored id must be a key of
			// Constants.warnsType, or the lookup returns null.
			if(selectedAlarmTypes[i] != null && !selectedAlarmTypes[i].equals("")) {
				String warnTypeName		=	Constants.warnsType.get(selectedAlarmTypes[i]).getWarnName();
				int    warnTypeImageId	=	Constants.warnsType.get(selectedAlarmTypes[i]).getImageId();
				TextView textAlarmName	=	(TextView) layout.findViewById(warnsNameId[i]);
				textAlarmName.setText(warnTypeName);
				ImageView imgAlarmImage	=	(ImageView) layout.findViewById(warnsImageId[i]);
				imgAlarmImage.setImageDrawable(getResources().getDrawable(warnTypeImageId));
			}
		}
		layout_warn_1.setOnClickListener(this);
		layout_warn_2.setOnClickListener(this);
		layout_warn_3.setOnClickListener(this);
		layout_warn_4.setOnClickListener(this);
		layout_warn_5.setOnClickListener(this);
		layout_warn_viewmore.setOnClickListener(this);

		//定时刷新任务
		serviceStatus= Executors.newSingleThreadScheduledExecutor();
		//立即开始循环,循环间隔3分钟
		serviceStatus.scheduleAtFixedRate(new DataRefreshTask(), 0,3, TimeUnit.MINUTES);

	}

	private void getBannerInfo(){
		try {
			API.getBannerInfo(getActivity(),new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					//解析返回结果
					Log.d(TAG, response);
					// Parsing, dot creation and adapter setup all happen inside this callback.
					proceedBannerResult(response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String response, Throwable throwable) {
					Log.d(TAG, "failure---code:-->"+statusCode+", throwable:--->"+throwable.getMessage());
				}
			});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void refreshVehicleStatus() {
		try {
			API.getVehicleStatus(getActivity().getApplicationContext(), new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					proceedVehicleStatusResult(response);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshWarnsCount() {
		try {
			API.getWarnsCount(getActivity(), new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					proceedWarnsCountResult(response);
					// The slots are only rewritten after the map is rebuilt; on failure they keep
					// their previous numbers.
					refreshWarnsData();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化点
	 */
	private void initDots(List<Info> infoList) {
		// An empty list gives zero dots, so nothing below runs and no adapter or scroll task is
		// set up.
		dots = new ImageView[infoList.size()];
		if(dots!=null&&dots.length>0){
			//获取像素密度
			DisplayMetrics dm = new DisplayMetrics();   
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			
			//根据轮播数据数量创建点
			for (int i = 0; i < infoList.size(); i++) {			
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams imp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Converts 3.5dp to pixels for each side margin. The dot's width and height are
				// twice that margin, so a dot is about 7dp square. At density 2.0 this gives 7px
				// margins and a 14x14px dot.
				imp.leftMargin = 	(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 3.5f, dm);
				imp.rightMargin = 	(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 3.5f, dm);
				imp.width  	 = imp.leftMargin * 2;
				imp.height = imp.leftMargin * 2;
				imageView.setLayoutParams(imp);
				// The first dot starts highlighted to match the first real item.
				if (i == 0) {
					imageView.setImageResource(R.drawable.dot_blue);
				} else {
					imageView.setImageResource(R.drawable.dot_white);
				}				
				dots[i] = imageView;		
			}
			System.out.println("infoList.size():--->"+infoList.size());
			addDots();
			initBannerData(infoList);
		}
	}
	
	/**
	 * 向容器中添加点
	 */
	private void addDots() {
		// Clearing first keeps a second banner load from adding a second row of dots.
		layoutDots.removeAllViews();
		for (ImageView iv : dots) {
			layoutDots.addView(iv);
		}
		
	}
	
	/**
	 * 改变点位置
	 */
	private void switchDots(int position) {
		
		// position is a real item index from 0 to n-1, already mapped by MyPageChangeListener.
		for (int i = 0; i < dots.length; i++) {
			if (i == position) {
				dots[i].setImageResource(R.drawable.dot_blue);
			} else {
				dots[i].setImageResource(R.drawable.dot_white);
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initBannerData(List<Info> infoList) {
		if(infoList != null && infoList.size() > 0){
			bannerAdapter		=	new BannerAdapter(infoList);
			viewPager.setAdapter(bannerAdapter);

			myPageChangeListener = new MyPageChangeListener();
			viewPager.setOnPageChangeListener(myPageChangeListener);
			//定时刷新banner任务, 先停掉之前的
			if(serviceBanner != null) {
				serviceBanner.shutdown();
			}
			serviceBanner= Executors.newSingleThreadScheduledExecutor();
			//3秒钟后开始循环,循环间隔3秒
			serviceBanner.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);
		}
	}

	private void refreshWarnsData() {
		for(int i = 0; i < selectedAlarmTypes.length; i++) {
			// An id missing from the latest response, or one with an empty count, shows "0".
			String warnCount		=	warnsCountMap.get(selectedAlarmTypes[i]);
			if(warnCount != null && !warnCount.equals("")){
				TextView textWarnsCount	=	(TextView) layout.findViewById(warnsValueId[i]);
				textWarnsCount.setText(warnCount);
			}else {
				((TextView) layout.findViewById(warnsValueId[i])).setText("0");
			}
		}
	}

	/**
	 * Converts pager page numbers, which include the two edge copies, into dot indexes.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		private int oldPosition = 0;

		/**
		 *  This method will be invoked when a new page becomes selected. 
		 *  position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			int realPosition = position;
			//viewPager首尾各多一页，滑到最左边时显示最后一个点，滑到最右边时显示第一个点
			if(realPosition == 0){
				realPosition = bannerAdapter.getCount()-1;
			}else if(realPosition == (bannerAdapter.getCount()+1)){
				realPosition = 0;
			}else{
				realPosition -= 1;
			}

			//设置dots的变化
			switchDots(realPosition);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) { }

		/* 
		 * This method will be invoked when the scroll state changes.
		 */
		public void onPageScrollStateChanged(int arg0) { }
	}

	/**
	 * 每3分钟界面上控件要进行的刷新操作
	 */
	private class DataRefreshTask implements Runnable {
		@Override
		public void run() {
			// Only message.what matters here; posting lets the network calls begin on the
			// handler's thread rather than on the executor thread.
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}

	}
	/**
	 * 执行轮播图切换任务
	 *
	 */
	private class ScrollTask implements Runnable{

		public void run() {
			// This reads the current page on the executor thread, then leaves the setCurrentItem
			// call to the handler.
			synchronized (viewPager) {
				currentItem = viewPager.getCurrentItem();//获取当前的item
				//此选项只用来切换viewPager不需要传递数据
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}

	}

	private void proceedBannerResult(String response) {
		try {
			JSONObject jsonObject 	=	JSONObject.parseObject(response);
			// The result code picks the branch; only success parses data, and the other codes are
			// only logged.
			int code 				=	jsonObject.getIntValue("result");
			if(code == API.CODE_SUCCESS) {
				JSONArray data = jsonObject.getJSONArray("data");
				if(data != null && data.size() != 0) {
					List<Info> infoList		=	new ArrayList<Info>();
					for (int i = 0 ; i < data.size(); i++) {
						JSONObject jsonInfoMode =	data.getJSONObject(i);
						// Each element is bound to Info by fastjson from matching field names.
						Info info				=	JSONObject.toJavaObject(jsonInfoMode, Info.class);
						infoList.add(info);
					}
					//初始化小黑点
					initDots(infoList);
				}
			}else if(code == API.CODE_NETWORK_ERROR) {
				Log.d(TAG, "网络异常");
			}else if(code == API.CODE_FAILURE) {
				Log.d(TAG, "操作失败");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 解析车辆运行状态
	 * @param response  response
	 */
	private void proceedVehicleStatusResult(String response) {
		try {
			JSONObject jsonObject 	=	JSONObject.parseObject(response);
			int 	   code			=	jsonObject.getIntValue("result");
			if(code == API.CODE_SUCCESS) {
				JSONArray data		=	jsonObject.getJSONArray("data");
				if(data != null && data.size() != 0) {
					// Only the first element of data is used; it holds the total, online and
					// driving counts.
					JSONObject statusInfo	=	data.getJSONObject(0);
					if(statusInfo != null) {
						totalVechileCount	=	statusInfo.getString("total");
						onlineVehicleCount	=	statusInfo.getString("online");
						drivingVehicleCount	=	statusInfo.getString("driving");
						textNetworkCar.setText(totalVechileCount);
						textOnlineCar.setText(onlineVehicleCount);
						textRunCar.setText(drivingVehicleCount);
					}
				}
			}else if(code == API.CODE_NETWORK_ERROR) {
				Log.d(TAG, "网络异常");
			}else if(code == API.CODE_FAILURE) {
				Log.d(TAG, "操作失败");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void proceedWarnsCountResult(String response) {
		try {
			JSONObject jsonObject 	=	JSONObject.parseObject(response);
			int 	   code		  	=	jsonObject.getIntValue("result");
			if(code == API.CODE_SUCCESS) {
				JSONArray data		=	jsonObject.getJSONArray("data");
				// The map is cleared before refilling, so ids missing from this response fall back
				// to "0" in refreshWarnsData.
				warnsCountMap.clear();
				for(int i = 0; i < data.size(); i++) {
					JSONObject warnsInfo	=	data.getJSONObject(i);
					String alarmId			=	warnsInfo.getString("alarmid");
					String alarmNum			=	warnsInfo.getString("numbers");

					warnsCountMap.put(alarmId, alarmNum);
				}
			}else if(code == API.CODE_NETWORK_ERROR) {
				Log.d(TAG, "网络异常");
			}else if(code == API.CODE_FAILURE) {
				Log.d(TAG, "操作失败");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the preference so that alarm types changed in another screen show up on resume. It
	 * then sets slot visibility and turns the first free slot into a "查看更多" entry. With "a;b",
	 * slots 1 to 3 are visible, slots 1 and 2 get their names and icons, and slot 3 becomes
	 * view-more. With five types, all five slots show types and layout_warn_viewmore is made
	 * visible instead.
	 */
	private void refreshWarnWidgets() {
		String selectedTypes = PreferenceHelper.getSelectedAlarmTypes(getActivity());
		if(selectedTypes.split(";") != null) {
			selectedAlarmTypes = selectedTypes.split(";");
		}
		for(int i = 0 ; i < 5; i++) {
			LinearLayout layoutWarn	=	(LinearLayout) layout.findViewById(warnsLayoutId[i]);
			// Using <= keeps the slot just after the last type visible, so it can hold the
			// view-more entry.
			if(i <= selectedAlarmTypes.length) {
				// For an empty preference the array is [""], of length 1. Slot 2 is hidden here,
				// and slot 1 becomes view-more below, since index is forced to 0.
				if(selectedTypes.equals("") && i == 1) {
					layoutWarn.setVisibility(View.INVISIBLE);
					((TextView)(layout.findViewById(warnsValueId[i]))).setVisibility(View.INVISIBLE);
				}else {
					layoutWarn.setVisibility(View.VISIBLE);
					((TextView)(layout.findViewById(warnsValueId[i]))).setVisibility(View.VISIBLE);
				}
			}else {
				layoutWarn.setVisibility(View.INVISIBLE);
			}

		}
		for(int i = 0; i < selectedAlarmTypes.length; i++) {
			if(selectedAlarmTypes[i] != null && !selectedAlarmTypes[i].equals("")) {
				String warnTypeName		=	Constants.warnsType.get(selectedAlarmTypes[i]).getWarnName();
				int    warnTypeImageId	=	Constants.warnsType.get(selectedAlarmTypes[i]).getImageId();
				TextView textAlarmName	=	(TextView) layout.findViewById(warnsNameId[i]);
				textAlarmName.setText(warnTypeName);
				ImageView imgAlarmImage	=	(ImageView) layout.findViewById(warnsImageId[i]);
				imgAlarmImage.setImageDrawable(getResources().getDrawable(warnTypeImageId));
			}
		}
		// Fewer than five types means a slot is free, so the separate view-more layout is hidden
		// and the free slot takes its role.
		if(selectedAlarmTypes.length < 5) {
			int index = selectedAlarmTypes.length;
			if(selectedTypes.equals("")) {
				index = 0;
			}
			layout_warn_viewmore.setVisibility(View.INVISIBLE);
			((TextView) layout.findViewById(warnsNameId[index])).setText("查看更多");
			ImageView imgAlarmImage	=	(ImageView) layout.findViewById(warnsImageId[index]);
			imgAlarmImage.setImageDrawable(getResources().getDrawable(R.drawable.warn_gengduo));
			((TextView)(layout.findViewById(warnsValueId[index]))).setVisibility(View.INVISIBLE);
		}else {
			layout_warn_viewmore.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops both executors again in case the fragment is destroyed without its view first being
	 * torn down.
	 */
	public void onDestroy() {
		//销毁所有线程
		if(serviceBanner != null) {
			serviceBanner.shutdown();
		}
		// Stopping both executors prevents further messages from being posted to handler.
		serviceStatus.shutdown();
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		// The widgets are rebuilt before the counts are requested, so refreshWarnsData writes into
		// the rearranged slots.
		refreshWarnWidgets();
		refreshVehicleStatus();
		refreshWarnsCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_warn_1:
				Intent alarmIntent	=	new Intent(getActivity(), AlarmCategoryActivity.class);
				String selectedTypes = PreferenceHelper.getSelectedAlarmTypes(getActivity());
				// The preference string is read again to tell an empty preference, which splits
				// into one empty entry, apart from a real first id.
				if(selectedAlarmTypes.length > 0) {
					if(selectedTypes.equals("")) {
						// When slot 1 is acting as view-more, the click opens the full alarm list
						// instead of a category.
						alarmIntent		=	new Intent(getActivity(), AlarmInfoActivity.class);
						alarmIntent.putExtra("main_index", 1);
					}else {
						alarmIntent.putExtra("alarmid", selectedAlarmTypes[0]);
						alarmIntent.putExtra("from", "home");
					}
				}else if(selectedAlarmTypes.length == 0) {
					alarmIntent		=	new Intent(getActivity(), AlarmInfoActivity.class);
					alarmIntent.putExtra("main_index", 1);
				}

				startActivityForResult(alarmIntent, REQUEST_CODE);
				break;

			case R.id.layout_warn_2:
				// Slots 2 to 5 follow the same rule. If slot N holds a type, the click opens that
				// category. If N-1 types are selected, slot N is the view-more entry and opens
				// AlarmInfoActivity. Otherwise it opens AlarmCategoryActivity with no extras.
				alarmIntent		=	new Intent(getActivity(), AlarmCategoryActivity.class);
				if(selectedAlarmTypes.length > 1) {
					alarmIntent.putExtra("alarmid", selectedAlarmTypes[1]);
					alarmIntent.putExtra("from", "home");
				}else if(selectedAlarmTypes.length == 1) {
					alarmIntent		=	new Intent(getActivity(), AlarmInfoActivity.class);
					alarmIntent.putExtra("main_index", 1);
				}
				startActivityForResult(alarmIntent, REQUEST_CODE);
				break;

			case R.id.layout_warn_3:
				alarmIntent		=	new Intent(getActivity(), AlarmCategoryActivity.class);
				if(selectedAlarmTypes.length > 2) {
					alarmIntent.putExtra("alarmid", selectedAlarmTypes[2]);
					alarmIntent.putExtra("from", "home");
				}else if(selectedAlarmTypes.length == 2) {
					alarmIntent		=	new Intent(getActivity(), AlarmInfoActivity.class);
					alarmIntent.putExtra("main_index", 1);
				}
				startActivityForResult(alarmIntent, REQUEST_CODE);
				break;

			case R.id.layout_warn_4:
				alarmIntent		=	new Intent(getActivity(), AlarmCategoryActivity.class);
				if(selectedAlarmTypes.length > 3) {
					alarmIntent.putExtra("alarmid", selectedAlarmTypes[3]);
					alarmIntent.putExtra("from", "home");
				}else if(selectedAlarmTypes.length == 3) {
					alarmIntent		=	new Intent(getActivity(), AlarmInfoActivity.class);
					alarmIntent.putExtra("main_index", 1);
				}
				startActivityForResult(alarmIntent, REQUEST_CODE);
				break;

			case R.id.layout_warn_5:
				alarmIntent		=	new Intent(getActivity(), AlarmCategoryActivity.class);
				if(selectedAlarmTypes.length > 4) {
					alarmIntent.putExtra("alarmid", selectedAlarmTypes[4]);
					alarmIntent.putExtra("from", "home");
				}else if(selectedAlarmTypes.length == 4) {
					alarmIntent		=	new Intent(getActivity(), AlarmInfoActivity.class);
					alarmIntent.putExtra("main_index", 1);
				}
				startActivityForResult(alarmIntent, REQUEST_CODE);
				break;

			case R.id.layout_view_more:
				// Always opens the full alarm list, whatever types are selected.
				Intent intent = new Intent(getActivity(),AlarmInfoActivity.class);
				intent.putExtra("main_index", 1);
				startActivityForResult(intent, REQUEST_CODE);
				break;

			default:break;
		}
	}

}
