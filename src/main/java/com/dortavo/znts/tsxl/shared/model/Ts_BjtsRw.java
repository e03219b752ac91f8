/*
 * Serializable data holder for one remedial task. It has plain get/set pairs and no logic. It
 * carries the task's keys and times, the two numbers that the service calls fill in later, and the
 * list of Ts_Tsj items the task practises.
 */
package com.dortavo.znts.tsxl.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;
import java.util.List;

/**
 * 补救提升任务: 学生某科目的练习任务, 由家长, 学生或系统布置
 */
public class Ts_BjtsRw implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Only sources 1 and 2 have named constants; a task from the third source listed on rwly
	 * carries the literal 3.
	 */
	public static final short RWLY_PARENT = 1;
	public static final short RWLY_STUDENT = 2;
	/**
	 * Stays null until createRwAndZj returns the task with its id set.
	 */
	private String id;
	private String xsh;
	private String kmh;
	private short njh;
	private short rwly; // 任务来源: 1 家长, 2 学生, 3 系统
	private String bt;
	private Timestamp bzsj;
	private Timestamp kssj;
	private Timestamp wcsj;
	/**
	 * Null until createRwAndZj assembles the paper and returns the task carrying it.
	 */
	private String lxjh; // 练习集号
	/**
	 * Null until updateRwLxjcjh returns the task with it filled.
	 */
	private String lxjcjh; // 练习集成绩号
	/**
	 * The setter stores the caller's list itself, not a copy, so later changes to that list show
	 * through here.
	 */
	private List<Ts_Tsj> tsjs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXsh() {
		return xsh;
	}

	public void setXsh(String xsh) {
		this.xsh = xsh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public short getNjh() {
		return njh;
	}

	public void setNjh(short njh) {
		this.njh = njh;
	}

	public short getRwly() {
		return rwly;
	}

	public void setRwly(short rwly) {
		this.rwly = rwly;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public Timestamp getBzsj() {
		return bzsj;
	}

	public void setBzsj(Timestamp bzsj) {
		this.bzsj = bzsj;
	}

	public Timestamp getKssj() {
		return kssj;
	}

	public void setKssj(Timestamp kssj) {
		this.kssj = kssj;
	}

	public Timestamp getWcsj() {
		return wcsj;
	}

	public void setWcsj(Timestamp wcsj) {
		this.wcsj = wcsj;
	}

	public String getLxjh() {
		return lxjh;
	}

	public void setLxjh(String lxjh) {
		this.lxjh = lxjh;
	}

	public String getLxjcjh() {
		return lxjcjh;
	}

	public void setLxjcjh(String lxjcjh) {
		this.lxjcjh = lxjcjh;
	}

	public List<Ts_Tsj> getTsjs() {
		return tsjs;
	}

	public void setTsjs(List<Ts_Tsj> tsjs) {
		this.tsjs = tsjs;
	}
}
