/*
 * Tests the question bank's review and search tabs with the shared JsScreens helpers, reading and
 * changing rows of the server's tables through Data. setUp clears the JsScreens caches before
 * logging in as js01. Review actions are checked on the stored rows (shzt, shr), not only on the
 * screen. One test deletes a row after the list is shown to see how a rejected pass is reported,
 * and another inserts ten rows to reach a second page.
 */
package com.dortavo.znpc.android.js.tiku;

import static com.dortavo.znpc.android.js.JsScreens.click;
import static com.dortavo.znpc.android.js.JsScreens.open;
import static com.dortavo.znpc.android.js.JsScreens.pick;
import static com.dortavo.znpc.android.js.JsScreens.row;
import static com.dortavo.znpc.android.js.JsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsScreens;

import server.Data;

/**
 * The question bank: reviewing the questions of js01's question database (ShTab) and searching the
 * reviewed questions of a textbook by type and subject ability (JsTab).
 */
@RunWith(RobolectricTestRunner.class)
public class TikuTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		JsScreens.clearCaches();
		ServerRule.login("js01");
	}

	@Test
	public void pendingQuestionsArePassedOrFailed() throws Exception {
		ShTab sh = open(ShTab.class);
		ListView list = (ListView) sh.findViewById(R.id.lv_tiku_shenhe);
		// TK0204 and TK0205 wait in SJK01 (TK0206 is in another database)
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the first pending question, a 解答题.
		assertEquals("解答题", text(row(list, 0), R.id.ed_js_tk_sh_tx));
		click(row(list, 0).findViewById(R.id.bt_js_tk_sh_tg));
		// After a pass the stored shzt is 1 and shr holds the reviewer's login; after a fail shzt
		// becomes 2, as the last check shows.
		assertEquals(1, Data.integer(Data.first("tk_st", "sth", "TK0204"), "shzt"));
		assertEquals("js01", Data.str(Data.first("tk_st", "sth", "TK0204"), "shr"));

		click(row(list, 1).findViewById(R.id.bt_js_tk_sh_btg));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Failing asks for confirmation first; the positive button makes the change.
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(2, Data.integer(Data.first("tk_st", "sth", "TK0205"), "shzt"));
	}

	@Test
	public void aPassTheServerRejectsLeavesThePassButtonEnabled() throws Exception {
		ShTab sh = open(ShTab.class);
		ListView list = (ListView) sh.findViewById(R.id.lv_tiku_shenhe);
		View row = row(list, 0);
		// TK0204 is removed from SJK01 meanwhile, so the server rejects the pass
		Data.delete("tk_st", "sth", "TK0204");
		click(row.findViewById(R.id.bt_js_tk_sh_tg));
		// The toast text is compared exactly as the screen shows it.
		assertEquals("通过审核是出现异常", ShadowToast.getTextOfLatestToast());
		// Both the view that was clicked and a freshly bound row keep the pass button enabled, so
		// the pass can be tried again.
		assertTrue(row.findViewById(R.id.bt_js_tk_sh_tg).isEnabled());
		assertTrue(row(list, 0).findViewById(R.id.bt_js_tk_sh_tg).isEnabled());
	}

	@Test
	public void nextPageShowsTheEleventhPendingQuestion() throws Exception {
		// ten more questions wait in SJK01, entered after TK0204 and TK0205 (12-12 to 12-21)
		for (int i = 1; i <= 10; i++) {
			// Each row joins the pending pair's database and textbook with shzt 0 and an ltsj
			// later than both, so they sort after them.
			Data.insert("tk_st", "sth", "TK03" + i, "xdh", 2, "kmh", "02", "jch", "001", "bbh", "RJ", "tx", 4,
					"ltsj", "2026-12-" + (11 + i) + " 15:00:00", "shzt", 0, "stsjk", "SJK01");
		}
		ShTab sh = open(ShTab.class);
		ListView list = (ListView) sh.findViewById(R.id.lv_tiku_shenhe);
		// Twelve pending questions give two pages: 12 = 10 on page one + 2 on page two.
		assertEquals("2", text(sh, R.id.ed_js_tk_sh_zys));
		// Page one starts with the oldest entry, so the list runs by ltsj ascending.
		assertEquals("2026-12-10", text(row(list, 0), R.id.ed_js_tk_sh_ltsj));
		click(sh.findViewById(R.id.bt_js_tk_sh_next));
		// Page two holds the last two of the inserted ten.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2026-12-20", text(row(list, 0), R.id.ed_js_tk_sh_ltsj));
	}

	@Test
	public void reviewedQuestionsAreFoundByTypeAndAbility() throws Exception {
		JsTab js = open(JsTab.class);
		ListView list = (ListView) js.findViewById(R.id.lv_tiku_jiansuo);
		// All eight reviewed questions fit on one page, as the page count of 1 shows.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("1", text(js, R.id.ed_js_tk_js_zys));
		click(js.findViewById(R.id.layout_js_tk_js_tx));
		pick("选择题");
		// Each filter narrows the current result: 8, then 3 choice questions, then 2 with the
		// chosen ability.
		assertEquals(3, list.getAdapter().getCount());
		click(js.findViewById(R.id.layout_js_tk_js_xknl));
		pick("推理能力");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("正数和负数", text(row(list, 0), R.id.ed_js_tk_js_zsd));
	}
}
