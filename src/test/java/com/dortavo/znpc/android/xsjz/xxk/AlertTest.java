package com.dortavo.znpc.android.xsjz.xxk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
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
		assertEquals("类别:跛脚\n预警内容:英语明显落后于其他科目\n预警时间:2026-12-10", texts.get(0));
		assertEquals("[初一上月考, 初一上期中考试, 初一上期中考试]", column(all, R.id.item3yjall).toString());

		YJTab3ZSDActivity zsd = Robolectric.buildActivity(YJTab3ZSDActivity.class).setup().get();
		ServerRule.settle();
		assertEquals(1, column(zsd, R.id.item2yjall).size());
		assertEquals("类别:知识点\n预警内容:知识点 一元一次方程 得分率低于60%\n预警时间:2026-11-12", column(zsd, R.id.item2yjall).get(0));
	}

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
