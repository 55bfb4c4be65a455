/*
 * Frame that creates and hosts a ScrollOverListView and runs its "load more" footer. The list owns
 * the pull-to-refresh header and calls the listener's onRefresh; this class stores that listener
 * on the list, and RefreshComplete stamps the time and collapses the header. The footer starts a
 * load when clicked or, with auto-fetch on, when a scroll nears the end, and loadingMore blocks
 * further loads until notifyDidMore resets it.
 */
package com.dorratro.tianxingjian.views.custom;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;

/**
 * 下拉刷新、底部"加载更多"的列表容器, 在布局中声明.
 */
public class PullDownView extends FrameLayout implements AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * onRefresh comes from the list when a pull is released past the header height; onMore comes
	 * from the footer click or auto-fetch.
	 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ScrollOverListView listView;
	private View footer, footLoading;
	private TextView footText;
	/**
	 * loadingMore stays true from the start of a footer load until notifyDidMore, so repeated taps
	 * or scroll events start only one load at a time.
	 */
	private boolean autoMore, loadingMore;
	/**
	 * Last state from onScrollStateChanged, so onScroll can tell user scrolling from layout passes
	 * while idle.
	 */
	private int autoIndex, scrollState;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ScrollOverListView(context);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Inflated once here but not attached; addFootView adds it to the list.
		footer = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		footLoading = footer.findViewById(R.id.pulldown_footer_loading);
		footText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footer.setOnClickListener(this);
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		listView.listener = listener;
	}

	/** 刷新结束: 收起头部, 记下更新时间 */
	public void RefreshComplete() {
		listView.lastUpdated.setText("最近更新: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		// DONE makes changeHeaderViewByState re-measure the header and set its top padding to
		// minus its height, which hides it.
		listView.setState(ScrollOverListView.DONE);
		listView.changeHeaderViewByState();
	}

	/** 加载更多结束 */
	public void notifyDidMore() {
		loadingMore = false;
		footLoading.setVisibility(GONE);
		footText.setText("加载更多");
	}

	public void addFootView() {
		// The count check keeps the footer from being added twice, assuming it is the list's only
		// footer.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footer, null, false);
		}
	}

	public void removeFootView() {
		listView.removeFooterView(footer);
	}

	/** 用户滑动到倒数第 index 行时自动加载更多 */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoMore = enable;
		autoIndex = index;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, the click does nothing and the footer text stays "加载更多".
		if (!loadingMore && listView.listener != null) {
			loadingMore = true;
			footLoading.setVisibility(VISIBLE);
			footText.setText("加载中...");
			listView.listener.onMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
	}

	@Override
	public void onScroll(AbsListView view, int first, int count, int total) {
		// total counts the header and footer rows too; with total 20 and autoIndex 3 a load starts
		// once first + count exceeds 17, and only while the list is moving, not when idle.
		if (autoMore && scrollState != SCROLL_STATE_IDLE && listView.getFooterViewsCount() > 0
				&& first + count > total - autoIndex) {
			onClick(footer);
		}
	}
}
