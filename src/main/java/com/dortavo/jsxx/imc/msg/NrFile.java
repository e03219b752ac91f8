/*
 * File content object: the constructor stores its argument as href, and isMe matches the type
 * identifier file.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 文件, href 为服务器上的消息对象标识(objid)
 */
public class NrFile extends NrObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "file";

	public NrFile(String objid) {
		super(ID);
		setParam("href", objid);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
