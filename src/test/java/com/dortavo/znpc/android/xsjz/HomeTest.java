/*
 * Builds the student's and the parent's home screens and follows the intents their buttons start.
 * The tests check what the analysis screen receives in its listKs extra, and that a
 * function-control value in sysparam hides buttons. Each test logs in first, and any data or
 * preferences are in place before buildActivity.
 */
package com.dortavo.znpc.android.xsjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.xsjz.hudong.XueYeHuDongActivity;

import server.Data;

/**
 * The student's and the parent's home screens: 学业分析 opens the analysis with the exams of the
 * student (the parent's chosen child), the other buttons their screens, and the features the
 * school turns off are hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void studentOpensTheAnalysisWithHisExamsAndTheForum() throws Exception {
		// The preferences stored here must exist before the screen is built.
		XsjzLogin.student("xs01");
		XsMainActivity home = Robolectric.buildActivity(XsMainActivity.class).setup().get();
		home.findViewById(R.id.btFengXi).performClick();
		ServerRule.settle();
		// getNextStartedActivity hands out started intents in order and removes each one, so the
		// call at the forum tap returns the forum intent and not this one.
		Intent analysis = shadowOf(home).getNextStartedActivity();
		assertEquals(XyFengXiActivity2.class.getName(), analysis.getComponent().getClassName());
		// names keeps the list order, so this checks both the exams and their order.
		assertEquals("[初一上月考, 初一上期中考试]", names(analysis));

		home.findViewById(R.id.btHuDong).performClick();
		assertEquals(XueYeHuDongActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void parentsHomeIsForTheChosenChild() throws Exception {
		ServerRule.login("jz01", 1);
		JzMainActivity home = Robolectric.buildActivity(JzMainActivity.class).setup().get();
		// No XsjzLogin call stored a studentId in this test, yet after setup the preferences hold
		// the child xs04.
		assertEquals("xs04", RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE)
				.getString("studentId", null));
		home.findViewById(R.id.btFengXi).performClick();
		ServerRule.settle();
		Intent analysis = shadowOf(home).getNextStartedActivity();
		// The parent's analysis receives the two exams of that child.
		assertEquals(2, ((List<?>) analysis.getSerializableExtra("listKs")).size());
	}

	@Test
	public void hidesTheFeaturesTheSchoolTurnsOff() throws Exception {
		// 功能控制串: 分析 追踪 错题集 题库 作业 预警 提升 互动; only 互动 on
		Data.insert("sysparam", "xtdm", "znpc", "mkdm", "android", "key", "funcctrl", "value", "00000001");
		XsjzLogin.student("xs01");
		XsMainActivity home = Robolectric.buildActivity(XsMainActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.btFengXi).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tvCTiJi).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.btZuoye).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btHuDong).getVisibility());
	}

	/**
	 * Formats the testmc of each exam in listKs as "[a, b]", like List.toString, adding the
	 * separator only after the first name. An empty list gives "[]", and a non-Vxsks element fails
	 * the cast.
	 */
	private static String names(Intent analysis) {
		StringBuilder s = new StringBuilder();
		for (Object o : (List<?>) analysis.getSerializableExtra("listKs")) {
			s.append(s.length() == 0 ? "" : ", ").append(((Vxsks) o).getTestmc());
		}
		return "[" + s + "]";
	}
}
