/*
 * Holds one record keyed by the four numbers xxh, xdh, njh and bjh, which alone decide equals and
 * hashCode, so instances can serve as map and cache keys while mc, jc, ty, the teacher fields and
 * ksnum are carried data. As a CacheValue it is its own key and has a display name built from xdh,
 * njh and mc, and a static helper builds the matching SQL key expression from the same four
 * columns.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

public class Tbj implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private int xxh;
	private short xdh;
	private short njh;
	private short bjh;
	private String mc;
	private String jc;
	private short ty;
	private String teacherid;
	private String teachername;
	private int ksnum;

	public Tbj() {
	}

	public Tbj(int xxh, short xdh, short njh, short bjh) {
		this.xxh = xxh;
		this.xdh = xdh;
		this.njh = njh;
		this.bjh = bjh;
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

	public void setBjh(short bjh) {
		this.bjh = bjh;
	}

	public short getBjh() {
		return this.bjh;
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

	public void setKsnum(int ksnum) {
		this.ksnum = ksnum;
	}

	public int getKsnum() {
		return this.ksnum;
	}

	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}

	public String getTeacherid() {
		return this.teacherid;
	}

	public void setTeachername(String teachername) {
		this.teachername = teachername;
	}

	public String getTeachername() {
		return this.teachername;
	}

	public String toString() {
		return mc;
	}

	/**
	 * Joins the four key fields with '~', e.g. bjh=1, njh=2, xdh=3, xxh=100 gives "1~2~3~100",
	 * then hashes that string, using the same fields as equals.
	 */
	public int hashCode() {
		return (bjh + "~" + njh + "~" + xdh + "~" + xxh).hashCode();
	}

	public boolean equals(Object object) {
		if (object instanceof Tbj) {
			Tbj that = (Tbj) object;
			return this.bjh == that.getBjh() && this.njh == that.getNjh() && this.xdh == that.getXdh()
					&& this.xxh == that.getXxh();
		}
		return false;
	}

	@Override
	public Object getValueKey() {
		return this;
	}

	@Override
	public String getValueName() {
		// nj stays null, so the name is always xdh_njh_mc, e.g. xdh=2, njh=3, mc "A" gives
		// "2_3_A"; a null mc appears as "null".
		Tnj nj = null;
		return (nj == null ? xdh + "_" + njh : nj.getValueName()) + "_" + mc;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}

	/**
	 * 全局，请务必保证表中相关字段名不要修改
	 */
	public static String getBjSql(String tableAliase) {
		String xxh = "xxh";
		String xdh = "xdh";
		String njh = "njh";
		String bjh = "bjh";
		// A null or empty alias leaves bare column names; alias "t" gives
		// "to_char(t.xxh)||'_'||..." with the columns in xxh, xdh, njh, bjh order.
		if (tableAliase != null && !"".equals(tableAliase)) {
			xxh = tableAliase + "." + xxh;
			xdh = tableAliase + "." + xdh;
			njh = tableAliase + "." + njh;
			bjh = tableAliase + "." + bjh;
		}
		return "to_char(" + xxh + ")||'_'||to_char(" + xdh + ")||'_'||to_char(" + njh + ")||'_'||to_char(" + bjh + ")";
	}

}
