/*
 * Serializable forum topic: id, owning forum id, subject, content, author id and creation time.
 * TopicService reads one by id through getTopic and writes it through saveTopic, whose cols
 * argument can limit which columns are stored.
 */
package com.dortavo.znts.hd.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 论坛的一个主题帖
 */
public class HD_Topic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String forumid;
	private String subject;
	private String content;
	private String authorid;
	/**
	 * createtime is a java.sql.Timestamp, so it can carry nanosecond precision beyond
	 * java.util.Date.
	 */
	private Timestamp createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public Timestamp getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Timestamp createtime) {
		this.createtime = createtime;
	}
}
