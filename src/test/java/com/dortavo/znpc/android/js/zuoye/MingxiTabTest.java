/*
 * Drives the teacher's homework-detail screen through the JsScreens helpers. Each test logs in as
 * js01, opens MingxiTab, changes one picker, and reads rows of the student ListView by view id.
 * The first test then taps a student row and follows it to the MingxiXq screen. There it checks
 * the answer list and the next-student button. The second test switches class and finds a student
 * by name instead of by position.
 */
package com.dortavo.znpc.android.js.zuoye;

import static com.dortavo.znpc.android.js.JsScreens.click;
import static com.dortavo.znpc.android.js.JsScreens.next;
import static com.dortavo.znpc.android.js.JsScreens.open;
import static com.dortavo.znpc.android.js.JsScreens.pick;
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
 * Each student's results of a homework set (MingxiTab) and one student's answers (MingxiXq).
 */
@RunWith(RobolectricTestRunner.class)
public class MingxiTabTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		// Caches are cleared first, before the js01 login that every test in this class relies on.
		JsScreens.clearCaches();
		ServerRule.login("js01");
	}

	@Test
	public void studentsScoresAndAStudentsAnswers() throws Exception {
		MingxiTab mingxi = open(MingxiTab.class);
		// Tapping the set's layout comes before pick, which chooses the entry with text 15310; the
		// field beside the layout then shows that choice.
		click(mingxi.findViewById(R.id.layout_js_zy_mx_tt));
		pick("15310");
		assertEquals("15310", text(mingxi, R.id.ed_js_zy_mx_tt));
		ListView students = (ListView) mingxi.findViewById(R.id.lv_zuoye_mingxi_student);
		// Three students are listed. The first two have scores 5 and 7, and the third shows 未交, so
		// a row is still kept for that student.
		assertEquals(3, students.getAdapter().getCount());
		assertEquals("5", text(row(students, 0), R.id.ed_js_zy_mx_cj_item));
		assertEquals("李小红", text(row(students, 1), R.id.ed_js_zy_mx_xm_item));
		assertEquals("7", text(row(students, 1), R.id.ed_js_zy_mx_cj_item));
		assertEquals("未交", text(row(students, 2), R.id.ed_js_zy_mx_cj_item));

		// Clicking row 1 (李小红) starts MingxiXq from mingxi, and next returns that screen so its
		// views can be read.
		click(students, 1);
		MingxiXq xq = next(mingxi, MingxiXq.class);
		assertEquals("李小红", text(xq, R.id.ed_js_zy_mx_ksh));
		ListView answers = (ListView) xq.findViewById(R.id.lv_zuoye_mx);
		assertEquals(3, answers.getAdapter().getCount());
		// Index 1 of the answer list shows its score in formatted text, 2.0 behind the 成绩： label.
		assertEquals("成绩：2.0", text(row(answers, 1), R.id.ed_js_zy_mx_item_cj));
		// The next button changes the same MingxiXq instance to the following student, 王小刚; no new
		// screen is fetched.
		click(xq.findViewById(R.id.btn_js_zuoye_mingxi_student_main_next));
		assertEquals("王小刚", text(xq, R.id.ed_js_zy_mx_ksh));
	}

	@Test
	public void anotherClassShowsItsOwnSets() throws Exception {
		MingxiTab mingxi = open(MingxiTab.class);
		click(mingxi.findViewById(R.id.layout_js_zy_mx_bj));
		pick("初一年级初一(2)班");
		// Only the class is changed, yet the set field becomes 15410, so the set shown follows the
		// chosen class.
		assertEquals("15410", text(mingxi, R.id.ed_js_zy_mx_tt));
		ListView students = (ListView) mingxi.findViewById(R.id.lv_zuoye_mingxi_student);
		String zhao = null;
		// The row is found by name rather than position, so the order of that class's students
		// does not matter; if no row matches, zhao stays null and the assert fails.
		for (int i = 0; i < students.getAdapter().getCount(); i++) {
			if ("赵小丽".equals(text(row(students, i), R.id.ed_js_zy_mx_xm_item))) {
				zhao = text(row(students, i), R.id.ed_js_zy_mx_cj_item);
			}
		}
		assertEquals("8", zhao);
	}
}
