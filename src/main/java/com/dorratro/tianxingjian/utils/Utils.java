/*
 * Static helpers for package version info, opening the dialer, screen metrics, and rendering a
 * view or two stacked bitmaps into a new bitmap.
 */
package com.dorratro.tianxingjian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

public class Utils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure an empty PackageInfo is returned, so callers get a null version
			// name and version code 0 instead of an exception.
			return new PackageInfo();
		}
	}

	/** 版本名 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/** 版本号 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/** 打开拨号界面, 号码已填好 (不直接拨出, 无需权限) */
	public static void dialPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 屏幕宽度(像素) */
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕密度 */
	public static float getDeviceDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * 按给定大小测量、布局并绘制view, 之后view的绘图缓存也是这个大小。大小不大于0时按view自身的大小。
	 */
	public static Bitmap convertViewToBitmap(View view, int width, int height) {
		// A size above 0 is applied exactly; otherwise UNSPECIFIED lets the view pick its own
		// size, so width 720 and height 0 give a bitmap 720 wide and as tall as the content needs.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(height, height > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// A view that measures 0 in either dimension makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 上下合并两张图: top在上, bottom在下, 都水平居中 */
	public static Bitmap megerBitmap(Bitmap top, Bitmap bottom) {
		int width = Math.max(top.getWidth(), bottom.getWidth());
		Bitmap bitmap = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Example: a 300-wide top and a 200-wide bottom give a 300-wide result, with the bottom
		// drawn at x 50 directly below the top's height.
		canvas.drawBitmap(top, (width - top.getWidth()) / 2f, 0, null);
		canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2f, top.getHeight(), null);
		return bitmap;
	}
}
