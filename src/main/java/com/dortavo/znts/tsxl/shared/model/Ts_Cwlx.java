/*
 * Plain serializable holder for one error type a student defines. It has the same id, name and
 * creation-time shape as Ts_Ctly, with only get/set pairs.
 */
package com.dortavo.znts.tsxl.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 学生自定的错误类型
 */
public class Ts_Cwlx implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String mc;
	private Timestamp cjsj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}
}
