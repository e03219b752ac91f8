/*
 * Serializable textbook record: stage, subject, textbook and edition numbers, name and edition
 * short name, plus a type and a query category. JswhService returns lists of it, and the
 * Tk_StglService queries take one to choose the textbook.
 */
package com.dortavo.zntk.jbzl.shared.model;

import eb.io.Serializable;

/**
 * 教师使用的教材: 学段, 科目, 教材号, 版本号与名称
 */
public class B_Jc implements Serializable {
	private static final long serialVersionUID = 1L;
	private Short xd;
	private String kmh;
	private String jch;
	private String bbh;
	private String mc;
	private String bbJc; // 版本简称
	/**
	 * lx and lb are primitive shorts, so an instance that never had them set carries 0 in both.
	 */
	private short lx; // 教材类型
	private short lb; // 查询用的类别, 取自 lx

	public Short getXd() {
		return xd;
	}

	public void setXd(Short xd) {
		this.xd = xd;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getJch() {
		return jch;
	}

	public void setJch(String jch) {
		this.jch = jch;
	}

	public String getBbh() {
		return bbh;
	}

	public void setBbh(String bbh) {
		this.bbh = bbh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getBbJc() {
		return bbJc;
	}

	public void setBbJc(String bbJc) {
		this.bbJc = bbJc;
	}

	public short getLx() {
		return lx;
	}

	public void setLx(short lx) {
		this.lx = lx;
	}

	public short getLb() {
		return lb;
	}

	public void setLb(short lb) {
		this.lb = lb;
	}
}
