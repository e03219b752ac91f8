/*
 * Serializable record of one role a teacher holds; TTeacher reads lb to answer its role checks,
 * and an entry with a null lb never matches any of them.
 */
package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;

//教师的职务(类别): 1 校长, 2 教导主任, 3 班主任, 4 年级组长; 班主任、年级组长带班级或年级
public class TTeachLbSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private Short lb;//类别
	private Short xdh;//学段号
	private Short njh;//年级号
	private Short bjh;//班级号

	public TTeachLbSet() {
	}

	public Short getLb() {
		return lb;
	}

	public void setLb(Short lb) {
		this.lb = lb;
	}

	public Short getXdh() {
		return xdh;
	}

	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}

	public Short getNjh() {
		return njh;
	}

	public void setNjh(Short njh) {
		this.njh = njh;
	}

	public Short getBjh() {
		return bjh;
	}

	public void setBjh(Short bjh) {
		this.bjh = bjh;
	}
}
