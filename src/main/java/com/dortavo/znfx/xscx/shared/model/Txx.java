/*
 * Holds a school's number and name through plain accessors. xxh reads 0 until it is set.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 学校
 */
public class Txx implements Serializable {
	private static final long serialVersionUID = 1L;
	private int xxh;
	private String mc;

	public int getXxh() {
		return xxh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
