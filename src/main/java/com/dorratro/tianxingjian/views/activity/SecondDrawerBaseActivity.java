/*
 * Builds the shared layout of drawer screens with a bottom menu, then calls onActivityCreated so
 * subclasses set up after the menu exists.
 */
package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.view.View;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.fragment.PersonalCenterFragment;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;

/**
 * 二级界面基类: DrawerBaseActivity的侧边栏加上底部菜单。底部菜单选中Intent中main_index对应的tab,
 * 点击某个tab时保存其索引并回到MainActivity, 由MainActivity显示该tab。
 */
public abstract class SecondDrawerBaseActivity extends DrawerBaseActivity {

	private View bottomMenu;
	private View[] menuViews;

	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_second_drawer_base);

		initBaseComponent();
		initBaseDataAnEvent();
		bottomMenu = findViewById(R.id.bottom_menu);
		// Without main_index in the intent, -1 is passed as the selected tab.
		menuViews = HOSTBaseActivity.initBottomMenu(this, getIntent().getIntExtra("main_index", -1), menuClickListener);

		onActivityCreated(savedInstanceState);
	}

	/**
	 * 设置底部菜单是否可见
	 */
	public void setBottomVisible(boolean visible) {
		bottomMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Initialized with the object, so it already exists when onMainCreate passes it to
	 * initBottomMenu.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < menuViews.length; i++) {
				if (v == menuViews[i]) {
					// MainActivity reads and clears this index in its onResume.
					PreferenceHelper.saveSecondDrawerClickIndex(SecondDrawerBaseActivity.this, i);
					finish();
				}
			}
		}
	};

	@Override
	protected void openDrawerMenu() {
		super.openDrawerMenu();
		opened();
	}

	/**
	 * 侧边栏打开时调用, 由子类在此加载数据
	 */
	public void opened() {
	}

	/**
	 * 隐藏"我"tab和个人中心上的未读消息标记
	 */
	protected void hideUnreadMessageMark() {
		PersonalCenterFragment.hideUnreadMark();
		// badgeView is static and filled only once MainActivity has created it, hence the null
		// check.
		if (HOSTBaseActivity.badgeView[4] != null) {
			HOSTBaseActivity.badgeView[4].hide();
		}
	}
}
