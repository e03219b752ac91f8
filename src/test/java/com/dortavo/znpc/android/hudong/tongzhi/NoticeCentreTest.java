/*
 * Hosts HuDongTongZhiFragment in a bare FragmentActivity and works the notice centre as a user
 * would. The tests read the category list, open a category's detail screen, click, long press and
 * delete notices, and check which screen each notice type starts. Seeded rows and fresh rows in
 * the Pushes table feed the lists, and each action that reaches the server is followed by
 * ServerRule.settle before its result is read. One test drives the repeating reminder alarm for an
 * unread urgent notice until the notice is read. The last tests sign the phone in with the IM
 * service and have other users act through as, then check that the phone is in the group's room,
 * also after a reconnection.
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
import java.util.concurrent.Callable;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.ImTestSupport;

import eb.client.ClientFactory;
import eb.http.HttpClient;
import eb.http.HttpClientManager;
import eb.user.AndroidLoginService;

import eb.client.ClientFactory;
import server.Data;
import server.SchoolServer;
import server.im.ImServer;
import server.notices.Pushes;

/**
 * The notice centre of the 互动 tab (hosted here in a plain FragmentActivity, as the
 * tab's pager would show it), a category's list with read and delete, a push that arrives while it
 * is open, the reminder while an urgent notice is unread, and reading the urgent notice; also
 * joining a group by an invitation or an approved request, whose room the phone then joins.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeCentreTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Both are set by showCentre in each test. The helpers below read the host's views and the
	 * activities it started.
	 */
	private FragmentActivity host;
	private HuDongTongZhiFragment fragment;

	/**
	 * Used only by the tests that need rooms; tearDown closes it after each test.
	 */
	private final ImTestSupport im = new ImTestSupport();

	@After
	public void tearDown() throws Exception {
		im.close();
	}

	private void openCentre(String userid) throws Exception {
		// ServerRule.login signs in without the IM service. The group tests use im.login and call
		// showCentre directly instead.
		ServerRule.login(userid);
		showCentre();
	}

	private void showCentre() throws Exception {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = HuDongTongZhiFragment.newInstance(0);
		// The transaction is executed at once so that the fragment's views exist.
		// setUserVisibleHint(true) plays the part of the pager showing this page, and settle
		// follows before anything is read.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		fragment.setUserVisibleHint(true);
		ServerRule.settle();
	}

	private ListView groups() {
		// The pull-to-refresh layout wraps the real ListView, which is found inside it by
		// android.R.id.list.
		return (ListView) host.findViewById(R.id.lv_hudong_tongzhi_grouplist).findViewById(android.R.id.list);
	}

	/** the category titles the list shows */
	private List<String> categories() {
		ListView lv = groups();
		List<String> titles = new ArrayList<String>();
		// Starts after the header rows and builds each row from the adapter, so rows that are not
		// laid out are read too. With one header, position 1 holds the first category.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			titles.add(((TextView) row.findViewById(R.id.tv_hudong_tongzhi_title)).getText().toString());
		}
		return titles;
	}

	/** opens the list of category i (0 = the first shown) */
	private HuDongTongZhiDetailActivity openCategory(int i) {
		// Positions count the header as 0, so category i is clicked at i + 1; for example,
		// openCategory(3) clicks position 4, the fourth category. The detail screen is started for
		// a result, and it is built here from that intent.
		groups().performItemClick(null, i + 1, i + 1);
		Intent it = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(HuDongTongZhiDetailActivity.class, it).setup().get();
	}

	private static ListView list(HuDongTongZhiDetailActivity d) {
		return (ListView) d.findViewById(R.id.lv_tongzhi_detail).findViewById(android.R.id.list);
	}

	private static String title(ListView lv, int position) {
		// Builds the row from the adapter instead of reading a laid-out child, so any position can
		// be read.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.tv_tz_item_title)).getText().toString();
	}

	@Test
	public void categoriesListReadAndDelete() throws Exception {
		openCentre("xs01");
		// xs01's seeded notices fall into these four categories, in this order.
		assertEquals(List.of("紧急", "公告", "资讯", "成绩"), categories());

		HuDongTongZhiDetailActivity d = openCategory(3);
		ListView lv = list(d);
		// newest first: the test paper, the lecture, the exam's scores
		assertEquals("一元一次方程测验", title(lv, 1));
		assertEquals("函数微课", title(lv, 2));
		assertEquals("初一上期中考试成绩", title(lv, 3));

		// long press, tick the lecture, delete
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		list(d).performItemClick(null, 2, 2);
		d.findViewById(R.id.delete).performClick();
		ServerRule.settle();
		lv = list(d);
		// Three notices minus the deleted one leaves two, plus the header row, so the adapter
		// count is 3. The deleted lecture is row p6.
		assertEquals(3, lv.getAdapter().getCount());
		assertNull(Data.first(Pushes.TABLE, "id", "p6"));

		// opening the scores marks them read and goes to the exam's analysis
		lv.performItemClick(null, 2, 2);
		ServerRule.settle();
		assertEquals(Pushes.READ, Data.shortv(Data.first(Pushes.TABLE, "id", "p5"), "status"));
		Intent it = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(XiaoxiToXyFengXiActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(101, it.getIntExtra("testh", 0));
		assertEquals("初一上期中考试成绩", it.getStringExtra("title"));
	}

	@Test
	public void pushArrivingWhileOpenIsListed() throws Exception {
		openCentre("xs01");
		// A new push row is written for xs01. The same body is then broadcast as an IMMsg on the
		// action built from the package name, as an arriving push would be. After settle, a fifth
		// category is listed.
		String id = Pushes.push("xs01", "{\"ver\":\"1\",\"ty\":\"4\",\"target\":\"activity\",\"title\":\"数学作业\","
				+ "\"nr\":\"练习册第3页\",\"zyid\":\"z1\"}", null);
		IMMsg msg = IMMsg.genPush();
		msg.setId(id);
		msg.setBody(Data.str(Data.first(Pushes.TABLE, "id", id), "content"));
		host.sendBroadcast(new Intent(IMMsg.getAction(host.getPackageName(), msg.getAction())).putExtra("msg",
				msg.encode()));
		ServerRule.settle();
		assertEquals(List.of("紧急", "公告", "资讯", "成绩", "作业"), categories());
	}

	@Test
	public void unreadUrgentNoticeRemindsUntilRead() throws Exception {
		openCentre("xs01");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE));
		// Opening the centre with the urgent notice p1 unread leaves a repeating alarm scheduled,
		// with an interval of 60 * 1000 ms, one minute.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(60 * 1000, alarm.getIntervalMs());

		// the alarm's broadcast reaches the reminder
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("你有新的作业或紧急通知！", ShadowToast.getTextOfLatestToast());
		assertEquals(500, shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()[1]);

		// reading the urgent notice shows it and ends the reminder
		HuDongTongZhiDetailActivity d = openCategory(0);
		// The first row of the urgent category starts JjTongzhiActivity. Once it has loaded, no
		// alarm remains scheduled and p1 is marked read.
		list(d).performItemClick(null, 1, 1);
		ServerRule.settle();
		Intent it = shadowOf(d).getNextStartedActivityForResult().intent;
		JjTongzhiActivity jj = Robolectric.buildActivity(JjTongzhiActivity.class, it).setup().get();
		ServerRule.settle();
		assertEquals("标题：停课通知", ((TextView) jj.findViewById(R.id.tv_tongzhi_jinji_title)).getText().toString());
		assertEquals("内容：明天因大雪停课一天。", ((TextView) jj.findViewById(R.id.tv_tongzhi_jinji_nr)).getText().toString());
		assertNull(alarms.getNextScheduledAlarm());
		assertTrue(Data.shortv(Data.first(Pushes.TABLE, "id", "p1"), "status") == Pushes.READ);
	}

	@Test
	public void aFriendRequestIsRefusedWithTheReasonTyped() throws Exception {
		ServerRule.login("js01");
		// js01 applies to befriend xs02 before xs02 opens the centre, so the request is the first
		// row of xs02's first category.
		ClientFactory.createService(IMCService.class).applyMakeFriend("xs02", "加个好友吧");
		openCentre("xs02");
		HuDongTongZhiDetailActivity d = openCategory(0);
		list(d).performItemClick(null, 1, 1);
		ServerRule.settle();
		// Choosing no in the answer dialog and typing a reason sends js01 a push whose text ends
		// with that reason.
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) answer.findViewById(R.id.rb_hudong_tjhy_no)).setChecked(true);
		((EditText) answer.findViewById(R.id.et_hudong_tjhy_qqxx)).setText("不认识你");
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		// js01's push rows are read, and the last one is taken as the answer just sent.
		List<Map<String, Object>> told = Data.where(ImServer.PUSH_TABLE, "userid", "js01");
		PushMsg push = new PushMsg();
		push.setBody(Data.str(told.get(told.size() - 1), "content"));
		assertTrue(push.getNr(), push.getNr().endsWith("拒绝了您的好友申请:不认识你"));
	}

	@Test
	public void teacherOpensACommentaryReport() throws Exception {
		// After this push, js01's centre shows a single category, 成绩.
		Pushes.push("js01", "{\"ver\":\"1\",\"ty\":\"16\",\"target\":\"activity\",\"title\":\"初一上期中考试讲评报告\","
				+ "\"testh\":\"101\",\"kmh\":\"02\"}", null);
		openCentre("js01");
		assertEquals(List.of("成绩"), categories());
		HuDongTongZhiDetailActivity d = openCategory(0);
		assertEquals("成绩", ((TextView) d.findViewById(R.id.tv_tz_main_title)).getText().toString());
		list(d).performItemClick(null, 1, 1);
		ServerRule.settle();
		Intent it = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(XiaoxiToJpbgActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(101, it.getIntExtra("testh", 0));
		// The report screen gets the subject code under "kmhh", together with the subject name.
		assertEquals("02", it.getStringExtra("kmhh"));
		assertEquals("数学", it.getStringExtra("kmmc"));
	}

	@Test
	public void webPushOpensItsPage() throws Exception {
		// The page address is built on SchoolServer's URL, and the web screen must receive it
		// unchanged under INTENT_URL.
		String url = SchoolServer.getUrl() + "/yxx/public/news.html";
		Pushes.push("xs01", "{\"ver\":\"1\",\"ty\":\"2\",\"target\":\"web\",\"title\":\"校园新闻\",\"url\":\"" + url
				+ "\"}", null);
		openCentre("xs01");
		HuDongTongZhiDetailActivity d = openCategory(2);
		assertEquals("校园新闻", title(list(d), 1));
		list(d).performItemClick(null, 1, 1);
		ServerRule.settle();
		Intent it = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(PushWebActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(url, it.getStringExtra(PushWebActivity.INTENT_URL));
	}

	/** what another user does on their own phone: calls in a session of their own */
	private static void as(String userid, Callable<?> calls) throws Exception {
		// Keeps the phone's own HttpClient, starts a fresh client, logs userid in there and runs
		// the calls. The phone's client is restored in finally, so the phone stays signed in as
		// before even when a call throws.
		HttpClient mine = HttpClientManager.getInstance().getHttpClient();
		HttpClientManager.getInstance().resetHttpClient();
		try {
			ClientFactory.createService(AndroidLoginService.class).login(userid, "123456", userid, null, null, null, false);
			calls.call();
		} finally {
			HttpClientManager.getInstance().setHttpClient(mine);
		}
	}

	/** once this phone is in the group's room, what userid says there reaches the group's chat screen */
	private void saidInTheRoomArrives(String userid, String qid, String text) throws Exception {
		ImTestSupport.saidArrives(im.withThePhone(userid, qid), qid, text);
	}

	/**
	 * js02 invites jz02 to 数学兴趣群 (q3); jz02's phone, with the IM service running, accepts it in
	 * the notice centre's 系统 category
	 */
	private void acceptTheInvitationToQ3() throws Exception {
		// js02's invitation is made in js02's own session. jz02 then signs in with the IM service
		// before the centre is shown, so the phone can join the accepted group's room.
		as("js02", () -> { ClientFactory.createService(IMCQunService.class).inviteJoinQun("q3", "jz02", ""); return null; });
		im.login("jz02");
		showCentre();
		// The 系统 category is found by its title, because its place depends on which other
		// categories are present.
		HuDongTongZhiDetailActivity d = openCategory(categories().indexOf("系统"));
		// The first invitation is clicked, and its dialog's positive button accepts it.
		list(d).performItemClick(null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
	}

	@Test
	public void aGroupJoinedByInvitationOrApprovalBringsItsMessages() throws Exception {
		ServerRule.login("jz02");
		// jz02's request to join q1 is made before the invitation and stays pending until js01
		// agrees below.
		ClientFactory.createService(IMCQunService.class).applyJoinQun("q1", "");
		acceptTheInvitationToQ3();
		saidInTheRoomArrives("js02", "q3", "欢迎新成员");

		// the creator of 初一(1)班家校群 agrees to the request
		String sqid = Data.str(Data.first("im_qun_sq", "qid", "q1", "userid", "jz02"), "sqid");
		as("js01", () -> { ClientFactory.createService(IMCQunService.class).agreeApplyJoinQun(sqid, true, ""); return null; });
		saidInTheRoomArrives("js01", "q1", "明天开家长会");
	}

	@Test
	public void anAcceptedGroupIsRejoinedAfterAReconnection() throws Exception {
		ServerRule.login("jz02");
		acceptTheInvitationToQ3();

		// The connection is dropped and restored. A message said after that must still arrive,
		// which shows that the phone rejoined q3.
		MultiUserChat room = im.withThePhone("js02", "q3");
		im.reconnect(room);
		ImTestSupport.saidArrives(room, "q3", "重连后的消息");
	}
}
