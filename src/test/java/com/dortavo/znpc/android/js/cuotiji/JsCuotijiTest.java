/*
 * Both tests log in as js01 and open JsCuotijiActivity with the subject and class lists the 学业 tab
 * passes. The first test reads the error question list, opens one question's student list from the
 * started intent, and loads that question's text. The second test passes two subjects, picks 数学
 * from the drop-down menu, and checks that the class and the list follow that subject. Each server
 * step is followed by a settle.
 */
package com.dortavo.znpc.android.js.cuotiji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsScreens;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * A subject teacher's class error questions (错题集): the questions of an exam below full class
 * marks, then the students who lost marks on one.
 */
@RunWith(RobolectricTestRunner.class)
public class JsCuotijiTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void classErrorQuestionsShowTheStudentsWhoLostMarks() throws Exception {
		ServerRule.login("js01");
		// what the 学业 tab passes: js01 teaches mathematics in 初一(1)班 and 初一(2)班
		Vrkkm km = new Vrkkm();
		// Exam 101, school 1001, subject 02. These must match the class entries below.
		km.setTesth(101);
		km.setXxh(1001);
		km.setKmh("02");
		km.setKmmc("数学");
		ArrayList<Vrkkm> kms = new ArrayList<Vrkkm>();
		kms.add(km);
		ArrayList<Vrkkmbj> bjs = new ArrayList<Vrkkmbj>();
		// Builds classes 1 and 2 of 初一 for subject 02, with xdh 2 and njh 7. bjh is a short, so
		// the loop counter is one too.
		for (short bjh = 1; bjh <= 2; bjh++) {
			Vrkkmbj bj = new Vrkkmbj();
			bj.setTesth(101);
			bj.setXxh(1001);
			bj.setKmh("02");
			bj.setXdh((short) 2);
			bj.setNjh((short) 7);
			bj.setBjh(bjh);
			bj.setBjmc("初一(" + bjh + ")班");
			bjs.add(bj);
		}
		JsCuotijiActivity list = Robolectric.buildActivity(JsCuotijiActivity.class,
				new Intent().putExtra("vrkkmList", kms).putExtra("vrkkmbjList", bjs)).setup().get();
		ServerRule.settle();
		ListView lv = (ListView) list.findViewById(R.id.js_ctj_list);
		// every question of exam 101 is below full class marks in 初一(1)班
		assertEquals(8, lv.getCount());
		// Row index 1 is the second question, labeled 第2题.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("第2题", text(row, R.id.item1jsctj));
		assertEquals("有理数\n", text(row, R.id.item2jsctj));
		// The rate is the average over full marks: 3.33 / 5 ≈ 0.67. Only the start of the text is
		// checked.
		assertEquals(true, text(row, R.id.item3jsctj).startsWith("班得分率：0.67\n 班平均分:3.33\n 满分:5"));

		// Clicking row 1 starts JsCuotijiXqActivity, which is built from that started intent so it
		// gets the question's extras.
		shadowOf(lv).performItemClick(1);
		JsCuotijiXqActivity students = Robolectric
				.buildActivity(JsCuotijiXqActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		ListView who = (ListView) students.findViewById(android.R.id.list);
		// One student lost marks on this question, with a score of 0.
		assertEquals(1, who.getCount());
		View first = who.getAdapter().getView(0, null, who);
		assertEquals("张小明", text(first, R.id.item2ctjxqjs));
		assertEquals("0", text(first, R.id.item3ctjxqjs));

		// bt_stzt loads the question HTML, which starts with "题目:".
		students.findViewById(R.id.bt_stzt).performClick();
		ServerRule.settle();
		ShadowWebView question = shadowOf((android.webkit.WebView) students.findViewById(R.id.wb_js_ctj_mx_stjx));
		assertEquals(true, question.getLastLoadDataWithBaseURL().data.startsWith("题目:<p>计算 (-2)³ 的结果是"));
	}

	@Test
	public void anotherSubjectTakesItsOwnClass() throws Exception {
		ServerRule.login("js01");
		// a teacher of 语文 in 初一(2)班 and of 数学 in 初一(1)班, in the order the 学业 tab passes them
		ArrayList<Vrkkm> kms = new ArrayList<Vrkkm>();
		ArrayList<Vrkkmbj> bjs = new ArrayList<Vrkkmbj>();
		// Each entry gives the subject code, the subject name and the class number. 语文 comes
		// first, so it is shown before any pick.
		String[][] taught = { { "01", "语文", "2" }, { "02", "数学", "1" } };
		for (String[] t : taught) {
			Vrkkm km = new Vrkkm();
			km.setTesth(101);
			km.setXxh(1001);
			km.setKmh(t[0]);
			km.setKmmc(t[1]);
			kms.add(km);
			Vrkkmbj bj = new Vrkkmbj();
			bj.setTesth(101);
			bj.setXxh(1001);
			bj.setKmh(t[0]);
			bj.setXdh((short) 2);
			bj.setNjh((short) 7);
			bj.setBjh(Short.parseShort(t[2]));
			bj.setBjmc("初一(" + t[2] + ")班");
			bjs.add(bj);
		}
		JsCuotijiActivity list = Robolectric.buildActivity(JsCuotijiActivity.class,
				new Intent().putExtra("vrkkmList", kms).putExtra("vrkkmbjList", bjs)).setup().get();
		ServerRule.settle();
		// Clicking the subject area opens the drop-down menu, and JsScreens.pick clicks the item
		// whose title is 数学.
		list.findViewById(R.id.js_layout_km).performClick();
		JsScreens.pick("数学");
		// After the pick, the class field shows 数学's class, 初一(1)班, and the list shows its 8
		// questions.
		assertEquals("初一(1)班", text(list.findViewById(android.R.id.content), R.id.ed_js_pop_bj));
		assertEquals(8, ((ListView) list.findViewById(R.id.js_ctj_list)).getCount());
	}

	/**
	 * Reads the text of a TextView with this id found under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
