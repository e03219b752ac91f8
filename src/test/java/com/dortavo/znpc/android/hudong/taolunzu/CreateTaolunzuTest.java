/*
 * Drives the CreateTaolunzu screen under Robolectric for a logged-in user, then checks the server
 * tables, the pushes and the group cache that the creation should have changed. Each test builds
 * the activity with the extra type "cjq", types a name, picks members through pick and presses the
 * top OK button. ServerRule.settle is called before any server-side result is read. With the
 * default choice, the chosen friend is a member at once. A group made with the qun and private
 * options leaves the invitee with a pending invite record and a push instead. The ImTestSupport
 * instance carries the IM connection for the reconnection test.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.hudong.ChatLogin;
import com.dortavo.znpc.android.hudong.ImTestSupport;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;

import java.util.Map;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.im.ImServer;

/**
 * Creating a discussion group or a group (main menu 发起群聊): CreateTaolunzu against the
 * stand-in's IMCQunService.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTaolunzuTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Only the reconnection test logs in through it, so that the phone also runs the IM side.
	 * tearDown closes it after every test, so no connection outlives its test.
	 */
	private final ImTestSupport im = new ImTestSupport();

	@After
	public void tearDown() throws Exception {
		im.close();
	}


	/** the child of the member list showing this name */
	private static void pick(ExpandableListView list, String xm) {
		// populateItems lays the rows out so that getChildAt can reach them; without it the loop
		// sees no children. The child index i doubles as the clicked position. The helper throws
		// an AssertionError when no row shows the name, so a missing friend fails here and not
		// later at a wrong toast.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_taolunzu_friend_xm);
			if (tv != null && xm.equals(tv.getText().toString())) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no friend " + xm);
	}

	@Test
	public void aStudentStartsADiscussionWithAFriend() throws Exception {
		ChatLogin.login("xs01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CreateTaolunzu.class).putExtra("type", "cjq");
		CreateTaolunzu a = Robolectric.buildActivity(CreateTaolunzu.class, it).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elv_taolunzu_friends);

		((EditText) a.findViewById(R.id.et_taolunzu_mc)).setText("周末春游");
		// OK is pressed with a name but no member yet, so the refusal toast is checked before any
		// member is picked.
		a.findViewById(R.id.btn_top_ok).performClick();
		assertEquals("请选择讨论组成员", ShadowToast.getTextOfLatestToast());

		pick(list, "王小刚");
		a.findViewById(R.id.btn_top_ok).performClick();
		// The success toast and the finishing activity are checked only after settle, once the
		// create call has been run.
		ServerRule.settle();
		assertEquals("讨论组已创建", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// The new row is found by its name. lx, the creator cjr and the creator's jb of 9 are the
		// values this path is expected to store, and xs03, the friend picked by name, must have a
		// member row too.
		Map<String, Object> q = Data.first("im_qun", "mc", "周末春游");
		assertEquals(1, Data.integer(q, "lx"));
		assertEquals("xs01", Data.str(q, "cjr"));
		String qid = Data.str(q, "qid");
		assertEquals(9, Data.integer(Data.first("im_qun_member", "qid", qid, "userid", "xs01"), "jb"));
		assertNotNull(Data.first("im_qun_member", "qid", qid, "userid", "xs03"));
		// the friend is in at once and told so; the app's group cache has the new one
		PushMsg push = new PushMsg();
		// The push row for xs03 holds only the body text. PushMsg parses it so that its type and
		// qid parameters can be compared with the new group.
		push.setBody(Data.str(Data.first(ImServer.PUSH_TABLE, "userid", "xs03"), "content"));
		assertEquals("discus_join", push.getParam("type"));
		assertEquals(qid, push.getParam("qid"));
		assertEquals("周末春游", IMQunAndDiscusCache.cache.getQun(qid).getMc());
	}

	@Test
	public void aNewDiscussionIsRejoinedAfterAReconnection() throws Exception {
		// im.login is used here instead of ChatLogin.login, so the phone runs the IM service that
		// joins rooms.
		im.login("xs01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CreateTaolunzu.class).putExtra("type", "cjq");
		CreateTaolunzu a = Robolectric.buildActivity(CreateTaolunzu.class, it).setup().get();
		((EditText) a.findViewById(R.id.et_taolunzu_mc)).setText("周末春游");
		pick((ExpandableListView) a.findViewById(R.id.elv_taolunzu_friends), "王小刚");
		a.findViewById(R.id.btn_top_ok).performClick();
		ServerRule.settle();

		String qid = Data.str(Data.first("im_qun", "mc", "周末春游"), "qid");
		// withThePhone gives xs03's side of room qid. After reconnect, a message said there must
		// still reach the creator's chat screen, which shows that the phone joined the new room
		// again.
		MultiUserChat room = im.withThePhone("xs03", qid);
		im.reconnect(room);
		ImTestSupport.saidArrives(room, qid, "集合时间改到八点");
	}

	@Test
	public void aTeachersGroupWaitsForTheInvitedToAgree() throws Exception {
		ChatLogin.login("js01");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CreateTaolunzu.class).putExtra("type", "cjq");
		CreateTaolunzu a = Robolectric.buildActivity(CreateTaolunzu.class, it).setup().get();
		((EditText) a.findViewById(R.id.et_taolunzu_mc)).setText("教研组");
		// Choosing the qun option and the private joining way before OK is what makes the invitee
		// have to agree. The test then expects lx 0 and jrfs 2.
		a.findViewById(R.id.rb_taolunzu_qun).performClick();
		a.findViewById(R.id.rb_taolunzu_jrfs_private).performClick();
		pick((ExpandableListView) a.findViewById(R.id.elv_taolunzu_friends), "刘老师");
		a.findViewById(R.id.btn_top_ok).performClick();
		ServerRule.settle();
		assertEquals("群已创建", ShadowToast.getTextOfLatestToast());

		Map<String, Object> q = Data.first("im_qun", "mc", "教研组");
		assertEquals(0, Data.integer(q, "lx"));
		assertEquals(2, Data.integer(q, "jrfs"));
		String qid = Data.str(q, "qid");
		// Right after creation, the creator is the only member row. js02 (刘老师) appears in
		// im_qun_sq as an invite and gets a push whose sqid matches that record.
		assertEquals(1, Data.where("im_qun_member", "qid", qid).size());
		Map<String, Object> sq = Data.first("im_qun_sq", "qid", qid, "userid", "js02", "lx", "invite");
		PushMsg push = new PushMsg();
		push.setBody(Data.str(Data.first(ImServer.PUSH_TABLE, "userid", "js02"), "content"));
		assertEquals("qun_member_invite", push.getParam("type"));
		assertEquals(Data.str(sq, "sqid"), push.getParam("sqid"));
	}
}
