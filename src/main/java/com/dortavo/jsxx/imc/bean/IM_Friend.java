/*
 * Friend entry holding a user name, a name and comma-separated phone numbers, plus a transient
 * online status and unread count that are set at runtime.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

//好友
public class IM_Friend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String friendid;//好友用户名
	private String xm;//姓名
	private String mobile;//手机号, 多个用逗号分隔
	/**
	 * isOnline and isOffline only test for 1 and 0, so any other value makes both return false.
	 */
	private transient short status;//在线状态 1：在线；0：离线
	private transient int newMsgNum;//未读消息数

	public IM_Friend() {
	}

	public boolean isOnline() {
		return status == 1;
	}

	public boolean isOffline() {
		return status == 0;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
