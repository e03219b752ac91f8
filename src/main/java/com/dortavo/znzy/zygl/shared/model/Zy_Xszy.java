/*
 * Holds one student's homework for one tth with its per-question Zy_Xszymx list, as getZymxData
 * returns it. The key fields are boxed, so any may be null, and unboxing a null one into a
 * primitive parameter throws NullPointerException.
 */
package com.dortavo.znzy.zygl.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 一个学生的一次作业, 带各题明细
 */
public class Zy_Xszy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tth;
	private Integer xxh;
	private Short xdh;
	private Short njh;
	private Short bjh;
	private String kmh;
	private String ksh;
	/**
	 * Stored as given, not copied.
	 */
	private List<Zy_Xszymx> zymxs;

	public String getTth() {
		return tth;
	}

	public void setTth(String tth) {
		this.tth = tth;
	}

	public Integer getXxh() {
		return xxh;
	}

	public void setXxh(Integer xxh) {
		this.xxh = xxh;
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

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getKsh() {
		return ksh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public List<Zy_Xszymx> getZymxs() {
		return zymxs;
	}

	public void setZymxs(List<Zy_Xszymx> zymxs) {
		this.zymxs = zymxs;
	}
}
