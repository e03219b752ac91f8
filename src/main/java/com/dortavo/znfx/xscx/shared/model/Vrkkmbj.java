/*
 * Represents one class under a teacher's subject in one exam. It repeats the exam, school and
 * subject fields of the Vrkkm that lists it, and adds the class codes and class name.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 教师在一次考试中某科目的任课班级
 */
public class Vrkkmbj implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because testh, xxh and kmh are copied into this object, an entry can be used without its
	 * owning Vrkkm. Keep both sides in step whenever either one changes.
	 */
	private int testh;
	private int xxh;
	private String kmh;
	private short xdh;
	private short njh;
	private short bjh;
	private String bjmc;

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public int getXxh() {
		return xxh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public short getXdh() {
		return xdh;
	}

	public void setXdh(short xdh) {
		this.xdh = xdh;
	}

	public short getNjh() {
		return njh;
	}

	public void setNjh(short njh) {
		this.njh = njh;
	}

	public short getBjh() {
		return bjh;
	}

	public void setBjh(short bjh) {
		this.bjh = bjh;
	}

	public String getBjmc() {
		return bjmc;
	}

	public void setBjmc(String bjmc) {
		this.bjmc = bjmc;
	}
}
