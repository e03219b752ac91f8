/*
 * Checks AppLogUtils.insertLog against the device's tapp_log table, read directly through
 * DBHelperAppLog. After xs01 logs in, two calls write two rows stamped with the user, the server
 * address plus /yxx, a timestamp and zt 0. AppLogUtils.uploading afterwards leaves the table
 * empty.
 */
package com.dortavo.znpc.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.db.DBHelperAppLog;

import server.SchoolServer;

/**
 * Usage log: AppLogUtils keeps each use as a row of tapp_log on the device, for the user and
 * the app address; uploading empties the table.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogUtilsTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void usesAreLoggedForTheUserAndClearedOnUpload() throws Exception {
		ServerRule.login("xs01");
		Context ctx = RuntimeEnvironment.getApplication();
		// An INSERT on object ct01 in the wrong-question book's photo function.
		AppLogUtils.insertLog(ctx, AppLogUtils.MODULE_CUOTIBEN, AppLogUtils.FUNC_CUOTIBEN_ZPCT, AppLogUtils.INSERT,
				"ct", "ct01");
		// A QUERY with no function and no object, to check that nulls are stored as nulls.
		AppLogUtils.insertLog(ctx, AppLogUtils.MODULE_SHEZHI, null, AppLogUtils.QUERY, null, null);

		DBHelperAppLog db = new DBHelperAppLog(ctx);
		// Ordering by oper descending puts the INSERT row (oper 2) before the QUERY row.
		Cursor c = db.rawQuery("select * from tapp_log order by oper desc", null);
		try {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("xs01", c.getString(c.getColumnIndex("userid")));
			assertEquals(SchoolServer.getUrl() + "/yxx", c.getString(c.getColumnIndex("appid")));
			// The module and function constants are stored as their string values.
			assertEquals("module_cuotiben", c.getString(c.getColumnIndex("module")));
			assertEquals("zipaicuoti", c.getString(c.getColumnIndex("func")));
			assertEquals(2, c.getInt(c.getColumnIndex("oper")));
			assertEquals("ct01", c.getString(c.getColumnIndex("operobj")));
			// The time is stored as text in the form yyyy-MM-dd HH:mm:ss.
			assertTrue(c.getString(c.getColumnIndex("opertime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			assertEquals(0, c.getInt(c.getColumnIndex("zt")));
			c.moveToNext();
			assertEquals("module_shezhi", c.getString(c.getColumnIndex("module")));
			assertNull(c.getString(c.getColumnIndex("func")));
		} finally {
			c.close();
		}

		AppLogUtils.uploading(ctx);
		c = db.rawQuery("select * from tapp_log", null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
