/*
 * Serializable node of the chapter and knowledge-point tree; the B_Zj given to the constructor is
 * the query condition, and Tk_StglService.getJczsdTreeData returns a node's children.
 */
package com.dortavo.zntk.jbzl.shared.model;

import eb.io.Serializable;

/**
 * 章节知识点树的一个节点; 以某章节构造, 作为查询其下级节点的条件
 */
public class ZjzsdNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private B_Zj zj;
	private String id;
	private String name;

	public ZjzsdNode(B_Zj zj) {
		this.zj = zj;
	}

	public B_Zj getZj() {
		return zj;
	}

	public void setZj(B_Zj zj) {
		this.zj = zj;
	}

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
