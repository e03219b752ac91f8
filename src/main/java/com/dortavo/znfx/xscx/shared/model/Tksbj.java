/*
 * Holds the single text field mc for one class a candidate belongs to, read and written through a
 * plain getter and setter.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 考生所在班级
 */
public class Tksbj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mc;

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
