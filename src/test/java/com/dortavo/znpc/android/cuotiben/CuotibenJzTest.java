/*
 * Tests the parent's error-book screen CuotibenFragementActivity_JZ after logging in as jz01. It
 * covers the overview page's counts and level percentages, the knowledge-block page's month
 * picker, and the refresh after the subject changes. The subject lives in the znpc_sp preferences
 * under defaultKmh. The screen picks up a change only when a local broadcast with the
 * CART_BROADCAST action arrives, so each change is written, then broadcast, then settled.
 */
package com.dortavo.znpc.android.cuotiben;

import static com.dortavo.znpc.android.cuotiben.CuotibenTest.text;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The parent's error-book overview (错题本明细 / 知识块详情) of the chosen child, refreshed when the
 * subject picker changes the subject.
 */
@RunWith(RobolectricTestRunner.class)
public class CuotibenJzTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void theChosenChildsErrorsFollowTheSubjectAndTheMonth() throws Exception {
		// jz01's first child 张小明 (xs01) is chosen; the second is 赵小丽 (xs04)
		ServerRule.login("jz01");
		// Set before the activity is built, so its first load already uses subject 02.
		subject("02");
		CuotibenFragementActivity_JZ jz = Robolectric.buildActivity(CuotibenFragementActivity_JZ.class).setup().get();
		ServerRule.settle();
		// The window root is used so views on the pager's pages can be found from one place.
		View mx = jz.findViewById(R.id.tv_ctb_mx_zts).getRootView();
		assertEquals("9", text(mx, R.id.tv_ctb_mx_zts));
		assertEquals("2", text(mx, R.id.tv_ctb_mx_zero));
		// Each percentage is the level's count over the total, truncated. For example, 2 of 9
		// gives 22.2%, shown as 22%.
		assertEquals("0分 22%", text(mx, R.id.tv_ctb_mx_zero_bfb));
		// 5 of 9 is 55.5%, shown as 55%. The next line is 1 of 9, which is 11.1%, shown as 11%.
		assertEquals("轻微 55%", text(mx, R.id.tv_ctb_mx_qw_bfb));
		assertEquals("待加强 11%", text(mx, R.id.tv_ctb_mx_djq_bfb));

		((ViewPager) jz.findViewById(R.id.pager)).setCurrentItem(1);
		ServerRule.settle();
		jz.findViewById(R.id.tv_ctb_zskxq_yuefen).performClick();
		DatePickerDialog month = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 10 selects November.
		month.updateDate(2026, 10, 1);
		month.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		assertEquals("4", text(jz.findViewById(R.id.lv_ctbzskxq).getRootView(), R.id.tv_ctb_zskxq_byxz));
		ListView blocks = (ListView) jz.findViewById(android.R.id.list);
		// The list's header rows are subtracted, so only the knowledge-block rows are counted.
		assertEquals(4, blocks.getAdapter().getCount() - blocks.getHeaderViewsCount());

		// the subject picker sets 语文: 张小明's errors in Chinese (9, 5 of them from November's exam)
		subject("01");
		// Without this broadcast, the activity keeps showing the old subject's data.
		LocalBroadcastManager.getInstance(jz).sendBroadcast(new Intent("android.intent.action.CART_BROADCAST"));
		ServerRule.settle();
		assertEquals("9", text(mx, R.id.tv_ctb_mx_zts));
		assertEquals("5", text(jz.findViewById(R.id.lv_ctbzskxq).getRootView(), R.id.tv_ctb_zskxq_byxz));
	}

	@Test
	public void aLevelMissingInTheNewSubjectCountsNone() throws Exception {
		ServerRule.login("jz01");
		subject("02");
		CuotibenFragementActivity_JZ jz = Robolectric.buildActivity(CuotibenFragementActivity_JZ.class).setup().get();
		ServerRule.settle();
		View mx = jz.findViewById(R.id.tv_ctb_mx_zts).getRootView();
		assertEquals("2", text(mx, R.id.tv_ctb_mx_yb));
		// 语文 has no error of the level 一般
		subject("01");
		LocalBroadcastManager.getInstance(jz).sendBroadcast(new Intent("android.intent.action.CART_BROADCAST"));
		ServerRule.settle();
		// A level with no errors in the new subject is shown as 0 and 0%, not left at the old
		// subject's value.
		assertEquals("一般 0%", text(mx, R.id.tv_ctb_mx_yb_bfb));
		assertEquals("0", text(mx, R.id.tv_ctb_mx_yb));
	}

	private static void subject(String kmh) {
		// commit() writes synchronously, so the activity reads the new subject as soon as it
		// reloads.
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", kmh)
				.commit();
	}
}
