/*
 * Serializable record of one class a teacher teaches: stage, grade and class numbers, class name
 * and subject number; TTeacher.getBj filters lists of these by stage.
 */
package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;

//教师任教的班级和科目
public class TTeachBjSet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The number fields are boxed Shorts and may be null; TTeacher.getBj skips entries whose xdh
	 * is null.
	 */
	private Short xdh;//学段号
	private Short njh;//年级号
	private Short bjh;//班级号
	private String mc;//班级名称
	private String kmh;//科目号

	public TTeachBjSet() {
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

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}
}
