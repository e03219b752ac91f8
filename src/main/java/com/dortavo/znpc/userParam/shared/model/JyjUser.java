/*
 * Serializable education bureau user: user id, the number and name of the city or county it
 * belongs to, and whether it is a city-level bureau.
 */
package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;

//教育局用户
public class JyjUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;//用户名
	/**
	 * sxh is a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int sxh;//所属市县号
	private String sxmc;//所属市县名称
	private boolean ds;//是否市级(地市)教育局

	public JyjUser() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getSxh() {
		return sxh;
	}

	public void setSxh(int sxh) {
		this.sxh = sxh;
	}

	public String getSxmc() {
		return sxmc;
	}

	public void setSxmc(String sxmc) {
		this.sxmc = sxmc;
	}

	public boolean isDs() {
		return ds;
	}

	public void setDs(boolean ds) {
		this.ds = ds;
	}
}
