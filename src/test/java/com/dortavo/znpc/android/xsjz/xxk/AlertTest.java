/*
 * Drives the academic-alert screens under Robolectric with the ServerRule data. It checks the tab
 * host's title and first tab, the rows of the all-alerts and knowledge-point tabs, and paging on
 * every tab by clicking the last row until the list stops growing. Each test logs in as parent
 * jz01 with child xs01 before building screens. Rows are read through column, which renders each
 * data row and takes the text of one TextView.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.xsjz.XsjzLogin;

import server.Data;


/**
 * Academic alerts (学业预警) of the student in the preferences: all of them, newest first, with the
 * exam each came from, and one category per tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void listsTheStudentsAlertsAndEachCategoryOnItsTab() throws Exception {
		XsjzLogin.parent("jz01", "xs01");
		YuJingMActivity alerts = Robolectric.buildActivity(YuJingMActivity.class).setup().get();
		assertEquals("学业预警", ((TextView) alerts.findViewById(R.id.xsjz_center)).getText().toString());
		assertEquals("所有", alerts.getTabHost().getCurrentTabTag());

		// the tabs' screens, as the tab host starts them
		YJTab1AllActivity all = Robolectric.buildActivity(YJTab1AllActivity.class).setup().get();
		ServerRule.settle();
		List<String> texts = column(all, R.id.item2yjall);
		assertEquals(3, texts.size());
		// Row 0 carries the latest date of the three, 2026-12-10, which is later than the
		// knowledge-point alert's 2026-11-12.
		assertEquals("类别:跛脚\n预警内容:英语明显落后于其他科目\n预警时间:2026-12-10", texts.get(0));
		// item3yjall holds each row's exam name, and two of the three alerts share the mid-term
		// exam.
		assertEquals("[初一上月考, 初一上期中考试, 初一上期中考试]", column(all, R.id.item3yjall).toString());

		YJTab3ZSDActivity zsd = Robolectric.buildActivity(YJTab3ZSDActivity.class).setup().get();
		ServerRule.settle();
		assertEquals(1, column(zsd, R.id.item2yjall).size());
		assertEquals("类别:知识点\n预警内容:知识点 一元一次方程 得分率低于60%\n预警时间:2026-11-12", column(zsd, R.id.item2yjall).get(0));
	}

	@Test
	public void moreOnEachTabShowsAllTheAlertsEachOnce() throws Exception {
		// Four yjlb values times 50 rows adds 200 alerts to xs01, all with the same yjsj. The
		// order among them is therefore a tie that paging must still split without repeats.
		for (int yjlb = 1; yjlb <= 4; yjlb++) {
			for (int i = 0; i < 50; i++) {
				Data.insert("xyyj", "ksh", "xs01", "xdh", 2, "testh", 101, "yjlb", yjlb, "yjnr", "预警" + yjlb + "-" + i,
						"yjsj", "2026-10-01 10:00:00");
			}
		}
		XsjzLogin.parent("jz01", "xs01");
		List<Class<? extends Activity>> tabs = Arrays.asList(YJTab1AllActivity.class, YJTab2KMActivity.class,
				YJTab3ZSDActivity.class, YJTab4LJActivity.class, YJTab5BJActivity.class);
		// 203 is the 3 alerts from the first test plus the 200 inserted. Each category tab expects
		// its 50 inserted rows plus the one of those three it holds, or none on the tab expecting
		// 50.
		int[] all = { 203, 51, 51, 50, 51 };
		for (int t = 0; t < tabs.size(); t++) {
			Activity tab = Robolectric.buildActivity(tabs.get(t)).setup().get();
			ServerRule.settle();
			// "more" until the list grows no longer
			ListView list = (ListView) tab.findViewById(android.R.id.list);
			int count;
			// The adapter's last row is clicked and the loop repeats while the count grows, so a
			// click that adds nothing ends it.
			do {
				count = list.getAdapter().getCount();
				list.getAdapter().getView(count - 1, null, list).performClick();
				ServerRule.settle();
			} while (list.getAdapter().getCount() > count);
			List<String> texts = column(tab, R.id.item2yjall);
			assertEquals(tabs.get(t).getSimpleName(), all[t], texts.size());
			// A set of the texts as large as the list proves that no alert appears twice across
			// pages.
			assertEquals(tabs.get(t).getSimpleName(), all[t], new HashSet<String>(texts).size());
		}
	}

	/**
	 * Footer views are subtracted so that only data rows are read. getView with a null convertView
	 * builds a fresh row each time.
	 */
	private static List<String> column(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<String>();
		int n = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
