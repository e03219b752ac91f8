/*
 * Serializable class record for a student: stage, grade and class numbers as boxed Shorts, each
 * possibly null. Student.getCurrXsbj(short) matches history entries by xdh.
 */
package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;

//学生所在的班级
public class Xsbj implements Serializable {

	private static final long serialVersionUID = 1L;

	private Short xdh;//学段号
	private Short njh;//年级号
	private Short bjh;//班级号

	public Xsbj() {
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
