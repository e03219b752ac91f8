/*
 * Serializable per-student subject result with a student id, name and three double scores;
 * KmkscjService.queryKsCjmx returns a list of these for one class.
 */
package com.dortavo.znfx.rkjs.server;

import eb.io.Serializable;

/**
 * 一个考生在一个科目中的成绩
 */
public class Kmkscj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ksh;
	private String xm;
	/**
	 * Primitive doubles, so a score that was never set reads 0.0 rather than null and cannot be
	 * told apart from a real zero.
	 */
	private double kmzf;
	private double kmkgf;
	private double kmzgf;

	public String getKsh() {
		return ksh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public double getKmzf() {
		return kmzf;
	}

	public void setKmzf(double kmzf) {
		this.kmzf = kmzf;
	}

	public double getKmkgf() {
		return kmkgf;
	}

	public void setKmkgf(double kmkgf) {
		this.kmkgf = kmkgf;
	}

	public double getKmzgf() {
		return kmzgf;
	}

	public void setKmzgf(double kmzgf) {
		this.kmzgf = kmzgf;
	}
}
