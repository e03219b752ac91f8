package com.dortavo.znpc.android.xueye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.xsjz.xxk.ctj.CtjTjMingxiActivity;
import com.dortavo.znpc.android.xsjz.zhuizong.ZSdZzXqActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.view.ChartView;

/**
 * Tracking a subject of the 学业 tab: the subject's exams with the chart of the school
 * percentile and of the above-average rate that the screen computes, the knowledge points weakest
 * first, a point's exams with the rate the screen averages per exam; and the error statistics of a
 * subject.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhuizhongTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static Intent subject(Class<?> screen, String kmh, String mc) {
		Tkmbase km = new Tkmbase();
		km.setKmh(kmh);
		km.setMc(mc);
		return new Intent().setClassName("com.dortavo.yxx.android", screen.getName()).putExtra("km", km)
				.putExtra("ksh", "xs01");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** the chart page (ichart/ichart.html) has loaded: the chart waiting for it is drawn */
	private static void pageLoaded(ChartView chart) {
		shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/ichart/ichart.html");
	}

	/** the values of the line of the chart drawn last */
	private static double[] chartValues(ChartView chart) {
		String js = shadowOf(chart).getLastLoadedUrl();
		Matcher m = Pattern.compile("\"values\":\\[([^\\]]*)\\]").matcher(js);
		assertTrue(js, m.find());
		String[] parts = m.group(1).split(",");
		double[] values = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Double.parseDouble(parts[i]);
		}
		return values;
	}

	@Test
	public void subjectTrackingShowsTheExamsOldestFirstWithTheirCharts() throws Exception {
		ServerRule.login("xs01");
		Activity a = Robolectric.buildActivity(Zhuizhong_KemuActivity.class, subject(Zhuizhong_KemuActivity.class, "02", "数学"))
				.setup().get();
		ServerRule.settle();
		assertEquals("数学", ((TextView) a.findViewById(R.id.edTitleText)).getText().toString());
		ListView exams = (ListView) a.findViewById(R.id.lv_xqcj_show);
		assertEquals(2, exams.getAdapter().getCount());
		View first = exams.getAdapter().getView(0, null, exams);
		assertEquals("初一上期中考试(101考试)", text(first, R.id.tv_xqks));
		assertEquals("105", text(first, R.id.tv_cj));
		assertEquals("93", text(first, R.id.tv_xjf));
		ChartView chart = (ChartView) a.findViewById(R.id.chartview);
		pageLoaded(chart);
		// 校百分位 in percent: 2 of the 3 other students of the school scored lower in both exams
		assertArrayEquals(new double[] { 66.67, 66.67 }, chartValues(chart), 1e-9);

		// 超均率 = (score - school average) / school average: (105-93)/93 and (96-92.25)/92.25
		((ToggleButton) a.findViewById(R.id.tb_xueye_kmzz_toggle)).setChecked(true);
		assertArrayEquals(new double[] { 0.13, 0.04 }, chartValues(chart), 1e-6);
	}

	/** the position of the row whose view id shows text */
	private static int row(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(text(list.getAdapter().getView(i, null, list), id))) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void knowledgePointsAreListedWeakestFirstAndOpenTheirExams() throws Exception {
		ServerRule.login("xs01");
		Activity a = Robolectric.buildActivity(Zhuizhong_ZhishidianActivity.class,
				subject(Zhuizhong_ZhishidianActivity.class, "02", "数学")).setup().get();
		ServerRule.settle();
		assertEquals("初中", ((TextView) a.findViewById(R.id.btn_zz_zsd_xd)).getText().toString());
		ListView points = (ListView) a.findViewById(R.id.list);
		assertEquals(4, points.getAdapter().getCount());
		View weakest = points.getAdapter().getView(0, null, points);
		assertEquals("有理数", text(weakest, R.id.item2ctj));
		assertEquals("0.5", text(weakest, R.id.item3ctj));
		assertEquals("1", text(weakest, R.id.item4ctj));
		int geometry = row(points, R.id.item2ctj, "几何图形初步");
		points.performItemClick(points.getAdapter().getView(geometry, null, points), geometry, geometry);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ZSdZzXqActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("几何图形初步", intent.getStringExtra("zsdmc"));
		assertEquals((short) 2, intent.getShortExtra("xdh", (short) 0));

		Activity xq = Robolectric.buildActivity(ZSdZzXqActivity.class, intent).setup().get();
		ServerRule.settle();
		ListView tests = (ListView) xq.findViewById(android.R.id.list);
		assertEquals(2, tests.getAdapter().getCount());
		int monthly = row(tests, R.id.tv_fenxi_zsdzz_ks, "初一上月考");
		View exam = tests.getAdapter().getView(monthly, null, tests);
		assertEquals("4、6、8", text(exam, R.id.tv_fenxi_zsdzz_th));
		// the exam's rate is the mean of its questions' rates: (0/5 + 5/10 + 32/40) / 3
		assertEquals("0.43", text(exam, R.id.tv_fenxi_zsdzz_dfl));
	}

	@Test
	public void errorStatisticsListThePointsOfTheWrongQuestionsAndOpenThem() throws Exception {
		ServerRule.login("xs01");
		Activity a = Robolectric.buildActivity(Cuotiji_TongjiActivity.class,
				subject(Cuotiji_TongjiActivity.class, "02", "数学")).setup().get();
		ServerRule.settle();
		ListView points = (ListView) a.findViewById(R.id.list);
		int geometry = row(points, R.id.item2ctj, "几何图形初步");
		View row = points.getAdapter().getView(geometry, null, points);
		// the mean score rate of its four wrong questions: (34/40 + 0/5 + 5/10 + 32/40) / 4
		assertEquals("54.0%", text(row, R.id.item3ctj));
		assertEquals("4", text(row, R.id.item5ctj));
		points.performItemClick(row, geometry, geometry);
		ServerRule.settle();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CtjTjMingxiActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, ((java.util.List<?>) intent.getSerializableExtra("zsdList")).size());
	}
}
