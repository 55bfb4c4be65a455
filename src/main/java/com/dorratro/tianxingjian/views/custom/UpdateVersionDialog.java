/*
 * Dialog that offers a new app version; the caller sets the description, url and version before
 * showing it, since onCreate copies them into the layout once. Confirm dismisses the dialog and
 * downloads the package with the shared HttpUtils client into the app's external files directory,
 * showing an ongoing notification whose bar and percent text are updated in place. Success clears
 * the notification and hands the file to the system's package handler; failure clears it and shows
 * a toast.
 */
package com.dorratro.tianxingjian.views.custom;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.http.HttpUtils;
import com.dorratro.tianxingjian.utils.ToastManager;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

/**
 * @Description:(新版本提示对话框) 确认后下载安装包, 通知栏显示进度, 下载完交给系统安装程序。
 */
public class UpdateVersionDialog extends Dialog implements View.OnClickListener {

	/**
	 * One id for posting, updating and cancelling the same notification.
	 */
	private static final int NOTIFY_ID = 1001;

	private String description;
	private String url;
	private String lastVersion;

	public UpdateVersionDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update_version);
		((TextView) findViewById(R.id.text_version)).setText("发现新版本 " + lastVersion);
		((TextView) findViewById(R.id.text_description)).setText(description);
		findViewById(R.id.button_sure).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss; only the confirm button starts a download.
		dismiss();
		if (v.getId() == R.id.button_sure) {
			download();
		}
	}

	private void download() {
		// The application context is captured, so the download callbacks do not hold the dismissed
		// dialog.
		final Context context = getContext().getApplicationContext();
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.update_download_notification_layout);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOngoing(true);
		// Notification channels exist from Android O; below it the builder posts without a channel
		// id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("update", "版本更新", NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("update");
		}
		final Notification notification = builder.build();
		nm.notify(NOTIFY_ID, notification);

		// Fixed file name, so each download writes over the previous package.
		File file = new File(context.getExternalFilesDir(null), "tianxingjian.apk");
		HttpUtils.client.get(url, new FileAsyncHttpResponseHandler(file) {
			private int percent = 0;

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// 百分比变了才刷新通知
				int p = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
				if (p == percent) {
					return;
				}
				percent = p;
				views.setProgressBar(R.id.progressbar, 100, p, false);
				views.setTextViewText(R.id.tv_progress, p + "%");
				// Posting again under the same id updates the existing notification instead of
				// adding a new one.
				nm.notify(NOTIFY_ID, notification);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				nm.cancel(NOTIFY_ID);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type lets the system's installer take the file.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because startActivity is called on an application context, not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				nm.cancel(NOTIFY_ID);
				ToastManager.showMessage(context, "网络错误!");
			}
		});
	}
}
