/*
 * Text content object: the text is kept as parameter text, and a null text leaves that parameter
 * absent.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 文字
 */
public class NrText extends NrObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "text";

	public NrText(String text) {
		super(ID);
		setParam("text", text);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
