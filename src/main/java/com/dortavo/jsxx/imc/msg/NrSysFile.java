/*
 * File-receipt notice: copyFrom_2 wraps a parsed NrObject and copies all of its parameters under
 * identifier sysfile, and getJsz reads the receiver parameter.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 文件回执: 群里的文件已被接收的系统提示, 参数 jsz 为接收者, "yxx_all" 表示所有人
 */
public class NrSysFile extends NrObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "sysfile";

	private NrSysFile(NrObject src) {
		super(ID, src);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}

	public static NrSysFile copyFrom_2(NrObject nr) {
		return new NrSysFile(nr);
	}

	public String getJsz() {
		return getParam("jsz");
	}
}
