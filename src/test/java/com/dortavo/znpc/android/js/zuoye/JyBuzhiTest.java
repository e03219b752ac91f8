/*
 * Builds workbook homework in JyBuzhi: a category, usage type, page and exercise number are set,
 * each add press appends an entry, and Sczy stores the set. The tests read the stored set and its
 * questions back from zy_zytt, zy_zyt and tk_st through Data, checking the category and label each
 * created question carries. Each test starts with cleared JsScreens caches and a js01 login.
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

import android.widget.EditText;
import android.widget.ListView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsScreens;

import server.Data;

/**
 * 教研布置: workbook exercises by page and number become a homework set whose questions the students
 * answer with a photo.
 */
@RunWith(RobolectricTestRunner.class)
public class JyBuzhiTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		JsScreens.clearCaches();
		ServerRule.login("js01");
	}

	@Test
	public void workbookExercisesAreAssignedByPageAndNumber() throws Exception {
		JyBuzhi jybz = open(JyBuzhi.class);
		// The first textbook is selected when the screen opens.
		assertEquals("数学七年级上册", text(jybz, R.id.tv_js_zuoye_jybz_main_jc));
		click(jybz.findViewById(R.id.ll_js_zuoye_jybz_main_lb));
		pick("教辅");
		click(jybz.findViewById(R.id.ll_js_zuoye_jybz_main_yylx));
		// The usage type chosen here is written into each created question's stem, as the last
		// check shows.
		pick("知识应用");
		((EditText) jybz.findViewById(R.id.ed_js_zuoye_jybz_main_ym)).setText("12");
		((EditText) jybz.findViewById(R.id.ed_js_zuoye_jybz_main_djt)).setText("3");
		click(jybz.findViewById(R.id.btn_js_zuoye_jybz_main_tj));
		// Pressing add twice from exercise 3 adds two entries and moves the number field 3 → 4 →
		// 5, one step per add.
		click(jybz.findViewById(R.id.btn_js_zuoye_jybz_main_tj));
		ListView list = (ListView) jybz.findViewById(R.id.lv_js_zuoye_jybz_main);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("5", text(jybz, R.id.ed_js_zuoye_jybz_main_djt));

		// JsScreens.next below fetches the Sczy activity this click starts.
		click(jybz.findViewById(R.id.btn_js_zuoye_jybz_main_sczy));
		Sczy sczy = next(jybz, Sczy.class);
		String tth = text(sczy, R.id.ed_js_zy_sczy_tth);
		click(sczy.findViewById(R.id.bt_js_zy_sczy_ok));
		assertTrue(sczy.isFinishing());

		Map<String, Object> set = Data.first("zy_zytt", "tth", tth);
		assertEquals(0, Data.integer(set, "bzfs"));
		List<Map<String, Object>> questions = Data.where("zy_zyt", "ttid", set.get("id"));
		assertEquals(2, questions.size());
		// The second question was created for page 12, exercise 4, the number after the first add.
		Map<String, Object> second = Data.first("tk_st", "sth", questions.get(1).get("sth"));
		assertEquals(1, Data.integer(second, "zxks"));
		// The stem joins page 12, exercise 4, a 1 and the usage type chosen above.
		assertTrue(Data.str(second, "tmhtm").contains("P12T4_1_知识应用"));
	}

	@Test
	public void eachExerciseKeepsItsOwnCategory() throws Exception {
		JyBuzhi jybz = open(JyBuzhi.class);
		((EditText) jybz.findViewById(R.id.ed_js_zuoye_jybz_main_ym)).setText("12");
		((EditText) jybz.findViewById(R.id.ed_js_zuoye_jybz_main_djt)).setText("3");
		// Added before any category is picked, so this entry takes the default category.
		click(jybz.findViewById(R.id.btn_js_zuoye_jybz_main_tj));
		click(jybz.findViewById(R.id.ll_js_zuoye_jybz_main_lb));
		pick("教辅");
		// Added after the pick, so only this entry is a 教辅 one; each entry keeps the category
		// active when it was added.
		click(jybz.findViewById(R.id.btn_js_zuoye_jybz_main_tj));
		ListView list = (ListView) jybz.findViewById(R.id.lv_js_zuoye_jybz_main);
		// The default category is 教材.
		assertEquals("类别：教材", text(row(list, 0), R.id.tv_js_zuoye_jybz_item_lx));
		assertEquals("类别：教辅", text(row(list, 1), R.id.tv_js_zuoye_jybz_item_lx));

		click(jybz.findViewById(R.id.btn_js_zuoye_jybz_main_sczy));
		Sczy sczy = next(jybz, Sczy.class);
		String tth = text(sczy, R.id.ed_js_zy_sczy_tth);
		click(sczy.findViewById(R.id.bt_js_zy_sczy_ok));
		List<Map<String, Object>> questions = Data.where("zy_zyt", "ttid", Data.first("zy_zytt", "tth", tth).get("id"));
		// The first question, added under 教材, is stored with stly _0.
		assertEquals("_0", Data.str(Data.first("tk_st", "sth", questions.get(0).get("sth")), "stly"));
	}
}
