/*
 * Builds HudongActivity with no server rule, clicks its options menu item with id 1 and expects
 * the next started activity to be UserMsg.
 */
package com.dortavo.znpc.android.js.hudong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dortavo.znpc.android.main.UserMsg;

/**
 * The teacher's 互动 screen; its menu opens the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class HudongActivityTest {

	@Test
	public void menuOpensPasswordChange() {
		HudongActivity a = Robolectric.buildActivity(HudongActivity.class).setup().get();
		// clickMenuItem looks the item up by id, so changing that menu item's id breaks this test.
		shadowOf(a).clickMenuItem(1);
		assertEquals(UserMsg.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
