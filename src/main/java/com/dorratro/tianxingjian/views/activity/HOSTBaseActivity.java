/*
 * Holds the shared five-tab bottom menu, whose static arrays give each tab's selected icon, normal
 * icon and title in one fixed order. initBottomMenu finds the five tab views, routes their clicks
 * to the caller's listener and highlights one tab, and selectMenu repaints every tab from the
 * arrays. onMainCreate does nothing, so a subclass sets its own layout, which must contain the
 * five menu ids.
 */
package com.dorratro.tianxingjian.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.views.custom.BadgeView;

import java.util.ArrayList;

/**
 * HostActivity基类
 *
 */
public class HOSTBaseActivity extends BaseActivity {

	/** 每个tab上面的消息标记  */
	public static BadgeView[] badgeView = new BadgeView[5];

	/** 底部选中图标 */
	public static int[] menu_select_image = new int[] { R.drawable.shouye_y, R.drawable.jiankong_y, R.drawable.yunying_y, R.drawable.weibao_y, R.drawable.wo_y };
	/** 底部未选中图标 */
	public static int[] menu_normal_image = new int[] { R.drawable.shouye_n, R.drawable.jiankong_n, R.drawable.yunying_n, R.drawable.weibao_n, R.drawable.wo_n };
	/** 菜单标题 */
	public static String[] menu_title = new String[] { "首页", "监控", "运营", "维保", "我" };
	/** 底部菜单显示视图 */
	public View[] menu_view = new View[menu_title.length];
	/** 填充fragment集合 */
	public ArrayList<Fragment> fragmentsList;
	
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
	}

	/**
	 * 找到layout_bottom_menu的五个tab, 点击交给listener, 并选中selIndex
	 */
	public static View[] initBottomMenu(Activity activity, int selIndex, View.OnClickListener listener) {
		// The id order must match the icon and title arrays, since index i picks all three; an id
		// missing from the layout gives null and throws at setOnClickListener.
		int[] ids = new int[] { R.id.menu_main, R.id.menu_jiankong, R.id.menu_yunying, R.id.menu_weibao, R.id.menu_wo };
		View[] views = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			views[i] = activity.findViewById(ids[i]);
			views[i].setOnClickListener(listener);
		}
		selectMenu(views, selIndex);
		return views;
	}

	/**
	 * 选中的tab用选中图标和颜色, 其余用普通的
	 */
	public static void selectMenu(View[] views, int selIndex) {
		for (int i = 0; i < views.length; i++) {
			// A selIndex outside 0 to 4, such as -1, leaves every tab in the normal style.
			boolean selected = i == selIndex;
			// Each tab must be a ViewGroup whose child 0 is an ImageView and child 1 a TextView,
			// or the casts fail.
			ViewGroup menu = (ViewGroup) views[i];
			((ImageView) menu.getChildAt(0)).setImageResource(selected ? menu_select_image[i] : menu_normal_image[i]);
			TextView text = (TextView) menu.getChildAt(1);
			text.setText(menu_title[i]);
			text.setTextColor(menu.getResources().getColor(selected ? R.color.tianxingjian_main_menu_select : R.color.bottom_menu_text));
		}
	}
}
