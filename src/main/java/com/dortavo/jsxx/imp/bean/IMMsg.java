/*
 * Holds one chat message as a serializable bean: sender, friend id, content, type, send direction,
 * time and a status short. It has only plain getters and setters with no checks, so setTy stores
 * any short, not just the TY_ constants.
 */
package com.dortavo.jsxx.imp.bean;

import eb.io.Serializable;

import java.sql.Timestamp;

public class IMMsg implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final short TY_MSG = 0; //消息
	public static final short TY_DIS = 1; //讨论组
	public static final short TY_MCU = 2; //多人聊天
	
	private String senderid; //发送人id
	private String friendid;
	private String content; //内容
	private short ty; //类型
	private boolean isSend; //消息是否是发送
	private Timestamp sj;
	private short zt;
	
	public String getFriendid() {
		return friendid;
	}
	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public short getTy() {
		return ty;
	}
	public void setTy(short ty) {
		this.ty = ty;
	}
	/**
	 * The getter is named isIsSend because the field name already carries the is prefix.
	 */
	public boolean isIsSend() {
		return isSend;
	}
	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}
	public Timestamp getSj() {
		return sj;
	}
	public void setSj(Timestamp sj) {
		this.sj = sj;
	}
	public short getZt() {
		return zt;
	}
	public void setZt(short zt) {
		this.zt = zt;
	}
	public String getSenderid() {
		return senderid;
	}
	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}
	
	
}
