/*
 * Opens the marking list, picks set 15310, and checks each listed student's name, time and marking
 * state. It then taps the first row. The Intent started for a result is opened as PigaiTab, two
 * score buttons are pressed, and back is pressed. PigaiTab's result code is then delivered to the
 * list by hand through receiveResult, and the test checks that row 0 now shows as marked.
 */
package com.dortavo.znpc.android.js.zuoye;

import static com.dortavo.znpc.android.js.JsScreens.click;
import static com.dortavo.znpc.android.js.JsScreens.open;
import static com.dortavo.znpc.android.js.JsScreens.pick;
import static com.dortavo.znpc.android.js.JsScreens.row;
import static com.dortavo.znpc.android.js.JsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsScreens;

/**
 * Marking: the students of 初一(1)班 who handed in set 15310, and the list after marking one of them
 * in PigaiTab.
 */
@RunWith(RobolectricTestRunner.class)
public class PiGaiStudentsActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		JsScreens.clearCaches();
		ServerRule.login("js01");
	}

	@Test
	public void studentsOfTheSetAreMarked() throws Exception {
		PiGaiStudentsActivity students = open(PiGaiStudentsActivity.class);
		// The class button already shows 初一(1)班 when the screen opens, with no pick made.
		assertEquals("初一(1)班", text(students, R.id.bt_js_ctj_bj));
		click(students.findViewById(R.id.bt_js_ctj_ks));
		pick("15310");
		assertEquals("15310", text(students, R.id.bt_js_ctj_ks));
		ListView list = (ListView) students.findViewById(android.R.id.list);
		// Two students are listed; row 0 still shows 未批完 and row 1 shows 已批完.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张小明", text(row(list, 0), R.id.item2jsstu));
		assertEquals("2026-12-09 20:15:00", text(row(list, 0), R.id.item3jsstu));
		assertEquals("未批完", text(row(list, 0), R.id.item4jsstu));
		assertEquals("已批完", text(row(list, 1), R.id.item4jsstu));

		click(list, 0);
		// The started intent names the student (ksh xs01) and subject (kmh 02) that PigaiTab
		// marks.
		Intent started = shadowOf(students).getNextStartedActivityForResult().intent;
		assertEquals("xs01", started.getStringExtra("ksh"));
		assertEquals("02", started.getStringExtra("kmh"));
		PigaiTab pigai = open(PigaiTab.class, started);
		// The score buttons are looked up from the root view of bt_jsgzy_zero, not from the
		// activity directly.
		View page = pigai.findViewById(R.id.bt_jsgzy_zero).getRootView();
		// Two presses give two scores, 2 and then 0, one for each press.
		click(page.findViewById(R.id.bt_jsgzy_two));
		click(page.findViewById(R.id.bt_jsgzy_zero));
		// Back ends PigaiTab. Its result code is then passed to the list, and settle lets any work
		// this starts finish before row 0 is read again.
		pigai.onBackPressed();
		shadowOf(students).receiveResult(started, shadowOf(pigai).getResultCode(), null);
		ServerRule.settle();
		assertEquals("已批完", text(row(list, 0), R.id.item4jsstu));
	}
}
