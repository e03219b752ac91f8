/*
 * Serializable package record with a name, description, price, period in months and an optional
 * discount object, populated by setters after the no-argument constructor.
 */
package com.dortavo.yxx.dy.model;

import java.io.Serializable;

//订阅套餐
public class Dy_tc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;//名称
	private String ms;//描述
	/**
	 * Boxed Double, so the price can be null, unlike the int period qx, which reads 0 when never
	 * set.
	 */
	private Double jg;//价格(元)
	private int qx;//使用期(月)
	private Dy_tczk tczk;//折扣, 没有折扣时为 null

	public Dy_tc() {
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMs() {
		return ms;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

	public Double getJg() {
		return jg;
	}

	public void setJg(Double jg) {
		this.jg = jg;
	}

	public int getQx() {
		return qx;
	}

	public void setQx(int qx) {
		this.qx = qx;
	}

	public Dy_tczk getTczk() {
		return tczk;
	}

	public void setTczk(Dy_tczk tczk) {
		this.tczk = tczk;
	}
}
