/*
 * Pager adapter that shows one image per Info, loading NEWS_HOST plus the item's picture path into
 * a new ImageView.
 */
package com.dorratro.tianxingjian.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.CONFIG;
import com.dorratro.tianxingjian.views.model.Info;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播图适配器。getCount()是真实的banner数, CycleViewPager在首尾各加一页副本,
 * 所以同一位置可能被要两次, 每次都新建ImageView。
 */
public class BannerAdapter extends PagerAdapter {

	private List<Info> infoList;
	/**
	 * Failed loads and empty picture paths both show banner_load_error; images are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.banner_load_error)
			.showImageForEmptyUri(R.drawable.banner_load_error)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public BannerAdapter(List<Info> infoList) {
		// The list is stored as given, not copied, so changes to it need notifyDataSetChanged
		// before the pager sees them.
		this.infoList = infoList;
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(CONFIG.NEWS_HOST + infoList.get(position).getPicture(), imageView, options);
		container.addView(imageView);
		// The ImageView itself is the page key, which is why isViewFromObject compares identity
		// and destroyItem removes that same object.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
