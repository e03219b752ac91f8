/*
 * Serializable textbook chapter condition: stage, subject, textbook and edition identify the book,
 * and sxc gives the level in the chapter tree. ZjzsdNode wraps one when asking for child nodes.
 */
package com.dortavo.zntk.jbzl.shared.model;

import eb.io.Serializable;

/**
 * 教材的章节; 查询章节树时作为条件(sxc 为层次, 0 为章)
 */
public class B_Zj implements Serializable {
	private static final long serialVersionUID = 1L;
	private Short xd;
	private String kmh;
	private String jch;
	private String bbh;
	/**
	 * sxc is a primitive short, so it reads 0 when never set.
	 */
	private short sxc;

	public Short getXd() {
		return xd;
	}

	public void setXd(Short xd) {
		this.xd = xd;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getJch() {
		return jch;
	}

	public void setJch(String jch) {
		this.jch = jch;
	}

	public String getBbh() {
		return bbh;
	}

	public void setBbh(String bbh) {
		this.bbh = bbh;
	}

	public short getSxc() {
		return sxc;
	}

	public void setSxc(short sxc) {
		this.sxc = sxc;
	}
}
