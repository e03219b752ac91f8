/*
 * Holds one record keyed by testh, kmh, ksh and zsdh; equals, hashCode and toString use only these
 * four, so zt, note and xth may differ between equal instances.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

public class Tctjzt implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String kmh;
	private String ksh;
	private String zsdh;
	private short zt;
	private String note;
	private short xth;

	public String toString() {
		// e.g. testh=5, kmh "M", ksh "K", zsdh "Z" gives "5_M_K_Z".
		return testh + "_" + kmh + "_" + ksh + "_" + zsdh;
	}

	public int hashCode() {
		// Standard 31-multiplier combination of the same four key fields as equals, where a null
		// string field adds 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + testh;
		result = prime * result + ((kmh == null) ? 0 : kmh.hashCode());
		result = prime * result + ((ksh == null) ? 0 : ksh.hashCode());
		result = prime * result + ((zsdh == null) ? 0 : zsdh.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		// b stays false for objects that are not Tctjzt, becomes true on a type match, and the
		// chain sets it back to false at the first differing key field; two null strings count as
		// equal.
		boolean b = false;
		if (obj instanceof Tctjzt) {
			b = true;
			Tctjzt entity = (Tctjzt) obj;
			if (testh != entity.getTesth()) {
				b = false;
			} else if (kmh == null ? entity.getKmh() != null : !kmh.equals(entity.getKmh())) {
				b = false;
			} else if (ksh == null ? entity.getKsh() != null : !ksh.equals(entity.getKsh())) {
				b = false;
			} else if (zsdh == null ? entity.getZsdh() != null : !zsdh.equals(entity.getZsdh())) {
				b = false;
			}
		}
		return b;
	}

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getKsh() {
		return ksh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public String getZsdh() {
		return zsdh;
	}

	public void setZsdh(String zsdh) {
		this.zsdh = zsdh;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public short getXth() {
		return xth;
	}

	public void setXth(short xth) {
		this.xth = xth;
	}

}
