/*
 * One row of per-question homework statistics held as plain doubles. Nothing here derives bfz_pjf
 * from pjf and fz, so it holds whatever the caller sets. For example, an average of 3 on a
 * question worth 4 is three quarters of the value.
 */
package com.dortavo.znzy.zygl.shared.model;

import eb.io.Serializable;

/**
 * 作业题套按小题的统计: 分值, 平均分, 平均分占分值的比例
 */
public class ZyttTjModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private short xtxh;
	private double fz;
	private double pjf;
	private double bfz_pjf;

	public short getXtxh() {
		return xtxh;
	}

	public void setXtxh(short xtxh) {
		this.xtxh = xtxh;
	}

	public double getFz() {
		return fz;
	}

	public void setFz(double fz) {
		this.fz = fz;
	}

	public double getPjf() {
		return pjf;
	}

	public void setPjf(double pjf) {
		this.pjf = pjf;
	}

	public double getBfz_pjf() {
		return bfz_pjf;
	}

	public void setBfz_pjf(double bfz_pjf) {
		this.bfz_pjf = bfz_pjf;
	}
}
