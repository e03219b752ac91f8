/*
 * Logs in as jz02, opens ShenqingruqunActivity and drives its search and apply buttons. find types
 * a group id and searches; apply types a reason and applies. Both settle, so toasts and records
 * can be checked right after. A group that needs its creator's check gets a request record and a
 * push to the creator, with no membership. An open group adds the applicant at once and puts it in
 * the group cache.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.hudong.ChatLogin;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.im.ImServer;

/**
 * Applying to join a group (main menu 加入群组): ShenqingruqunActivity against the stand-in's
 * IMCQunService. How a group is joined depends on its creator's choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ShenqingruqunActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Built afresh in setUp for each test, after the login, so every search runs as jz02.
	 */
	private ShenqingruqunActivity a;

	@Before
	public void setUp() throws Exception {
		ChatLogin.login("jz02");
		a = Robolectric.buildActivity(ShenqingruqunActivity.class).setup().get();
	}

	private void find(String qid) throws Exception {
		((EditText) a.findViewById(R.id.et_ruqun_qid)).setText(qid);
		a.findViewById(R.id.btn_ruqun_search).performClick();
		ServerRule.settle();
	}

	private void apply(String reason) throws Exception {
		((EditText) a.findViewById(R.id.et_ruqun_sqly)).setText(reason);
		a.findViewById(R.id.btn_ruqun_apply).performClick();
		ServerRule.settle();
	}

	@Test
	public void aGroupWhoseCreatorChecksGetsTheRequest() throws Exception {
		// q9 matches no group and brings the not-found toast. q2 is a discussion, so the group
		// panel stays hidden. Only q1 shows its name and joining way.
		find("q9");
		assertEquals("没有找到这个群", ShadowToast.getTextOfLatestToast());
		// a discussion group is not found: only its members invite
		find("q2");
		assertEquals(View.GONE, a.findViewById(R.id.ll_ruqun_qun).getVisibility());

		find("q1");
		assertEquals("初一(1)班家校群", ((TextView) a.findViewById(R.id.tv_ruqun_mc)).getText().toString());
		assertEquals("需要群主验证", ((TextView) a.findViewById(R.id.tv_ruqun_jrfs)).getText().toString());
		apply("我是李小红的家长");
		assertEquals("已发送申请, 请等待群主同意", ShadowToast.getTextOfLatestToast());
		// Applying to a checked group must not make jz02 a member. It leaves an apply record
		// holding the typed reason, and js01 gets a push whose sqid names that record.
		assertNull(Data.first("im_qun_member", "qid", "q1", "userid", "jz02"));
		Map<String, Object> sq = Data.first("im_qun_sq", "qid", "q1", "userid", "jz02", "lx", "apply");
		assertEquals("我是李小红的家长", Data.str(sq, "nr"));
		PushMsg push = new PushMsg();
		push.setBody(Data.str(Data.first(ImServer.PUSH_TABLE, "userid", "js01"), "content"));
		assertEquals("qun_member_join_find", push.getParam("type"));
		assertEquals(Data.str(sq, "sqid"), push.getParam("sqid"));
	}

	@Test
	public void anOpenGroupTakesTheApplicantAtOnce() throws Exception {
		find("q3");
		assertEquals("允许所有人加入", ((TextView) a.findViewById(R.id.tv_ruqun_jrfs)).getText().toString());
		// An empty reason is accepted. The open group adds jz02 as a member, and q3 is in the
		// app's cache straight away.
		apply("");
		assertEquals("已加入该群", ShadowToast.getTextOfLatestToast());
		assertNotNull(Data.first("im_qun_member", "qid", "q3", "userid", "jz02"));
		assertNotNull(IMQunAndDiscusCache.cache.getQun("q3"));
	}
}
