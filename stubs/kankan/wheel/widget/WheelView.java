/*
 * A small replacement of the wheel picker library: draws its adapter's rows (the current item in the
 * middle, neighbours above and below), moves one item per item height dragged, and tells its listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {
	private AbstractWheelTextAdapter adapter;
	private int current, visible = 5;
	private boolean cyclic, scrolling;
	/** drag distance not yet turned into items, in pixels */
	private float offset, lastY;
	private View[] rows;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xffcccccc);
	}

	/**
	 * This stub takes only a text adapter, where the library's WheelView takes any
	 * WheelViewAdapter.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		rows = null;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visible = count;
		rows = null;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	/** wraps round when cyclic, else stops at the ends; tells the changing listeners of a new value */
	public void setCurrentItem(int index) {
		int n = adapter == null ? 0 : adapter.getItemsCount();
		if (n == 0) {
			return;
		}
		// When the wheel is not cyclic, an index out of range is clamped to the nearest end here.
		// The wheel library instead ignores such a call and keeps the current item.
		index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
		if (index != current) {
			int old = current;
			current = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private View row(int slot, int index) {
		if (rows == null) {
			rows = new View[visible + 3];
		}
		View v = rows[slot] = adapter.getItem(index, rows[slot], null);
		if (v.getLayoutParams() == null) {
			// a row has no parent view; TextView needs params to set its text again
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return v;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int want = 0;
		if (adapter != null && adapter.getItemsCount() > 0) {
			View v = row(0, current);
			v.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			want = v.getMeasuredHeight() * visible;
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(want, heightSpec));
	}

	private int itemHeight() {
		return Math.max(1, getHeight() / visible);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = adapter == null ? 0 : adapter.getItemsCount();
		if (n == 0) {
			return;
		}
		int h = itemHeight(), w = getWidth(), top = (getHeight() - h) / 2, half = visible / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int i = current + k;
			if (cyclic) {
				i = (i % n + n) % n;
			} else if (i < 0 || i >= n) {
				continue;
			}
			View v = row(k + half, i);
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, top + k * h + offset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, top + h, w, top + h, linePaint);
	}

	/** a drag down shows earlier items: each item height dragged moves the current item by one */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			offset += event.getY() - lastY;
			lastY = event.getY();
			int steps = Math.round(offset / itemHeight()), old = current;
			if (steps != 0) {
				setCurrentItem(current - steps);
				offset = current == old ? 0 : offset - steps * itemHeight();
			}
			invalidate();
			break;
		// Release drops any leftover drag at once, with no fling or animated snap to the nearest
		// item as in the wheel library. So scrolling finishes on the up or cancel event itself.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
