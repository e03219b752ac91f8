/*
 * System notice content object with identifier sys; only this package or a subclass can construct
 * it.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 会话中的系统提示, 参数 jsz 为接收者
 */
public class NrSys extends NrObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "sys";

	protected NrSys() {
		super(ID);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
