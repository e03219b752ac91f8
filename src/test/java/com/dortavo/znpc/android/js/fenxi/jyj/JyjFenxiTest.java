/*
 * Opens the education bureau's analysis screens directly, logged in as jyj01, with the same extras
 * their host passes, and checks one school's score book, borderline list and grade summary for a
 * single subject. open builds each intent with fixed school, exam and subject values, runs the
 * lifecycle and settles server work before the test reads any view. Rows are bound fresh through
 * the list adapter.
 */
package com.dortavo.znpc.android.js.fenxi.jyj;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * The education bureau's analysis of one school (第一中学, exam 初一上月考, 数学), as its 学业 tab opens it
 * through FenxiMainActivity, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JyjFenxiTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		ServerRule.login("jyj01");
	}

	private static <T extends Activity> T open(Class<T> screen) throws Exception {
		Intent intent = new Intent();
		// The same five extras, with the same types, that FenxiMainActivityTest checks the host
		// hands to its tabs.
		intent.putExtra("xdh", (short) 2);
		intent.putExtra("xxh", 1001);
		intent.putExtra("testh", 102);
		intent.putExtra("kmh", "02");
		intent.putExtra("xxmc", "第一中学");
		// The extras must be in the intent before the build, since setup() runs onCreate at once.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ServerRule.settle();
		return activity;
	}

	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void schoolScoreBookShowsTheSubjectAndPercentiles() throws Exception {
		Activity screen = open(JyjFenxiCjcActivity.class);
		// The school name passed in as xxmc is shown as the title.
		assertEquals("第一中学", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals(4, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		View first = row(screen, 0);
		assertEquals("赵小丽", text(first, R.id.tv_njz_fx_cjc_xm));
		// The percentile has one decimal here, while the borderline list shows two.
		assertEquals("25.0%", text(first, R.id.tv_njz_fx_cjc_xbfw));
		// Each subject score is a child view of layout_njz_fx_cjc_km; child 0 is the subject
		// passed as kmh.
		View score = ((LinearLayout) first.findViewById(R.id.layout_njz_fx_cjc_km)).getChildAt(0);
		assertEquals("数学", text(score, R.id.tv_njz_fx_km_km));
		assertEquals("111", text(score, R.id.tv_njz_fx_km_km_mc));
	}

	@Test
	public void schoolBorderlineStudentsOfTheSubject() throws Exception {
		Activity screen = open(JyjFenxiLjsActivity.class);
		assertEquals(2, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		View second = row(screen, 1);
		assertEquals("李小红", text(second, R.id.tv_njz_fx_pks_xm));
		// Two decimals, the same format the grade head's borderline list uses.
		assertEquals("75.00%", text(second, R.id.tv_njz_fx_pks_pkkm));
	}

	@Test
	public void gradeSummaryOfTheSubject() throws Exception {
		Activity screen = open(JyjFenxiNjzbActivity.class);
		assertEquals(3, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		View grade = row(screen, 0);
		// Row 0 is the whole grade, labelled by subject name and 全年级.
		assertEquals("数学 全年级", text(grade, R.id.tv_njz_fx_njzb_km));
		assertEquals("92.25", text(grade, R.id.tv_njz_fx_njzb_pjf));
		assertEquals("75.0%", text(grade, R.id.tv_njz_fx_njzb_jgl));
		assertEquals("25.0%", text(grade, R.id.tv_njz_fx_njzb_yxl));
	}

	@Test
	public void classRowShowsTheSchoolsAverageBesideItsOwn() throws Exception {
		Activity screen = open(JyjFenxiNjzbActivity.class);
		View cls = row(screen, 1);
		assertEquals("数学 初一(1)班", text(cls, R.id.tv_njz_fx_njzb_km));
		// Row 1 is the first class row, labelled by subject and class name.
		assertEquals("86.0", text(cls, R.id.tv_njz_fx_njzb_pjf));
		// pjf1 holds the school-wide average, equal to the grade row's pjf, beside the class's own
		// 86.0.
		assertEquals("92.25", text(cls, R.id.tv_njz_fx_njzb_pjf1));
	}
}
