/*
 * Opens ChaxunTab for js01 after clearing the JsScreens caches, finds a known homework set in the
 * class's list by its number, opens it and checks the Liulan screen that lists the set's
 * questions.
 */
package com.dortavo.znpc.android.js.zuoye;

import static com.dortavo.znpc.android.js.JsScreens.click;
import static com.dortavo.znpc.android.js.JsScreens.next;
import static com.dortavo.znpc.android.js.JsScreens.open;
import static com.dortavo.znpc.android.js.JsScreens.row;
import static com.dortavo.znpc.android.js.JsScreens.text;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsScreens;

/**
 * Finding the homework sets assigned to a class and browsing their questions (ChaxunTab, Liulan).
 */
@RunWith(RobolectricTestRunner.class)
public class ChaxunTabTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		JsScreens.clearCaches();
		ServerRule.login("js01");
	}

	@Test
	public void aSetOfTheClassIsBrowsed() throws Exception {
		ChaxunTab chaxun = open(ChaxunTab.class);
		// Grade and class are shown together, the first class of the teacher by default.
		assertEquals("初一年级初一(1)班", text(chaxun, R.id.ed_js_zy_cx_nj));
		ListView sets = (ListView) chaxun.findViewById(R.id.lv_zuoye_chaxun);
		// The set is found by its number, not its position; set stays -1 if no row matches.
		int set = -1;
		for (int i = 0; i < sets.getAdapter().getCount(); i++) {
			// The loop does not stop at a match, so a repeated number would select the last
			// matching row.
			if ("15310".equals(text(row(sets, i), R.id.ed_js_zy_cx_item_tth))) {
				set = i;
			}
		}
		assertEquals("2026-12-09", text(row(sets, set), R.id.ed_js_zy_cx_item_bzsj));

		// Clicks the list item at that position, which starts Liulan for the set.
		click(sets, set);
		Liulan liulan = next(chaxun, Liulan.class);
		// The Liulan header repeats the set number after 套题：.
		assertEquals("套题：15310", text(liulan, R.id.js_zyll_dqtt));
		ListView questions = (ListView) liulan.findViewById(R.id.lv_zuoye_liulan);
		// The set holds three questions; row 1 is a calculation question.
		assertEquals(3, questions.getAdapter().getCount());
		assertEquals("计算题", text(row(questions, 1), R.id.ed_js_zy_ll_tx));
		assertEquals("有理数的加减法", text(row(questions, 1), R.id.ed_js_zy_ll_zsd));
	}
}
