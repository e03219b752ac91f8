/*
 * Logs in as a teacher and then as a parent, opens the help web view for each, and reads the asset
 * file behind the URL the WebView last loaded to check its heading. The plain help screen's title
 * and back button are checked with no login.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.webkit.WebView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * Help pages: HelpWebViewActivity shows the teachers' page to a teacher and the students' and
 * parents' page to the others, both from the app's assets; HelpActivity's own page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static String shownPage(String userid) throws Exception {
		ServerRule.login(userid);
		HelpWebViewActivity a = Robolectric.buildActivity(HelpWebViewActivity.class).setup().get();
		ServerRule.settle();
		assertEquals("帮助", ((TextView) a.findViewById(R.id.xsjz_center)).getText().toString());
		String url = shadowOf((WebView) a.findViewById(R.id.help_webview)).getLastLoadedUrl();
		String prefix = "file:///android_asset/";
		// The URL is the failure message, so a wrong location is shown when the check fails.
		assertTrue(url, url.startsWith(prefix));
		try (InputStream in = a.getAssets().open(url.substring(prefix.length()));
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	@Test
	public void helpPageFollowsTheUsersRole() throws Exception {
		assertTrue(shownPage("js01").contains("<h1>教师使用帮助</h1>"));
		assertTrue(shownPage("jz01").contains("<h1>学生和家长使用帮助</h1>"));
	}

	@Test
	public void helpScreenShowsItsPageAndGoesBack() {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("帮助", ((TextView) a.findViewById(R.id.xsjz_center)).getText().toString());
		// The back view finishes the activity.
		a.findViewById(R.id.xsjz_back).performClick();
		assertTrue(a.isFinishing());
	}
}
