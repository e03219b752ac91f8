/*
 * Holds one exam a student sat: its number, its name and a nullable status. It serves the eb.cache
 * layer through CacheValue, and toString gives the name.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * 学生参加的一次考试; 下拉菜单显示 toString(), 即考试名称
 */
public class Vxsks implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String testmc;
	/**
	 * kszt is a boxed Short, so it can be null. Writing kszt == 1 unboxes the value and throws a
	 * NullPointerException when it is null.
	 */
	private Short kszt; // 考试状态, 1 为成绩已发布

	public String toString() {
		return testmc;
	}

	/**
	 * testh is boxed to an Integer for use as the cache key.
	 */
	@Override
	public Object getValueKey() {
		return testh;
	}

	@Override
	public String getValueName() {
		return testmc;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public String getTestmc() {
		return testmc;
	}

	public void setTestmc(String testmc) {
		this.testmc = testmc;
	}

	public Short getKszt() {
		return kszt;
	}

	public void setKszt(Short kszt) {
		this.kszt = kszt;
	}
}
