/*
 * Holds one record keyed by testh and kmh, carrying score totals, counts and two attached lists.
 * As a CacheValue it acts as its own key and is named by testkmmc, while toString returns mc.
 * Equality and hashing look only at testh and kmh.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.cache.CacheValue;
import eb.io.Serializable;

import java.util.List;

public class Tkm implements Serializable, CacheValue {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String kmh;
	private String mc;
	private String jc;
	private short kmlb;
	private double mfval;
	private short kgnum;
	private double kgmfval;
	private short zgnum;
	private double zgmfval;
	private String testkmmc;
	/**
	 * lsDt and lsTeacher are stored and returned as the same list references the caller passes;
	 * nothing here fills or copies them.
	 */
	private List<Tkmzgdt> lsDt;
	private List<Tpjteacher> lsTeacher;

	public Tkm() {
	}

	public Tkm(int testh, String kmh) {
		this.testh = testh;
		this.kmh = kmh;
	}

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

	public void setKmlb(short kmlb) {
		this.kmlb = kmlb;
	}

	public short getKmlb() {
		return this.kmlb;
	}

	public void setMfval(double mfval) {
		this.mfval = mfval;
	}

	public double getMfval() {
		return this.mfval;
	}

	public void setKgnum(short kgnum) {
		this.kgnum = kgnum;
	}

	public short getKgnum() {
		return this.kgnum;
	}

	public void setKgmfval(double kgmfval) {
		this.kgmfval = kgmfval;
	}

	public double getKgmfval() {
		return this.kgmfval;
	}

	public void setZgnum(short zgnum) {
		this.zgnum = zgnum;
	}

	public short getZgnum() {
		return this.zgnum;
	}

	public void setZgmfval(double zgmfval) {
		this.zgmfval = zgmfval;
	}

	public double getZgmfval() {
		return this.zgmfval;
	}

	public String toString() {
		return mc;
	}

	public String getTestkmmc() {
		return testkmmc;
	}

	public void setTestkmmc(String testkmmc) {
		this.testkmmc = testkmmc;
	}

	public List<Tkmzgdt> getLsDt() {
		return lsDt;
	}

	public void setLsDt(List<Tkmzgdt> lsDt) {
		this.lsDt = lsDt;
	}

	public List<Tpjteacher> getLsTeacher() {
		return lsTeacher;
	}

	public void setLsTeacher(List<Tpjteacher> lsTeacher) {
		this.lsTeacher = lsTeacher;
	}

	public int hashCode() {
		// Hashes the string kmh~testh, e.g. kmh "01", testh 7 gives "01~7"; a null kmh becomes
		// "null~7".
		return (kmh + "~" + testh).hashCode();
	}

	public boolean equals(Object object) {
		if (object instanceof Tkm) {
			Tkm that = (Tkm) object;
			// Returns false whenever this kmh is null; otherwise compares kmh by equals and testh
			// by value.
			return kmh != null && kmh.equals(that.getKmh()) && testh == that.getTesth();
		}
		return false;
	}

	@Override
	public Object getValueKey() {
		return this;
	}

	@Override
	public String getValueName() {
		// The cache name is testkmmc, which may differ from the mc used by toString, and is null
		// until setTestkmmc is called.
		return testkmmc;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}

}
