/*
 * Pairs a total-score type code, ty, with its display name, tyname. Both are plain text,
 * unchecked, and start as null.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 考试的总分类型(如文科总分, 理科总分)
 */
public class Vkszf implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ty;
	private String tyname;

	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getTyname() {
		return tyname;
	}

	public void setTyname(String tyname) {
		this.tyname = tyname;
	}
}
