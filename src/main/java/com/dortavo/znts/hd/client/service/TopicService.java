package com.dortavo.znts.hd.client.service;

import com.dortavo.znts.hd.shared.model.ForumTreeModel;
import com.dortavo.znts.hd.shared.model.HD_Topic;
import com.dortavo.znts.hd.shared.model.HD_TopicReply;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

/**
 * 论坛主题与回复
 */
public interface TopicService extends GWTService {
	/**
	 * 论坛(为 null 时所有可见论坛)的主题, 条件在 param 的 gener 中(a.status<?).
	 * 列: id, subject, content, istop, authorid, authorname, createtime, modifiedid, modifiedtime, replyname
	 */
	PagingRowSet queryTopics(PagingQueryParam param, ForumTreeModel forum) throws Exception;

	/**
	 * 按 id 取主题
	 */
	HD_Topic getTopic(HD_Topic topic) throws Exception;

	/**
	 * 主题与其回复, 列: id, subject, content, author, authorid, createtime
	 */
	PagingRowSet queryTopic(String topicId, PagingQueryParam param, boolean forMobile) throws Exception;

	/**
	 * 保存主题(只存 cols 中的列, 为 null 时全部), 返回保存的条数
	 */
	int saveTopic(HD_Topic topic, String[] cols, boolean isNew) throws Exception;

	/**
	 * 按 id 取回复
	 */
	HD_TopicReply getTopicReply(HD_TopicReply reply) throws Exception;

	int saveTopicReply(HD_TopicReply reply, String[] cols, boolean isNew) throws Exception;
}
