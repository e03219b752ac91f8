/*
 * Holds one exam's testh number, its name and the two short codes xdh and njh, through plain
 * accessors.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 一次考试
 */
public class Ttest implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * testh is a primitive int, so an exam whose number was never set reads as 0, not null.
	 */
	private int testh;
	private String mc;
	private short xdh;
	private short njh;

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public short getXdh() {
		return xdh;
	}

	public void setXdh(short xdh) {
		this.xdh = xdh;
	}

	public short getNjh() {
		return njh;
	}

	public void setNjh(short njh) {
		this.njh = njh;
	}
}
