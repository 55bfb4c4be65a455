/*
 * Tests the settings screen and the screens behind it. Each row opens its activity, and clear
 * cache empties the image loader's memory and disk caches along with the saved car choice. Exit
 * finishes the screens and ends the server session. The contact screen dials fixed numbers. The
 * about screen checks for a version: a newer one is downloaded with a progress notification and
 * handed to the package installer, while a missing file, the same version and a refused session
 * each give their own toast.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.views.custom.UpdateVersionDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;

public class SystemSettingActivityTest extends AppTestBase {

	/**
	 * Kept so that the exit check can see the main screen finish as well.
	 */
	private Activity main;

	private Activity settings() throws Exception {
		main = login();
		click(main, R.id.menu_wo);
		click(main, R.id.lay_setting);
		return next(main);
	}

	/**
	 * Takes the view itself, so findViewById results can be passed straight in.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreensClearCacheEmptiesTheCachesAndExitLogsOutAndClosesTheApp() throws Exception {
		Activity settings = settings();
		assertEquals("设置", text(settings.findViewById(R.id.text_title)));
		int[] rows = { R.id.lay_baojing_leixing, R.id.lay_offline_map, R.id.lay_contact_us, R.id.lay_help, R.id.lay_about };
		Class<?>[] screens = { AlarmPushSettingActivity.class, OfflineMap2Activity.class, ContactUsActivity.class,
				GuideActivity.class, AboutUsActivity.class };
		// rows and screens are parallel arrays: row i must open screens[i], which is finished
		// before the next row is tried.
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			Activity screen = next(settings);
			assertEquals(screens[i], screen.getClass());
			screen.finish();
		}

		// a message picture is in the image caches; a car choice is saved
		ImageLoader loader = ImageLoader.getInstance();
		// Loading the message picture synchronously fills both caches, so the later clear can be
		// seen to empty them.
		loader.loadImageSync(BackendServer.start() + "/app/msg1.png");
		assertTrue(loader.getDiskCache().getDirectory().list().length > 0 && !loader.getMemoryCache().keys().isEmpty());
		PreferenceHelper.saveTerminal_ids(settings, "13800010001");
		click(settings, R.id.lay_clear_cache);
		waitForToast("清除完毕~");
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		assertEquals(0, loader.getDiskCache().getDirectory().list().length);
		assertEquals("", PreferenceHelper.getTerminal_ids(settings));

		String key = PreferenceHelper.getKey(settings);
		// The session must exist on the backend before exit, so that its removal afterwards shows
		// exit logged out.
		assertTrue(BackendServer.SESSIONS.containsKey(key));
		click(settings, R.id.button_exit);
		assertTrue(settings.isFinishing() && main.isFinishing());
		// The logout reaches the backend asynchronously, so the removal is polled.
		waitFor(() -> !BackendServer.SESSIONS.containsKey(key));
	}

	@Test
	public void contactRowsDialTheirNumbers() throws Exception {
		Activity settings = settings();
		click(settings, R.id.lay_contact_us);
		Activity contact = next(settings);
		int[] rows = { R.id.text_zx_phone, R.id.text_sh_service, R.id.text_ld_phone };
		for (int i = 0; i < rows.length; i++) {
			click(contact, rows[i]);
			Intent dial = shadowOf(contact).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			// Each number is 000-5550000 followed by the row's 1-based index; for example, the
			// third row dials tel:000-55500003.
			assertEquals("tel:000-5550000" + (i + 1), dial.getDataString());
		}
	}

	private Activity about() throws Exception {
		Activity settings = settings();
		click(settings, R.id.lay_about);
		return next(settings);
	}

	/** Taps check version and waits for the update dialog. */
	private Dialog update(Activity about) throws Exception {
		click(about, R.id.button_check_version);
		// The check is asynchronous; only an UpdateVersionDialog counts, not the loading dialog
		// shown before it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aboutShowsTheVersionAndANewerOneIsDownloadedAndHandedToTheInstaller() throws Exception {
		Activity about = about();
		assertEquals("版本1.0", text(about.findViewById(R.id.text_version)));
		Dialog dialog = update(about);
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 1.1", text(dialog.findViewById(R.id.text_version)));
		assertEquals(BackendServer.VERSION.getString("description"), text(dialog.findViewById(R.id.text_description)));

		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		dialog.findViewById(R.id.button_sure).performClick();
		assertTrue(!dialog.isShowing());
		// Confirming the update posts a notification that uses the download progress layout.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.update_download_notification_layout, n.contentView.getLayoutId());
		// A one-element array lets the lambda keep the intent it found, because a lambda cannot
		// assign a local variable.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the downloaded file on disk, whose length is checked.
		assertEquals(22, new File(install[0].getData().getPath()).length());
		// Applying the RemoteViews inflates the notification layout, so its progress text can be
		// read.
		assertEquals("100%", text(n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_progress)));
		// The notification is gone once the installer has been started.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void failedDownloadSameVersionAndRefusedCheckAreToldApart() throws Exception {
		Activity about = about();
		JSONObject published = BackendServer.VERSION;
		try {
			// The published version is cloned before it is changed, so the finally block can put
			// the original back even if a wait fails.
			BackendServer.VERSION = ((JSONObject) published.clone()).fluentPut("file", "missing.apk");
			update(about).findViewById(R.id.button_sure).performClick();
			waitForToast("网络错误!");
			// A version named 1.0 matches the installed version, so the check reports that the app
			// is up to date.
			BackendServer.VERSION = ((JSONObject) published.clone()).fluentPut("name", "1.0");
			click(about, R.id.button_check_version);
			waitForToast("已经是最新版本!");
		} finally {
			BackendServer.VERSION = published;
		}
		// Removing the session on the backend makes the next check fail with the network error
		// toast.
		BackendServer.SESSIONS.remove(PreferenceHelper.getKey(about));
		click(about, R.id.button_check_version);
		waitForToast("网络错误!");
	}
}
