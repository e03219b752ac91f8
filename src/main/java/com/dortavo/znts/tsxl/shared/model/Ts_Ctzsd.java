/*
 * Holds one row of error-book statistics grouped by knowledge point. It is passed between client
 * and server with get/set pairs and no logic.
 */
package com.dortavo.znts.tsxl.shared.model;

import eb.io.Serializable;

/**
 * 错题集按知识点的统计
 */
public class Ts_Ctzsd implements Serializable {
	private static final long serialVersionUID = 1L;
	private String keyid; // 知识点号
	private String keyjc; // 知识点简称
	private String kmh;
	private short xdh;
	/**
	 * dfl and xts are primitives, so a missing value reads 0. No unit or range is checked here.
	 */
	private double dfl;
	private int xts; // 小题数

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getKeyjc() {
		return keyjc;
	}

	public void setKeyjc(String keyjc) {
		this.keyjc = keyjc;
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

	public double getDfl() {
		return dfl;
	}

	public void setDfl(double dfl) {
		this.dfl = dfl;
	}

	public int getXts() {
		return xts;
	}

	public void setXts(int xts) {
		this.xts = xts;
	}
}
