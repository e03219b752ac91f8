/*
 * Serializable usage type held as one string, which is both the cache key and the display name
 * through CacheValue; isDefaultValue is always false.
 */
package com.dortavo.zntk.stgl.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * 试题的预习/用途类型; YylxClientCache 以类型名为键缓存
 */
public class Tk_Styylx implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private String styylx;

	@Override
	public Object getValueKey() {
		return styylx;
	}

	@Override
	public String getValueName() {
		return styylx;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}

	public String getStyylx() {
		return styylx;
	}

	public void setStyylx(String styylx) {
		this.styylx = styylx;
	}
}
