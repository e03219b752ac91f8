/*
 * Serializable avatar pairing an icon identifier with its raw JPEG bytes; getImg and setImg pass
 * the array itself, not a copy.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

//头像
public class IM_Icon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String iconid;//头像标识
	private byte[] img;//图片(jpg)

	public IM_Icon() {
	}

	public String getIconid() {
		return iconid;
	}

	public void setIconid(String iconid) {
		this.iconid = iconid;
	}

	public byte[] getImg() {
		return img;
	}

	public void setImg(byte[] img) {
		this.img = img;
	}
}
