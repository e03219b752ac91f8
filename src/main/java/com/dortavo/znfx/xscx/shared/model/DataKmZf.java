/*
 * Serializable row for one subject, or the total, in one test: keys, score and full marks as text,
 * several averages and rates as text, two percentile doubles, an optional Double comparison with
 * the previous result and two status shorts. RkjscxService.queryRkbjZz returns lists of these.
 * Text values need parsing before arithmetic, while the percentiles are ready to use as numbers.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 一个科目(或总分)在一次考试中的成绩: 分数与均分以文本传输, 百分位为小数
 */
public class DataKmZf implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String kmh;
	private String ksh;
	private String mc;
	/**
	 * Scores and averages are Strings, so arithmetic on them, e.g. cj "86" minus bpjf "80.5"
	 * giving 5.5, needs parsing first and fails on null or non-numeric text.
	 */
	private String cj;
	private String mf;
	private String bpjf;
	private String xpjf;
	private String spjf;
	private String xzgf;
	private String bdfl;
	private String xdfl;
	private String sdfl;
	/**
	 * Primitive doubles, so a percentile that was never set reads 0.0 and cannot be told apart
	 * from a real 0.0.
	 */
	private double bbfw; // 班百分位
	private double xbfw; // 校百分位
	/**
	 * Boxed Double, unlike the percentiles, so it can be null; assigning getScjtb() to a double
	 * while it is null throws NullPointerException.
	 */
	private Double scjtb; // 成绩较上次的同比
	/**
	 * Both status fields are shorts and read 0 when never set.
	 */
	private short dajxZt; // 答案解析状态
	private short dtkZt; // 答题卡状态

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

	public String getKsh() {
		return ksh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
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

	public String getSpjf() {
		return spjf;
	}

	public void setSpjf(String spjf) {
		this.spjf = spjf;
	}

	public String getXzgf() {
		return xzgf;
	}

	public void setXzgf(String xzgf) {
		this.xzgf = xzgf;
	}

	public String getBdfl() {
		return bdfl;
	}

	public void setBdfl(String bdfl) {
		this.bdfl = bdfl;
	}

	public String getXdfl() {
		return xdfl;
	}

	public void setXdfl(String xdfl) {
		this.xdfl = xdfl;
	}

	public String getSdfl() {
		return sdfl;
	}

	public void setSdfl(String sdfl) {
		this.sdfl = sdfl;
	}

	public double getBbfw() {
		return bbfw;
	}

	public void setBbfw(double bbfw) {
		this.bbfw = bbfw;
	}

	public double getXbfw() {
		return xbfw;
	}

	public void setXbfw(double xbfw) {
		this.xbfw = xbfw;
	}

	public Double getScjtb() {
		return scjtb;
	}

	public void setScjtb(Double scjtb) {
		this.scjtb = scjtb;
	}

	public short getDajxZt() {
		return dajxZt;
	}

	public void setDajxZt(short dajxZt) {
		this.dajxZt = dajxZt;
	}

	public short getDtkZt() {
		return dtkZt;
	}

	public void setDtkZt(short dtkZt) {
		this.dtkZt = dtkZt;
	}
}
