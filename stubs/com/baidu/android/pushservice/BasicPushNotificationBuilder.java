/* A plain stand-in for the push SDK's basic notification builder: it keeps what it is given. */
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {
	int statusbarIcon, defaults, flags;

	public void setStatusbarIcon(int icon) {
		statusbarIcon = icon;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}
}
