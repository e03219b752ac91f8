/*
 * Each test builds XiaoxiToZhiXun from push extras: zxlx picks an announcement (1) or news (0),
 * and infoId or inline zxnr supplies the content. The test then reads the HTML last loaded into
 * tz_webview. When the server has no text for a news item, a placeholder is shown, and leaving the
 * screen returns the push id so the list can drop that push. No user logs in for these tests.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * An announcement or news item opened from its push, with the extras the push router gives
 * (zxlx 1 announcement / 0 news, infoId or the inline text zxnr, pmId).
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoxiToZhiXunTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Returns the controller rather than the activity, so a test can keep driving the lifecycle.
	 * pmId is always p3.
	 */
	private ActivityController<XiaoxiToZhiXun> open(int zxlx, String zxnr, String infoId) throws Exception {
		Intent it = new Intent().putExtra("zxlx", zxlx).putExtra("zxnr", zxnr).putExtra("infoId", infoId)
				.putExtra("pmId", "p3");
		ActivityController<XiaoxiToZhiXun> c = Robolectric.buildActivity(XiaoxiToZhiXun.class,
				it.setClassName("com.dortavo.yxx.android", XiaoxiToZhiXun.class.getName())).setup();
		ServerRule.settle();
		return c;
	}

	/**
	 * Reads the HTML of the last loadDataWithBaseURL call on the notice WebView.
	 */
	private static String shown(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.tz_webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void announcementShowsTheServersText() throws Exception {
		XiaoxiToZhiXun a = open(1, null, "i1").get();
		// Passing the HTML as the message shows the actual text if it lacks the expected notice.
		assertTrue(shown(a), shown(a).contains("本周五下午召开家长会"));
	}

	@Test
	public void newsWithoutTextOnTheServerIsDroppedFromTheList() throws Exception {
		// The infoId "gone" has no text on the server, so the placeholder 无资讯内容 is shown.
		XiaoxiToZhiXun a = open(0, null, "gone").get();
		assertTrue(shown(a).contains("无资讯内容"));
		a.onBackPressed();
		// Going back sets a result whose removePmId is the pmId extra, p3.
		assertEquals("p3", shadowOf(a).getResultIntent().getStringExtra("removePmId"));
	}

	@Test
	public void pushWithInlineTextShowsIt() throws Exception {
		// Here infoId is null, so the text comes only from the zxnr extra.
		XiaoxiToZhiXun a = open(1, "明天上午升旗仪式", null).get();
		assertTrue(shown(a), shown(a).contains("明天上午升旗仪式"));
	}
}
