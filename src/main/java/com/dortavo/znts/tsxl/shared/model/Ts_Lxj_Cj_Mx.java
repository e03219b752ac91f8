/*
 * Carries one answered question of a practice-set score between client and server.
 * TsxlCj_MxService.save takes it together with the list of columns to store.
 */
package com.dortavo.znts.tsxl.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 练习集成绩明细: 学生对一道题的作答
 */
public class Ts_Lxj_Cj_Mx implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Links the answer to its practice-set score; together with sth it places the answer within
	 * that set.
	 */
	private String lxjcjh;
	private String xsh;
	private String sth;
	private short pxh;
	private String zdda; // 作答答案
	private Timestamp zdsj; // 作答时间
	/**
	 * fs and df are boxed Doubles, so null is possible and distinct from 0.0. Unboxing a null one
	 * throws NullPointerException.
	 */
	private Double fs; // 满分
	private Double df; // 得分
	private String gfd;
	private String py; // 评语
	/**
	 * Primitive short, so a new object reads 0.
	 */
	private short sfpg; // 是否已批改

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLxjcjh() {
		return lxjcjh;
	}

	public void setLxjcjh(String lxjcjh) {
		this.lxjcjh = lxjcjh;
	}

	public String getXsh() {
		return xsh;
	}

	public void setXsh(String xsh) {
		this.xsh = xsh;
	}

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public short getPxh() {
		return pxh;
	}

	public void setPxh(short pxh) {
		this.pxh = pxh;
	}

	public String getZdda() {
		return zdda;
	}

	public void setZdda(String zdda) {
		this.zdda = zdda;
	}

	public Timestamp getZdsj() {
		return zdsj;
	}

	public void setZdsj(Timestamp zdsj) {
		this.zdsj = zdsj;
	}

	public Double getFs() {
		return fs;
	}

	public void setFs(Double fs) {
		this.fs = fs;
	}

	public Double getDf() {
		return df;
	}

	public void setDf(Double df) {
		this.df = df;
	}

	public String getGfd() {
		return gfd;
	}

	public void setGfd(String gfd) {
		this.gfd = gfd;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public short getSfpg() {
		return sfpg;
	}

	public void setSfpg(short sfpg) {
		this.sfpg = sfpg;
	}
}
