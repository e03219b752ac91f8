/*
 * Holds one exam that a class took, identified by number and name.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 班级参加的一次考试; 菜单显示 getValueName(), 即考试名称
 */
public class Vbjks implements Serializable {
	private static final long serialVersionUID = 1L;
	private int testh;
	private String testmc;

	/**
	 * Returns the same field as getTestmc, so the menu label stays null until setTestmc is called.
	 */
	public String getValueName() {
		return testmc;
	}

	public int getTesth() {
		return testh;
	}

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public String getTestmc() {
		return testmc;
	}

	public void setTestmc(String testmc) {
		this.testmc = testmc;
	}
}
