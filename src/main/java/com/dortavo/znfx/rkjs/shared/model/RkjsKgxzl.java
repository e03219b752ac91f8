/*
 * Groups the Kgxzl option rates for one question under its th value; RkjscxService.queryKgxzl_M
 * returns a list of these.
 */
package com.dortavo.znfx.rkjs.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 一道客观题的选项选择率
 */
public class RkjsKgxzl implements Serializable {
	private static final long serialVersionUID = 1L;
	private String th;
	/**
	 * Null until set, so a question with no rates may carry null rather than an empty list.
	 */
	private List<Kgxzl> lsKgxzl;

	public String getTh() {
		return th;
	}

	public void setTh(String th) {
		this.th = th;
	}

	public List<Kgxzl> getLsKgxzl() {
		return lsKgxzl;
	}

	public void setLsKgxzl(List<Kgxzl> lsKgxzl) {
		this.lsKgxzl = lsKgxzl;
	}
}
