/*
 * Carries one dictation result between client and server. It holds the student and the text, the
 * parent's score, the submission time and a photo as raw bytes, with plain get/set pairs and no
 * checks.
 */
package com.dortavo.znts.txzs.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;

/**
 * 听写: 学生一次听写的结果(家长评分与照片)
 */
public class Tx_xstxjg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String xsh;
	private String kwh;
	private String kwmc;
	/**
	 * Primitive short, so a result that was never scored reads 0.
	 */
	private short jzpf; // 家长评分
	private Timestamp tjsj;
	/**
	 * Stored and returned as the same array, and the whole image travels with every serialized
	 * copy.
	 */
	private byte[] image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXsh() {
		return xsh;
	}

	public void setXsh(String xsh) {
		this.xsh = xsh;
	}

	public String getKwh() {
		return kwh;
	}

	public void setKwh(String kwh) {
		this.kwh = kwh;
	}

	public String getKwmc() {
		return kwmc;
	}

	public void setKwmc(String kwmc) {
		this.kwmc = kwmc;
	}

	public short getJzpf() {
		return jzpf;
	}

	public void setJzpf(short jzpf) {
		this.jzpf = jzpf;
	}

	public Timestamp getTjsj() {
		return tjsj;
	}

	public void setTjsj(Timestamp tjsj) {
		this.tjsj = tjsj;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}
}
