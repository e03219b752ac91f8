/*
 * Serializable form field descriptor that Form fills from a field element's attributes; code, name
 * and ty are the empty string when the attribute is absent, while cbstr stays null.
 */
package com.dortavo.oa.im.entity;

import java.io.Serializable;

//表单字段
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;//代码
	private String name;//标签
	private String ty;//类型, fs 为附件
	private String cbstr;//选项 "值:文字,值:文字", 没有选项时为 null

	public Field() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getCbstr() {
		return cbstr;
	}

	public void setCbstr(String cbstr) {
		this.cbstr = cbstr;
	}
}
