/*
 * Covers xs01's error collection in subject 02: the question list and its below-60% filter, and
 * marking a question mastered from its detail screen so it leaves the list. It also marks the
 * question picked from the detail screen's popup menu, and checks that the knowledge-point
 * statistics open their questions. setUp logs in and stores defaultKmh 02 in the znpc_sp
 * preferences before any screen is built. Mastery is checked on ctj rows in Data, whose ids follow
 * the form errorId builds.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;

/**
 * The student's error collection (错题集) by question and its statistics by knowledge point, over
 * xs01's mathematics exam questions.
 */
@RunWith(RobolectricTestRunner.class)
public class XsjzCtjTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		ServerRule.login("xs01");
		// commit writes the preference synchronously, so it is in place before the test's first
		// screen is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02")
				.commit();
	}

	@Test
	public void aQuestionLostMarksOnIsMarkedMastered() throws Exception {
		ActivityController<XsjzCtjPxActivity> controller = Robolectric.buildActivity(XsjzCtjPxActivity.class).setup();
		XsjzCtjPxActivity list = controller.get();
		ServerRule.settle();
		ListView lv = (ListView) list.findViewById(R.id.lv_xsjz_cuotiji_px);
		// Seven questions before filtering, three after.
		assertEquals(7, lv.getCount());

		// only the questions scored below 60%
		list.findViewById(R.id.btn_ctj_px_gd).performClick();
		// The filter is the latest AlertDialog. The 60% radio must be checked before the positive
		// button applies it.
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) filter.findViewById(R.id.rb_xsjz_ctj_px_del_60)).setChecked(true);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		lv = (ListView) list.findViewById(R.id.lv_xsjz_cuotiji_px);
		assertEquals(3, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("初一上期中考试", text(row, R.id.tv_xsjz_cuotiji_px_item_ks));
		assertEquals("2", text(row, R.id.tv_xsjz_cuotiji_px_item_xth));

		// Clicking row 0 starts the detail screen, and its intent is used to build
		// CopyOfCtjPxMingxiActivity.
		shadowOf(lv).performItemClick(0);
		CopyOfCtjPxMingxiActivity detail = Robolectric
				.buildActivity(CopyOfCtjPxMingxiActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		assertEquals("题目：2", text(detail.getWindow().getDecorView(), R.id.tv_top_title));
		String html = shadowOf((WebView) detail.findViewById(R.id.wb_ctj_px_mx_stjx)).getLastLoadDataWithBaseURL().data;
		assertEquals(true, html.startsWith("题目:<p>计算 (-2)³ 的结果是"));
		detail.findViewById(R.id.btn_ctj_px_mx_stjx_bjzw).performClick();
		ServerRule.settle();
		// The toast and the ctj row for exam 101, kmh 02, question 2 and xs01 both show the mark
		// took effect, with zwzt set to 1.
		assertEquals("标记掌握！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Data.first("ctj", "id", "ks101-02-2-xs01").get("zwzt"));

		// back in the list, which no longer holds the mastered question
		controller.pause().stop().restart().start().resume();
		ServerRule.settle();
		assertEquals(2, ((ListView) list.findViewById(R.id.lv_xsjz_cuotiji_px)).getCount());
	}

	@Test
	public void theQuestionPickedFromTheListIsTheOneMarkedMastered() throws Exception {
		XsjzCtjPxActivity list = Robolectric.buildActivity(XsjzCtjPxActivity.class).setup().get();
		ServerRule.settle();
		ListView lv = (ListView) list.findViewById(R.id.lv_xsjz_cuotiji_px);
		shadowOf(lv).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<DataKmSt> questions = (List<DataKmSt>) open.getSerializableExtra("zsdList");
		CopyOfCtjPxMingxiActivity detail = Robolectric.buildActivity(CopyOfCtjPxMingxiActivity.class, open).setup()
				.get();
		ServerRule.settle();

		// 题目列表: the second question, then 标记掌握
		detail.findViewById(R.id.btn_top_ok).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list);
		// Item 1 of the popup's js_pop_list picks the second question. The mark must therefore
		// land on questions.get(1) and leave questions.get(0) at zwzt 0.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		ServerRule.settle();
		detail.findViewById(R.id.btn_ctj_px_mx_stjx_bjzw).performClick();
		ServerRule.settle();
		assertEquals("标记掌握！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Data.first("ctj", "id", errorId(questions.get(1))).get("zwzt"));
		assertEquals(0, Data.first("ctj", "id", errorId(questions.get(0))).get("zwzt"));
	}

	/**
	 * Joins ks, testh, kmh and xth with dashes and appends -xs01. For exam 101, kmh 02, question 2
	 * this gives ks101-02-2-xs01.
	 */
	private static String errorId(DataKmSt q) {
		return "ks" + q.getTesth() + "-" + q.getKmh() + "-" + q.getXth() + "-xs01";
	}

	@Test
	public void knowledgePointStatisticsOpenTheirQuestions() throws Exception {
		// the student home keeps the student in the preferences
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("studentId", "xs01")
				.commit();
		XsjzCtjTjActivity stats = Robolectric.buildActivity(XsjzCtjTjActivity.class).setup().get();
		ServerRule.settle();
		// The button for kmh 02 is labelled 数学, and clicking it loads three knowledge points.
		Button maths = (Button) stats.findViewById(R.id.btn_zsdzz_km_02);
		assertEquals("数学", maths.getText().toString());
		maths.performClick();
		ServerRule.settle();
		ListView lv = (ListView) stats.findViewById(android.R.id.list);
		assertEquals(3, lv.getCount());
		// Row 2, 几何图形初步, shows 4 in item5ctj, and clicking it opens a list of the same 4
		// questions.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("几何图形初步", text(row, R.id.item2ctj));
		assertEquals("0.76", text(row, R.id.item3ctj));
		assertEquals("4", text(row, R.id.item5ctj));

		shadowOf(lv).performItemClick(2);
		XsjzCtjTjXqActivity questions = Robolectric
				.buildActivity(XsjzCtjTjXqActivity.class, shadowOf(stats).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		ListView q = (ListView) questions.findViewById(android.R.id.list);
		assertEquals(4, q.getCount());
		// The exam name and the first question's HTML are read from the detail screen's own views.
		assertEquals("初一上期中考试", text(questions.getWindow().getDecorView(), R.id.tv_xsjz_ctj_xq_tmmc));
		assertEquals("题目:<p>已知线段 AB=10cm，点 C 在线段 AB 上，AC=6cm，M 是 AB 的中点，求 MC 的长。</p>",
				shadowOf((WebView) questions.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
