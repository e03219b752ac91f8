/*
 * One new word of a text, as returned by getKwsc. kwh and xh place it within its text, and
 * Tx_xsccj refers to a word by the same pair under the names kwh and scxh. It is a get/set holder
 * with no logic.
 */
package com.dortavo.znts.txzs.shared.model;

import eb.io.Serializable;

/**
 * 听写: 课文中的一个生词; 英语的 pyzw 为中文, js 为音标
 */
public class Tx_kwsc implements Serializable {
	private static final long serialVersionUID = 1L;
	private String kwh;
	private short xh; // 生词在课文中的序号
	private String sc;
	private String pyzw;
	private String js;
	/**
	 * May be empty, so test it before trying to play the sound.
	 */
	private String audio; // 服务器上的读音文件名, 无时为空

	public String getKwh() {
		return kwh;
	}

	public void setKwh(String kwh) {
		this.kwh = kwh;
	}

	public short getXh() {
		return xh;
	}

	public void setXh(short xh) {
		this.xh = xh;
	}

	public String getSc() {
		return sc;
	}

	public void setSc(String sc) {
		this.sc = sc;
	}

	public String getPyzw() {
		return pyzw;
	}

	public void setPyzw(String pyzw) {
		this.pyzw = pyzw;
	}

	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
