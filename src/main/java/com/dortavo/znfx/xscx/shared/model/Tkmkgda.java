/*
 * Holds one record keyed by testh, kmh, idx, answer and abcard, with val, da, dx, sjtm and the
 * remaining fields carried as data. Equality and hashing use only those five keys, and as a
 * CacheValue it is its own key and is named by sjtm.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

public class Tkmkgda implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String kmh;
	private short idx;
	private String answer;
	private String abcard;
	private double val;
	private String da;
	private short dx;
	private String sjtm;
	private short spectype;
	private String grp;
	private short tmtype;
	private short bidx;
	private String bda;

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public int getTesth() {
		return this.testh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getKmh() {
		return this.kmh;
	}

	public void setIdx(short idx) {
		this.idx = idx;
	}

	public short getIdx() {
		return this.idx;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return this.answer;
	}

	public void setAbcard(String abcard) {
		this.abcard = abcard;
	}

	public String getAbcard() {
		return this.abcard;
	}

	public void setVal(double val) {
		this.val = val;
	}

	public double getVal() {
		return this.val;
	}

	public void setDa(String da) {
		this.da = da;
	}

	public String getDa() {
		return this.da;
	}

	public void setDx(short dx) {
		this.dx = dx;
	}

	public short getDx() {
		return this.dx;
	}

	public void setSjtm(String sjtm) {
		this.sjtm = sjtm;
	}

	public String getSjtm() {
		return this.sjtm;
	}

	public void setSpectype(short spectype) {
		this.spectype = spectype;
	}

	public short getSpectype() {
		return this.spectype;
	}

	public void setGrp(String grp) {
		this.grp = grp;
	}

	public String getGrp() {
		return this.grp;
	}

	public void setTmtype(short tmtype) {
		this.tmtype = tmtype;
	}

	public short getTmtype() {
		return this.tmtype;
	}

	public void setBidx(short bidx) {
		this.bidx = bidx;
	}

	public short getBidx() {
		return this.bidx;
	}

	public void setBda(String bda) {
		this.bda = bda;
	}

	public String getBda() {
		return this.bda;
	}

	public int hashCode() {
		// Joins the five key fields with '~' in the order abcard, answer, idx, kmh, testh, e.g.
		// "A~B~3~01~7", and hashes that string; null fields appear as "null".
		return (abcard + "~" + answer + "~" + idx + "~" + kmh + "~" + testh).hashCode();
	}

	public boolean equals(Object object) {
		if (object instanceof Tkmkgda) {
			Tkmkgda that = (Tkmkgda) object;
			// A null abcard, answer or kmh on this object makes the result false; otherwise
			// strings compare by equals and idx and testh by value, matching the fields hashed
			// above.
			return abcard != null && abcard.equals(that.getAbcard()) && answer != null && answer.equals(that.getAnswer())
					&& idx == that.getIdx() && kmh != null && kmh.equals(that.getKmh()) && testh == that.getTesth();
		}
		return false;
	}

	@Override
	public Object getValueKey() {
		return this;
	}

	@Override
	public String getValueName() {
		// sjtm is returned as the cache name and is null unless setSjtm was called, since no
		// constructor sets any field.
		return sjtm;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}

}
