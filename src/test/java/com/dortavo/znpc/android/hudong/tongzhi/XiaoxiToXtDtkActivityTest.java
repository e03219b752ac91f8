/*
 * Both tests log in as xs01 and open XiaoxiToXtDtkActivity for exam 101, subject 01, with type 14
 * or 15. The analysis test reads the question HTML from the WebView and pages to question 2. The
 * answer card test checks the bitmap width of the image shown for question 1. The title bar shows
 * "题目" and the question number in both modes.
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

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * A question analysis (push type 14) or an answer card (type 15) opened with the extras the
 * push router gives (type, testh, kmhh, kmmc); next goes to the following question.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoxiToXtDtkActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The exam and subject are the same for every call, so the only difference between the two
	 * tests is type: 14 for the analysis, 15 for the answer card.
	 */
	private static XiaoxiToXtDtkActivity open(int type) throws Exception {
		ServerRule.login("xs01");
		Intent it = new Intent().putExtra("type", type).putExtra("testh", 101).putExtra("kmhh", "01")
				.putExtra("kmmc", "语文");
		XiaoxiToXtDtkActivity a = Robolectric.buildActivity(XiaoxiToXtDtkActivity.class, it).setup().get();
		// Settling after setup lets the first question's data arrive before the title or view
		// contents are read.
		ServerRule.settle();
		return a;
	}

	/**
	 * Reads the title bar, where both modes show the current question number.
	 */
	private static String title(XiaoxiToXtDtkActivity a) {
		return ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString();
	}

	@Test
	public void analysisPagesThroughTheQuestions() throws Exception {
		XiaoxiToXtDtkActivity a = open(14);
		WebView page = (WebView) a.findViewById(R.id.fx_tm_webview);
		assertEquals("题目1", title(a));
		// The analysis HTML is read from the WebView shadow's last loadDataWithBaseURL call.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("下列加点字注音正确的一项是"));
		// The next button loads the following question, and settling waits for it before the title
		// is checked again.
		a.findViewById(R.id.btn_dtk_next).performClick();
		ServerRule.settle();
		assertEquals("题目2", title(a));
	}

	@Test
	public void answerCardShowsTheQuestionsPart() throws Exception {
		XiaoxiToXtDtkActivity a = open(15);
		assertEquals("题目1", title(a));
		ImageView card = (ImageView) a.findViewById(R.id.img_photo);
		// question 1's region of the card (table dtk_xt: 104 x 46)
		assertEquals(104, ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth());
	}
}
