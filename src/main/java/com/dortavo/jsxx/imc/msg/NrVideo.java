/*
 * Video content object: the constructor stores the object identifier as href, and setSize writes
 * the seconds as parameter s.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 视频, href 为服务器上的消息对象标识(objid), 参数 s 为秒数
 */
public class NrVideo extends NrObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "video";

	public NrVideo(String objid) {
		super(ID);
		setParam("href", objid);
	}

	public void setSize(int size) {
		setParam("s", String.valueOf(size));
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
