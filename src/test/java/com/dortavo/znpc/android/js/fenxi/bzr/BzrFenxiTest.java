/*
 * Drives the class teacher's analysis screens under Robolectric, logged in as js01 before each
 * test. Each test builds a screen with open, which runs the activity lifecycle and then settles
 * pending server work, and reads list rows by binding them through the adapter. Menu choices go
 * through pick, which clicks an item of the latest popup window and settles again, so any reload
 * the choice starts has finished before the assertions run. Dialog choices only count once the
 * positive button is pressed and the server work is settled.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * The class teacher's analysis (js01 leads 初一(1)班: 张小明, 李小红, 王小刚) against the stand-in; the
 * newest exam 初一上月考 (102) is shown first.
 */
@RunWith(RobolectricTestRunner.class)
public class BzrFenxiTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		// Runs inside the rule, so every screen opened in a test sees this login.
		ServerRule.login("js01");
	}

	private static <T extends Activity> T open(Class<T> screen) throws Exception {
		// setup() drives create, start, postCreate, resume and visible, so the screen has issued
		// its first requests before settle runs.
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Lets the work the screen started finish before the caller reads any view.
		ServerRule.settle();
		return activity;
	}

	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Binding with a null convertView inflates a fresh row, so the result does not depend on
		// which rows the ListView has already laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		// A missing id gives a NullPointerException and a view that is not a TextView gives a
		// ClassCastException, both failing the test.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** picks an item of the drop-down menu (PopMenu) that is open */
	private static void pick(int position) throws Exception {
		// The menu is a PopupWindow, not a dialog, so it is found as the application's most recent
		// popup; the menu must be opened right before pick is called.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) content.findViewById(R.id.js_pop_list);
		// performItemClick fires the item-click listener as a tap would; position is also passed
		// as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ServerRule.settle();
	}

	@Test
	public void scoreBookListsTheClassByTotalWithPercentiles() throws Exception {
		Activity screen = open(Fenxi2cjcActivity.class);
		// All three students of the class are listed.
		assertEquals(3, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		View first = row(screen, 0);
		assertEquals(" 1020101\n 张小明", text(first, R.id.item2bzrcjc));
		assertTrue(text(first, R.id.item3bzrcjc).contains("总分:286"));
		assertEquals("班百分位：33.33%\n校百分位：50%", text(first, R.id.item4bzrcjc));
	}

	@Test
	public void lopsidedStudentsFollowTheChosenDegreeAndExam() throws Exception {
		Fenxi3pjsActivity screen = open(Fenxi3pjsActivity.class);
		// The score line of the newest exam, before any option is changed.
		assertEquals("分数线:282", text(screen.getWindow().getDecorView(), R.id.tv_bzr_bjs_fsx));
		// 更多: 程度低, 确定
		screen.findViewById(R.id.bt_bzr_bjs_more).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.bt_bzr_bjs_cd).performClick();
		// Position 0 of the degree menu is 程度低.
		pick(0);
		// The positive button applies the dialog's choice and starts a reload, which settle waits
		// for.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		// 考试: 初一上期中考试
		screen.findViewById(R.id.bt_bzr_bjs_ks).performClick();
		// Position 1 of the exam menu is 初一上期中考试; pick settles the reload, so the line of that
		// exam, 285, is already shown.
		pick(1);
		assertEquals("分数线:285", text(screen.getWindow().getDecorView(), R.id.tv_bzr_bjs_fsx));
		assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		View first = row(screen, 0);
		assertEquals(" 1010102\n 李小红", text(first, R.id.item1bzrbjs));
		assertEquals("数学", text(first, R.id.item2bzrbjs));
	}

	@Test
	public void borderlineStudentsLieAroundTheScoreLine() throws Exception {
		Activity screen = open(Fenxi4ljsActivity.class);
		// This screen puts a space after the colon, unlike the lopsided screen's label.
		assertEquals("分数线: 282", text(screen.getWindow().getDecorView(), R.id.tv_bzr_ljs_fsx));
		assertEquals(2, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		View second = row(screen, 1);
		assertEquals(" 1020102\n 李小红", text(second, R.id.item1bzrljs));
		assertEquals(" 75%", text(second, R.id.item2bzrljs));
	}

	@Test
	public void borderlineStudentsKeepTheChosenExamWhenMoreExamsAreLoaded() throws Exception {
		Activity screen = open(Fenxi4ljsActivity.class);
		// 考试: 初一上期中考试; 增加考试 (不再选考试); 更多: 确定
		screen.findViewById(R.id.bt_bzr_ljs_ks).performClick();
		pick(1);
		// Adding exams loads more entries into the exam menu; settle lets that request finish
		// before the dialog is used.
		screen.findViewById(R.id.bt_bzr_ljs_add).performClick();
		ServerRule.settle();
		screen.findViewById(R.id.bt_bzr_ljs_more).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog reloads the list, and the three checks below show the reload still
		// uses the exam picked earlier.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		View decor = screen.getWindow().getDecorView();
		assertEquals("初一上期中考试", text(decor, R.id.bt_bzr_ljs_ks));
		assertEquals("分数线: 285", text(decor, R.id.tv_bzr_ljs_fsx));
		assertEquals(" 1010102\n 李小红", text(row(screen, 0), R.id.item1bzrljs));
	}

	@Test
	public void bandsCountTheClassTotals() throws Exception {
		Activity screen = open(Fenxi5fdpmActivity.class);
		LinearLayout head = (LinearLayout) screen.findViewById(R.id.layout_bzr_fdpmfb_fsd);
		// 每段前有一条分隔线: 第2段(>=250)的标题在下标3
		assertEquals(">=250", ((TextView) head.getChildAt(3)).getText().toString());
		ListView fsd = (ListView) screen.findViewById(R.id.lv_bzr_fx_fdpmfb_fsd);
		// Row 0 of the band list holds the counts, laid out like the header with a separator
		// before each cell.
		LinearLayout counts = (LinearLayout) fsd.getAdapter().getView(0, null, fsd)
				.findViewById(R.id.layout_bzr_fdpmfb_item_fsd);
		// Index 3 is the second band (>=250), with 2 students, and index 5 the third band, with 1.
		assertEquals("2", ((TextView) counts.getChildAt(3)).getText().toString());
		assertEquals("1", ((TextView) counts.getChildAt(5)).getText().toString());
	}
}
