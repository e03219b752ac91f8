/*
 * Drives the notice sending screens as teachers and as a bureau user, then checks the resulting
 * push rows and the history screens. A sender fills in the title and body and opens its receiver
 * chooser. Rows are picked there, and returnChoice hands the choice back by feeding the chooser's
 * result into the sender. After OK, receivers parses every push row and lists the users of those
 * whose title matches. The history tests open FatongzhiLsjl from the sender, follow one notice
 * into its receiver status, and page through the notices ten at a time.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

import server.Data;
import server.notices.Pushes;

/**
 * Sending notices (to teachers, to organisations or classes, to students and parents)
 * through the sending screens and the screens that choose the receivers, and the sender's history
 * with each receiver's status.
 */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Every click is followed by settle, so callers can assert on toasts or lists straight after.
	 */
	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		ServerRule.settle();
	}

	/** clicks row i of a list (the pull-to-refresh lists count their header row as 0) */
	private static void clickRow(ListView lv, int i) throws Exception {
		lv.performItemClick(null, i, i);
		ServerRule.settle();
	}

	/** the screen the sender started for a result, which returns its choice to the sender */
	private static <T extends Activity> T chooser(Activity sender, Class<T> type) {
		// peek leaves the start request in place, so returnChoice can take it later. The class
		// check fails early if the button opened a different screen.
		Intent it = shadowOf(sender).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	private static void returnChoice(Activity sender, Activity chooser) throws Exception {
		// The chooser's confirm button sets its result and finishes. The sender's own request is
		// then answered with that result code and intent through receiveResult, which reaches the
		// sender's onActivityResult.
		click(chooser, R.id.btn_top_invalite);
		assertTrue(chooser.isFinishing());
		Intent request = shadowOf(sender).getNextStartedActivityForResult().intent;
		shadowOf(sender).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	private static void write(Activity a, String bt, String nr) {
		((EditText) a.findViewById(R.id.et_hudong_ftz_bt)).setText(bt);
		((EditText) a.findViewById(R.id.et_hudong_ftz_nr)).setText(nr);
	}

	/** the receivers of the pushes whose title is bt */
	private static List<String> receivers(String bt) {
		List<String> users = new ArrayList<String>();
		// Scans the whole Pushes table in row order and parses each row's content to read its
		// title. Rows with other titles, seeded ones included, are skipped.
		for (Map<String, Object> row : Data.rows(Pushes.TABLE)) {
			PushMsg pm = new PushMsg();
			pm.setBody(Data.str(row, "content"));
			if (bt.equals(pm.getTitle())) {
				users.add(Data.str(row, "userid"));
			}
		}
		return users;
	}

	@Test
	public void teacherSendsANoticeToTeachers() throws Exception {
		ServerRule.login("js01");
		FatongzhiActivity_js a = Robolectric.buildActivity(FatongzhiActivity_js.class).setup().get();
		write(a, "教研会", "周三下午三点开教研会");
		click(a, R.id.btn_hudong_ftz_zd);
		// In the group list the header is row 0 and 全体教师 row 1, so row 2 is the grade's group. Its
		// child list then holds two teachers, and row 1 there is 刘老师.
		JsFtzActivity_js choose = chooser(a, JsFtzActivity_js.class);
		// groups: 全体教师, 初一年级组; pick 刘老师 in the grade's group
		clickRow((ListView) choose.findViewById(R.id.lv_hudong_tongzhi_grouplist).findViewById(android.R.id.list), 2);
		ListView teachers = (ListView) choose.findViewById(R.id.lv_hudong_tongzhi_childlist);
		assertEquals(2, teachers.getAdapter().getCount());
		clickRow(teachers, 1);
		returnChoice(a, choose);
		LinearLayout chosen = (LinearLayout) a.findViewById(R.id.ll_hudong_ftz_dxlist);
		// The chosen receiver is shown in the sender's list as school, group and name.
		assertEquals("第一中学 : 初一年级组刘老师", ((TextView) chosen.getChildAt(0)).getText().toString());

		click(a, R.id.btn_top_ok);
		assertEquals("通知发送成功", ShadowToast.getTextOfLatestToast());
		// Only js02, the teacher picked as 刘老师, gets the push.
		assertEquals(List.of("js02"), receivers("教研会"));
		// no photo was taken, so the notice has no picture
		assertNull(Data.first("tz", "bt", "教研会").get("pic"));
	}

	@Test
	public void nothingIsSentWithoutReceiversOrTitle() throws Exception {
		ServerRule.login("js01");
		FatongzhiActivity_js a = Robolectric.buildActivity(FatongzhiActivity_js.class).setup().get();
		write(a, "教研会", "周三");
		click(a, R.id.btn_top_ok);
		// Without receivers the teacher screen refuses. The general screen refuses an empty title.
		// Neither sends a push with this title.
		assertEquals("请选择通知对象！", ShadowToast.getTextOfLatestToast());

		FatongzhiActivity b = Robolectric.buildActivity(FatongzhiActivity.class).setup().get();
		write(b, "", "内容");
		click(b, R.id.btn_top_ok);
		assertEquals("请填写通知标题！", ShadowToast.getTextOfLatestToast());
		assertTrue(receivers("教研会").isEmpty());
	}

	@Test
	public void bureauSendsAnUrgentNoticeToACounty() throws Exception {
		ServerRule.login("jyj01");
		FatongzhiActivity a = Robolectric.buildActivity(FatongzhiActivity.class).setup().get();
		write(a, "防汛通知", "各校做好防汛准备");
		click(a, R.id.btn_hudong_ftz_zd);
		JyjFtzActivity choose = chooser(a, JyjFtzActivity.class);
		// a city's bureau: one group per county (东城区 with school 1001, 西城区)
		ListView groups = (ListView) choose.findViewById(R.id.lv_hudong_tongzhi_grouplist).findViewById(android.R.id.list);
		ListView orgs = (ListView) choose.findViewById(R.id.lv_hudong_tongzhi_childlist);
		// Group row 2 (西城区) is opened only to check its org list. Row 1 (东城区) is then opened and
		// its first org is chosen.
		clickRow(groups, 2);
		assertEquals("西城区", ((com.dortavo.cms.shared.model.OrgObject) orgs.getAdapter().getItem(0)).getMc());
		clickRow(groups, 1);
		clickRow(orgs, 0);
		returnChoice(a, choose);
		ListView chosen = (ListView) a.findViewById(R.id.lv_ftz_zdhy);
		assertEquals(1, chosen.getAdapter().getCount());

		click(a, R.id.btn_top_ok);
		assertEquals("通知发送成功", ShadowToast.getTextOfLatestToast());
		// groupType 8: the teachers of the county's schools
		assertEquals(List.of("js01", "js02"), receivers("防汛通知"));
		PushMsg pm = new PushMsg();
		pm.setBody(Data.str(Data.first(Pushes.TABLE, "userid", "js02"), "content"));
		assertNotNull(Data.first("tz", "tzid", pm.getParam("tzid"), "bt", "防汛通知"));
	}

	@Test
	public void teacherSendsToTheParentsOfAClass() throws Exception {
		ServerRule.login("js01");
		FatongzhiActivity_xsjz a = Robolectric.buildActivity(FatongzhiActivity_xsjz.class).setup().get();
		write(a, "家长会", "周五家长会");
		((android.widget.CheckBox) a.findViewById(R.id.cb_hudong_ftz_xs)).setChecked(false);
		// The student box is unticked first, and the result then holds parents only.
		click(a, R.id.btn_hudong_ftz_zd);
		// The class list has no header row, so row 1 is the second class.
		JsFtzActivity choose = chooser(a, JsFtzActivity.class);
		// 七年级: 初一(1)班, 初一(2)班; pick (2)班
		clickRow((ListView) choose.findViewById(R.id.lv_hudong_tongzhi_childlist), 1);
		returnChoice(a, choose);

		click(a, R.id.btn_top_ok);
		assertEquals("通知发送成功", ShadowToast.getTextOfLatestToast());
		// xs04 is in (2)班, jz01 is her parent
		assertEquals(List.of("jz01"), receivers("家长会"));
	}

	@Test
	public void senderSeesHistoryAndWhoReadIt() throws Exception {
		ServerRule.login("js02");
		FatongzhiActivity_js a = Robolectric.buildActivity(FatongzhiActivity_js.class).setup().get();
		click(a, R.id.btn_hudong_ftz_lstz);
		Intent it = shadowOf(a).getNextStartedActivity();
		FatongzhiLsjl history = Robolectric.buildActivity(FatongzhiLsjl.class, it).setup().get();
		ListView notices = (ListView) history.findViewById(android.R.id.list);
		// js02's history holds the one seeded notice. Its row is built at position 0, because this
		// list has no header row.
		assertEquals(1, notices.getAdapter().getCount());
		View row = notices.getAdapter().getView(0, null, notices);
		assertEquals("停课通知", ((TextView) row.findViewById(R.id.tv_hd_ftz_lstz_item_bt)).getText().toString());

		clickRow(notices, 0);
		FatongzhiLsjlJszt status = Robolectric.buildActivity(FatongzhiLsjlJszt.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		ListView receivers = (ListView) status.findViewById(android.R.id.list);
		// The seeded notice went to two receivers: the one who read it shows the read time, and
		// the other shows the not-read text.
		assertEquals(2, receivers.getAdapter().getCount());
		// jz01 read it, xs01 not yet
		View jz01 = receivers.getAdapter().getView(0, null, receivers);
		assertEquals("2026-12-01 08:02:00",
				((TextView) jz01.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_ydss)).getText().toString());
		View xs01 = receivers.getAdapter().getView(1, null, receivers);
		assertEquals("还未阅读", ((TextView) xs01.findViewById(R.id.tv_hd_ftz_lstz_fszt_item_ydss)).getText().toString());
	}

	@Test
	public void historyPagesThroughTenAtATime() throws Exception {
		ServerRule.login("js02");
		// Eleven sends plus the seeded notice make 12 notices, so page 1 shows 10. The next page
		// shows the remaining 2, and the counter reads 2/2. The 2 ms sleep before each send keeps
		// its time apart from the previous one's, so the newest-first order holds.
		for (int i = 1; i <= 11; i++) {
			// later notices are newer: the oldest, 第1次, is alone on page 2 with the seed's 停课通知
			Thread.sleep(2);
			Pushes.send("js02", "第" + i + "次", "{\"ty\":\"3\"}", List.of("js01"));
		}
		FatongzhiActivity_js a = Robolectric.buildActivity(FatongzhiActivity_js.class).setup().get();
		click(a, R.id.btn_hudong_ftz_lstz);
		FatongzhiLsjl history = Robolectric.buildActivity(FatongzhiLsjl.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		ListView notices = (ListView) history.findViewById(android.R.id.list);
		assertEquals(10, notices.getAdapter().getCount());
		click(history, R.id.btn_next_page);
		assertEquals("2/2", ((TextView) history.findViewById(R.id.tv_page_count)).getText().toString());
		assertEquals(2, notices.getAdapter().getCount());
		View row = notices.getAdapter().getView(0, null, notices);
		assertEquals("第1次", ((TextView) row.findViewById(R.id.tv_hd_ftz_lstz_item_bt)).getText().toString());
	}
}
