package com.dortavo.znpc.android.kcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.xueye.XueyeActivity;

/**
 * The personal timetable, kept on the device (KechengbiaoActivity_yxx, KechengbiaoManagerActivity_yxx):
 * the default table of eight periods is made on first use; a lesson (subject and note) is set by
 * tapping its cell; a new table is added, copied from another and made the default; the title's
 * menu shows another table; the manager sets the default and deletes tables, and the timetable then
 * shows what remains. The 学业 tab's 课程表 page opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class KechengbiaoTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static ListView rows(KechengbiaoActivity_yxx a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_main_kcb);
		shadowOf(lv).populateItems();
		return lv;
	}

	private static String cell(KechengbiaoActivity_yxx a, int row, int id) {
		return ((TextView) rows(a).getChildAt(row).findViewById(id)).getText().toString();
	}

	private static String title(KechengbiaoActivity_yxx a) {
		return ((TextView) a.findViewById(R.id.btn_zc)).getText().toString();
	}

	private static ActivityController<KechengbiaoManagerActivity_yxx> manager(KechengbiaoActivity_yxx a) {
		return Robolectric.buildActivity(KechengbiaoManagerActivity_yxx.class, shadowOf(a).getNextStartedActivity())
				.setup();
	}

	private static List<String> names(KechengbiaoManagerActivity_yxx m) {
		ListView list = (ListView) m.findViewById(R.id.lv_list_kcb);
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_kcb_list)).getText().toString());
		}
		return names;
	}

	private static void delete(KechengbiaoManagerActivity_yxx m, int row) throws Exception {
		ListView list = (ListView) m.findViewById(R.id.lv_list_kcb);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		AlertDialog del = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该课程表？", shadowOf(del).getMessage().toString());
		del.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
	}

	private static ActivityController<KechengbiaoActivity_yxx> open() throws Exception {
		ActivityController<KechengbiaoActivity_yxx> c = Robolectric.buildActivity(KechengbiaoActivity_yxx.class).setup();
		ServerRule.settle();
		return c;
	}

	@Test
	public void lessonsAreSetAndTablesAddedAndManaged() throws Exception {
		ServerRule.login("xs01");
		ActivityController<KechengbiaoActivity_yxx> c = open();
		KechengbiaoActivity_yxx a = c.get();
		assertEquals("课程表", title(a));
		assertEquals(8, rows(a).getAdapter().getCount());
		assertEquals("3", cell(a, 2, R.id.tv_show_jc));

		// Tuesday, 2nd period: 数学 in room 201
		rows(a).getChildAt(1).findViewById(R.id.ll_show_xqe).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView km = (ListView) d.findViewById(R.id.lv_kc_mc);
		shadowOf(km).populateItems();
		km.performItemClick(km.getChildAt(1), 1, 1);
		((EditText) d.findViewById(R.id.et_km_mc)).setText("201室");
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("数学", cell(a, 1, R.id.btn_show_xqe));
		assertEquals("201室", cell(a, 1, R.id.tv_show_xqe));
		c.pause().stop().destroy();

		// kept: shown again when the timetable opens again
		c = open();
		a = c.get();
		assertEquals("数学", cell(a, 1, R.id.btn_show_xqe));
		assertEquals("201室", cell(a, 1, R.id.tv_show_xqe));
		assertEquals("", cell(a, 1, R.id.btn_show_xqy));

		// a new table copied from it, made the default
		a.findViewById(R.id.btn_add_section).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_kb_mz)).setText("下学期");
		((Spinner) d.findViewById(R.id.sp_kb_fz)).setSelection(0);
		d.findViewById(R.id.btn_ok_addnewkb).performClick();
		assertEquals("下学期", title(a));
		assertEquals("数学", cell(a, 1, R.id.btn_show_xqe));

		// the title's menu shows another table
		a.findViewById(R.id.ll_zc).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list);
		shadowOf(menu).populateItems();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertEquals("课程表", title(a));

		// a table of that name exists already
		a.findViewById(R.id.btn_add_section).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_kb_mz)).setText("下学期");
		d.findViewById(R.id.btn_ok_addnewkb).performClick();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btn_cancel_addnewkb).performClick();

		// the manager: the new one is the default; the first is made the default, and then not
		c.pause();
		a.findViewById(R.id.btn_manager).performClick();
		ActivityController<KechengbiaoManagerActivity_yxx> mc = manager(a);
		assertEquals(Arrays.asList("课程表", "下学期【默认】"), names(mc.get()));
		ListView list = (ListView) mc.get().findViewById(R.id.lv_list_kcb);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList("课程表【默认】", "下学期"), names(mc.get()));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList("课程表", "下学期"), names(mc.get()));

		// 下学期 deleted (the list is read again from the device)
		delete(mc.get(), 1);
		assertEquals(Arrays.asList("课程表"), names(mc.get()));

		// back leaves the manager, not the app
		Dialog before = ShadowDialog.getLatestDialog();
		mc.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mc.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(mc.get().isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() == before);

		// the timetable shows the one that remains
		c.resume();
		ServerRule.settle();
		assertEquals("课程表", title(a));
		assertEquals("数学", cell(a, 1, R.id.btn_show_xqe));

		// the last one deleted: the timetable starts a new empty one
		c.pause();
		a.findViewById(R.id.btn_manager).performClick();
		mc = manager(a);
		delete(mc.get(), 0);
		assertEquals(Arrays.asList(), names(mc.get()));
		c.resume();
		ServerRule.settle();
		assertEquals("课程表", title(a));
		assertEquals("", cell(a, 1, R.id.btn_show_xqe));
	}

	@Test
	public void aTableAddedAfterOneUncheckedIsTheDefault() throws Exception {
		ServerRule.login("xs01");
		KechengbiaoActivity_yxx a = open().get();
		a.findViewById(R.id.btn_add_section).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_kb_mz)).setText("备用");
		((CheckBox) d.findViewById(R.id.cbisSelected)).setChecked(false);
		d.findViewById(R.id.btn_ok_addnewkb).performClick();
		// the next dialog's box is checked again: its table is the default
		a.findViewById(R.id.btn_add_section).performClick();
		d = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) d.findViewById(R.id.cbisSelected)).isChecked());
		((EditText) d.findViewById(R.id.et_kb_mz)).setText("下学期");
		d.findViewById(R.id.btn_ok_addnewkb).performClick();
		a.findViewById(R.id.btn_manager).performClick();
		assertEquals(Arrays.asList("课程表", "备用", "下学期【默认】"), names(manager(a).get()));
	}

	@Test
	public void aNewTableNamedWithAnAmpersandShowsItsPeriods() throws Exception {
		ServerRule.login("xs01");
		KechengbiaoActivity_yxx a = open().get();
		a.findViewById(R.id.btn_add_section).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_kb_mz)).setText("语文&数学");
		((Spinner) d.findViewById(R.id.sp_kb_fz)).setSelection(1);
		d.findViewById(R.id.btn_ok_addnewkb).performClick();
		assertEquals("语文&数学", title(a));
		assertEquals(8, rows(a).getAdapter().getCount());
	}

	@Test
	public void xueyeTabsTimetablePageOpensTheTimetable() throws Exception {
		ServerRule.login("xs01");
		XueyeActivity x = Robolectric.buildActivity(XueyeActivity.class).setup().get();
		ServerRule.settle();
		x.findViewById(R.id.btn_xueye_kcb).performClick();
		assertEquals(KechengbiaoActivity_yxx.class.getName(), shadowOf(x).getNextStartedActivity().getComponent()
				.getClassName());
	}
}
