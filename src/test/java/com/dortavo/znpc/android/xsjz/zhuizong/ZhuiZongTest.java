/*
 * Checks the tracking screens for xs01. The tab host starts no activity of its own, and the
 * subject screen lists subject 02's exams latest first. The knowledge-point screen passes a
 * point's name when it opens that point's exams. Each tab screen is built directly, not through
 * the host.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * The student centre's tracking: the tab host opens no screen of its own, a subject's
 * exams latest first, and the knowledge points opening a point's exams.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhuiZongTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void subjectTrackingShowsTheChosenSubjectsExams() throws Exception {
		ServerRule.login("xs01");
		Activity host = Robolectric.buildActivity(ZhuiZongMActivity.class).setup().get();
		// the tabs' screens are the tab contents, not screens started on top of the tab host
		assertNull(shadowOf(host).getNextStartedActivity());

		Activity a = Robolectric.buildActivity(KeMuZzActivity.class).setup().get();
		ServerRule.settle();
		assertEquals("数学", ((Button) a.findViewById(R.id.btn_kmzz_km_02)).getText().toString());
		// The km_02 button, labelled 数学, loads two exams, and row 0 is exam 102 with 96.00.
		a.findViewById(R.id.btn_kmzz_km_02).performClick();
		ServerRule.settle();
		ListView exams = (ListView) a.findViewById(android.R.id.list);
		assertEquals(2, exams.getAdapter().getCount());
		View latest = exams.getAdapter().getView(0, null, exams);
		// item1zzkm joins the exam number and the exam name with a colon.
		assertEquals("102:初一上月考", text(latest, R.id.item1zzkm));
		assertEquals("96.00", text(latest, R.id.item2zzkm));
	}

	@Test
	public void knowledgePointOpensItsExamsUnderItsName() throws Exception {
		ServerRule.login("xs01");
		Activity a = Robolectric.buildActivity(ZSdZzActivity.class).setup().get();
		ServerRule.settle();
		ListView points = (ListView) a.findViewById(android.R.id.list);
		// Five points are listed, and row 0, 字音字形, is the one clicked.
		assertEquals(5, points.getAdapter().getCount());
		assertEquals("字音字形", text(points.getAdapter().getView(0, null, points), R.id.item2ctj));
		points.performItemClick(points.getAdapter().getView(0, null, points), 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ZSdZzXqActivity.class.getName(), intent.getComponent().getClassName());
		// zsdmc and zsdid both carry 字音字形, so the detail screen receives the name in each extra.
		assertEquals("字音字形", intent.getStringExtra("zsdmc"));
		assertEquals("字音字形", intent.getStringExtra("zsdid"));
	}
}
