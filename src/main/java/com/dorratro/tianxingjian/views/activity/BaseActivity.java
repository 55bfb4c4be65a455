/*
 * Base for the app's activities. onCreate records the instance in static fields and a static list,
 * initializes the image loader once, then hands over to onMainCreate. The static progress dialog
 * field holds at most one dialog, and onDestroy dismisses it only when this activity owns it.
 */
package com.dorratro.tianxingjian.views.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorratro.tianxingjian.utils.ToastManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类: 子类在onMainCreate中建立界面。当前界面、进度框和打开的界面都是静态的, 网络回调可直接使用。
 */
public abstract class BaseActivity extends FragmentActivity {
	/** 当前界面, onCreate和onResume时设置 */
	protected static Activity mActivity;
	protected Context mContext;
	private static ProgressDialog progressDialog;
	/** 打开的界面, exitAPP时全部关闭 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before onMainCreate so code run during subclass setup already sees this activity as
		// current.
		mActivity = this;
		mContext = this;
		activities.add(this);
		// 图片加载器只初始化一次, 内存和磁盘缓存
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(options).build());
		}
		onMainCreate(savedInstanceState);
	}

	protected abstract void onMainCreate(Bundle savedInstanceState);

	@Override
	protected void onResume() {
		super.onResume();
		mActivity = this;
	}

	@Override
	protected void onDestroy() {
		// 关闭本界面的进度框, 以免它留在已关闭的窗口上
		if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
			hideProgressDialog();
		}
		activities.remove(this);
		super.onDestroy();
	}

	public static void showProgressDialog(Context context, String message) {
		// Dismissing any earlier dialog first keeps a single dialog in the static field.
		hideProgressDialog();
		// The dialog is indeterminate and cancelable, so the back key can close it.
		progressDialog = ProgressDialog.show(context, null, message, true, true);
		// Only an Activity context gets an owner, so dialogs shown from other contexts are never
		// dismissed by onDestroy.
		if (context instanceof Activity) {
			progressDialog.setOwnerActivity((Activity) context);
		}
	}

	public void showProgressDialog(String message) {
		showProgressDialog(this, message);
	}

	public static void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so the next check sees no dialog.
		progressDialog = null;
	}

	public static void showToastMessage(Context context, String message) {
		ToastManager.showMessage(context, message);
	}

	/** 退出应用: 关闭所有打开的界面 */
	protected void exitAPP() {
		// Iterates over a copy so that activities removing themselves from the list cannot disturb
		// the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
