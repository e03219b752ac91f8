/*
 * Marks one word a student got wrong in dictation. equals and hashCode key it on xsh, kwh and scxh
 * only. A set or map therefore holds one entry per word, whatever its zt, kwmc or kwsc.
 */
package com.dortavo.znts.txzs.shared.model;

import eb.io.Serializable;

/**
 * 听写: 学生的一个错词; 学生, 课文与生词序号相同即为同一个错词
 */
public class Tx_xsccj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String xsh;
	private String kwh;
	private short scxh;
	private short zt; // 0 未掌握, 1 已掌握
	private String kwmc;
	private Tx_kwsc kwsc;

	/**
	 * Joins the three key parts with '~' so that it agrees with equals. For example, xsh S1, kwh
	 * K2 and scxh 3 hash as the string S1~K2~3, and a null part becomes the text null.
	 */
	public int hashCode() {
		return (xsh + "~" + kwh + "~" + scxh).hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof Tx_xsccj) {
			Tx_xsccj that = (Tx_xsccj) obj;
			// Null-safe on both string parts: two objects with null xsh match each other. zt is
			// ignored, so changing the mastery state keeps the identity. Changing xsh, kwh or scxh
			// while the object sits in a hash set or map loses it there.
			return scxh == that.getScxh() && (xsh == null ? that.getXsh() == null : xsh.equals(that.getXsh()))
					&& (kwh == null ? that.getKwh() == null : kwh.equals(that.getKwh()));
		}
		return false;
	}

	public String getXsh() {
		return xsh;
	}

	public void setXsh(String xsh) {
		this.xsh = xsh;
	}

	public String getKwh() {
		return kwh;
	}

	public void setKwh(String kwh) {
		this.kwh = kwh;
	}

	public short getScxh() {
		return scxh;
	}

	public void setScxh(short scxh) {
		this.scxh = scxh;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public String getKwmc() {
		return kwmc;
	}

	public void setKwmc(String kwmc) {
		this.kwmc = kwmc;
	}

	public Tx_kwsc getKwsc() {
		return kwsc;
	}

	public void setKwsc(Tx_kwsc kwsc) {
		this.kwsc = kwsc;
	}
}
