/*
 * Holds one record keyed by njh, xdh and xxh, which alone decide equals and hashCode, with name,
 * counts and manager fields as carried data. As a CacheValue it is its own key, and its name
 * prefixes mc with the jc of the entry that XdcodeCache holds for xdh.
 */
package com.dortavo.znfx.xscx.shared.model;

import com.dortavo.znfx.xscx.client.cache.XdcodeCache;

import eb.cache.CacheValue;
import eb.io.Serializable;

public class Tnj implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private int xxh;
	private short xdh;
	private short njh;
	private String mc;
	private String jc;
	private short ty;
	private int bjnum;
	private int ksnum;
	private String managerid;
	private String managername;

	public Tnj() {
	}

	/**
	 * Arguments run xdh, xxh, njh, unlike the field order, so callers must pass xdh first.
	 */
	public Tnj(short xdh, int xxh, short njh) {
		this.xdh = xdh;
		this.xxh = xxh;
		this.njh = njh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
	}

	public int getXxh() {
		return this.xxh;
	}

	public void setXdh(short xdh) {
		this.xdh = xdh;
	}

	public short getXdh() {
		return this.xdh;
	}

	public void setNjh(short njh) {
		this.njh = njh;
	}

	public short getNjh() {
		return this.njh;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMc() {
		return this.mc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	public String getJc() {
		return this.jc;
	}

	public void setTy(short ty) {
		this.ty = ty;
	}

	public short getTy() {
		return this.ty;
	}

	public void setBjnum(int bjnum) {
		this.bjnum = bjnum;
	}

	public int getBjnum() {
		return this.bjnum;
	}

	public void setKsnum(int ksnum) {
		this.ksnum = ksnum;
	}

	public int getKsnum() {
		return this.ksnum;
	}

	public void setManagerid(String managerid) {
		this.managerid = managerid;
	}

	public String getManagerid() {
		return this.managerid;
	}

	public void setManagername(String managername) {
		this.managername = managername;
	}

	public String getManagername() {
		return this.managername;
	}

	public String toString() {
		return mc;
	}

	public int hashCode() {
		// Hashes the string njh~xdh~xxh, e.g. "2~3~100", using the same fields as equals.
		return (njh + "~" + xdh + "~" + xxh).hashCode();
	}

	public boolean equals(Object object) {
		if (object instanceof Tnj) {
			Tnj that = (Tnj) object;
			return this.njh == that.getNjh() && this.xdh == that.getXdh() && this.xxh == that.getXxh();
		}
		return false;
	}

	@Override
	public Object getValueKey() {
		return this;
	}

	@Override
	public String getValueName() {
		// xdh is boxed for the cache lookup; with a hit whose jc is "X" and mc "Y" the name is
		// "X_Y", and with a miss it is just mc.
		Txdcode xd = XdcodeCache.cache.get(xdh);
		return (xd == null ? "" : xd.getJc() + "_") + mc;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}
}
