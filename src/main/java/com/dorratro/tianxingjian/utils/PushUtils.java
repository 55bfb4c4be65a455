/*
 * Reads one application meta-data entry from the manifest as a string; a failed package lookup, an
 * absent meta-data bundle or a key with no string value all give null.
 */
package com.dorratro.tianxingjian.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PushUtils {

	/** 读取清单中application的meta-data, 没有时返回null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
