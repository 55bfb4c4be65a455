/*
 * Wraps the push service's PushManager. bindPush starts push work only when the enable-push
 * setting is on, and unbind stops it. The two init methods register notification builders that
 * alert by sound or by vibration, depending on the sound setting. Both settings are read from
 * PreferenceHelper at call time, so a changed setting takes effect on the next call.
 */
package com.dorratro.tianxingjian.helpers;

import android.app.Notification;
import android.content.Context;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.utils.PushUtils;

/**
 * description：推送辅助类
 */
public class PushHelper {

	public static void bindPush(Context context) {
		// With push disabled nothing happens here; push that is already running is not stopped,
		// since only unbind does that.
		boolean isEnablePush = PreferenceHelper.isEnablePush(context);
		if (isEnablePush) {
			// 0: 以api_key方式登录
			PushManager.startWork(context.getApplicationContext(),
					0, PushUtils.getMetaValue(context,
							"api_key"));
		}
	}
	
	/**
	 * 基础样式，支持向通知栏上展示通知内容；通知栏上展示通知的操作（展开／收起，震动，声音）
	 * @param context
	 */
	public static void initNotificationStyle( Context context) {
		boolean isSound = PreferenceHelper.isEnableSound(context);
		//通知栏样式
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder();
		// 状态栏图标使用应用图标
		builder.setStatusbarIcon(context.getApplicationInfo().icon);
		System.out.println("isSound:--->"+isSound);
		if (isSound) {
			// Only one default is set: with sound enabled there is no vibration, and with sound
			// disabled there is vibration but no sound.
			builder.setNotificationDefaults(Notification.DEFAULT_SOUND);
		} else {
			builder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		}
		PushManager.setDefaultNotificationBuilder( context.getApplicationContext(), builder);
	}
	
	/**
	 * 使用自定义样式
	 * @param context
	 */
	public static void initCustomNotificationStyle( Context context) {
		boolean isSound = PreferenceHelper.isEnableSound(context);
		//通知栏样式
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(R.layout.notification_custom_builder,
    			R.id.notification_icon, R.id.notification_title,
    			R.id.notification_text);
		// 设置为点击后自动消失
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		//声音
		if (isSound) {
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND);
		} else {
			cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		}
		// 设置状态栏内小图标
		cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
		// 设置下拉出相应的大图标
		cBuilder.setLayoutDrawable(R.drawable.ic_launcher);

		// Registers the custom builder under id 1 rather than as the default builder, and passes
		// the given context directly.
		PushManager.setNotificationBuilder(context, 1, cBuilder);
	}

	public static void unbind(Context context) {
		PushManager.stopWork(context.getApplicationContext());
	}
}
