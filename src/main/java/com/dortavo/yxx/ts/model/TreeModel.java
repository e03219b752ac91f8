/*
 * Recursive serializable tree node with an id, a display name, a selection flag and a list of
 * child nodes of the same type, so a whole tree is reached by walking down from its root through
 * getChildren.
 */
package com.dortavo.yxx.ts.model;

import java.io.Serializable;
import java.util.List;

//通知对象树的节点(学校 - 分组 - 教师)
public class TreeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//标识(教师节点为教师的用户名)
	private String mc;//名称
	private boolean selected;//是否选中
	/**
	 * Null until setChildren is called, so code walking the tree cannot assume a list exists on a
	 * leaf; it may be null or empty.
	 */
	private List<TreeModel> children;//下级节点

	public TreeModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<TreeModel> getChildren() {
		return children;
	}

	public void setChildren(List<TreeModel> children) {
		this.children = children;
	}
}
