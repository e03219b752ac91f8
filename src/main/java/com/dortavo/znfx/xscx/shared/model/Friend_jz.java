/*
 * Holds one parent found by a friend search, together with a list of Friend_xs student results,
 * through plain accessors that do no checking.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 查找好友结果: 家长, 带其孩子
 */
public class Friend_jz implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String xm;
	private String xxmc;
	/**
	 * This is null until setLsXs is called. The getter returns the very list object that was
	 * passed to the setter.
	 */
	private List<Friend_xs> lsXs;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getXxmc() {
		return xxmc;
	}

	public void setXxmc(String xxmc) {
		this.xxmc = xxmc;
	}

	public List<Friend_xs> getLsXs() {
		return lsXs;
	}

	public void setLsXs(List<Friend_xs> lsXs) {
		this.lsXs = lsXs;
	}
}
