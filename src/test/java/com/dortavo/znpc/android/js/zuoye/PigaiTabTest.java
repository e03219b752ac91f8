/*
 * Opens PigaiTab with the same extras PiGaiStudentsActivity passes. After each score button it
 * checks both the screen's counters and the server's tables. The answer helper reads one answer
 * row of set tt-js-1209 for xs01 by question number, so each press can be matched with the score
 * it saved.
 */
package com.dortavo.znpc.android.js.zuoye;

import static com.dortavo.znpc.android.js.JsScreens.click;
import static com.dortavo.znpc.android.js.JsScreens.open;
import static com.dortavo.znpc.android.js.JsScreens.text;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsScreens;

import server.Data;

/**
 * Marking the answers 张小明 photographed for set 15310 (PigaiTab, opened as PiGaiStudentsActivity
 * opens it): a score button saves the score and moves on; the homework is marked once every
 * question has a score.
 */
@RunWith(RobolectricTestRunner.class)
public class PigaiTabTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		JsScreens.clearCaches();
		ServerRule.login("js01");
	}

	/**
	 * Returns the first zy_xszymx row for the given question of this set and student; the Data
	 * helpers read fields from it.
	 */
	private static Map<String, Object> answer(String sth) {
		return Data.first("zy_xszymx", "ttid", "tt-js-1209", "ksh", "xs01", "sth", sth);
	}

	@Test
	public void scoreButtonsSaveTheScoresOfPhotographedAnswers() throws Exception {
		// Intent extras keep the type they are put with, so xxh goes in as an int and xdh, njh and
		// bjh as shorts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PigaiTab.class);
		intent.putExtra("xxh", 1001);
		intent.putExtra("kmh", "02");
		intent.putExtra("xdh", (short) 2);
		intent.putExtra("njh", (short) 7);
		intent.putExtra("bjh", (short) 1);
		intent.putExtra("tth", "15310");
		intent.putExtra("ksh", "xs01");
		intent.putExtra("xm", "张小明");
		PigaiTab pigai = open(PigaiTab.class, intent);
		View one = pigai.findViewById(R.id.bt_jsgzy_one).getRootView();
		// The screen opens with 2 questions in all, and 1 of them already counted as marked.
		assertEquals("2", text(one, R.id.ed_jsgzy_zts));
		assertEquals("1", text(one, R.id.ed_jsgzy_ypg));
		// the photo of the answer (res.do?rt=zy)
		assertEquals(1, ((eb.android.view.image.ImageView) one.findViewById(R.id.image_zypg)).getImage().size());

		// The first press scores TK0103, and the marked count rises from 1 to 2. Yet pgzt in
		// zy_xszy is still 0 after this press.
		click(one.findViewById(R.id.bt_jsgzy_two));
		assertEquals(2.0, Data.dbl(answer("TK0103"), "cj"), 0);
		assertEquals(2, Data.integer(answer("TK0103"), "lx")); // 错题: 2 of 5
		assertEquals("2", text(one, R.id.ed_jsgzy_ypg));
		assertEquals(0, Data.integer(Data.first("zy_xszy", "ttid", "tt-js-1209", "ksh", "xs01"), "pgzt"));

		// The second press scores the answer the screen moved on to, TK0105, with 1.0, and only
		// then does pgzt become 1.
		click(one.findViewById(R.id.bt_jsgzy_one));
		assertEquals(1.0, Data.dbl(answer("TK0105"), "cj"), 0);
		assertEquals(1, Data.integer(Data.first("zy_xszy", "ttid", "tt-js-1209", "ksh", "xs01"), "pgzt"));
	}
}
