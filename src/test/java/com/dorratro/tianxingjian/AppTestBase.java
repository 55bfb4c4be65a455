package com.dorratro.tianxingjian;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratro.tianxingjian.helpers.PreferenceHelper;
import com.dorratro.tianxingjian.views.activity.SingleCarLocDetailActivity;
import com.dorratro.tianxingjian.views.custom.PullDownView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app as it starts: the manifest's launcher activity under Robolectric, against the backend
 * replacement on loopback, and follows the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static {
		// before the app's CONFIG is loaded
		BackendServer.start();
	}

	/** Each test starts with no push registrations and no messages read. */
	@Before
	public void resetServerState() {
		BackendServer.DEVICES.clear();
		BackendServer.OPENED.clear();
	}

	/** The launcher activity of the manifest. */
	protected Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertNotNull("no launcher activity", info);
		return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The activity comes back to the front, as when the screen it started finishes. */
	protected void resume(Activity activity) {
		controllers.get(activity).pause().resume();
	}

	/**
	 * Runs the main looper until the condition holds (loopj answers on it), at most 30 s: a slow or
	 * busy CI machine once took more than 10 s for an answer.
	 */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the screen that the activity starts and starts it. */
	protected Activity next(Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	protected void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** The text of the TextView with this id. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of a view and the views in it, joined by spaces. */
	protected static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String t = texts(((ViewGroup) view).getChildAt(i));
			sb.append(sb.length() > 0 && !t.isEmpty() ? " " : "").append(t);
		}
		return sb.toString();
	}

	/** The row of the list (headers counted) whose texts are the given ones, -1 when there is none. */
	protected static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row of the list that shows the text. */
	protected static void tap(ListView list, String text) {
		int row = rowOf(list, text);
		assertTrue("no row " + text, row >= 0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** The rows of the list as shown, its headers and footers left out. */
	protected static List<String> rowsOf(ListView list) {
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add(texts(a.getView(i, null, list)));
		}
		return l;
	}

	/** A finger moving from y to y on the view. */
	protected static void drag(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in from the launcher and returns the screen that login opens. */
	protected Activity login(String user, String password) throws Exception {
		Activity login = launch();
		type(login, R.id.edit_user_name, user);
		type(login, R.id.edit_user_password, password);
		click(login, R.id.button_login);
		return next(login);
	}

	/** Logs in as jingyun, the first-run guide skipped. */
	protected Activity login() throws Exception {
		PreferenceHelper.setGuideFirst(RuntimeEnvironment.getApplication(), false);
		return login("jingyun", "jy123456");
	}

	/** Logs in, opens the position board from the monitor tab and taps its first car (京A12345). */
	protected SingleCarLocDetailActivity openFirstCar() throws Exception {
		Activity main = login();
		click(main, R.id.menu_jiankong);
		click(main, R.id.lay_location);
		Activity board = next(main);
		ListView rows = ((PullDownView) board.findViewById(R.id.listView_alarm)).getListView();
		waitFor(() -> rows.getAdapter().getCount() > 2);
		// the pull header and the board's header come first
		rows.performItemClick(null, 2, 0);
		return (SingleCarLocDetailActivity) next(board);
	}
}
