/*
 * Identifies one class a teacher teaches by a school number plus the three short codes xdh, njh
 * and bjh, and carries two display names.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 教师任课的班级
 */
public class Vrkbj implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The numeric fields are primitives, so a value that was never set reads as 0 and cannot be
	 * told apart from a stored 0.
	 */
	private int xxh;
	private short xdh;
	private short njh;
	private short bjh;
	/**
	 * bjmc and njbjmc are separate strings. Nothing here derives one from the other, so a caller
	 * that sets one must set the other itself.
	 */
	private String bjmc;
	private String njbjmc;

	public int getXxh() {
		return xxh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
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

	public String getNjbjmc() {
		return njbjmc;
	}

	public void setNjbjmc(String njbjmc) {
		this.njbjmc = njbjmc;
	}
}
