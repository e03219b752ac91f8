/*
 * Serializable notice with a title, body text and an optional picture as raw bytes, set through
 * setters.
 */
package com.dortavo.yxx.ts.model;

import java.io.Serializable;

//紧急通知
public class TTs_tz implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bt;//标题
	private String nr;//内容
	/**
	 * The setter stores and the getter returns the same array reference, so a caller changing the
	 * array changes this object too.
	 */
	private byte[] pic;//图片, 没有时为 null

	public TTs_tz() {
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public byte[] getPic() {
		return pic;
	}

	public void setPic(byte[] pic) {
		this.pic = pic;
	}
}
