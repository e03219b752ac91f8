/*
 * Holds one teacher found by a friend search: an id, two text fields and a list of TTeachBjSet
 * entries. All of them are set and read through plain accessors with no validation.
 */
package com.dortavo.znfx.xscx.shared.model;

import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import eb.io.Serializable;

import java.util.List;

/**
 * 查找好友结果: 教师
 */
public class Friend_js implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String xm;
	private String xxmc;
	/**
	 * This is null until setLsBj is called. The getter returns the same list object the setter
	 * received, so later changes to that list show through here.
	 */
	private List<TTeachBjSet> lsBj;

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

	public List<TTeachBjSet> getLsBj() {
		return lsBj;
	}

	public void setLsBj(List<TTeachBjSet> lsBj) {
		this.lsBj = lsBj;
	}
}
