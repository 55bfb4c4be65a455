package com.dorratro.tianxingjian.pullRefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that defines the definition of LoadingLayout, a class which
 * provide's visuals for various scroll states of a PullToRefresh View.
 * 
 */
public interface ILoadingLayout {

	/**
	 * Pass a CharSequence to set as the label visible when the user has
	 * released, but the Layout is waiting for it's Adapter data to be handled.
	 * This is usually some variation of "Release to Refresh".
	 * 
	 * @param releaseLabel - CharSequence to display
	 */
	void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Pass a CharSequence to set as the label visible when the Layout is
	 * pulling. This is usually some variation of "Pull Down to Refresh".
	 * 
	 * @param pullLabel - CharSequence to display
	 */
	void setPullLabel(CharSequence pullLabel);

	/**
	 * Pass a CharSequence to set as the label visible when the Layout is
	 * refreshing. This is usually some variation of "Refreshing..."
	 * 
	 * @param refreshingLabel - CharSequence to display
	 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Pass a CharSequence to set as the String that shows when list is updated.
	 * This is usually something like "Last Updated 6:59 PM".
	 */
	void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the Drawable to display in the middle of this Layout. This is usually
	 * an animation or arrow.
	 * 
	 * @param imageDrawable - Drawable to display
	 */
	@SuppressWarnings("deprecation")
	void setLoadingDrawable(Drawable imageDrawable);
	
	/** 设置文本字型
	 *@param tf  
	 */
	public void setTextTypeface(Typeface tf);

}
