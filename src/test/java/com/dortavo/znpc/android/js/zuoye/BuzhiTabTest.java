/*
 * Drives homework assignment from the question bank: questions are added to the folder from
 * BuzhiTab rows, the folder is sent to Sczy, and the stored set and its questions are read back
 * from zy_zytt and zy_zyt through Data. JsScreens.next fetches the activity BuzhiTab started, so
 * the click that starts it must come first. Each test starts with cleared JsScreens caches and a
 * js01 login.
 */
package com.dortavo.znpc.android.js.zuoye;

import static com.dortavo.znpc.android.js.JsScreens.click;
import static com.dortavo.znpc.android.js.JsScreens.next;
import static com.dortavo.znpc.android.js.JsScreens.open;
import static com.dortavo.znpc.android.js.JsScreens.pick;
import static com.dortavo.znpc.android.js.JsScreens.row;
import static com.dortavo.znpc.android.js.JsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsScreens;

import server.Data;

/**
 * Assigning homework from the question bank (js01 teaches 数学 in 初一(1) and (2)): questions of the
 * textbook go into the homework folder, Sczy assigns them as a homework set of a class.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzhiTabTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		JsScreens.clearCaches();
		ServerRule.login("js01");
	}

	@Test
	public void questionsOfTheFolderAreAssignedToAClass() throws Exception {
		BuzhiTab buzhi = open(BuzhiTab.class);
		// The first textbook is selected when the tab opens.
		assertEquals("数学七年级上册", text(buzhi, R.id.ed_js_zy_bz_lb));
		ListView list = (ListView) buzhi.findViewById(R.id.lv_zuoye_buzhi);
		// the textbook's 8 reviewed questions, oldest first: TK0101 选择题, TK0103 计算题
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("选择题", text(row(list, 0), R.id.ed_js_zy_bz_tx));
		// Rows 0 and 2 are a choice question and a calculation question, so each type's folder
		// counter rises to 1.
		click(row(list, 0).findViewById(R.id.bt_js_zy_bz_zyj));
		click(row(list, 2).findViewById(R.id.bt_js_zy_bz_zyj));
		assertEquals("1", text(buzhi, R.id.ed_js_zy_bz_xzt));
		assertEquals("1", text(buzhi, R.id.ed_js_zy_bz_jst));

		click(buzhi.findViewById(R.id.bt_js_zy_bz_sczy));
		Sczy sczy = next(buzhi, Sczy.class);
		// The set number is five digits ending in 0.
		assertTrue(text(sczy, R.id.ed_js_zy_sczy_tth).matches("[0-9]{4}0"));
		// The class shown by default is 初一(2)班, and the set is looked up below with bjh 2.
		assertEquals("初一(2)班", text(sczy, R.id.ed_js_zy_sczy_bjh));
		String tth = text(sczy, R.id.ed_js_zy_sczy_tth);
		click(sczy.findViewById(R.id.bt_js_zy_sczy_ok));
		assertTrue(sczy.isFinishing());

		// Matching both tth and bjh ties the stored set to the class Sczy showed.
		Map<String, Object> set = Data.first("zy_zytt", "tth", tth, "bjh", 2);
		assertEquals("js01", set.get("cjr"));
		List<Map<String, Object>> questions = Data.where("zy_zyt", "ttid", set.get("id"));
		assertEquals(2, questions.size());
		// Questions keep folder order, the choice question first.
		assertEquals("TK0101", questions.get(0).get("sth"));
		// The calculation question is stored worth 2 points.
		assertEquals(2.0, Data.dbl(questions.get(1), "fz"), 0);
	}

	@Test
	public void anotherTextbookListsItsQuestions() throws Exception {
		BuzhiTab buzhi = open(BuzhiTab.class);
		click(buzhi.findViewById(R.id.layout_js_zy_bz_lb));
		// Picking from the popup opened by the textbook row reloads the list for that textbook.
		pick("数学七年级下册(人教版)");
		ListView list = (ListView) buzhi.findViewById(R.id.lv_zuoye_buzhi);
		// The other textbook has one reviewed question.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("相交线", text(row(list, 0), R.id.ed_js_zy_bz_zsd));
	}
}
