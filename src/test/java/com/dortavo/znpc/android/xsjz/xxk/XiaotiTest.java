/*
 * Checks two tabs of one exam subject's question analysis and the answer-card viewer, with xs01
 * logged in. The helper tab builds the intent each screen reads: testh 102, ksh xs01, kmhh 02 and
 * kmmc 数学. The first test follows a question row into XiaotiDtkActivity and toggles the
 * scanned-card picture, and the second reads the knowledge-block list.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * The sub-question analysis of an exam subject (its question and knowledge-block tabs) and the
 * question and answer-card viewer, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaotiTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The package set on the intent is com.dortavo.yxx.android, and only the screen class name
	 * differs between tests.
	 */
	private static Intent tab(Class<?> screen) {
		return new Intent().setClassName("com.dortavo.yxx.android", screen.getName()).putExtra("testh", 102)
				.putExtra("ksh", "xs01").putExtra("kmhh", "02").putExtra("kmmc", "数学");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void questionsAreListedWeakestFirstAndOpenTheirAnswerCard() throws Exception {
		ServerRule.login("xs01");
		Activity a = Robolectric.buildActivity(XiaotTab1Activity.class, tab(XiaotTab1Activity.class)).setup().get();
		ServerRule.settle();
		ListView list = (ListView) a.findViewById(R.id.lv_xiaotifenxi);
		// Eight question rows, sorted so the weakest comes first: question 4, scoring 0 against
		// 3.33.
		assertEquals(8, list.getAdapter().getCount());
		View weakest = list.getAdapter().getView(0, null, list);
		assertEquals("4", text(weakest, R.id.tv_fenxi_xtfx_xth));
		assertEquals("0", text(weakest, R.id.tv_fenxi_xtfx_cj));
		assertEquals("3.33", text(weakest, R.id.tv_fenxi_xtfx_bjf));
		assertEquals("薄弱", text(weakest, R.id.tv_fenxi_xtfx_zwqk));
		View next = list.getAdapter().getView(1, null, list);
		assertEquals("6", text(next, R.id.tv_fenxi_xtfx_xth));
		// Question 6 comes next, and clicking it passes its number as the string extra xth.
		assertEquals("加把劲", text(next, R.id.tv_fenxi_xtfx_zwqk));
		list.performItemClick(next, 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(XiaotiDtkActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("6", intent.getStringExtra("xth"));

		Activity dtk = Robolectric.buildActivity(XiaotiDtkActivity.class, intent).setup().get();
		ServerRule.settle();
		// The question text reaches the WebView through loadDataWithBaseURL, and the shadow keeps
		// the last data so it can be searched.
		assertTrue(shadowOf((WebView) dtk.findViewById(R.id.fx_tm_webview)).getLastLoadDataWithBaseURL().data
				.contains("已知∠α=62°"));
		View toggle = dtk.findViewById(R.id.btn_dtk_dtk);
		// The first toggle loads the card, and it is settled before the ImageView's bitmap is
		// read.
		toggle.performClick();
		ServerRule.settle();
		ImageView card = (ImageView) dtk.findViewById(R.id.fx_xt_img);
		Bitmap q6 = ((BitmapDrawable) card.getDrawable()).getBitmap();
		// question 6's part of the scanned card
		assertEquals(210, q6.getWidth());
		assertEquals(56, q6.getHeight());
		// The card is turned off, settled, then turned on again with no settle. This catches the
		// view between clearing and reloading.
		toggle.performClick();
		ServerRule.settle();
		toggle.performClick();
		// while the card loads again, the view holds no recycled picture
		Drawable shown = card.getDrawable();
		assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());
		ServerRule.settle();
		// After settle, the reloaded card holds a bitmap that is not recycled.
		assertFalse(((BitmapDrawable) card.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void knowledgeBlocksAreListedWeakestFirst() throws Exception {
		ServerRule.login("xs01");
		Activity a = Robolectric.buildActivity(XiaotTab4Activity.class, tab(XiaotTab4Activity.class)).setup().get();
		ServerRule.settle();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Two knowledge blocks: 图形与几何, at 42 of 60, sorts first as the weaker and is rated 良好.
		assertEquals(2, list.getAdapter().getCount());
		View weakest = list.getAdapter().getView(0, null, list);
		assertEquals("图形与几何", text(weakest, R.id.tv_fenxi_zskfx_mc));
		assertEquals("42", text(weakest, R.id.tv_fenxi_zskfx_cj));
		assertEquals("60", text(weakest, R.id.tv_fenxi_zskfx_mf));
		assertEquals("良好", text(weakest, R.id.tv_fenxi_zskfx_zwqk));
	}
}
