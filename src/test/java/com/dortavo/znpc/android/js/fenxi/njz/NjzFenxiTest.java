/*
 * Exercises the grade head's borderline and lopsided student screens, logged in as js02, against
 * data served through ServerRule. Menu items are picked by their title text, so pick scans the
 * open popup's rows and fails with an AssertionError when none matches. One test registers a
 * subclass of the grade query service that blanks one score, to show how a missing value is
 * rendered. Dialog choices take effect once the positive button is pressed and the server work is
 * settled.
 */
package com.dortavo.znpc.android.js.fenxi.njz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znpc.android.R;

import eb.pub.ListWrap;
import server.SchoolServer;
import server.jsfx.NjzcxServiceImpl;

/**
 * The grade head's analysis (js02 leads 初一 of 第一中学) against the stand-in; the newest exam 初一上月考
 * (102) is shown first.
 */
@RunWith(RobolectricTestRunner.class)
public class NjzFenxiTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		ServerRule.login("js02");
	}

	private static <T extends Activity> T open(Class<T> screen) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		ServerRule.settle();
		return activity;
	}

	/**
	 * Looked up again on every call rather than kept, so each check sees the list as it is after
	 * the latest reload.
	 */
	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the drop-down menu (PopMenu) that is open */
	private static ListView menu() {
		// The menu is a PopupWindow, found as the application's most recent popup, so it must be
		// opened just before it is read.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return (ListView) content.findViewById(R.id.js_pop_list);
	}

	/**
	 * Each row is bound fresh to read its title; the first match is clicked with that same view,
	 * then settled, so any reload the choice starts completes before returning.
	 */
	private static void pick(String item) throws Exception {
		ListView menu = menu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View v = menu.getAdapter().getView(i, null, menu);
			if (item.equals(text(v, R.id.title))) {
				menu.performItemClick(v, i, i);
				ServerRule.settle();
				return;
			}
		}
		// Reached only when no row has that title, naming the item so the failure is clear.
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void borderlineStudentsOfTheGradeWithTheirPercentile() throws Exception {
		Activity screen = open(NjzFenxiLjsActivity.class);
		assertEquals(2, list(screen).getAdapter().getCount());
		View second = list(screen).getAdapter().getView(1, null, list(screen));
		assertEquals("李小红", text(second, R.id.tv_njz_fx_pks_xm));
		// The borderline rows label their value as a school percentile.
		assertEquals("校百分位：", text(second, R.id.tv_njz_fx_pks_pkkm_r));
		assertEquals("75.00%", text(second, R.id.tv_njz_fx_pks_pkkm));
		// 分数线282上下各17分(总分满分340的5%)的范围写回对话框
		screen.findViewById(R.id.bt_bzr_bjs_more).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 282 − 17 = 265 below and 282 + 17 = 299 above, written into the dialog as whole numbers.
		assertEquals("265", text(dialog.getWindow().getDecorView(), R.id.et_bzr_bjs_fsx_down));
		assertEquals("299", text(dialog.getWindow().getDecorView(), R.id.et_bzr_bjs_fsx_up));
	}

	@Test
	public void borderlineStudentsOfOneSubjectKeepAStudentWithoutItsScore() throws Exception {
		// 服务器对没有该科成绩的学生给 null
		SchoolServer.register(NjzcxService.class, new NjzcxServiceImpl() {
			// The override keeps the real query result and changes a single cell, so the rest of
			// the data stays as served.
			@Override
			public ListWrap<Object[]>[] queryLjs(int xxh, int testh, List<String> vKmh, double sxbl, Double[] zffsfw)
					throws Exception {
				ListWrap<Object[]>[] t = super.queryLjs(xxh, testh, vKmh, sxbl, zffsfw);
				// Sets column 4 of row 1 in the second ListWrap to null, the score cell the test
				// expects to show empty.
				t[1].getList().get(1)[4] = null;
				return t;
			}
		});
		// The service is registered before open, so the screen's queries go to the override.
		Activity screen = open(NjzFenxiLjsActivity.class);
		screen.findViewById(R.id.xsjz_km).performClick();
		pick("数学");
		assertEquals(2, list(screen).getAdapter().getCount());
		View second = list(screen).getAdapter().getView(1, null, list(screen));
		assertEquals("李小红", text(second, R.id.tv_njz_fx_pks_xm));
		LinearLayout scores = (LinearLayout) second.findViewById(R.id.layout_njz_fx_pks_fs);
		// A null score becomes empty text, and the student's row stays second rather than being
		// dropped.
		assertEquals("", text(scores.getChildAt(0), R.id.tv_njz_fx_km_km_mc));
	}

	@Test
	public void lopsidedStudentsOfTheGradeBySubject() throws Exception {
		Activity screen = open(NjzFenxiPksActivity.class);
		// 更多: 程度中, 确定
		screen.findViewById(R.id.bt_bzr_bjs_more).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.bt_bzr_bjs_cd).performClick();
		// The degree menu is opened from inside the dialog; 程度中 is found by its title.
		pick("程度中");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settles the reload that confirming the dialog starts.
		ServerRule.settle();
		assertEquals(1, list(screen).getAdapter().getCount());
		View row = list(screen).getAdapter().getView(0, null, list(screen));
		assertEquals("赵小丽", text(row, R.id.tv_njz_fx_pks_xm));
		// The row names the lopsided subject with its percentage.
		assertEquals("语文:50%", text(row, R.id.tv_njz_fx_pks_pkkm));
		LinearLayout scores = (LinearLayout) row.findViewById(R.id.layout_njz_fx_pks_fs);
		assertEquals("语文", text(scores.getChildAt(0), R.id.tv_njz_fx_km_km));
		assertEquals("99", text(scores.getChildAt(0), R.id.tv_njz_fx_km_km_mc));
		// 科目: 该考试的科目(总分及各科), 选数学后没有偏科生
		Button km = (Button) screen.findViewById(R.id.xsjz_km);
		km.performClick();
		// Opening the menu is enough to count its entries; nothing is clicked yet.
		assertEquals(5, menu().getAdapter().getCount());
		pick("数学");
		// The button takes the chosen subject's name as its label.
		assertEquals("数学", km.getText().toString());
		// The degree chosen in the dialog still applies after the subject changes, and no student
		// qualifies.
		assertEquals(0, list(screen).getAdapter().getCount());
	}
}
