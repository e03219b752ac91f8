/*
 * Serializable forum tree node carrying only an id and a name; ForumService returns lists of
 * these, and TopicService takes one to choose a forum.
 */
package com.dortavo.znts.hd.shared.model;

import eb.io.Serializable;

/**
 * 论坛(版块)树的一个节点
 */
public class ForumTreeModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
