/*
 * Serializable holder for a single boxed discount rate, null until setZkl is called.
 */
package com.dortavo.yxx.dy.model;

import java.io.Serializable;

//套餐折扣
public class Dy_tczk implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double zkl;//折扣率, 如 0.8

	public Dy_tczk() {
	}

	public Double getZkl() {
		return zkl;
	}

	public void setZkl(Double zkl) {
		this.zkl = zkl;
	}
}
