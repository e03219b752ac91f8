/*
 * Plain mutable holder for three strings and one Date, each reached only through a getter and
 * setter pair with no checks or defaults, so every field starts as null.
 */
package com.dortavo.znpc.android.js.zuoye;

import java.util.Date;

public class ZycxBean {
	private String id;
	private String tth;
	private String jsh;
	private Date bzsj;
	public String getTth() {
		return tth;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTth(String tth) {
		this.tth = tth;
	}
	public String getJsh() {
		return jsh;
	}
	public void setJsh(String jsh) {
		this.jsh = jsh;
	}
	public Date getBzsj() {
		return bzsj;
	}
	public void setBzsj(Date bzsj) {
		this.bzsj = bzsj;
	}
	
}
