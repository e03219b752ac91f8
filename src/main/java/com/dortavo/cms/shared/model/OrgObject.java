/*
 * A plain serializable bean describing one target organization. NoticeInfoService.listOrg receives
 * one as its filter and returns a list of them, and pushMessageNotice takes such a list as its
 * recipients. Numeric fields that are never set stay 0, and mc stays null.
 */
package com.dortavo.cms.shared.model;

import java.io.Serializable;

//通知对象机构(教育局下属的县区或学校, 或教师任教的班级)
public class OrgObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private short sxh;//所属市县号
	private int type;//查询类型 1：市级教育局；2：县级教育局
	private short xdh;//学段号
	private String mc;//名称
	private int xxh;//学校号(学校或班级时)
	private short njh;//年级号(班级时)
	private short bjh;//班级号(班级时)

	public OrgObject() {
	}

	public short getSxh() {
		return sxh;
	}

	public void setSxh(short sxh) {
		this.sxh = sxh;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public int getXxh() {
		return xxh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
	}

	public short getNjh() {
		return njh;
	}

	public void setNjh(short njh) {
		this.njh = njh;
	}

	public short getBjh() {
		return bjh;
	}

	public void setBjh(short bjh) {
		this.bjh = bjh;
	}
}
