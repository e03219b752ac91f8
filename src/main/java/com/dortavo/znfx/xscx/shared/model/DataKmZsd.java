/*
 * Serializable row for one knowledge point in a test: keys, three question numbers, text fields nr
 * and jc, score and full marks, averages, rates and two answer strings, all but testh and xth held
 * as Strings. RkjscxService.queryXkZsdfx returns lists of these. Only getters and setters exist,
 * so nothing ties the fields together; a row whose question numbers are unset keeps xth at 0 and
 * dth and sth at null.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 一个知识点(或知识点下的小题)的成绩与统计数据; 比率与分数以文本传输
 */
public class DataKmZsd implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String testmc;
	private String kmh;
	private String ksh;
	/**
	 * Same question-number types as DataKmSt, numeric xth with text dth and sth, so values copy
	 * between the two classes without conversion.
	 */
	private short xth;
	private String dth;
	private String sth;
	private String nr;
	private String jc;
	/**
	 * Text score and full marks; e.g. cj "3" and mf "5" parse to a 0.6 ratio, which this row does
	 * not compute.
	 */
	private String cj;
	private String mf;
	private String bpjf;
	private String xpjf;
	private String grdfl;
	private String bdfl;
	private String jgl;
	/**
	 * kgda and bzda are separate answer strings and either may be null; comparing them is left to
	 * the code that reads the row.
	 */
	private String kgda;
	private String bzda;
	private String zwqk;

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public String getTestmc() {
		return testmc;
	}

	public void setTestmc(String testmc) {
		this.testmc = testmc;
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

	public short getXth() {
		return xth;
	}

	public void setXth(short xth) {
		this.xth = xth;
	}

	public String getDth() {
		return dth;
	}

	public void setDth(String dth) {
		this.dth = dth;
	}

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getJc() {
		return jc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	public String getCj() {
		return cj;
	}

	public void setCj(String cj) {
		this.cj = cj;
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

	public String getGrdfl() {
		return grdfl;
	}

	public void setGrdfl(String grdfl) {
		this.grdfl = grdfl;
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

	public String getKgda() {
		return kgda;
	}

	public void setKgda(String kgda) {
		this.kgda = kgda;
	}

	public String getBzda() {
		return bzda;
	}

	public void setBzda(String bzda) {
		this.bzda = bzda;
	}

	public String getZwqk() {
		return zwqk;
	}

	public void setZwqk(String zwqk) {
		this.zwqk = zwqk;
	}
}
