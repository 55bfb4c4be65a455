/*
 * Adds nothing to GuideAdapter; the constructor only passes the page views through.
 */
package com.dorratro.tianxingjian.viewpager;

import android.view.View;

import com.dorratro.tianxingjian.views.adapter.GuideAdapter;

import java.util.List;

/**
 * 离线地图的两页(下载管理, 城市列表), 与引导页一样是一组View
 */
public class OfflineMapAdapter extends GuideAdapter {

	public OfflineMapAdapter(List<View> views) {
		super(views);
	}
}
