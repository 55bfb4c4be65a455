/*
 * Makes a ViewPager wrap around: setAdapter wraps the given adapter in one that reports two extra
 * pages and maps each outer position to an inner one, and a listener installed in the constructor
 * jumps from a copy page to its real page once scrolling goes idle. A caller's listener is only
 * stored in a field and called from that internal one, so the wrap-around logic stays registered.
 */
package com.dorratro.tianxingjian.views.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环ViewPager: 适配器的n页显示为n+2页, 第0页是最后一页的副本, 第n+1页是第一页的副本。
 * 滚动停在副本上时无动画跳到对应的真实页(0到n, n+1到1)。监听器收到的是这n+2页的原始位置。
 */
public class CycleViewPager extends ViewPager {

	/**
	 * The caller's listener; while it is null nothing is forwarded.
	 */
	private OnPageChangeListener listener;

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (listener != null) {
					listener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// n is the inner adapter's count, the outer count minus the two copies; with 3
				// real pages the outer positions are 0 to 4, so idling on 0 jumps to 3 and idling
				// on 4 jumps to 1.
				int n = getAdapter() == null ? 0 : getAdapter().getCount() - 2;
				if (state == SCROLL_STATE_IDLE && n > 0) {
					if (getCurrentItem() == 0) {
						setCurrentItem(n, false);
					} else if (getCurrentItem() == n + 1) {
						setCurrentItem(1, false);
					}
				}
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(final PagerAdapter adapter) {
		super.setAdapter(new PagerAdapter() {
			private int real(int position) {
				int n = adapter.getCount();
				// Outer to inner with n = 3: outer 0 gives (0 + 2) % 3 = 2, the last page; outer 1
				// gives 0; outer 3 gives 2; outer 4 gives 6 % 3 = 0, the first page.
				return (position + n - 1) % n;
			}

			@Override
			public int getCount() {
				return adapter.getCount() + 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return adapter.isViewFromObject(view, object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return adapter.instantiateItem(container, real(position));
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				adapter.destroyItem(container, real(position), object);
			}
		});
		// 从第一个真实页开始
		setCurrentItem(1, false);
	}
}
