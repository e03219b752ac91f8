/*
 * Opens XtDtkActivity with the questions of testh 102, kmhh 02 for xs01, fetched through
 * XscxService and put in the extra data. It checks the first question's text and answer, and that
 * a left swipe moves to question 2. swipeLeft sends one down, move and up sequence to the
 * activity, and page reads the HTML last loaded into the question WebView.
 */
package com.dortavo.znpc.android.xueye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;

import eb.client.ClientFactory;

/**
 * The questions of an exam subject from the 学业 tab's 解析 button: the question with its
 * answer and explanation from the question bank, the next question on a swipe to the left.
 */
@RunWith(RobolectricTestRunner.class)
public class XtDtkActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Down at x=400, move to 250, up at 100, all on y=300 over 40 ms, so the finger travels 300
	 * pixels to the left.
	 */
	static void swipeLeft(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.fx_tm_webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsEachQuestionWithItsAnswerAndExplanation() throws Exception {
		ServerRule.login("xs01");
		// The list comes from the service client, so the intent holds real question rows for exam
		// 102.
		List<DataKmSt> questions = ClientFactory.createService(XscxService.class).queryKmTkSth_M(102, "02", "xs01").getList();
		// data is cast to Serializable so putExtra takes the whole list as one extra. type is 0.
		Intent intent = new Intent().setClassName("com.dortavo.yxx.android", XtDtkActivity.class.getName())
				.putExtra("data", (Serializable) questions).putExtra("testh", 102).putExtra("kmhh", "02")
				.putExtra("ksh", "xs01").putExtra("testName", "初一上月考").putExtra("type", 0);
		Activity a = Robolectric.buildActivity(XtDtkActivity.class, intent).setup().get();
		ServerRule.settle();
		assertEquals("题目1", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		assertTrue(page(a), page(a).contains("下列方程中，是一元一次方程的是"));
		assertTrue(page(a).contains("答案：B"));

		swipeLeft(a);
		// Settle comes after the swipe and before the title and page are read for question 2.
		ServerRule.settle();
		assertEquals("题目2", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		assertTrue(page(a), page(a).contains("方程 3x-6=0 的解是"));
	}
}
