/*
 * Drives the forum screens as xs01. The list screen starts the topic, new-topic, reply and edit
 * screens; each is built from the very intent the previous screen started, so it gets the same
 * extras. After a post, its result code is fed back with receiveResult so the opener reloads. The
 * helpers read list rows through the adapter, without the footer, whose last position is the
 * "more" row that loads the next page. Data reads and writes the database rows behind the screens.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.xsjz.XsjzLogin;

import server.Data;

/**
 * The study forum (学业互动) as the student xs01 uses it: the topics of his class forum, a topic with
 * its replies, a new topic, a reply, and editing his own topic.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		// Each test starts logged in with the centre's preferences stored.
		XsjzLogin.student("xs01");
	}

	@Test
	public void listsTheTopicsOfTheClassForumAndItsGroups() throws Exception {
		XueYeHuDongActivity forum = Robolectric.buildActivity(XueYeHuDongActivity.class).setup().get();
		ServerRule.settle();
		// 置顶的家长会在前, 小组里的帖子也在; 已删除的与二班的不在
		assertEquals("[家长会通知讨论, 一元一次方程的解法, 期中考试数学复习计划]", column(forum, R.id.item2hudong).toString());
		// An author cell holds the name, a newline and the time in brackets. Index 2 is the third
		// topic.
		assertEquals("张小明\n(2026-11-02 20:05:00)", column(forum, R.id.item4hudong).get(2));
	}

	@Test
	public void opensATopicWithItsRepliesAndEditsOnlyOwnPosts() throws Exception {
		XueYeHDTopicActivity topic = openTopic("T001");
		assertEquals("期中考试数学复习计划", ((TextView) topic.findViewById(R.id.xsjz_center)).getText().toString());
		// The first row is the topic's own text, and the replies follow it in order.
		assertEquals("[大家一起制定期中复习计划吧, 我先复习方程, 每天做十道题]", column(topic, R.id.item2hdtopic).toString());
		// 只有 xs01 自己的回帖有"编辑"
		List<View> rows = rows(topic);
		// Row 0 belongs to another author, and row 2 is xs01's own reply.
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.item3hdtopic).getVisibility());
		assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.item3hdtopic).getVisibility());
	}

	@Test
	public void postsANewTopicIntoTheChosenForum() throws Exception {
		XueYeHuDongActivity forum = Robolectric.buildActivity(XueYeHuDongActivity.class).setup().get();
		ServerRule.settle();
		forum.findViewById(R.id.bt_hd_ft).performClick();
		// The new-topic screen is built from this intent, so it posts into the forum the list
		// screen chose.
		Intent intent = shadowOf(forum).getNextStartedActivity();
		XueYeHDnewTopicActivity post = Robolectric.buildActivity(XueYeHDnewTopicActivity.class, intent).setup().get();
		ServerRule.settle();
		((EditText) post.findViewById(R.id.xsjz_hd_ed_topic)).setText("周末一起去图书馆");
		((EditText) post.findViewById(R.id.xsjz_hd_et_content)).setText("周六上午九点");
		post.findViewById(R.id.xsjz_hd_bt_tijiao).performClick();
		ServerRule.settle();
		assertTrue(post.isFinishing());
		// Result code 1 is what the list screen is given back below to make it reload.
		assertEquals(1, shadowOf(post).getResultCode());
		// The new topic goes into the class forum itself, not into one of its groups.
		assertEquals("GROUP_BJ_1001_2_7_1", Data.first("hd_topic", "subject", "周末一起去图书馆").get("forumid"));

		// Passing the same intent lets the forum match the result to its request. The new topic
		// lands at index 1, below the pinned 家长会 topic.
		shadowOf(forum).receiveResult(intent, 1, null);
		ServerRule.settle();
		assertEquals("周末一起去图书馆", column(forum, R.id.item2hudong).get(1));
	}

	@Test
	public void repliesToATopicAndTheTopicShowsTheReply() throws Exception {
		XueYeHDTopicActivity topic = openTopic("T001");
		// The first item3hdtopic view found on the topic screen opens the reply screen.
		topic.findViewById(R.id.item3hdtopic).performClick();
		Intent intent = shadowOf(topic).getNextStartedActivity();
		XueYeHDnewReplyActivity reply = Robolectric.buildActivity(XueYeHDnewReplyActivity.class, intent).setup().get();
		((EditText) reply.findViewById(R.id.xsjz_hd_et_huifu)).setText("我也参加");
		reply.findViewById(R.id.xsjz_hd_bt_tijiao).performClick();
		ServerRule.settle();
		assertEquals(1, shadowOf(reply).getResultCode());

		shadowOf(topic).receiveResult(intent, 1, null);
		ServerRule.settle();
		// The new reply is added at the end of the topic's rows.
		assertEquals("[大家一起制定期中复习计划吧, 我先复习方程, 每天做十道题, 我也参加]", column(topic, R.id.item2hdtopic).toString());
	}

	@Test
	public void editsOwnTopicWhichStaysInItsForum() throws Exception {
		// T002 is xs01's own topic in the group forum. Row 0 is the topic itself, so its edit
		// control is shown.
		XueYeHDTopicActivity topic = openTopic("T002");
		rows(topic).get(0).findViewById(R.id.item3hdtopic).performClick();
		Intent intent = shadowOf(topic).getNextStartedActivity();
		XueYeHDeditTopicActivity edit = Robolectric.buildActivity(XueYeHDeditTopicActivity.class, intent).setup().get();
		EditText subject = (EditText) edit.findViewById(R.id.xsjz_hd_ed_topic);
		assertEquals("一元一次方程的解法", subject.getText().toString());
		subject.setText("一元一次方程的解法(补充)");
		edit.findViewById(R.id.xsjz_hd_bt_tijiao).performClick();
		ServerRule.settle();
		assertEquals(1, shadowOf(edit).getResultCode());
		assertEquals("一元一次方程的解法(补充)", Data.first("hd_topic", "id", "T002").get("subject"));
		// Editing the subject leaves forumid unchanged, so the topic stays in its group.
		assertEquals("GROUP_BJ_1001_2_7_1_SX", Data.first("hd_topic", "id", "T002").get("forumid"));
	}

	@Test
	public void moreShowsTheTopicsAndRepliesPastTheFirstTwentyEachOnce() throws Exception {
		// The 50 topics and 50 replies are added to the 3 topics and 3 topic rows already present,
		// giving 53 each.
		for (int i = 0; i < 50; i++) {
			Data.insert("hd_topic", "id", "TM" + i, "forumid", "GROUP_BJ_1001_2_7_1", "subject", "话题" + i, "content",
					"内容" + i, "istop", 0, "status", 0, "authorid", "xs02", "createtime", "2026-10-01 19:00:00");
			Data.insert("hd_reply", "id", "RM" + i, "topic_id", "T001", "authorid", "xs03", "content", "回复" + i,
					"status", 0, "createtime", "2026-11-03 21:00:00");
		}
		XueYeHuDongActivity forum = Robolectric.buildActivity(XueYeHuDongActivity.class).setup().get();
		ServerRule.settle();
		// With pages of twenty, 53 rows need two "more" taps: 20 + 20 + 13.
		assertTwoMoresShowEachOf53Once(forum, R.id.item2hudong);
		assertTwoMoresShowEachOf53Once(openTopic("T001"), R.id.item2hdtopic);
	}

	@Test
	public void aTopicPostedAfterMoreShowsOnTheFirstPageAgain() throws Exception {
		// 30 plus the 3 existing topics gives 33, so one "more" tap loads the rest.
		for (int i = 0; i < 30; i++) {
			Data.insert("hd_topic", "id", "TM" + i, "forumid", "GROUP_BJ_1001_2_7_1", "subject", "话题" + i, "content",
					"内容" + i, "istop", 0, "status", 0, "authorid", "xs02", "createtime", "2026-10-01 19:00:00");
		}
		XueYeHuDongActivity forum = Robolectric.buildActivity(XueYeHuDongActivity.class).setup().get();
		ServerRule.settle();
		ListView list = (ListView) forum.findViewById(android.R.id.list);
		// Adapter count minus one is the footer row, and clicking it loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		ServerRule.settle();
		forum.findViewById(R.id.bt_hd_ft).performClick();
		Intent intent = shadowOf(forum).getNextStartedActivity();
		XueYeHDnewTopicActivity post = Robolectric.buildActivity(XueYeHDnewTopicActivity.class, intent).setup().get();
		ServerRule.settle();
		((EditText) post.findViewById(R.id.xsjz_hd_ed_topic)).setText("周末一起去图书馆");
		((EditText) post.findViewById(R.id.xsjz_hd_et_content)).setText("周六上午九点");
		post.findViewById(R.id.xsjz_hd_bt_tijiao).performClick();
		ServerRule.settle();

		shadowOf(forum).receiveResult(intent, 1, null);
		ServerRule.settle();
		List<String> subjects = column(forum, R.id.item2hudong);
		// After the post, the list is back to one page of 20 rows instead of keeping the 33 rows
		// loaded before. The new topic again sits at index 1.
		assertEquals(20, subjects.size());
		assertEquals("周末一起去图书馆", subjects.get(1));
	}

	private static void assertTwoMoresShowEachOf53Once(Activity screen, int id) throws Exception {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int click = 0; click < 2; click++) {
			// The adapter count includes the footer, so count - 1 is the "more" row.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			ServerRule.settle();
		}
		List<String> texts = column(screen, id);
		assertEquals(53, texts.size());
		// The set size equals the list size only if no row was loaded twice.
		assertEquals(53, new HashSet<String>(texts).size());
	}

	/** the topic screen of a topic, as a tap on its row opens it */
	private static XueYeHDTopicActivity openTopic(String id) throws Exception {
		// Looks only at the first 3 rows and maps each subject back to its id through the hd_topic
		// table. If the id is not among them, position stays -1. The tap uses a null view and id 0
		// and goes through the list's click listener.
		XueYeHuDongActivity forum = Robolectric.buildActivity(XueYeHuDongActivity.class).setup().get();
		ServerRule.settle();
		ListView list = (ListView) forum.findViewById(android.R.id.list);
		int position = -1;
		for (int i = 0; i < 3; i++) {
			if (id.equals(Data.first("hd_topic", "subject", column(forum, R.id.item2hudong).get(i)).get("id"))) {
				position = i;
			}
		}
		list.performItemClick(null, position, 0);
		Intent intent = shadowOf(forum).getNextStartedActivity();
		XueYeHDTopicActivity topic = Robolectric.buildActivity(XueYeHDTopicActivity.class, intent).setup().get();
		ServerRule.settle();
		return topic;
	}

	/** the rows the list shows (its adapter's count, without the footer) */
	private static List<View> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		List<View> rows = new ArrayList<View>();
		// A list with footers wraps its adapter, and the wrapper's count includes the footers, so
		// they are subtracted here.
		int n = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/**
	 * Returns the text of the view with that id in each row, in row order. A row whose view is not
	 * a TextView fails the cast.
	 */
	private static List<String> column(Activity screen, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(screen)) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
