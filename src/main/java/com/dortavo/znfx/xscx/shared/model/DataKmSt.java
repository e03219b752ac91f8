/*
 * Serializable row for one question in one student's subject result for a test: keys for test,
 * subject and student, three question numbers, score and full marks, class and school averages,
 * several rates, counts, answers and two lists. Most values are Strings, so they arrive already as
 * text and a consumer doing arithmetic has to parse them and handle null or non-numeric text.
 * RkjscxService.queryXkStfx_M returns lists of these.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 一道小题(试题)的成绩与统计数据: 学生作答, 班/校均分, 得分率等; 比率与分数以文本传输
 */
public class DataKmSt implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String testmc;
	private String kmh;
	private String ksh;
	/**
	 * xth is a short while dth and sth are Strings, so the three numbers compare differently:
	 * numerically for xth, as text for the others, where "10" sorts before "9".
	 */
	private short xth; // 小题号
	private String dth; // 大题号
	private String sth; // 试题号
	private String mc;
	/**
	 * Score and full marks are both text, so a ratio needs parsing first; e.g. cj "6" over mf "8"
	 * gives 0.75.
	 */
	private String cj;
	private String mf;
	private String bpjf;
	private String xpjf;
	private String grdfl;
	private String bdfl;
	private String jgl;
	private String sknum;
	private String ctrs;
	private String zdda;
	private String kgda;
	private String zwqk;
	/**
	 * A numeric status beside the textual zwqk; it reads 0 when never set.
	 */
	private short zwzt;
	/**
	 * listZsdh and listZsdJc are separate lists; nothing here keeps their lengths or order
	 * matched, so pairing them by index depends on whoever fills them.
	 */
	private List<String> listZsdh;
	private List<String> listZsdJc;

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

	public String getSknum() {
		return sknum;
	}

	public void setSknum(String sknum) {
		this.sknum = sknum;
	}

	public String getCtrs() {
		return ctrs;
	}

	public void setCtrs(String ctrs) {
		this.ctrs = ctrs;
	}

	public String getZdda() {
		return zdda;
	}

	public void setZdda(String zdda) {
		this.zdda = zdda;
	}

	public String getKgda() {
		return kgda;
	}

	public void setKgda(String kgda) {
		this.kgda = kgda;
	}

	public String getZwqk() {
		return zwqk;
	}

	public void setZwqk(String zwqk) {
		this.zwqk = zwqk;
	}

	public short getZwzt() {
		return zwzt;
	}

	public void setZwzt(short zwzt) {
		this.zwzt = zwzt;
	}

	public List<String> getListZsdh() {
		return listZsdh;
	}

	public void setListZsdh(List<String> listZsdh) {
		this.listZsdh = listZsdh;
	}

	public List<String> getListZsdJc() {
		return listZsdJc;
	}

	public void setListZsdJc(List<String> listZsdJc) {
		this.listZsdJc = listZsdJc;
	}
}
