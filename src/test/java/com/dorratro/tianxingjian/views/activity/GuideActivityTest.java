/*
 * Walks the first-run path after a login: the four-page guide, then the system help screen, then
 * the main screen. It checks that the guide-first flag stays set through the guide and is cleared
 * only by tapping the help image. It then logs in again to confirm the guide is skipped. Last, it
 * reopens the guide from the settings' help row, whose start button leads back to the main screen.
 */
package com.dorratro.tianxingjian.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dorratro.tianxingjian.AppTestBase;
import com.dorratro.tianxingjian.R;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;

import org.junit.Test;

public class GuideActivityTest extends AppTestBase {

	@Test
	public void firstRunGoesThroughGuideAndHelpOnceAndSettingsReopensTheGuide() throws Exception {
		Activity guide = login("jingyun", "jy123456");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the adapter's four pages; the start button is pressed only after
		// the pager is there.
		pager.setCurrentItem(3);
		click(guide, R.id.button_start);
		Activity help = next(guide);
		assertEquals(SystemHelpActivity.class, help.getClass());
		assertTrue(PreferenceHelper.isGuideFirst(help));

		click(help, R.id.img_system_help);
		assertFalse(PreferenceHelper.isGuideFirst(help));
		Activity main = next(help);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(help.isFinishing());

		// With the flag now cleared, a second login lands straight on the main screen instead of
		// the guide.
		assertEquals(MainActivity.class, login("jingyun", "jy123456").getClass());

		click(main, R.id.menu_wo);
		click(main, R.id.lay_setting);
		Activity settings = next(main);
		click(settings, R.id.lay_help);
		guide = next(settings);
		assertEquals(GuideActivity.class, guide.getClass());
		((ViewPager) guide.findViewById(R.id.viewPager_guide)).setCurrentItem(3);
		click(guide, R.id.button_start);
		assertEquals(MainActivity.class, next(guide).getClass());
	}
}
