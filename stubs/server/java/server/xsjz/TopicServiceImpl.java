/*
 * Serves forum topics and replies from the rows of server.Data. queryTopics gathers forum ids (the
 * logged-in user's visible forums when no forum is given, otherwise the given forum and those
 * below it through ForumServiceImpl.collect), keeps the hd_topic rows that meet the query
 * conditions and lie in those forums, and sorts them pinned first, then by latest reply or
 * creation time. It then adds author and last-replier names from users and pages the result with
 * Rows.page. queryTopic puts the topic first when it meets the conditions, then its replies. The
 * save methods insert new rows, or put the chosen columns into the row that topicRow or replyRow
 * returned. A new reply also sets the topic's modifiedid and modifiedtime, which queryTopics uses
 * to sort the topic as last active. topicRow and replyRow reject rows whose status is 3 or more.
 */
package server.xsjz;

import com.dortavo.znts.hd.client.service.TopicService;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;
import com.dortavo.znts.hd.shared.model.HD_Topic;
import com.dortavo.znts.hd.shared.model.HD_TopicReply;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Data;
import server.login.AndroidLoginServiceImpl;

/**
 * Stand-in for the school server: topics and replies of the forums (学业互动), tables hd_topic (id,
 * forumid, subject, content, istop, status, authorid, createtime, modifiedid and modifiedtime of
 * the last reply) and hd_reply (id, topic_id, authorid, content, status, createtime, modifiedtime);
 * status 3 is deleted. A forum's topics include those of its sub-forums; names come from table
 * users.
 */
public class TopicServiceImpl implements TopicService {

	private static final String[] TOPICS_COLS = { "id", "subject", "content", "istop", "authorid", "authorname",
			"createtime", "modifiedid", "modifiedtime", "replyname" };
	private static final String[] TOPIC_COLS = { "id", "subject", "content", "author", "authorid", "createtime" };

	@Override
	public PagingRowSet queryTopics(PagingQueryParam param, ForumTreeModel forum) throws Exception {
		Set<String> forums = new HashSet<String>();
		if (forum == null) {
			forums.addAll(ForumServiceImpl.visibleIds(ForumServiceImpl.classesOf(AndroidLoginServiceImpl.getLoginUserRow())));
		} else {
			ForumServiceImpl.collect(forum.getId(), forums);
		}
		List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : Rows.where("hd_topic", param == null ? null : param.getGener())) {
			if (forums.contains(Data.str(t, "forumid"))) {
				topics.add(t);
			}
		}
		// 置顶的在前, 其余按最后回复(没有回复时按发帖)时间, 新的在前
		Collections.sort(topics, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = Integer.compare(Data.integer(b, "istop"), Data.integer(a, "istop"));
				return c != 0 ? c : lastTime(b).compareTo(lastTime(a));
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : topics) {
			Map<String, Object> r = new LinkedHashMap<String, Object>(t);
			r.put("createtime", Data.time(t, "createtime"));
			r.put("modifiedtime", Data.time(t, "modifiedtime"));
			r.put("authorname", name(Data.str(t, "authorid")));
			r.put("replyname", name(Data.str(t, "modifiedid")));
			rows.add(r);
		}
		return Rows.page(rows, param, TOPICS_COLS);
	}

	@Override
	public HD_Topic getTopic(HD_Topic topic) throws Exception {
		Map<String, Object> t = topicRow(topic == null ? null : topic.getId());
		HD_Topic h = new HD_Topic();
		h.setId(Data.str(t, "id"));
		h.setForumid(Data.str(t, "forumid"));
		h.setSubject(Data.str(t, "subject"));
		h.setContent(Data.str(t, "content"));
		h.setAuthorid(Data.str(t, "authorid"));
		h.setCreatetime(Data.time(t, "createtime"));
		return h;
	}

	/**
	 * The topic (first row) and its replies, oldest first. forMobile makes no difference here: the
	 * content is sent as it is stored.
	 */
	@Override
	public PagingRowSet queryTopic(String topicId, PagingQueryParam param, boolean forMobile) throws Exception {
		Map<String, Object> t = topicRow(topicId);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (Rows.matches(t, param == null ? null : param.getGener())) {
			rows.add(post(t, Data.time(t, "createtime")));
		}
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : Rows.where("hd_reply", param == null ? null : param.getGener())) {
			if (topicId.equals(Data.str(r, "topic_id"))) {
				replies.add(r);
			}
		}
		Collections.sort(replies, Collections.reverseOrder(Rows.newestFirst("createtime")));
		for (Map<String, Object> r : replies) {
			Map<String, Object> p = post(r, Data.time(r, "createtime"));
			p.put("subject", t.get("subject"));
			rows.add(p);
		}
		return Rows.page(rows, param, TOPIC_COLS);
	}

	/**
	 * Saves a new topic (id, forumid, subject, content, authorid, createtime) or changes one: the
	 * columns cols, all of subject, content and forumid when null.
	 */
	@Override
	public int saveTopic(HD_Topic topic, String[] cols, boolean isNew) throws Exception {
		if (isNew) {
			if (topic.getForumid() == null || Data.first("hd_forum", "id", topic.getForumid()) == null) {
				throw new Exception("请选择分组");
			}
			if (Data.first("hd_topic", "id", topic.getId()) != null) {
				throw new Exception("该主题已保存");
			}
			Timestamp time = topic.getCreatetime() != null ? topic.getCreatetime() : Rows.now();
			Data.insert("hd_topic", "id", topic.getId(), "forumid", topic.getForumid(), "subject", topic.getSubject(),
					"content", topic.getContent(), "istop", 0, "status", 0, "authorid", topic.getAuthorid(),
					"createtime", time.toString(), "modifiedid", null, "modifiedtime", null);
			return 1;
		}
		Map<String, Object> t = topicRow(topic.getId());
		List<String> set = Arrays.asList(cols != null ? cols : new String[] { "subject", "content", "forumid" });
		if (set.contains("forumid")) {
			if (Data.first("hd_forum", "id", topic.getForumid()) == null) {
				throw new Exception("请选择分组");
			}
			t.put("forumid", topic.getForumid());
		}
		if (set.contains("subject")) {
			t.put("subject", topic.getSubject());
		}
		if (set.contains("content")) {
			t.put("content", topic.getContent());
		}
		return 1;
	}

	/** the reply with this id (and author, when given) */
	@Override
	public HD_TopicReply getTopicReply(HD_TopicReply reply) throws Exception {
		Map<String, Object> r = replyRow(reply);
		HD_TopicReply h = new HD_TopicReply();
		h.setId(Data.str(r, "id"));
		h.setTopic_id(Data.str(r, "topic_id"));
		h.setAuthorid(Data.str(r, "authorid"));
		h.setContent(Data.str(r, "content"));
		h.setModifiedtime(Data.time(r, "modifiedtime"));
		return h;
	}

	/**
	 * Saves a new reply to its topic (which then shows it as the last reply), or changes the
	 * content of one. Nothing is saved (0) when the content is empty.
	 */
	@Override
	public int saveTopicReply(HD_TopicReply reply, String[] cols, boolean isNew) throws Exception {
		if (reply.getContent() == null || reply.getContent().trim().length() == 0) {
			return 0;
		}
		Timestamp time = reply.getModifiedtime() != null ? reply.getModifiedtime() : Rows.now();
		if (isNew) {
			Map<String, Object> t = topicRow(reply.getTopic_id());
			if (Data.first("hd_reply", "id", reply.getId()) != null) {
				throw new Exception("该回帖已保存");
			}
			Data.insert("hd_reply", "id", reply.getId(), "topic_id", reply.getTopic_id(), "authorid",
					reply.getAuthorid(), "content", reply.getContent(), "status", 0, "createtime", time.toString(),
					"modifiedtime", time.toString());
			t.put("modifiedid", reply.getAuthorid());
			t.put("modifiedtime", time.toString());
			return 1;
		}
		Map<String, Object> r = replyRow(reply);
		r.put("content", reply.getContent());
		r.put("modifiedtime", time.toString());
		return 1;
	}

	private static Map<String, Object> topicRow(String id) throws Exception {
		Map<String, Object> t = Data.first("hd_topic", "id", id);
		if (t == null || Data.integer(t, "status") >= 3) {
			throw new Exception("该主题不存在或已删除");
		}
		return t;
	}

	private static Map<String, Object> replyRow(HD_TopicReply reply) throws Exception {
		Map<String, Object> r = reply == null ? null : Data.first("hd_reply", "id", reply.getId());
		if (r == null || Data.integer(r, "status") >= 3
				|| (reply.getAuthorid() != null && !reply.getAuthorid().equals(Data.str(r, "authorid")))) {
			throw new Exception("该回帖不存在或已删除");
		}
		return r;
	}

	private static Map<String, Object> post(Map<String, Object> row, Timestamp time) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", row.get("id"));
		p.put("subject", row.get("subject"));
		p.put("content", row.get("content"));
		p.put("authorid", row.get("authorid"));
		p.put("author", name(Data.str(row, "authorid")));
		p.put("createtime", time);
		return p;
	}

	private static Timestamp lastTime(Map<String, Object> t) {
		Timestamp m = Data.time(t, "modifiedtime");
		return m != null ? m : Data.time(t, "createtime");
	}

	private static String name(String userid) {
		Map<String, Object> u = userid == null ? null : Data.first("users", "userid", userid);
		return u == null ? null : Data.str(u, "name");
	}
}
