/*
 * Starts the score overview directly with an intent that carries one exam, then checks one subject
 * row's score and averages. Tapping that row must start XiaotiMActivity with the exam number, the
 * student and the subject in its extras. The exams come from the same XscxService call the home
 * screen would use, with the first one dropped.
 */
package com.dortavo.znpc.android.xsjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.xsjz.xxk.XiaotiMActivity;

import eb.client.ClientFactory;

/**
 * The exam score overview of the student centre: the exams the home screen passes, each
 * subject's score with the class, school and city averages, and a subject opening its sub-question
 * analysis.
 */
@RunWith(RobolectricTestRunner.class)
public class XyFengXiActivity2Test {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void showsThePassedExamAndOpensTheSubjectAnalysis() throws Exception {
		ServerRule.login("xs01");
		// the home screen passes the exams of the current stage; here only the mid-term
		List<Vxsks> exams = new ArrayList<Vxsks>(ClientFactory.createService(XscxService.class).getXsKs("xs01", (short) 2));
		// HomeTest shows the order [初一上月考, 初一上期中考试], so removing index 0 leaves only the mid-term.
		exams.remove(0);
		// The list is cast to Serializable so that putExtra stores it as one serializable extra
		// under listKs.
		Intent intent = new Intent().setClassName("com.dortavo.yxx.android", XyFengXiActivity2.class.getName())
				.putExtra("listKs", (Serializable) exams);
		XyFengXiActivity2 a = Robolectric.buildActivity(XyFengXiActivity2.class, intent).setup().get();
		ServerRule.settle();
		// The exam picker button shows the name of the only exam passed in.
		assertEquals("初一上期中考试", ((TextView) a.findViewById(R.id.btXialak)).getText().toString());
		ListView list = a.getListView();
		assertEquals(4, list.getAdapter().getCount());
		// getView builds the row at position 1, which is the 数学 row, without the list having to
		// lay it out.
		View math = list.getAdapter().getView(1, null, list);
		assertEquals("数学", ((TextView) math.findViewById(R.id.imgfx)).getText().toString());
		assertEquals("105", ((TextView) math.findViewById(R.id.chengji)).getText().toString());
		// The class average keeps two decimals here, while the city average of 93 is shown without
		// any.
		assertEquals("班均分:85.67", ((TextView) math.findViewById(R.id.banjfs)).getText().toString());
		assertEquals("市均分:93", ((TextView) math.findViewById(R.id.sqjfs)).getText().toString());

		// The tap goes through the list's item-click path with position 1, the same row that was
		// checked above.
		list.performItemClick(math, 1, 1);
		Intent xiaoti = shadowOf(a).getNextStartedActivity();
		assertEquals(XiaotiMActivity.class.getName(), xiaoti.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing testh would fail here rather than pass
		// quietly.
		assertEquals(101, xiaoti.getIntExtra("testh", 0));
		assertEquals("xs01", xiaoti.getStringExtra("ksh"));
		// kmhh carries the subject code "02", and kmmc carries its name.
		assertEquals("02", xiaoti.getStringExtra("kmhh"));
		assertEquals("数学", xiaoti.getStringExtra("kmmc"));
	}
}
