/*
 * Holds app-wide settings: the local database name and version, a table mapping alarm type codes
 * to a display label and drawable, and a limit on how many alarm types can be selected.
 */
package com.dorratro.tianxingjian.utils;

import com.dorratro.tianxingjian.R;

import java.util.HashMap;

public class Constants {

	public static String DATABASE_NAME = "tianxingjian";
	public static int DATABASE_VERSION = 1;
	/**
	 * Keys are numeric codes stored as strings, so a lookup must pass "62", not 62; a code missing
	 * from the table returns null from get. The reference is final but the map's contents can
	 * still be changed.
	 */
	public static final HashMap<String, WarnInfo> warnsType = new HashMap<String, WarnInfo>() {
		{
			put("62", new WarnInfo("超速报警", R.drawable.warn_chaosu));
			put("47", new WarnInfo("超长驾驶", R.drawable.warn_chaochang));
			put("43", new WarnInfo("进区域", R.drawable.warn_jinquyu));
			put("44", new WarnInfo("出区域", R.drawable.warn_chuquyu));
			put("42", new WarnInfo("偏线行驶", R.drawable.warn_pianxian));
			put("57", new WarnInfo("超长怠速", R.drawable.warn_guochang));
			put("58", new WarnInfo("碰撞报警", R.drawable.warn_pengzhaung));
			put("59", new WarnInfo("侧翻报警", R.drawable.warn_cefan));
			put("60", new WarnInfo("异常油量", R.drawable.warn_ranyou));
			put("61", new WarnInfo("电瓶被盗", R.drawable.warn_dianping));
		}
	};

	/**
	 * Entries in warnsType are shared instances, so a setter call changes the label or image for
	 * every later lookup of that code.
	 */
	public static class WarnInfo {

		String warnName;
		int imageId;

		public WarnInfo(String warnName, int imageId) {
		
			this.warnName = warnName;
			this.imageId = imageId;
		}

		public String getWarnName() {
			return warnName;
		}

		public void setWarnName(String warnName) {
			this.warnName = warnName;
		}

		public int getImageId() {
			return imageId;
		}

		public void setImageId(int imageId) {
			this.imageId = imageId;
		}
	}

	/**
	 * Not final, so any code can change this limit at runtime.
	 */
	public static int ALARMTYPE_MAX_SELECTED_COUNT=5;
}
