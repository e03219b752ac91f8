/*
 * Serializable statistics row for one class's subject, or a grade-level row, as returned in lists
 * by NjzcxService.queryNjzb_M: a subject key and name, three integer counts and a set of double
 * averages and rates, all set through setters with no computation in the class.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 一个班级某科目的成绩统计(年级指标)
 */
public class DataBjKmZf implements Serializable {
	private static final long serialVersionUID = 1L;
	private String kmh;
	private String mc;
	/**
	 * Counts and rates are primitives, so an unset value reads 0 or 0.0 and cannot be told from a
	 * real zero; every value is only what the producer set.
	 */
	private int sknum; // 实考人数
	private int dfrs;
	private int yxrs; // 优秀人数
	private double zdf;
	private double zgf;
	/**
	 * One row carries its own average beside the school average, so a view can compare them
	 * directly; e.g. 78.5 against 74.0 puts the row 4.5 points above the school.
	 */
	private double bpjf; // 本行(班级或年级)的平均分
	private double xpjf; // 校平均分
	private double xjgl;
	private double xdfl;
	private double ydl;
	private double ddl;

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

	public int getSknum() {
		return sknum;
	}

	public void setSknum(int sknum) {
		this.sknum = sknum;
	}

	public int getDfrs() {
		return dfrs;
	}

	public void setDfrs(int dfrs) {
		this.dfrs = dfrs;
	}

	public int getYxrs() {
		return yxrs;
	}

	public void setYxrs(int yxrs) {
		this.yxrs = yxrs;
	}

	public double getZdf() {
		return zdf;
	}

	public void setZdf(double zdf) {
		this.zdf = zdf;
	}

	public double getZgf() {
		return zgf;
	}

	public void setZgf(double zgf) {
		this.zgf = zgf;
	}

	public double getBpjf() {
		return bpjf;
	}

	public void setBpjf(double bpjf) {
		this.bpjf = bpjf;
	}

	public double getXpjf() {
		return xpjf;
	}

	public void setXpjf(double xpjf) {
		this.xpjf = xpjf;
	}

	public double getXjgl() {
		return xjgl;
	}

	public void setXjgl(double xjgl) {
		this.xjgl = xjgl;
	}

	public double getXdfl() {
		return xdfl;
	}

	public void setXdfl(double xdfl) {
		this.xdfl = xdfl;
	}

	public double getYdl() {
		return ydl;
	}

	public void setYdl(double ydl) {
		this.ydl = ydl;
	}

	public double getDdl() {
		return ddl;
	}

	public void setDdl(double ddl) {
		this.ddl = ddl;
	}
}
