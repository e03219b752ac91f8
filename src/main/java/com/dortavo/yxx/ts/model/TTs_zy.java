/*
 * Serializable homework record with an id, text content and an optional picture as raw bytes, set
 * through setters.
 */
package com.dortavo.yxx.ts.model;

import java.io.Serializable;

//布置的作业
public class TTs_zy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//作业标识
	private String nr;//内容
	/**
	 * The setter stores and the getter returns the same array reference, so a caller changing the
	 * array changes this object too.
	 */
	private byte[] pic;//照片(jpg), 没有时为 null

	public TTs_zy() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
