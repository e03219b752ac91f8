/*
 * One test shows PopMenuWjj on a button in a plain Robolectric activity and checks the size of its
 * window against the ZnpcApplication screen size. Both are truncating int casts, so for example a
 * width of 320 expects 256.
 */
package com.dortavo.znpc.android.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.Button;

import com.dortavo.znpc.android.application.ZnpcApplication;

/**
 * The drop-down menu PopMenuWjj: its window takes 80% of the screen's width and half its height.
 */
@RunWith(RobolectricTestRunner.class)
public class PopMenuWjjTest {

	@Test
	public void theMenuIsSizedFromTheScreen() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Button anchor = new Button(host);
		host.setContentView(anchor);
		// One menu item whose PopMenuWjj.KEY is 语文. The last argument is null.
		PopMenuWjj menu = new PopMenuWjj(anchor, host, List.of(Map.of(PopMenuWjj.KEY, "语文")), null);
		// changPopState opens the menu at the anchor.
		menu.changPopState(anchor);
		ZnpcApplication app = (ZnpcApplication) host.getApplication();
		// A screen width of 0 would make the width check pass trivially (0 == 0), so the width
		// must be positive first.
		assertTrue(app.getWidth() > 0);
		assertEquals((int) (app.getWidth() * 0.8), menu.window.getWidth());
		// The height is truncated the same way, to half of the application's height.
		assertEquals((int) (app.getHeight() * 0.5), menu.window.getHeight());
	}
}
