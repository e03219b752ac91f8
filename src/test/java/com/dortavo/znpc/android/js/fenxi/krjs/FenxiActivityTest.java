package com.dortavo.znpc.android.js.fenxi.krjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;

/**
 * The subject teacher's analysis opened by a pushed exam result (testh, kmhh): it fetches the
 * teacher's subjects and classes (js01: 数学 in 初一(1)班 and 初一(2)班) and reopens itself on that exam
 * subject, with the tabs reading the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class FenxiActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@SuppressWarnings("unchecked")
	@Test
	public void pushedExamOpensItsSubjectAndFirstClass() throws Exception {
		ServerRule.login("js01");
		Intent push = new Intent().putExtra("testh", 101).putExtra("kmhh", "02").putExtra("type", 1);
		FenxiActivity loading = Robolectric.buildActivity(FenxiActivity.class, push).setup().get();
		ServerRule.settle();
		assertTrue(loading.isFinishing());
		Intent reopen = shadowOf(loading).getNextStartedActivity();
		List<Vrkkm> kms = (List<Vrkkm>) reopen.getSerializableExtra("vrkkmList");
		assertEquals(2, kms.size());

		FenxiActivity screen = Robolectric.buildActivity(FenxiActivity.class, reopen).setup().get();
		assertEquals(5, screen.getTabItemCount());
		assertEquals("初一上期中考试 数学", FenxiActivity.getVrkkm().getKmmc());
		assertEquals(120.0, FenxiActivity.getVrkkm().getMfval(), 0);
		assertEquals("初一(1)班", FenxiActivity.getVrkkmbj().getBjmc());
		assertEquals(101, FenxiActivity.getVrkkmbj().getTesth());
	}

	@Test
	public void scoreBandsShowEachCountOnceInAReusedRow() throws Exception {
		pushedExamOpensItsSubjectAndFirstClass();
		FdpmfbTab tab = Robolectric.buildActivity(FdpmfbTab.class).setup().get();
		ServerRule.settle();
		// the list binds its first row again into the same view, as it does when it lays out anew
		ListView bands = (ListView) tab.findViewById(R.id.lv_js_fx_fdpmfb_fsd);
		View row = bands.getAdapter().getView(0, bands.getChildAt(0), bands);
		int cells = ((LinearLayout) tab.findViewById(R.id.layout_js_fdpmfb_item_fsd)).getChildCount();
		assertEquals(cells, ((LinearLayout) row.findViewById(R.id.layout_js_fdpmfb_item_fsd)).getChildCount());
	}
}
