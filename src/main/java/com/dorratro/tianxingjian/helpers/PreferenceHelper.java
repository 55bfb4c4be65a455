/*
 * Reads and writes the app's settings as key-value pairs in the default SharedPreferences of the
 * given context, with one static getter and setter per setting. Every setter opens an editor, puts
 * or removes one key and calls commit(), which writes synchronously and whose boolean result is
 * ignored. Getters return their own default for a missing key, such as "" for strings, -1 for the
 * drawer index and true for most switches. All methods share one preferences file, so a getter and
 * a setter are linked only by using the same key string.
 */
package com.dorratro.tianxingjian.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorratro.tianxingjian.utils.Utils;

/**
 * description：SharedPreference相关操作
 */
public class PreferenceHelper {
	private static final String TAG = "PreferenceHelper";

	/**
	 * Returns "" rather than null when no name has been saved, so callers can test for emptiness.
	 */
	public static String getUserName(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("username", "");
	}

	public static void savaUserName(Context context, String username) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", username);
		editor.commit();
	}

	/**
	 * isRememberName defaults to true, so a name is treated as remembered until false is saved
	 * here.
	 */
	public static void saveRememberName(Context context, boolean isRemember) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isRememberName", isRemember);
		editor.commit();
	}

	public static boolean isRememberName(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("isRememberName", true);
	}

	/**
	 * Paired with savaKey under the key "key", and returns "" before anything is saved.
	 */
	public static String getKey(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("key", "");
	}

	/**
	 * Overwrites any previous value stored under "key".
	 */
	public static void savaKey(Context context, String key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("key", key);
		editor.commit();
	}

	/**
	 * Paired with getOrgsId through the key "orgs_id"; the value is stored as passed.
	 */
	public static void savaOrgsId(Context context, String orgsId) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("orgs_id", orgsId);
		editor.commit();
	}

	public static String getOrgsId(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("orgs_id", "");
	}

	/**
	 * 以版本名加版本号为前缀的key保存是否首次启动该版本
	 * 
	 * @param context
	 * @param isFirst
	 */
	public static void setGuideFirst(Context context, boolean isFirst) {
		// The key joins the version name, the version code and "-isFirst": with name "1.2" and
		// code 5 it is "1.25-isFirst". A new version yields a new key, so isGuideFirst returns
		// true again after an upgrade.
		String name = Utils.getVersionName(context)
				+ Utils.getVersionCode(context) + "-isFirst";
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name, isFirst);
		editor.commit();
	}

	/**
	 * 以版本名加版本号为前缀的key判断是否首次启动该版本，用于判断是否进入引导界面
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGuideFirst(Context context) {
		// Must build the key exactly as setGuideFirst does, or the saved flag is never found and
		// the default true is returned.
		String name = Utils.getVersionName(context)
				+ Utils.getVersionCode(context) + "-isFirst";
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(name, true);
	}

	/**
	 * 保存已经勾选的类型Id（；号分割）
	 * 
	 * @param context
	 * @param selAlarmTypeIds
	 *            已经勾选的类型Id（；号分割）
	 */
	public static void saveSelectedAlarmTypes(Context context,
			String selAlarmTypeIds) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sel_alarmtype_ids", selAlarmTypeIds);
		editor.commit();
	}

	/**
	 * 获取已经勾选的类型Id（；号分割）
	 * 
	 * @param context
	 * @return
	 */
	public static String getSelectedAlarmTypes(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// When no selection has been saved, this fixed semicolon-separated list is returned
		// instead of an empty string.
		return settings.getString("sel_alarmtype_ids", "62;57;47;60;61");
	}

	/**
	 * 设置推送消息的初始化
	 * 
	 * @param context
	 * @param status
	 */
	public static void setPushInfoInitStatus(Context context, boolean status) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_push_init", status);
		editor.commit();
	}

	/**
	 * 获取推送消息的初始化的状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getPushInfoInitStatus(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Unlike most switches here, this one defaults to false, so push counts as uninitialised
		// until it is set.
		return sp.getBoolean("is_push_init", false);
	}

	/**
	 * save terminal_id have been selected
	 *
	 * @param context
	 * @param terminal_ids
	 */
	public static void saveTerminal_ids(Context context, String terminal_ids) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("terminal_ids", terminal_ids);
		editor.commit();
	}

	/**
	 * get terminal_id have been selected
	 *
	 * @param context
	 * @return
	 */
	public static String getTerminal_ids(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns "" both before any save and after clearTerminal_ids.
		return sp.getString("terminal_ids", "");
	}

	/**
	 * clear terminal_id
	 *
	 * @param context
	 */
	public static void clearTerminal_ids(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Removes the entry rather than storing "", so the getter falls back to its default.
		editor.remove("terminal_ids");
		editor.commit();
	}

	/**
	 * 是否允许推送
	 * 
	 * @param context
	 * @return true 允许 false 不允许
	 */
	public static boolean isEnablePush(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so push is allowed until enablePush(context, false) is saved;
		// PushHelper.bindPush reads this before starting push.
		return sp.getBoolean("isPush", true);
	}

	/**
	 * 设置是否允许接收推送
	 * 
	 * @param context
	 * @param enablePush
	 */
	public static void enablePush(Context context, boolean enablePush) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isPush", enablePush);
		editor.commit();
	}

	/**
	 * 24小时是否接收推送
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is24HoursAcceptPush(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true until set24HoursAcceptPush stores a value.
		return sp.getBoolean("is24HoursAccept", true);
	}

	/**
	 * 设置24小时是否接收推送
	 * 
	 * @param context
	 * @param enable
	 */
	public static void set24HoursAcceptPush(Context context, boolean enable) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is24HoursAccept", enable);
		editor.commit();
	}

	/**
	 * 是否允许声音提示
	 * 
	 * @param context
	 * @return ture 允许，false 禁止
	 */
	public static boolean isEnableSound(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true; PushHelper reads it to choose between sound and vibration for
		// notifications.
		return sp.getBoolean("isSound", true);
	}

	/**
	 * 设置是否允许声音提示
	 * 
	 * @param context
	 * @param isSound
	 *            ture 允许，false 禁止
	 */
	public static void enableSound(Context context, boolean isSound) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSound", isSound);
		editor.commit();
	}

	/**
	 * 保存二级抽屉点击的索引
	 * 
	 * @param context
	 * @param selIndex 二级抽屉点击的索引
	 */
	public static void saveSecondDrawerClickIndex(Context context, int selIndex) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Stored under "main_index", the same name the fragments use for their Intent extra, but
		// here it is a preference key and not an extra.
		editor.putInt("main_index", selIndex);
		editor.commit();
	}

	/**
	 * 获取二级抽屉点击的索引 (默认-1代表无选择)
	 * 
	 * @param context
	 * @return
	 */
	public static int getSecondDrawerClickIndex(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt("main_index", -1);
	}

	/**
	 * Overwrites the previous channel id; getChannelId reads the same key.
	 */
	public static void saveChannelId(Context context, String channelId) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("channelId", channelId);
		editor.commit();
	}

	/**
	 * Returns "" until saveChannelId has stored a value.
	 */
	public static String getChannelId(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("channelId", "");
	}

	public static void savaPushTime(Context context, String pushTime) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pushTime", pushTime);
		editor.commit();
	}

	/**
	 * The push time is kept as a string in whatever format the caller saved it.
	 */
	public static String getPushTime(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("pushTime", "");
	}

	/**
	 * Stored as a String, not a number; PersonalCenterFragment shows it as the unread badge text
	 * and treats "" as no unread messages.
	 */
	public static void saveInfoNumber(Context context, String infoNumber) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("infoNumber", infoNumber);
		editor.commit();
	}

	public static String getInfoNumber(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("infoNumber", "");
	}
}
