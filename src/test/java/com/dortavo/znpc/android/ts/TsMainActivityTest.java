/*
 * Fills the device's tstable with pushed papers, builds the 提升 tab with an empty intent and checks
 * its two lists. My packages shows only rows whose userid is the logged-in user, and the
 * recommended packages come from the server. openTab builds and shows the tab and settles its
 * loads. pushed writes one row of key, bt and userid through DBHelperTiSheng, creating the table
 * first.
 */
package com.dortavo.znpc.android.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelperTiSheng;

/**
 * Main's fourth tab for students and parents (提升), started as the tab starts it (no extras): my
 * learning packages (the papers pushed to the user, kept in the device's tstable), the recommended
 * packages from the server, and from them a package's contents and booking.
 */
@RunWith(RobolectricTestRunner.class)
public class TsMainActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private static Activity openTab() throws Exception {
		// visible() attaches the window so the lists lay out their rows and getChildAt can return
		// them.
		Activity tab = Robolectric.buildActivity(TsMainActivity.class, new Intent()).setup().visible().get();
		ServerRule.settle();
		return tab;
	}

	/** a paper pushed to the user, stored as the push handlers store it */
	private static void pushed(String userid, String key, String bt) {
		DBHelperTiSheng helper = new DBHelperTiSheng(RuntimeEnvironment.getApplication());
		// The table is created before each insert, so the first row written has a table to go
		// into.
		helper.createChatTable();
		ContentValues c = new ContentValues();
		c.put("key", key);
		c.put("bt", bt);
		c.put("userid", userid);
		helper.insert(c, "tstable");
		helper.close();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myPackagesArePapersPushedToTheUserAndOpenThem() throws Exception {
		ServerRule.login("jz01");
		pushed("jz01", "sj01", "有理数单元练习");
		// This row belongs to xs01, so with jz01 logged in the list must hold one row.
		pushed("xs01", "sj02", "张小明的练习");
		Activity tab = openTab();
		ListView lv = (ListView) tab.findViewById(R.id.lv_ts_xxbs);
		assertEquals(1, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("有理数单元练习", text(row, R.id.tv_ts_xxb_title));
		// A pushed paper shows 提升次数：0 and hides its mfsx button.
		assertEquals("提升次数：0", text(row, R.id.tv_ts_xxb_price));
		assertEquals(View.GONE, row.findViewById(R.id.btn_ts_xxb_mfsx).getVisibility());

		lv.performItemClick(row, 0, 0);
		Intent paper = shadowOf(tab).getNextStartedActivity();
		assertEquals("com.dortavo.znpc.android.hudong.tongzhi.ShiJuanActivity", paper.getComponent().getClassName());
		// The row's key and bt reach the paper screen as sjid and sjbt, with zqda false.
		assertEquals("sj01", paper.getStringExtra("sjid"));
		assertEquals("有理数单元练习", paper.getStringExtra("sjbt"));
		assertFalse(paper.getBooleanExtra("zqda", true));
	}

	@Test
	public void recommendedPackagesOpenTheirContentsAndBooking() throws Exception {
		ServerRule.login("xs01");
		Activity tab = openTab();
		ListView lv = (ListView) tab.findViewById(R.id.lv_ts_xxb_tj);
		// The server recommends two packages. Row 1 is checked in full, row 0 only for its price.
		assertEquals(2, lv.getCount());
		View row = lv.getChildAt(1);
		assertEquals("初一英语语法精讲", text(row, R.id.tv_ts_xxb_title));
		// A price of 15.0 over 3 months is shown as ￥15.0元/3个月.
		assertEquals("￥15.0元/3个月", text(row, R.id.tv_ts_xxb_price));
		assertEquals("￥20.0元/3个月", text(lv.getChildAt(0), R.id.tv_ts_xxb_price));

		// The row's mfsx button opens the contents screen, while clicking the row itself opens
		// booking.
		row.findViewById(R.id.btn_ts_xxb_mfsx).performClick();
		assertEquals(XxbDetailActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		lv.performItemClick(row, 1, 1);
		assertEquals(XxbBookingActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
