/*
 * Image content object: the constructor stores the object identifier as href, and isMe matches
 * identifier img.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 图片, href 为服务器上的消息对象标识(objid)
 */
public class NrImage extends NrObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "img";

	public NrImage(String objid) {
		super(ID);
		setParam("href", objid);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
