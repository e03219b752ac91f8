/*
 * One user's membership in a group: rank (owner 9, admin 2, member 0), how they joined, join time,
 * in-group nickname and a runtime online status. Identity is the pair of qid and userid.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

import java.sql.Timestamp;

//群用户
public class IM_Qun_Member implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public static final short STATUS_ONLINE = 1;
	public static final short STATUS_OFFLINE = 0;

	//级别
	public static final short JB_OWNER = 9;//群主
	public static final short JB_ADMIN = 2;//管理员
	public static final short JB_MEMBER = 0;//成员

	//加入方式
	public static final short JRFS_CREATE = 0;//主动创建
	public static final short JRFS_YQ = 1;//邀请
	public static final short JRFS_FIND = 2;//搜索发现

	private String qid;//群标识
	private String userid;//用户名
	private String xm;//姓名
	private String bz;//用在用户在群里的昵称
	private short jb;//级别  9：群主，2：管理员，0：成员
	private short jrfs;//加入方式 0:主动创建；1：邀请；2：搜索发现
	private Timestamp jrsj;//加入时间
	/**
	 * Transient and not set by the constructor, so it starts at 0, which equals STATUS_OFFLINE.
	 * IM_Qun.setFriendOnline updates it.
	 */
	private transient short status;

	
	/**
	 * A status other than 0 or 1 makes both isOnline and isOffline false. IM_Qun's reordering
	 * would then never treat such a member as the first offline one.
	 */
	public boolean isOnline(){
		return status == STATUS_ONLINE;
	}
	public boolean isOffline(){
		return status == STATUS_OFFLINE;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}
	
	public IM_Qun_Member() {
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getQid() {
		return qid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}

	public void setJb(short jb) {
		this.jb = jb;
	}

	public short getJb() {
		return jb;
	}

	public short getJrfs() {
		return jrfs;
	}

	public void setJrfs(short jrfs) {
		this.jrfs = jrfs;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return bz;
	}

	public Timestamp getJrsj() {
		return jrsj;
	}
	public void setJrsj(Timestamp jrsj) {
		this.jrsj = jrsj;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}
	
	/**
	 * Equal only when both ids are non-null and match. The hash joins them with '~', and
	 * concatenation turns a null id into the text null.
	 */
	@Override
	public int hashCode() {
		return (qid+"~"+userid).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret=false;
		if(obj instanceof IM_Qun_Member){
			IM_Qun_Member entity = (IM_Qun_Member)obj;
			if(qid!=null && qid.equals(entity.getQid()) && userid!=null && userid.equals(entity.getUserid())){
				ret=true;
			}
		}
		return ret;
	}
}
