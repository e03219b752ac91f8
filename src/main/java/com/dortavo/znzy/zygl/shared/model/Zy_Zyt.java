/*
 * One question of a homework set together with the student's answer. getZytByZytt fills these, and
 * doSaveXszymx4Jzgzy takes a list of them back.
 */
package com.dortavo.znzy.zygl.shared.model;

import com.dortavo.zntk.stgl.shared.model.Tk_St;

import eb.io.Serializable;

/**
 * 作业题套中的一道题, 带学生的作答
 */
public class Zy_Zyt implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sth;
	private Double fz;
	private String da;
	private Tk_St st;
	/**
	 * One Double per sub-question score, the same shape that doSaveXszymx4Gzy takes. Any entry may
	 * be null.
	 */
	private Double[] cjs;

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public Double getFz() {
		return fz;
	}

	public void setFz(Double fz) {
		this.fz = fz;
	}

	public String getDa() {
		return da;
	}

	public void setDa(String da) {
		this.da = da;
	}

	public Tk_St getSt() {
		return st;
	}

	public void setSt(Tk_St st) {
		this.st = st;
	}

	public Double[] getCjs() {
		return cjs;
	}

	public void setCjs(Double[] cjs) {
		this.cjs = cjs;
	}
}
