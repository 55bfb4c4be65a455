/*
 * A plain stand-in for the push SDK's PushManager (no push service runs here): startWork binds at once
 * and hands the app's kept ids to its PushMessageReceiver by a broadcast; stopWork unbinds the same way.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PushManager {
	static BasicPushNotificationBuilder defaultBuilder;
	static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	static int[] noDisturb;

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = prefs(context);
		// Binding fails only when the key is empty, with error code 1. The app, user and channel
		// ids are random numbers kept in the app's preferences, not ids issued by the push server
		// as in the SDK.
		int errorCode = TextUtils.isEmpty(apiKey) ? 1 : 0;
		sp.edit().putBoolean("bound", errorCode == 0).commit();
		send(context, new Intent(PushMessageReceiver.ACTION_METHOD).putExtra("method", "onBind")
				.putExtra("error_code", errorCode).putExtra("app_id", kept(sp, "app_id"))
				.putExtra("user_id", kept(sp, "user_id")).putExtra("channel_id", kept(sp, "channel_id"))
				.putExtra("request_id", String.valueOf(System.currentTimeMillis())));
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("bound", false).commit();
		send(context, new Intent(PushMessageReceiver.ACTION_METHOD).putExtra("method", "onUnbind")
				.putExtra("request_id", String.valueOf(System.currentTimeMillis())));
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("bound", false);
	}

	/**
	 * The builders and the quiet hours below are only stored; this stub shows no notifications, so
	 * nothing reads them.
	 */
	public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
		defaultBuilder = builder;
	}

	public static void setNotificationBuilder(Context context, int id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		noDisturb = new int[] { startHour, startMinute, endHour, endMinute };
	}

	/** Simulates a click on a push notification: the app's receiver gets onNotificationClicked. */
	public static void simulateNotificationClick(Context context, String title, String description,
			String customContentString) {
		send(context, new Intent(PushMessageReceiver.ACTION_CLICK).putExtra("title", title)
				.putExtra("description", description).putExtra("custom_content", customContentString));
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pushservice_stub", Context.MODE_PRIVATE);
	}

	/** an id made once per app and kept */
	private static String kept(SharedPreferences sp, String key) {
		String v = sp.getString(key, null);
		if (v == null) {
			v = String.valueOf(new Random().nextLong() & Long.MAX_VALUE);
			sp.edit().putString(key, v).commit();
		}
		return v;
	}
}
