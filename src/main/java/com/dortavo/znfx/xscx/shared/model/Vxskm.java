/*
 * Pairs a subject code, kmh, with its name, kmmc, for a subject a student sat. Both are text and
 * start as null.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 学生参考的科目
 */
public class Vxskm implements Serializable {
	private static final long serialVersionUID = 1L;
	private String kmh;
	private String kmmc;

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getKmmc() {
		return kmmc;
	}

	public void setKmmc(String kmmc) {
		this.kmmc = kmmc;
	}
}
