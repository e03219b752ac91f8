/*
 * Serializable per-school statistics row holding the school as Txx and five doubles, each 0.0
 * until set. The class computes nothing itself; MKsXkCxService.queryStsData returns such rows as
 * the element at index 1 of its result.
 */
package com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model;

import com.dortavo.znfx.xscx.shared.model.Txx;

import eb.io.Serializable;

/**
 * 一所学校在一次考试一个科目中的统计: 平均分, 优秀率, 及格率, 差生率, 标准差
 */
public class XxStsData implements Serializable {
	private static final long serialVersionUID = 1L;
	private Txx xx;
	private double pjf;
	private double yxl;
	private double jgl;
	private double cjl;
	private double bzc;

	public Txx getXx() {
		return xx;
	}

	public void setXx(Txx xx) {
		this.xx = xx;
	}

	public double getPjf() {
		return pjf;
	}

	public void setPjf(double pjf) {
		this.pjf = pjf;
	}

	public double getYxl() {
		return yxl;
	}

	public void setYxl(double yxl) {
		this.yxl = yxl;
	}

	public double getJgl() {
		return jgl;
	}

	public void setJgl(double jgl) {
		this.jgl = jgl;
	}

	public double getCjl() {
		return cjl;
	}

	public void setCjl(double cjl) {
		this.cjl = cjl;
	}

	public double getBzc() {
		return bzc;
	}

	public void setBzc(double bzc) {
		this.bzc = bzc;
	}
}
