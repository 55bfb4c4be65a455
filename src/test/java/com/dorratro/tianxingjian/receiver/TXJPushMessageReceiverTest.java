/*
 * Covers push registration and notification clicks. The first test opens settings after login and
 * checks that binding registers this phone's channel in BackendServer.DEVICES with its first
 * preferences. It then checks that the push toggle removes the entry and adds it back without
 * resending those preferences. The second test simulates notification clicks: with the app not
 * running the click opens the login screen; with a task list topped by MainActivity, alarm_type 62
 * opens the overspeed category screen.
 */
package com.dorratro.tianxingjian.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.views.activity.AlarmCategoryActivity;
import com.dorratro.tianxingjian.views.activity.LoginActivity;
import com.dorratro.tianxingjian.views.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import backend.BackendServer;

public class TXJPushMessageReceiverTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The push_customer requests the app has sent. */
	private static long pushCustomerSent() {
		// Counts log entries under the "HttpUtils--URL" tag whose message contains
		// type=push_customer.
		return ShadowLog.getLogsForTag("HttpUtils--URL").stream().filter(l -> l.msg.contains("type=push_customer")).count();
	}

	@Test
	public void settingsBindPushRegisterTheDeviceUnderTheOrganisationAndTheToggleRemovesAndAddsIt() throws Exception {
		Activity main = login();
		click(main, R.id.menu_wo);
		click(main, R.id.lay_setting);
		Activity settings = next(main);
		// push is on by default: the main screen binds at its start, and the bind registers the device with its first preferences
		assertTrue(PushManager.isPushEnabled(app));
		// The channel id read next is only meaningful once the init status flag is set.
		waitFor(() -> PreferenceHelper.getPushInfoInitStatus(app));
		String channel = PreferenceHelper.getChannelId(app);
		// Waits for the tag field too, so the asserts below read a filled registration.
		waitFor(() -> BackendServer.DEVICES.containsKey(channel) && BackendServer.DEVICES.get(channel).containsKey("tag"));
		assertEquals("1", BackendServer.DEVICES.get(channel).getString("tag"));
		assertEquals("3", BackendServer.DEVICES.get(channel).getString("device_type"));
		assertEquals("1", BackendServer.DEVICES.get(channel).getString("alarm_tip"));

		settings.findViewById(R.id.toggle_push_set).performClick();
		// Both the push SDK state and the saved preference must be off.
		assertFalse(PushManager.isPushEnabled(app) || PreferenceHelper.isEnablePush(app));
		// While push is off, the alarm-type row is disabled.
		assertFalse(settings.findViewById(R.id.lay_baojing_leixing).isEnabled());
		// (the channel alone: a request an earlier test left running may still register its own)
		waitFor(() -> !BackendServer.DEVICES.containsKey(channel));

		// on again: registered again, the first preferences are not sent twice
		settings.findViewById(R.id.toggle_push_set).performClick();
		assertTrue(PushManager.isPushEnabled(app) && PreferenceHelper.isEnablePush(app));
		waitFor(() -> BackendServer.DEVICES.containsKey(channel));
		assertEquals("1", BackendServer.DEVICES.get(channel).getString("tag"));
		// Exactly one push_customer request means re-enabling did not send the first preferences
		// again.
		assertEquals(1, pushCustomerSent());
	}

	/**
	 * Simulates a tap on an overspeed notification and returns the first activity intent the
	 * application starts. The one-element array lets the lambda store the polled intent.
	 */
	private Intent click(String customContent) throws Exception {
		PushManager.simulateNotificationClick(app, "超速报警", "京A45678 超速", customContent);
		Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait, since
		// getNextStartedActivity removes it from the queue.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void aClickOpensThatTypesAlarmsWhenTheAppRunsAndTheLoginScreenWhenNot() throws Exception {
		// a notification without custom content opens the screen too
		assertEquals(LoginActivity.class.getName(), click(null).getComponent().getClassName());

		// Logs in, then fakes a running task topped by MainActivity; that is the case in which a
		// click routes to the alarm screen.
		login();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Intent intent = click("{\"alarm_type\":\"62\"}");
		assertEquals(AlarmCategoryActivity.class.getName(), intent.getComponent().getClassName());
		// Launches the returned intent to check that alarm_type 62 reaches the title.
		Activity alarms = start(intent);
		assertEquals("超速报警", ((TextView) alarms.findViewById(R.id.text_title)).getText().toString());
	}
}
