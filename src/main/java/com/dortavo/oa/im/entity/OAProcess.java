/*
 * Serializable approval process holding a display name and its form definition XML in the format
 * that Form parses.
 */
package com.dortavo.oa.im.entity;

import java.io.Serializable;

//审批流程
public class OAProcess implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;//名称
	private String form;//表单定义(xml)

	public OAProcess() {
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}
}
