/*
 * Checks the package-change receiver. For each of the added, replaced and removed actions it
 * confirms that the manifest resolves AppReceiver, then sends the broadcast. Output is captured
 * from System.out and searched for the three messages.
 */
package com.dorratro.tianxingjian.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

	@Test
	public void packageAddedReplacedAndRemovedAreLogged() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush and UTF-8 make each printed line land in the buffer, ready to decode with the
		// same charset later.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			for (String action : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED }) {
				// the manifest takes the system's broadcasts (package: data); Robolectric registers its receivers by action alone
				Intent intent = new Intent(action, Uri.parse("package:com.example.other"));
				assertEquals(AppReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
				app.sendBroadcast(new Intent(action));
			}
			// Broadcasts are delivered on the main looper; idling here runs all three receivers
			// while output is still captured.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally so a failing assert doesn't leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		String s = log.toString("UTF-8");
		// The expected strings must match the receiver's output character for character, including
		// its spelling.
		assertTrue(s, s.contains("app intsall success") && s.contains("app repalce success") && s.contains("app remove success"));
	}
}
