/*
 * Serializable order record holding an id, a short status code, the subscribed package as a nested
 * Dy_tc and two timestamps, all filled through setters after the no-argument constructor.
 */
package com.dortavo.yxx.dy.model;

import java.io.Serializable;
import java.sql.Timestamp;

//订单
public class Dy_order implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//订单号
	/**
	 * A new order reads status 0 until setZt is called, because a primitive short defaults to
	 * zero, the same value the status comment gives for unpaid.
	 */
	private short zt;//状态 0：未支付；1：已支付(有效)；2：已取消
	private Dy_tc tc;//套餐
	private Timestamp cjsj;//订阅时间
	private Timestamp jssj;//有效期至

	public Dy_order() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public Dy_tc getTc() {
		return tc;
	}

	public void setTc(Dy_tc tc) {
		this.tc = tc;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}

	public Timestamp getJssj() {
		return jssj;
	}

	public void setJssj(Timestamp jssj) {
		this.jssj = jssj;
	}
}
