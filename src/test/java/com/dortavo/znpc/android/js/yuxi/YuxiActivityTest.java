/*
 * Opens YuxiActivity through JsScreens.open after logging in as js01, checks the title text,
 * checks that the tab host starts on the assign tab and switches to the results tab by index, then
 * presses the title bar's back button and expects the activity to finish.
 */
package com.dortavo.znpc.android.js.yuxi;

import static com.dortavo.znpc.android.js.JsScreens.open;
import static com.dortavo.znpc.android.js.JsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TabHost;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * The preview screen: its tabs assign preview questions (BuzhiTab) and show the assigned ones
 * (ChaxunTab); its title bar's button goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class YuxiActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void tabsAndBackButton() throws Exception {
		ServerRule.login("js01");
		YuxiActivity yuxi = open(YuxiActivity.class);
		assertEquals("预习", text(yuxi, R.id.edTitleText));
		TabHost tabs = yuxi.getTabHost();
		// The tag of tab 0; setCurrentTab(1) below must land on the results tab's tag.
		assertEquals("布置预习题", tabs.getCurrentTabTag());
		tabs.setCurrentTab(1);
		assertEquals("查看预习结果", tabs.getCurrentTabTag());
		// performClick runs the listener at once, so isFinishing is already true on the next line.
		yuxi.findViewById(R.id.btBack).performClick();
		assertTrue(yuxi.isFinishing());
	}
}
