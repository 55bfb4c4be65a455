/*
 * Tests the login screen against the test backend: a good login saves the session key, user name,
 * organisation id and remember-name flag. A wrong password gets a toast and no next screen, and
 * blank fields are refused before any request. The remembered name is prefilled only while its box
 * is ticked. The forgotten-password dialog dials the service number.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class LoginActivityTest extends AppTestBase {
	/**
	 * The application context, used to read the preferences the login screen writes.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstLoginSavesTheSessionAndOpensTheGuideThenTheMainScreen() throws Exception {
		Activity next = login("jingyun", "jy123456");
		assertEquals(GuideActivity.class, next.getClass());
		// The backend's session map, keyed by the stored key, must name the logged-in user.
		assertEquals("jingyun", BackendServer.SESSIONS.get(PreferenceHelper.getKey(context)));
		assertEquals("jingyun", PreferenceHelper.getUserName(context));
		assertEquals("1", PreferenceHelper.getOrgsId(context));
		assertTrue(PreferenceHelper.isRememberName(context));

		// Clears the guide flag so the next login goes straight to the main screen; the second
		// user's organisation id then replaces the first.
		PreferenceHelper.setGuideFirst(context, false);
		assertEquals(MainActivity.class, login("huhang", "hh654321").getClass());
		assertEquals("2", PreferenceHelper.getOrgsId(context));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Activity login = launch();
		type(login, R.id.edit_user_name, "jingyun");
		type(login, R.id.edit_user_password, "hh654321");
		click(login, R.id.button_login);
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login leaves the stored key empty.
		assertEquals("", PreferenceHelper.getKey(context));
	}

	@Test
	public void emptyNameOrPasswordSendsNothing() throws Exception {
		Activity login = launch();
		type(login, R.id.edit_user_name, "  ");
		type(login, R.id.edit_user_password, "jy123456");
		click(login, R.id.button_login);
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.edit_user_name, "jingyun");
		type(login, R.id.edit_user_password, "");
		click(login, R.id.button_login);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// a request would come back refused and toast again
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rememberedNameIsFilledOnTheNextStartOnlyWhenTicked() throws Exception {
		login("jingyun", "jy123456");
		assertEquals("jingyun", ((EditText) launch().findViewById(R.id.edit_user_name)).getText().toString());

		Activity login = launch();
		// Unticks remember-name; the name is already filled from the first login, so only the
		// password is typed.
		click(login, R.id.text_remeber_username);
		type(login, R.id.edit_user_password, "jy123456");
		click(login, R.id.button_login);
		next(login);
		assertFalse(PreferenceHelper.isRememberName(context));
		assertEquals("", ((EditText) launch().findViewById(R.id.edit_user_name)).getText().toString());
	}

	@Test
	public void forgottenPasswordDialogDialsTheServiceNumber() throws Exception {
		Activity login = launch();
		click(login, R.id.text_forget_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("忘记密码请拨打客服电话: 400-000-1234",
				((TextView) dialog.findViewById(R.id.text_service_tel)).getText().toString());
		assertTrue(dialog.findViewById(R.id.button_dial).performClick());
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-1234", dial.getDataString());
		// Dialing also closes the dialog.
		assertFalse(dialog.isShowing());
	}
}
