/*
 * Describes one homework set assigned to a class, the unit that Zy_ZyglService saves with saveZytt
 * and lists with getZytts and queryForZyll. Construction fixes the class and set keys; the other
 * fields are set afterwards. These include jzyzt and pgzt, which the per-student getZytts fills.
 * There is no no-argument constructor.
 */
package com.dortavo.znzy.zygl.shared.model;

import com.dortavo.zntk.stgl.shared.model.Tk_St;

import eb.io.Serializable;

import java.sql.Date;
import java.util.List;

/**
 * 作业题套: 教师给一个班级某科目布置的一次作业
 */
public class Zy_Zytt implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private Integer xxh;
	private Short xdh;
	private Short njh;
	private Short bjh;
	private String kmh;
	private String tth;
	private String mc;
	private String cjr;
	private String xgr;
	private Date bzsj;
	private Date wcsj;
	/**
	 * jffs and qzc are read together. A new object has jffs 0, so qzc counts as score values until
	 * jffs is set to 1.
	 */
	private short jffs; // 计分方式: 0 按分值, 1 按权重
	private String qzc; // 各题分值或权重
	private short lb; // 课内课外
	private short bzfs; // 布置方式
	private short zt;
	/**
	 * sts is a primitive int while fz is a boxed Double. An unset question count therefore reads
	 * 0, but an unset fz stays null.
	 */
	private int sts; // 试题数
	private Double fz;
	/**
	 * Check for null before comparing, since unboxing a null jzyzt throws NullPointerException.
	 */
	private Short jzyzt; // 学生作答状态: null 或 0 未交, 1 已交
	private Short pgzt; // 批改状态
	/**
	 * Stored as given. saveZytt takes its questions as a separate list instead.
	 */
	private List<Tk_St> zyttSts;

	/**
	 * The only constructor, so every instance starts with these six keys. Any of them may be null,
	 * because all are boxed types or String.
	 */
	public Zy_Zytt(Integer xxh, Short xdh, Short njh, Short bjh, String kmh, String tth) {
		this.xxh = xxh;
		this.xdh = xdh;
		this.njh = njh;
		this.bjh = bjh;
		this.kmh = kmh;
		this.tth = tth;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getXxh() {
		return xxh;
	}

	public void setXxh(Integer xxh) {
		this.xxh = xxh;
	}

	public Short getXdh() {
		return xdh;
	}

	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}

	public Short getNjh() {
		return njh;
	}

	public void setNjh(Short njh) {
		this.njh = njh;
	}

	public Short getBjh() {
		return bjh;
	}

	public void setBjh(Short bjh) {
		this.bjh = bjh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getTth() {
		return tth;
	}

	public void setTth(String tth) {
		this.tth = tth;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getBzsj() {
		return bzsj;
	}

	public void setBzsj(Date bzsj) {
		this.bzsj = bzsj;
	}

	public Date getWcsj() {
		return wcsj;
	}

	public void setWcsj(Date wcsj) {
		this.wcsj = wcsj;
	}

	public short getJffs() {
		return jffs;
	}

	public void setJffs(short jffs) {
		this.jffs = jffs;
	}

	public String getQzc() {
		return qzc;
	}

	public void setQzc(String qzc) {
		this.qzc = qzc;
	}

	public short getLb() {
		return lb;
	}

	public void setLb(short lb) {
		this.lb = lb;
	}

	public short getBzfs() {
		return bzfs;
	}

	public void setBzfs(short bzfs) {
		this.bzfs = bzfs;
	}

	public short getZt() {
		return zt;
	}

	public void setZt(short zt) {
		this.zt = zt;
	}

	public int getSts() {
		return sts;
	}

	public void setSts(int sts) {
		this.sts = sts;
	}

	public Double getFz() {
		return fz;
	}

	public void setFz(Double fz) {
		this.fz = fz;
	}

	public Short getJzyzt() {
		return jzyzt;
	}

	public void setJzyzt(Short jzyzt) {
		this.jzyzt = jzyzt;
	}

	public Short getPgzt() {
		return pgzt;
	}

	public void setPgzt(Short pgzt) {
		this.pgzt = pgzt;
	}

	public List<Tk_St> getZyttSts() {
		return zyttSts;
	}

	public void setZyttSts(List<Tk_St> zyttSts) {
		this.zyttSts = zyttSts;
	}
}
