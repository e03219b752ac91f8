/*
 * Serializable student with exam number, name, school number, current class and full class
 * history; getCurrXsbj(short) picks one class from that history by school stage.
 */
package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;
import java.util.List;

//学生
public class Student implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//考生号
	private String name;//姓名
	private int xxh;//学校号
	private Xsbj currXsbj;//当前所在班级, 不在校时为 null
	private List<Xsbj> xsbjList;//读过的所有班级

	public Student() {
	}

	/**
	 * 在学段 xdh 所在的班级, 没有时为 null
	 */
	public Xsbj getCurrXsbj(short xdh) {
		// Searches xsbjList, not currXsbj; a null list or entries with a null xdh give no match,
		// and the first matching entry wins. Example: list [{xdh 1}, {xdh 2}] with xdh 2 returns
		// the second entry.
		if (xsbjList != null) {
			for (Xsbj bj : xsbjList) {
				if (bj.getXdh() != null && bj.getXdh().shortValue() == xdh) {
					return bj;
				}
			}
		}
		return null;
	}

	public Xsbj getCurrXsbj() {
		return currXsbj;
	}

	public void setCurrXsbj(Xsbj currXsbj) {
		this.currXsbj = currXsbj;
	}

	public List<Xsbj> getXsbjList() {
		return xsbjList;
	}

	public void setXsbjList(List<Xsbj> xsbjList) {
		this.xsbjList = xsbjList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getXxh() {
		return xxh;
	}

	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
}
