/*
 * Serializable pair of one answer option and its selection rate as a double.
 */
package com.dortavo.znfx.rkjs.shared.model;

import eb.io.Serializable;

/**
 * 一道客观题的一个选项的选择率
 */
public class Kgxzl implements Serializable {
	private static final long serialVersionUID = 1L;
	private String da; // 选项
	/**
	 * Primitive double, so an unset rate reads 0.0.
	 */
	private double xzl; // 选择率

	public String getDa() {
		return da;
	}

	public void setDa(String da) {
		this.da = da;
	}

	public double getXzl() {
		return xzl;
	}

	public void setXzl(double xzl) {
		this.xzl = xzl;
	}
}
