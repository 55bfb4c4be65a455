/*
 * Hosts the five tab fragments in a ViewPager tied to the inherited bottom menu: page changes
 * highlight the menu, and menu clicks switch pages. On every resume it applies a tab index saved
 * by a secondary screen and refetches the unread count shown on the fifth tab. fragmentsList,
 * menu_view and badgeView are inherited.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.fragment.HomePageFragment;
import com.dorratro.tianxingjian.fragment.MaintenanceFragment;
import com.dorratro.tianxingjian.fragment.MonitorFragment;
import com.dorratro.tianxingjian.fragment.PersonalCenterFragment;
import com.dorratro.tianxingjian.fragment.StatisticFragment;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.helpers.PushHelper;
import com.dorratro.tianxingjian.http.API;
import com.dorratro.tianxingjian.views.custom.BadgeView;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * 主界面: 五个tab(首页, 监控, 运营, 维保, 我), "我"上显示未读消息数
 */
public class MainActivity extends HOSTBaseActivity implements View.OnClickListener {
	private ViewPager viewPager;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		// List order fixes the tab indices 0 to 4 that the menu, the saved click index and
		// badgeView[4] rely on.
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new HomePageFragment());
		fragmentsList.add(new MonitorFragment());
		fragmentsList.add(new StatisticFragment());
		fragmentsList.add(new MaintenanceFragment());
		fragmentsList.add(new PersonalCenterFragment());

		viewPager = (ViewPager) findViewById(R.id.clm_Pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragmentsList.get(position);
			}

			@Override
			public int getCount() {
				return fragmentsList.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// menu_view is assigned below, but the listener only reads it when a page is
				// selected later.
				selectMenu(menu_view, position);
			}
		});

		menu_view = initBottomMenu(this, 0, this);
		// Index 4 is the personal-center tab; badgeView is static, so secondary screens can reach
		// this badge.
		badgeView[4] = new BadgeView(this, menu_view[4]);

		// 推送默认开启: 未绑定时启动即绑定(bindPush在推送关闭时不做事), 未读消息数按绑定的channel id获取
		if (!PushManager.isPushEnabled(this)) {
			PushHelper.bindPush(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 二级界面点击了底部菜单时, 显示该tab
		int index = PreferenceHelper.getSecondDrawerClickIndex(this);
		// -1 means nothing is pending; resetting it before switching makes a saved index apply
		// only once.
		if (index != -1) {
			PreferenceHelper.saveSecondDrawerClickIndex(this, -1);
			viewPager.setCurrentItem(index, false);
		}
		getUnreadNumber();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < menu_view.length; i++) {
			if (v == menu_view[i]) {
				viewPager.setCurrentItem(i, false);
			}
		}
	}

	/**
	 * 获取未读消息数, 保存并显示在"我"上, 为0时隐藏
	 */
	private void getUnreadNumber() {
		API.getInfomationNumber(this, PreferenceHelper.getChannelId(this), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, String result) {
				JSONObject obj = JSONObject.parseObject(result);
				if (obj.getIntValue("result") == API.CODE_SUCCESS) {
					// The count comes from numbers in the first element of the data array; a count
					// of 0 is saved as an empty string and hides the badge.
					int number = obj.getJSONArray("data").getJSONObject(0).getIntValue("numbers");
					PreferenceHelper.saveInfoNumber(getApplicationContext(), number > 0 ? number + "" : "");
					badgeView[4].setText(number + "");
					if (number > 0) {
						badgeView[4].show();
					} else {
						badgeView[4].hide();
					}
				}
			}

			// Failures leave the badge and the saved count unchanged.
			@Override
			public void onFailure(int code, Header[] headers, String errors, Throwable error) {
			}
		});
	}
}
