/*
 * Text field that shows a delete icon in the right compound-drawable slot only while it has focus
 * and non-empty text; focus and text callbacks both call updateDel to recompute that slot, and a
 * touch released over the icon area clears the text, which calls onTextChanged again and so
 * removes the icon.
 */
package com.dorratro.tianxingjian.views.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorratro.tianxingjian.R;

/**
 * 带清除图标的输入框: 有内容且有焦点时右侧显示删除图标, 点击图标清空内容。
 */
public class ClearEditText extends EditText {

	private Drawable del;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		del = getResources().getDrawable(R.drawable.tianxingjian_edit_del);
		// Bounds are set by hand because setCompoundDrawables uses each drawable's existing bounds
		// rather than its intrinsic size.
		del.setBounds(0, 0, del.getIntrinsicWidth(), del.getIntrinsicHeight());
		updateDel();
	}

	private void updateDel() {
		// 父类构造时也会回调onTextChanged, 那时del还没有
		if (del == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged; only index 2, the right
		// slot, is replaced.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? del : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDel();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateDel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the right drawable's width, so the hit area runs from the
		// icon's left edge to the view's right edge; the event still goes to super so normal
		// cursor handling continues.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
