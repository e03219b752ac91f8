/*
 * Serializable question type with a code and a name, exposed to a client cache through CacheValue:
 * the code is the key, the name is the display text, and no entry is ever marked as the default.
 */
package com.dortavo.zntk.jbzl.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * 题型: 代码与名称; TxClientCache 以 dm 为键缓存
 */
public class B_Tx implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private Short dm;
	private String mc;

	@Override
	public Object getValueKey() {
		return dm;
	}

	@Override
	public String getValueName() {
		return mc;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}

	public Short getDm() {
		return dm;
	}

	public void setDm(Short dm) {
		this.dm = dm;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
