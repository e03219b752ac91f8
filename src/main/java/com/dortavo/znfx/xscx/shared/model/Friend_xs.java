/*
 * Holds one student found by a friend search, with that student's Tksbj class entries, through
 * accessors that neither copy nor check values.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 查找好友结果: 学生
 */
public class Friend_xs implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String xm;
	private String xxmc;
	/**
	 * This is null until setLsBj is called. Callers must treat a null list as having no entries.
	 */
	private List<Tksbj> lsBj;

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

	public List<Tksbj> getLsBj() {
		return lsBj;
	}

	public void setLsBj(List<Tksbj> lsBj) {
		this.lsBj = lsBj;
	}
}
