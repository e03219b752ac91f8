/*
 * Serializable reply to a topic, linked to it through topic_id, with author id, content and last
 * modification time. TopicService fetches one by id through getTopicReply and writes it through
 * saveTopicReply, which takes cols and isNew arguments.
 */
package com.dortavo.znts.hd.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 主题帖的一个回复
 */
public class HD_TopicReply implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String topic_id;
	private String authorid;
	private String content;
	private Timestamp modifiedtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getModifiedtime() {
		return modifiedtime;
	}

	public void setModifiedtime(Timestamp modifiedtime) {
		this.modifiedtime = modifiedtime;
	}
}
