/*
 * Stacks a pull-down header above a FrameLayout that holds the refreshable view.
 * onInterceptTouchEvent takes over a touch once the child is at its top and the finger moves down
 * past the slop. onTouchEvent then shows half the drag as header and, on a release past full
 * height, enters refreshing and calls the listener. While refreshing, or with Mode.DISABLED, both
 * handlers return false and leave touches to the child.
 */
package com.dorratro.tianxingjian.pullRefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;

/**
 * 下拉刷新：顶部一个头（文字+进度），下面是可刷新的控件。
 * 控件在顶部时下拉超过头的高度再松开，进入刷新状态并回调监听。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T view;
	private final FrameLayout box; // 放控件和空视图
	private final View header;
	private final TextView text;
	/**
	 * headerHeight comes from the layout params, so the header layout needs an exact pixel height.
	 */
	private final int headerHeight, slop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float y0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerHeight = header.getLayoutParams().height;
		box = new FrameLayout(context);
		// Called inside this constructor, before any subclass field is initialized.
		view = createRefreshableView(context);
		box.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// header and box must already be set here, because addView routes children by comparing
		// them with these two fields.
		addView(header);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		showHeader(0);
	}

	protected abstract T createRefreshableView(Context context);

	/** 布局里写在本控件内的子视图放进可刷新的控件 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every addView overload ends here, so XML children go into the refreshable view, which
		// must then be a ViewGroup.
		if (child == header || child == box) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) view).addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return view;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** 列表为空时显示 emptyView */
	public void setEmptyView(View emptyView) {
		box.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (view instanceof AdapterView) {
			((AdapterView<?>) view).setEmptyView(emptyView);
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** 进入刷新状态（不回调监听，调用者自己取数据）；doScroll 为 true 时显示刷新头 */
	public void setRefreshing(boolean doScroll) {
		refreshing = true;
		showHeader(doScroll ? headerHeight : 0);
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHeader(0);
	}

	/** 头露出 px 像素 */
	private void showHeader(int px) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		// topMargin runs from -headerHeight (hidden) to 0 (fully shown); with a height of 100, px
		// 40 gives -60 so 40 pixels show, and px 130 is capped to 0.
		lp.topMargin = Math.min(px, headerHeight) - headerHeight;
		header.setLayoutParams(lp);
		text.setText(refreshing ? R.string.pull_to_refresh_refreshing_label
				: px >= headerHeight ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? VISIBLE : GONE);
	}

	private boolean canPull() {
		return mode != Mode.DISABLED && !refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (!canPull()) {
			return false;
		}
		// While the child can still scroll up, the anchor follows the finger, so the pull counts
		// only from where the child reached its top.
		if (e.getAction() == MotionEvent.ACTION_DOWN || view.canScrollVertically(-1)) {
			y0 = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && e.getY() - y0 > slop) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!canPull()) {
			return false;
		}
		// This is half the finger travel and never negative: a 250-pixel drag gives px 125, which
		// with a 100-pixel header shows the release label and refreshes on ACTION_UP.
		int px = (int) Math.max(0, (e.getY() - y0) / 2);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y0 = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			showHeader(px);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel or a short pull clears refreshing and hides the header.
			refreshing = e.getAction() == MotionEvent.ACTION_UP && px >= headerHeight;
			showHeader(refreshing ? headerHeight : 0);
			if (refreshing && listener != null) {
				listener.onRefresh(this);
			}
			break;
		}
		return true;
	}
}
