/*
 * For one teacher's subject in one exam, carries testh, xxh and kmh, the subject name, a double
 * mfval and the list of Vrkkmbj class entries.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 教师在一次考试中任课的科目, 带任课班级
 */
public class Vrkkm implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;
	private int xxh;
	private String kmh;
	private String kmmc;
	/**
	 * mfval is a double and defaults to 0.0 until it is set.
	 */
	private double mfval;
	/**
	 * Each Vrkkmbj repeats testh, xxh and kmh. Nothing here checks that those values match this
	 * object's own fields.
	 */
	private List<Vrkkmbj> lsKmbj;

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

	public String getKmmc() {
		return kmmc;
	}

	public void setKmmc(String kmmc) {
		this.kmmc = kmmc;
	}

	public double getMfval() {
		return mfval;
	}

	public void setMfval(double mfval) {
		this.mfval = mfval;
	}

	public List<Vrkkmbj> getLsKmbj() {
		return lsKmbj;
	}

	public void setLsKmbj(List<Vrkkmbj> lsKmbj) {
		this.lsKmbj = lsKmbj;
	}
}
