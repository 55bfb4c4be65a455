/*
 * ListView whose row 0 is a pull-to-refresh header, hidden by a negative top padding equal to its
 * measured height. dispatchTouchEvent follows a drag that starts with row 0 visible, turns half
 * its distance into header padding and one of the four states, and on release either enters
 * REFRESHING and calls the listener's onRefresh or returns to DONE. PullDownView sets the
 * listener, fills lastUpdated and sets DONE again when a refresh ends.
 */
package com.dorratro.tianxingjian.views.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;

/**
 * 带下拉刷新头的列表, 头部是列表的第 0 行. 由 PullDownView 创建.
 */
public class ScrollOverListView extends ListView {

	static final int RELEASE_TO_REFRESH = 0;
	static final int PULL_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int DONE = 3;

	private int state = DONE;
	private View header;
	private View arrow, progress;
	private TextView tips;
	TextView lastUpdated;
	/**
	 * Measured height of the header, taken again each time the state becomes REFRESHING or DONE.
	 */
	private int headHeight;
	/**
	 * Touch y where the pull began; -1 while no pull is tracked.
	 */
	private float startY = -1;
	PullDownView.OnPullDownListener listener;

	public ScrollOverListView(Context context) {
		super(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_down_head, null);
		arrow = header.findViewById(R.id.head_arrowImageView);
		progress = header.findViewById(R.id.head_progressBar);
		tips = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		addHeaderView(header, null, false);
		changeHeaderViewByState();
	}

	public void setState(int state) {
		this.state = state;
	}

	public void changeHeaderViewByState() {
		progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		arrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		arrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		tips.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		if (state == REFRESHING || state == DONE) {
			// 文字变了高度可能也变, 重新量
			header.setPadding(0, 0, 0, 0);
			// Padding is zeroed first so the old negative padding is left out, and measure(0, 0)
			// passes UNSPECIFIED both ways to get the header's natural height.
			header.measure(0, 0);
			headHeight = header.getMeasuredHeight();
			header.setPadding(0, state == REFRESHING ? 0 : -headHeight, 0, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refreshing, touches only reach the list, so no new pull can start until the state
		// leaves REFRESHING.
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 只在列表顶部开始下拉
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				// Half the finger distance moves the header; with headHeight 60 and a 150 px drag,
				// dy is 75, the state is RELEASE_TO_REFRESH and the top padding is 75 - 60 = 15.
				int dy = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
				// Once a pull is under way, moving back up still updates it, so dragging back
				// above the start returns the state to DONE.
				if (dy > 0 || state != DONE) {
					state = dy > headHeight ? RELEASE_TO_REFRESH : dy > 0 ? PULL_TO_REFRESH : DONE;
					changeHeaderViewByState();
					if (state != DONE) {
						header.setPadding(0, dy - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Only a release past the threshold with a listener set starts a refresh; any
				// other release collapses the header.
				state = state == RELEASE_TO_REFRESH && listener != null ? REFRESHING : DONE;
				changeHeaderViewByState();
				if (state == REFRESHING) {
					listener.onRefresh();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
