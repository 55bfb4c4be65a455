/*
 * Puts a small white count badge over the top-right corner of another view: the constructor
 * splices a FrameLayout into the target's place in its parent, at the same index and with the same
 * layout params, then stacks the target and the badge inside it; show and hide only toggle
 * visibility.
 */
package com.dorratro.tianxingjian.views.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;

/**
 * 角标(如未读消息数), 显示在目标控件的右上角。目标控件在父布局中的位置换成一个FrameLayout,
 * 目标和角标都放在里面。
 */
public class BadgeView extends TextView {

	/**
	 * The target must already have a ViewGroup parent, since its index and layout params are read
	 * from that parent.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		setBackgroundResource(R.drawable.mark_msg_unread);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		// The badge stays gone until show is called.
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout container = new FrameLayout(context);
		// The target is removed before being added to the container because a view can have only
		// one parent; the container takes its old index and params so the surrounding layout keeps
		// its order.
		parent.removeView(target);
		parent.addView(container, index, target.getLayoutParams());
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
