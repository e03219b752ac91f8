/*
 * Serializable question from the bank, with its textbook location, type, source, entry time,
 * difficulty, discrimination, knowledge points, HTML text, score and order number. A question with
 * sub-questions keeps them as Tk_St objects in stxts. The static isKgt helpers classify a type
 * number given as text, using the TX_ codes.
 */
package com.dortavo.zntk.stgl.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 题库中的一道试题.
 * 题型号 tx: 1 单选题, 2 多选题, 3 判断题 为客观题, 其余为主观题.
 * 组题(sfzmt 为 1)的子题在 stxts 中.
 */
public class Tk_St implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Default for sfzmt on new questions, so sfzmt reads 0 rather than null until it is set.
	 */
	public static final Short SFZMT_F = 0;
	public static final short TX_DANX = 1;
	public static final short TX_DUOX = 2;
	public static final short TX_PD = 3;
	private String sth;
	private Short xdh;
	private String kmh;
	private String bbh;
	private String jch;
	private String jcymth; // 教材页码题号
	private Short tx;
	private String stly; // 试题来源
	private Timestamp ltsj; // 录题时间
	private Double nd; // 难度
	private Double qfd; // 区分度
	private String zsds; // 知识点
	private String tmHtm; // 题目内容(HTML)
	/**
	 * fz, xh, zxks and xts are primitives and read 0 until set, unlike the boxed fields, which
	 * read null.
	 */
	private double fz;
	private int xh;
	private short zxks; // 1 为拍照作答
	private int xts; // 组题的小题数
	private Short sfzmt = SFZMT_F;
	/**
	 * Starts as an empty list, so sub-questions can be added without a null check; setStxts can
	 * replace it, even with null.
	 */
	private List<Tk_St> stxts = new ArrayList<Tk_St>();

	/**
	 * 是否客观题(单选, 多选, 判断)
	 * 
	 * @param tx
	 *            题型号, 如 "1"; 不是数字时抛出 NumberFormatException
	 */
	public static boolean isKgt(String tx) {
		// Surrounding spaces are trimmed before parsing, and a null tx throws
		// NullPointerException. Example: " 2 " parses to 2 and returns true, while "5" returns
		// false.
		short t = Short.parseShort(tx.trim());
		return t == TX_DANX || t == TX_DUOX || t == TX_PD;
	}

	/**
	 * 是否单选题
	 */
	public static boolean isKgtSingle(String tx) {
		// Parses the same way as isKgt and is true only for type 1.
		return Short.parseShort(tx.trim()) == TX_DANX;
	}

	/**
	 * 是否判断题
	 */
	public static boolean isKgtYesNo(String tx) {
		// Parses the same way as isKgt and is true only for type 3; "3.0" throws, because
		// parseShort accepts no decimal point.
		return Short.parseShort(tx.trim()) == TX_PD;
	}

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public Short getXdh() {
		return xdh;
	}

	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getBbh() {
		return bbh;
	}

	public void setBbh(String bbh) {
		this.bbh = bbh;
	}

	public String getJch() {
		return jch;
	}

	public void setJch(String jch) {
		this.jch = jch;
	}

	public String getJcymth() {
		return jcymth;
	}

	public void setJcymth(String jcymth) {
		this.jcymth = jcymth;
	}

	public Short getTx() {
		return tx;
	}

	public void setTx(Short tx) {
		this.tx = tx;
	}

	public String getStly() {
		return stly;
	}

	public void setStly(String stly) {
		this.stly = stly;
	}

	public Timestamp getLtsj() {
		return ltsj;
	}

	public void setLtsj(Timestamp ltsj) {
		this.ltsj = ltsj;
	}

	public Double getNd() {
		return nd;
	}

	public void setNd(Double nd) {
		this.nd = nd;
	}

	public Double getQfd() {
		return qfd;
	}

	public void setQfd(Double qfd) {
		this.qfd = qfd;
	}

	public String getZsds() {
		return zsds;
	}

	public void setZsds(String zsds) {
		this.zsds = zsds;
	}

	public String getTmHtm() {
		return tmHtm;
	}

	public void setTmHtm(String tmHtm) {
		this.tmHtm = tmHtm;
	}

	public double getFz() {
		return fz;
	}

	public void setFz(double fz) {
		this.fz = fz;
	}

	public int getXh() {
		return xh;
	}

	public void setXh(int xh) {
		this.xh = xh;
	}

	public short getZxks() {
		return zxks;
	}

	public void setZxks(short zxks) {
		this.zxks = zxks;
	}

	public int getXts() {
		return xts;
	}

	public void setXts(int xts) {
		this.xts = xts;
	}

	public Short getSfzmt() {
		return sfzmt;
	}

	public void setSfzmt(Short sfzmt) {
		this.sfzmt = sfzmt;
	}

	public List<Tk_St> getStxts() {
		return stxts;
	}

	public void setStxts(List<Tk_St> stxts) {
		this.stxts = stxts;
	}
}
