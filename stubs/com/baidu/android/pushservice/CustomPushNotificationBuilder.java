/* A plain stand-in for the push SDK's custom-layout notification builder: it keeps what it is given. */
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
	final int layoutId, iconViewId, titleViewId, textViewId;
	int layoutDrawable;

	public CustomPushNotificationBuilder(int layoutId, int iconViewId, int titleViewId, int textViewId) {
		this.layoutId = layoutId;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.textViewId = textViewId;
	}

	public void setLayoutDrawable(int drawable) {
		layoutDrawable = drawable;
	}
}
