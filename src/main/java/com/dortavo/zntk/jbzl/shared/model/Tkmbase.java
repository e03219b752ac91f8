/*
 * Serializable subject record with number, name and short name; as a CacheValue it is keyed by
 * kmh, shown by mc, and never marked as the default entry.
 */
package com.dortavo.zntk.jbzl.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * 科目: 科目号, 名称, 简称; KmClientCache 以 kmh 为键缓存
 */
public class Tkmbase implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private String kmh;
	private String mc;
	private String jc;

	@Override
	public Object getValueKey() {
		return kmh;
	}

	@Override
	public String getValueName() {
		return mc;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getJc() {
		return jc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	/**
	 * 科目名称(推送打开成绩界面时作为 kmmc 传递)
	 */
	@Override
	public String toString() {
		// Returns the full name mc, not the short name jc, and null when mc is unset.
		return mc;
	}
}
