/*
 * Exercises remedial practice end to end under Robolectric. A parent picks a weak knowledge point,
 * sets a practice and previews it, then reads a finished task's score and answers. Both the
 * parent's and the student's task lists page 20 at a time. A student sets a practice and starts
 * it, and answers three questions and hands the task in. Each next screen is built from the intent
 * the previous one started, and results are checked both on screen and in the Data tables bjts_rw,
 * lxj_st and tsj.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.xsjz.XsjzLogin;

import server.Data;

/**
 * Remedial practice (学业引导, 补救提升): the parent sets a practice on the child's weak knowledge
 * points and follows the tasks; the student sets one himself, and does and hands in a task.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentSetsAPracticeOnAWeakPoint() throws Exception {
		XsjzLogin.parent("jz01", "xs01");
		YinDaoBjdcActivity points = Robolectric.buildActivity(YinDaoBjdcActivity.class).setup().get();
		ServerRule.settle();
		// 语文 (the first subject): its weak points with the exam, homework and practice rates
		assertEquals("[文言实词]", column(points, R.id.item2bjdc).toString());
		assertEquals("0.7", column(points, R.id.item3bjdc).get(0));
		assertEquals("", column(points, R.id.item5bjdc).get(0));
		((ListView) points.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Row 0 is selected before btBjdcBuzhi is clicked, so the button acts on 文言实词. Its started
		// intent is then fed to YinDaoBzlxActivity.
		points.findViewById(R.id.btBjdcBuzhi).performClick();
		ServerRule.settle();

		YinDaoBzlxActivity set = Robolectric.buildActivity(YinDaoBzlxActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		String title = ((TextView) set.findViewById(R.id.et_biaoti)).getText().toString();
		// Only the end of the prefilled title is asserted. The full text is then the key for
		// finding the saved row in bjts_rw.
		assertTrue(title, title.endsWith("日语文练习sj"));
		set.findViewById(R.id.bt_sure).performClick();
		ServerRule.settle();
		// The saved task belongs to xs01 and has rwly 1, against 2 when the student sets one. Its
		// lxjh links exactly one row in lxj_st.
		Map<String, Object> task = Data.first("bjts_rw", "bt", title);
		assertEquals("xs01", task.get("xsh"));
		assertEquals(1, ((Number) task.get("rwly")).intValue());
		assertEquals(1, Data.where("lxj_st", "lxjh", task.get("lxjh")).size());

		YinDaoShowlxActivity preview = Robolectric.buildActivity(YinDaoShowlxActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		// One question worth 10 points: the preview counts only this practice's questions.
		assertEquals("共1题,第1题10分", ((TextView) preview.findViewById(R.id.xsjz_yd_show_tx)).getText().toString());

		// a second practice: its preview shows its own question only
		YinDaoBjdcActivity.zsdhList.add("YW0701");
		set = Robolectric.buildActivity(YinDaoBzlxActivity.class, new Intent().putExtra("kmh", "01")).setup().get();
		set.findViewById(R.id.bt_sure).performClick();
		ServerRule.settle();
		// With two bjts_rw rows now in kmh 01, the second preview must still show one question,
		// not both practices' questions.
		assertEquals(2, Data.where("bjts_rw", "xsh", "xs01", "kmh", "01").size());
		preview = Robolectric.buildActivity(YinDaoShowlxActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		assertEquals("共1题,第1题10分", ((TextView) preview.findViewById(R.id.xsjz_yd_show_tx)).getText().toString());
	}

	@Test
	public void parentFollowsTheTasksAndSeesADoneOnesResult() throws Exception {
		XsjzLogin.parent("jz01", "xs01");
		YinDaoJdActivity tasks = Robolectric.buildActivity(YinDaoJdActivity.class).setup().get();
		ServerRule.settle();
		// The km_02 button is clicked and settled before rows are read. The three columns line up
		// by row: the first task is unfinished and set by the parent, the second is done and set
		// by the student.
		tasks.findViewById(R.id.btn_bjts_km_02).performClick();
		ServerRule.settle();
		assertEquals("[一元一次方程练习, 有理数练习]", column(tasks, R.id.item2jd).toString());
		assertEquals("[未完成, 已完成]", column(tasks, R.id.item3jd).toString());
		assertEquals("[家长, 学生]", column(tasks, R.id.item6jd).toString());

		((ListView) tasks.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		// Clicking row 1, the finished task, starts YinDaoShowWcqkActivity, whose score and time
		// are read only after settle.
		YinDaoShowWcqkActivity result = Robolectric.buildActivity(YinDaoShowWcqkActivity.class,
				shadowOf(tasks).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		assertEquals("成绩：5", ((TextView) result.findViewById(R.id.tv_lx_chengji)).getText().toString());
		assertEquals("用时：2:5", ((TextView) result.findViewById(R.id.tv_lx_yongshi)).getText().toString());

		// bt_xiangqing starts the answer screen, which is built from the result screen's started
		// intent and shows one 5-point question answered C.
		result.findViewById(R.id.bt_xiangqing).performClick();
		YinDaoShowZxlxAndJxActivity answers = Robolectric.buildActivity(YinDaoShowZxlxAndJxActivity.class,
				shadowOf(result).getNextStartedActivity()).setup().get();
		assertEquals("共1题,第1题5分", ((TextView) answers.findViewById(R.id.xsjz_center)).getText().toString());
		assertEquals("[C]", column(answers, R.id.item4lxcj).toString());
	}

	@Test
	public void moreShowsTheTasksPastTheFirstTwentyEachOnce() throws Exception {
		// Adds fifty bjts_rw rows for xs01 in kmh 01, with ids RW10 to RW149 and titles 练习0 to
		// 练习49, all sharing one bzsj. Their distinct titles are what prove that no row repeats
		// across pages.
		for (int i = 0; i < 50; i++) {
			Data.insert("bjts_rw", "id", "RW1" + i, "xsh", "xs01", "kmh", "01", "bt", "练习" + i, "bzsj",
					"2026-11-01 20:00:00", "zt", 1, "rwly", 2);
		}
		// the parent's 练习监督 and the student's own task list
		XsjzLogin.parent("jz01", "xs01");
		// The same paging check runs on the parent's screen and then, after switching login to the
		// student, on the student's own task list.
		assertTwiceMoreShowsEachTaskOnce(Robolectric.buildActivity(YinDaoJdActivity.class).setup().get());
		XsjzLogin.student("xs01");
		assertTwiceMoreShowsEachTaskOnce(Robolectric.buildActivity(BujiuWdRwActivity.class).setup().get());
	}

	/**
	 * Assumes the list shows exactly the 50 inserted tasks: 20 rows first, 40 after one click on
	 * the last adapter row, then 50 with no title repeated.
	 */
	private static void assertTwiceMoreShowsEachTaskOnce(Activity tasks) throws Exception {
		ServerRule.settle();
		assertEquals(20, column(tasks, R.id.item2jd).size());
		ListView list = (ListView) tasks.findViewById(android.R.id.list);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ServerRule.settle();
		assertEquals(40, column(tasks, R.id.item2jd).size());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ServerRule.settle();
		List<String> titles = column(tasks, R.id.item2jd);
		assertEquals(50, titles.size());
		assertEquals(50, new HashSet<String>(titles).size());
	}

	@Test
	public void studentSetsAPracticeOnAWeakPointAndStartsIt() throws Exception {
		XsjzLogin.student("xs01");
		BujiutishengActivity points = Robolectric.buildActivity(BujiutishengActivity.class).setup().get();
		ServerRule.settle();
		// The student's weak-point screen lists the same 文言实词 point as the parent's.
		assertEquals("[文言实词]", column(points, R.id.item2bjdc).toString());
		((ListView) points.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		points.findViewById(R.id.btBjdcBuzhi).performClick();
		ServerRule.settle();

		BujiutishengLxActivity set = Robolectric.buildActivity(BujiutishengLxActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		// Here bt_sure saves the task and goes straight to YinDaoShowZxlxActivity to start it,
		// where the parent's flow opens a preview.
		set.findViewById(R.id.bt_sure).performClick();
		ServerRule.settle();
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(YinDaoShowZxlxActivity.class.getName(), next.getComponent().getClassName());
		// The task found by xsh and kmh has rwly 2 and a non-null lxjcjh. The same lxjcjh is
		// stored in the znpc_sp preferences under yd_jd_lxjcjh.
		Map<String, Object> task = Data.first("bjts_rw", "xsh", "xs01", "kmh", "01");
		assertEquals(2, ((Number) task.get("rwly")).intValue());
		assertNotNull(task.get("lxjcjh"));
		assertEquals(task.get("lxjcjh"), prefs().getString("yd_jd_lxjcjh", null));
		// the textbook of the point comes from the student's grade
		assertEquals("RJ", Data.first("tsj", "rwid", task.get("id")).get("bbh"));
	}

	@Test
	public void studentDoesATaskAndHandsItIn() throws Exception {
		XsjzLogin.student("xs01");
		BujiuWdRwActivity tasks = Robolectric.buildActivity(BujiuWdRwActivity.class).setup().get();
		ServerRule.settle();
		// The km_02 list is chosen, and its row 0 opens the answering screen at question 1 of 3.
		// The test ends by checking task RW001's zt.
		tasks.findViewById(R.id.btn_bjts_km_02).performClick();
		ServerRule.settle();
		((ListView) tasks.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		YinDaoShowZxlxActivity practice = Robolectric.buildActivity(YinDaoShowZxlxActivity.class,
				shadowOf(tasks).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		TextView title = (TextView) practice.findViewById(R.id.xsjz_center);
		assertEquals("共3题,第1题5分", title.getText().toString());

		((RadioButton) practice.findViewById(R.id.RadioButtonB)).setChecked(true);
		// Each save answers the current question and moves on: single choice B, then true/false
		// marked wrong, then the written answer x=7.
		practice.findViewById(R.id.xsjz_yd_show_bt_baocun_dt).performClick();
		ServerRule.settle();
		assertEquals("共3题,第2题5分", title.getText().toString());
		((RadioButton) practice.findViewById(R.id.RadioButtonWrong)).setChecked(true);
		practice.findViewById(R.id.xsjz_yd_show_bt_baocun_dt).performClick();
		ServerRule.settle();
		((EditText) practice.findViewById(R.id.et_jieda)).setText("x=7");
		practice.findViewById(R.id.xsjz_yd_show_bt_baocun_dt).performClick();
		ServerRule.settle();

		// Hand-in asks for confirmation. Only the positive button of the latest dialog submits,
		// and only then is the result screen started.
		practice.findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		YinDaoShowWcqkActivity result = Robolectric.buildActivity(YinDaoShowWcqkActivity.class,
				shadowOf(practice).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		// 单选对 5 分, 判断错 0 分, 主观题待批改 0 分
		assertEquals("成绩：5", ((TextView) result.findViewById(R.id.tv_lx_chengji)).getText().toString());
		assertEquals("满分：20", ((TextView) result.findViewById(R.id.tv_lx_manfen)).getText().toString());
		assertEquals(2, ((Number) Data.first("bjts_rw", "id", "RW001").get("zt")).intValue());
	}

	/**
	 * Reads the znpc_sp preferences of the Robolectric application, where the practice screen left
	 * yd_jd_lxjcjh.
	 */
	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
	}

	/**
	 * Builds each data row anew with getView, skipping footer views, and takes one TextView's text
	 * from it.
	 */
	private static List<String> column(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<String>();
		int n = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
