/*
 * Builds each web screen and uses lastUrl to read the last URL its WebView loaded. For SSO, the
 * user's token goes in as ebtoken with the welcome place fragment on the server URL. The pushed
 * page and chart demo load fixed addresses. The last test saves an app address through both 修改应用地址
 * dialogs and reads SpecAppURL back from AppParam.properties in the current dir. editText finds
 * the dialog's input field inside its custom view so enterAndConfirm can type into it.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dortavo.yxx.android.ServerRule;

import eb.android.view.AppParamView;
import eb.android.view.AppUrlSetView;
import eb.client.ClientLoginUser;

import server.SchoolServer;

/**
 * Web and SSO pages and the "修改应用地址" dialogs: the app's web pages open under the
 * region's app address, the SSO page signed with the user's token.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Serves every screen that extends eb.android.view.WebActivity, through its getWebView.
	 */
	private static String lastUrl(eb.android.view.WebActivity a) {
		return shadowOf(a.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void ssoPageOpensTheWelcomePlaceSignedWithTheUsersToken() throws Exception {
		ServerRule.login("xs01");
		String token = ClientLoginUser.user.getUser().getToken();
		// An empty token would still give a well-formed address, so the token is checked first.
		assertTrue(token != null && token.length() > 0);
		SsoWebActivity a = Robolectric.buildActivity(SsoWebActivity.class).setup().get();
		// With token T the address reads the server URL, then
		// /yxx/index.html.ssoeb?ebtoken=T#AppPlace:welcome.
		assertEquals(SchoolServer.getUrl() + "/yxx/index.html.ssoeb?ebtoken=" + token + "#AppPlace:welcome", lastUrl(a));

		// back on the welcome place (where the server's SSO entry leads) asks before leaving the app
		shadowOf(a.getWebView()).pushEntryToHistory(SchoolServer.getUrl() + "/yxx/index.html#AppPlace:welcome");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确实要退出系统吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pushedPageOpensItsAddressAndBackClosesIt() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PushWebActivity.beStart(from, "http://127.0.0.1/news/1.html");
		// beStart starts the page from the given activity, so the intent is taken from that
		// activity's shadow.
		Intent it = shadowOf(from).getNextStartedActivity();
		PushWebActivity a = Robolectric.buildActivity(PushWebActivity.class, it).setup().get();
		assertEquals("http://127.0.0.1/news/1.html", lastUrl(a));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void chartDemoDrawsItsChartOnReload() throws Exception {
		WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
		// The chart page is a bundled asset. Its text must hold the canvasDiv element and the
		// Column2D factory that the reload script calls.
		assertEquals("file:///android_asset/chart.html", lastUrl(a));
		try (InputStream in = a.getAssets().open("chart.html");
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			String page = s.next();
			assertTrue(page.contains("id=\"canvasDiv\"") && page.contains("Column2D: function(cfg)"));
		}
		// Reloading loads a javascript: URL that draws a Column2D into canvasDiv, and announces it
		// with a toast.
		shadowOf(a).clickMenuItem(1); // 重载
		assertTrue(lastUrl(a).startsWith("javascript:{") && lastUrl(a).contains("new iChart.Column2D({render : 'canvasDiv'"));
		assertEquals("执行Javascript", ShadowToast.getTextOfLatestToast());
	}

	private static String savedAppUrl() throws Exception {
		Properties p = new Properties();
		// Only the SpecAppURL property of the saved file is read back.
		try (InputStream in = new FileInputStream(new File(ClientLoginUser.curDir, "AppParam.properties"))) {
			p.load(in);
		}
		return p.getProperty("SpecAppURL");
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		// Searches depth first, returning the first EditText in child order, or null when the tree
		// has none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText ed = editText(((ViewGroup) v).getChildAt(i));
			if (ed != null) {
				return ed;
			}
		}
		return null;
	}

	private static void enterAndConfirm(String url) {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改应用地址", shadowOf(dlg).getTitle().toString());
		editText(shadowOf(dlg).getView()).setText(url);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void appAddressDialogsSaveTheAddressTheWebPagesOpen() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppUrlSetView.show(from);
		enterAndConfirm("http://127.0.0.1:8081/yxx");
		assertEquals("http://127.0.0.1:8081/yxx", savedAppUrl());
		// A freshly built eb.android.view.WebActivity must open the saved address at once.
		assertEquals("http://127.0.0.1:8081/yxx",
				lastUrl(Robolectric.buildActivity(eb.android.view.WebActivity.class).setup().get()));

		// The second dialog must carry the same title and save to the same property, here with
		// port 8082.
		new AppParamView(from).showDialog(from);
		enterAndConfirm("http://127.0.0.1:8082/yxx");
		assertEquals("http://127.0.0.1:8082/yxx", savedAppUrl());
	}
}
