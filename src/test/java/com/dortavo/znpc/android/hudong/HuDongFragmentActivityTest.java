/*
 * Runs the 互动 tab against the test IM server through ImTestSupport: each test logs xs01 in with
 * the IM service bound, builds HuDongFragmentActivity and reaches a page by the application's open
 * type or by the ViewPager index. Rows are looked up by their text with row(), which runs the main
 * looper until a matching row is bound. Some tests log a second user in over XMPP to send a
 * message or to be online, and tearDown closes that client and the service. Results are checked on
 * screen, on the intents started toward ChatActivity, and in the server tables through Data.
 */
package com.dortavo.znpc.android.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.hudong.huihua.ChatActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Data;
import server.im.ImServer;

/**
 * The 互动 tab (HuDongFragmentActivity): the conversations (会话), contacts (联系人) and groups
 * (群组) pages against the stand-in and its IM server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HuDongFragmentActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * JUnit creates a new test instance for every test, so each test gets its own support object
	 * and closes it in tearDown.
	 */
	private final ImTestSupport im = new ImTestSupport();

	@After
	public void tearDown() throws Exception {
		// Disconnects the second client and destroys the IM service, so the next test's login
		// starts without them.
		im.close();
	}

	/**
	 * Waits up to 30 s for the row and then looks once more, so it returns null if the row never
	 * appears.
	 */
	private static View row(ListView list, int id, String text) throws Exception {
		ImTestSupport.waitFor(() -> find(list, id, text) != null);
		return find(list, id, text);
	}

	private static View find(ListView list, int id, String text) {
		// Makes the shadow list create its child views; only those children are searched, and the
		// whole row is returned, not the TextView.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theConversationsComeNewestFirstAndANewMessageMovesItsOneUp() throws Exception {
		im.login("xs01");
		((ZnpcApplication) RuntimeEnvironment.getApplication()).setOpenType(ZnpcApplication.HUIHUA);
		HuDongFragmentActivity a = Robolectric.buildActivity(HuDongFragmentActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_hudong_huihua);
		// Waiting for the class group's row means the list has loaded; the order is then 学习小组,
		// 李小红, 陈老师, newest first.
		row(list, R.id.tv_huihua_name, "初一(1)班家校群");
		assertEquals("学习小组", text(list.getChildAt(0), R.id.tv_huihua_name));
		assertEquals("数学作业第三题怎么做？", text(list.getChildAt(0), R.id.tv_huihua_content));
		assertEquals("李小红", text(list.getChildAt(1), R.id.tv_huihua_name));
		assertEquals("陈老师", text(list.getChildAt(2), R.id.tv_huihua_name));
		assertEquals("好的，陈老师", text(list.getChildAt(2), R.id.tv_huihua_content));

		XMPPTCPConnection js01 = im.other("js01");
		// The message is addressed to xs01's IM address, with a body built by MsgParse as the
		// app's messages are.
		Message m = new Message(IMManager.getImUrl("xs01"));
		MsgParse body = new MsgParse();
		body.add("明天见");
		m.setBody(body.getBody());
		js01.sendPacket(m);
		// The teacher's conversation moves from third place to the top, showing the new text.
		ImTestSupport.waitFor(() -> "陈老师".equals(text(list.getChildAt(0), R.id.tv_huihua_name)));
		assertEquals("明天见", text(list.getChildAt(0), R.id.tv_huihua_content));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("js01", ((IM_Friend) chat.getSerializableExtra("friend")).getFriendid());
		// The chat opens on js01 with newMsg 1, the one unread message.
		assertEquals(1, chat.getIntExtra("newMsg", 0));
	}

	@Test
	public void contactsByGroupWithOnlineCountsAndSearch() throws Exception {
		im.login("xs01");
		// js01 is logged in, so the teachers group reads 1/1 online, while neither of the two
		// classmates is online (0/2).
		im.other("js01");
		HuDongFragmentActivity a = Robolectric.buildActivity(HuDongFragmentActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		ListView groups = (ListView) a.findViewById(R.id.lv_lianxiren_group);
		View teachers = row(groups, R.id.tv_hudong_lianxiren_title, "老师");
		assertEquals("1/1", text(teachers, R.id.tv_hudong_lianxiren_zaixian));
		assertEquals("0/2", text(row(groups, R.id.tv_hudong_lianxiren_title, "同学"), R.id.tv_hudong_lianxiren_zaixian));

		// Clicking the 同学 group fills the friends list with its members, each showing online
		// state.
		groups.performItemClick(row(groups, R.id.tv_hudong_lianxiren_title, "同学"), 0, 0);
		ListView friends = (ListView) a.findViewById(R.id.lv_lianxiren_friend);
		View xs02 = row(friends, R.id.tv_hudong_lianxiren_search_name, "李小红");
		assertEquals("离线", text(xs02, R.id.tv_hudong_lianxiren_search_ztai));
		assertNotNull(row(friends, R.id.tv_hudong_lianxiren_search_name, "王小刚"));

		((EditText) a.findViewById(R.id.et_lianxiren_search)).setText("cls");
		ListView found = (ListView) a.findViewById(R.id.lv_lianxiren_search);
		View teacher = row(found, R.id.tv_hudong_lianxiren_search_name, "陈老师");
		assertEquals("在线", text(teacher, R.id.tv_hudong_lianxiren_search_ztai));
		teacher.performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals("js01", ((IM_Friend) chat.getSerializableExtra("friend")).getFriendid());
	}

	@Test
	public void groupsAreOpenedLeftOrDeleted() throws Exception {
		im.login("xs01");
		HuDongFragmentActivity a = Robolectric.buildActivity(HuDongFragmentActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
		ListView list = (ListView) a.findViewById(R.id.lv_hudong_pengyouquan_list);
		View q1 = row(list, R.id.tv_hudong_qunzu_title, "初一(1)班家校群");
		list.performItemClick(q1, 0, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals("q1", ((IM_Qun) chat.getSerializableExtra("im_Qun")).getQid());

		// xs01 made 学习小组: a long press deletes it, and its members are told
		View q2 = row(list, R.id.tv_hudong_qunzu_title, "学习小组");
		// Confirming the long-press dialog deletes q2 because xs01 made it; its im_qun row goes,
		// and xs02's push row parses to type qun_remove.
		list.getOnItemLongClickListener().onItemLongClick(list, q2, 1, 1);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImTestSupport.waitFor(() -> find(list, R.id.tv_hudong_qunzu_title, "学习小组") == null);
		assertNull(Data.first("im_qun", "qid", "q2"));
		PushMsg push = new PushMsg();
		push.setBody(Data.str(Data.first(ImServer.PUSH_TABLE, "userid", "xs02"), "content"));
		assertEquals("qun_remove", push.getParam("type"));

		// js01 made the class group: xs01 leaves it
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, R.id.tv_hudong_qunzu_title, "初一(1)班家校群"), 0, 0);
		dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		assertNull(Data.first("im_qun_member", "qid", "q1", "userid", "xs01"));
	}

	@Test
	public void whatWasSaidInAChatHeadsItsConversation() throws Exception {
		im.login("xs01");
		im.other("js01");
		((ZnpcApplication) RuntimeEnvironment.getApplication()).setOpenType(ZnpcApplication.HUIHUA);
		HuDongFragmentActivity a = Robolectric.buildActivity(HuDongFragmentActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_hudong_huihua);
		View js01 = row(list, R.id.tv_huihua_name, "陈老师");
		// The chat is opened for a result, and that result is handed back by hand after the back
		// press.
		list.performItemClick(js01, 2, 2);
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open.intent).setup().get();
		ServerRule.settle();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我到校门口了");
		chat.findViewById(R.id.btn_send).performClick();
		// Waits until the chat holds three messages and the third, the one just sent, has status
		// 1.
		ImTestSupport.waitFor(() -> chat.getmDataArrays().size() == 3 && chat.getmDataArrays().get(2).getStatus() == 1);
		chat.onBackPressed();
		shadowOf(a).receiveResult(open.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		// The returned result moves 陈老师 to the top with the text just sent.
		ImTestSupport.waitFor(() -> "陈老师".equals(text(list.getChildAt(0), R.id.tv_huihua_name)));
		assertEquals("我到校门口了", text(list.getChildAt(0), R.id.tv_huihua_content));
	}
}
