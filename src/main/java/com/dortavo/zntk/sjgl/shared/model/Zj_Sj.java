/*
 * Serializable paper or exercise set reduced to its id and name; both start null and are set
 * through the setters.
 */
package com.dortavo.zntk.sjgl.shared.model;

import eb.io.Serializable;

/**
 * 试卷(练习集): 试卷号与名称
 */
public class Zj_Sj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sjid;
	private String mc;

	public String getSjid() {
		return sjid;
	}

	public void setSjid(String sjid) {
		this.sjid = sjid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
