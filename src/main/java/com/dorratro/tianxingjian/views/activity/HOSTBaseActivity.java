package com.dorratro.tianxingjian.views.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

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
	public int[] menu_select_image = new int[] { R.drawable.shouye_y, R.drawable.jiankong_y, R.drawable.yunying_y, R.drawable.weibao_y, R.drawable.wo_y };
	/** 底部未选中图标 */
	public int[] menu_normal_image = new int[] { R.drawable.shouye_n, R.drawable.jiankong_n, R.drawable.yunying_n, R.drawable.weibao_n, R.drawable.wo_n };
	/** 菜单标题 */
	public String[] menu_title = new String[] { "首页", "监控", "运营", "维保", "我" };
	/** 底部菜单显示视图 */
	public View[] menu_view = new View[menu_title.length];
	/** 填充fragment集合 */
	public ArrayList<Fragment> fragmentsList;
	
	/**
	 * Sets no layout itself. The per-tab arrays above share one index order with five entries,
	 * home first. badgeView is static, so every instance shares it.
	 */
	@Override
	protected void onMainCreate(Bundle savedInstanceState) {
	}

}
