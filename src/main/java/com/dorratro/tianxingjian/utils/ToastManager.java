/*
 * Keeps one static Toast built from the application context, so it holds no Activity; later calls
 * only swap its text and show it again, always for the short duration.
 */
package com.dorratro.tianxingjian.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示: 重用同一个Toast, 连续的提示不会排队。
 */
public class ToastManager {
	private static Toast toast;

	public static void showMessage(Context context, int resId) {
		showMessage(context, context.getString(resId));
	}

	public static void showMessage(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
}
