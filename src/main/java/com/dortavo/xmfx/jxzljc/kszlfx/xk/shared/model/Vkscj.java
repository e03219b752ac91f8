/*
 * Serializable value holder for an exam subject entry with fields testh, kmh and mc, exposed
 * through plain getters and setters and built with the implicit no-argument constructor.
 */
package com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model;

import eb.io.Serializable;

/**
 * 一次考试中可查询的科目
 */
public class Vkscj implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String kmh;
	private String mc;

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
