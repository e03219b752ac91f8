/*
 * Holds one xdh code with its name, short name and two timestamps. It plugs into the eb.cache
 * layer through CacheValue, which uses xdh as the key and mc as the display name.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 学段(学期): 代码, 名称, 简称与起止时间; XdcodeCache 以 xdh 为键缓存
 */
public class Txdcode implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private short xdh;
	private String mc;
	private String jc;
	private Timestamp kssj;
	private Timestamp jssj;

	/**
	 * xdh is autoboxed to a Short here. Lookups must therefore pass a Short, because an Integer 3
	 * never equals a Short 3 under equals.
	 */
	@Override
	public Object getValueKey() {
		return xdh;
	}

	@Override
	public String getValueName() {
		return mc;
	}

	/**
	 * No entry is ever reported as the default value.
	 */
	@Override
	public boolean isDefaultValue() {
		return false;
	}

	public short getXdh() {
		return xdh;
	}

	public void setXdh(short xdh) {
		this.xdh = xdh;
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

	public Timestamp getKssj() {
		return kssj;
	}

	public void setKssj(Timestamp kssj) {
		this.kssj = kssj;
	}

	public Timestamp getJssj() {
		return jssj;
	}

	public void setJssj(Timestamp jssj) {
		this.jssj = jssj;
	}
}
