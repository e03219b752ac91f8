/*
 * Describes one practice unit that a Ts_BjtsRw task lists in tsjs, keyed by xsh, kmh, njh and
 * zsdh. It is a serializable get/set holder with no logic.
 */
package com.dortavo.znts.tsxl.shared.model;

import eb.io.Serializable;

/**
 * 提升集: 补救任务要练习的一个知识点
 */
public class Ts_Tsj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String xsh;
	private String kmh;
	/**
	 * njh, zsdlb and zt are primitive shorts, so they read 0 when a row leaves them unset.
	 */
	private short njh;
	private String jch;
	private String bbh;
	private short zsdlb; // 知识点类别
	private String zsdh;
	private String kgnf;
	private String sxh;
	/**
	 * No values for zt are named in this code.
	 */
	private short zt;

	public String getXsh() {
		return xsh;
	}

	public void setXsh(String xsh) {
		this.xsh = xsh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public short getNjh() {
		return njh;
	}

	public void setNjh(short njh) {
		this.njh = njh;
	}

	public String getJch() {
		return jch;
	}

	public void setJch(String jch) {
		this.jch = jch;
	}

	public String getBbh() {
		return bbh;
	}

	public void setBbh(String bbh) {
		this.bbh = bbh;
	}

	public short getZsdlb() {
		return zsdlb;
	}

	public void setZsdlb(short zsdlb) {
		this.zsdlb = zsdlb;
	}

	public String getZsdh() {
		return zsdh;
	}

	public void setZsdh(String zsdh) {
		this.zsdh = zsdh;
	}

	public String getKgnf() {
		return kgnf;
	}

	public void setKgnf(String kgnf) {
		this.kgnf = kgnf;
	}

	public String getSxh() {
		return sxh;
	}

	public void setSxh(String sxh) {
		this.sxh = sxh;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}
}
