/*
 * Supplies a ListView whose only extra is one empty, unselectable header row, added here so it
 * exists before any adapter is set; all pull and refresh behavior comes from PullToRefreshBase.
 */
package com.dorratro.tianxingjian.pullRefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		// 列表第0行是下拉头, 数据行从1起(树形适配器按 position - 1 取节点)
		list.addHeaderView(new View(context), null, false);
		return list;
	}
}
