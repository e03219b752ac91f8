/*
 * Serializable teacher with id, name, school number, taught classes and roles. getBj filters the
 * taught classes by school stage, and each of the four role checks calls hasLb with one role code.
 * Both lists may be null: getBj then returns an empty list and every role check is false.
 */
package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//教师
public class TTeacher implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final short LB_XZ = 1;//校长
	private static final short LB_JDZR = 2;//教导主任
	private static final short LB_BZR = 3;//班主任
	private static final short LB_NJZ = 4;//年级组长

	private String teacherId;//教师号(用户名)
	private String xm;//姓名
	private int xxh;//学校号
	private List<TTeachBjSet> teachBjList;//任教的班级
	private List<TTeachLbSet> teachLbList;//职务

	public TTeacher() {
	}

	/**
	 * 在学段 xdh 任教的班级
	 */
	public List<TTeachBjSet> getBj(short xdh) {
		// A new list is built on each call, so adding to or removing from the result does not
		// change teachBjList; the result is never null.
		List<TTeachBjSet> list = new ArrayList<TTeachBjSet>();
		if (teachBjList != null) {
			for (TTeachBjSet bj : teachBjList) {
				if (bj.getXdh() != null && bj.getXdh().shortValue() == xdh) {
					list.add(bj);
				}
			}
		}
		return list;
	}

	private boolean hasLb(short lb) {
		// Returns true as soon as any entry's lb equals the code, skipping entries with a null lb.
		// Example: roles [{lb 3}] make isBzr true and isXz false.
		if (teachLbList != null) {
			for (TTeachLbSet set : teachLbList) {
				if (set.getLb() != null && set.getLb().shortValue() == lb) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isBzr() {
		return hasLb(LB_BZR);
	}

	public boolean isNjz() {
		return hasLb(LB_NJZ);
	}

	public boolean isJdzr() {
		return hasLb(LB_JDZR);
	}

	public boolean isXz() {
		return hasLb(LB_XZ);
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public int getXxh() {
		return xxh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
	}

	public List<TTeachBjSet> getTeachBjList() {
		return teachBjList;
	}

	public void setTeachBjList(List<TTeachBjSet> teachBjList) {
		this.teachBjList = teachBjList;
	}

	public List<TTeachLbSet> getTeachLbList() {
		return teachLbList;
	}

	public void setTeachLbList(List<TTeachLbSet> teachLbList) {
		this.teachLbList = teachLbList;
	}
}
