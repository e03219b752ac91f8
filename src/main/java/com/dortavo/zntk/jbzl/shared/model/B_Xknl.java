/*
 * Serializable subject-ability entry implementing CacheValue, keyed by its string code and shown
 * by its name; isDefaultValue always returns false, so no entry acts as the default.
 */
package com.dortavo.zntk.jbzl.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * 学科能力: 代码与名称; XknlClientCache 缓存
 */
public class B_Xknl implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private String dm;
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

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
