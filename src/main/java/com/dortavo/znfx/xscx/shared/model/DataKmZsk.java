/*
 * Carries nine text fields of one row of statistics through plain getters and setters, with no
 * checks and no conversion. Each field starts as null, and each getter returns exactly what its
 * setter last stored, so any number formatting or parsing happens outside this class.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 一个题型的统计数据(任课教师题型分析), 或学生一个知识块的成绩与统计数据(学生小题分析的知识块页); 比率与分数以文本传输
 */
public class DataKmZsk implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field from mc to zwqk is a String. A caller that needs arithmetic must parse the text
	 * itself and handle null or non-numeric values.
	 */
	private String mc;
	private String mf;
	private String bpjf;
	private String xpjf;
	private String bdfl;
	private String jgl;
	private String cj;
	private String grdfl;
	private String zwqk;

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMf() {
		return mf;
	}

	public void setMf(String mf) {
		this.mf = mf;
	}

	public String getBpjf() {
		return bpjf;
	}

	public void setBpjf(String bpjf) {
		this.bpjf = bpjf;
	}

	public String getXpjf() {
		return xpjf;
	}

	public void setXpjf(String xpjf) {
		this.xpjf = xpjf;
	}

	public String getBdfl() {
		return bdfl;
	}

	public void setBdfl(String bdfl) {
		this.bdfl = bdfl;
	}

	public String getJgl() {
		return jgl;
	}

	public void setJgl(String jgl) {
		this.jgl = jgl;
	}

	public String getCj() {
		return cj;
	}

	public void setCj(String cj) {
		this.cj = cj;
	}

	public String getGrdfl() {
		return grdfl;
	}

	public void setGrdfl(String grdfl) {
		this.grdfl = grdfl;
	}

	public String getZwqk() {
		return zwqk;
	}

	public void setZwqk(String zwqk) {
		this.zwqk = zwqk;
	}
}
