/*
 * A group chat or discussion group (LX_QUN or LX_DISC) with its join rule, description, creator
 * and member list. setFriendOnline keeps members online-first, as IM_Group does for friends.
 * Equality and hash rely on qid alone.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

//群
public class IM_Qun implements Serializable{

	private static final long serialVersionUID = 1L;

	public static final short LX_QUN = 0;//群
	public static final short LX_DISC = 1;//讨论组

	public static final short JRFS_NOCHECK = 0;//允许所有人加入
	public static final short JRFS_CHECK = 1;//需要验证，群创建人同意
	public static final short JRFS_PRIVATE = 2;//只能由群创建人邀请加入

	private String qid;//群标识
	private String mc;//名称
	private short lx;//类型 0：群；1：讨论组
	private String iconid;
	private short jrfs;//加入方式 0：允许所有人加入；1：需要验证，群创建人同意；2：只能由群创建人邀请加入
	private short tlfw;//分群搜索范围
	private String qms;//群描述
	private Timestamp cjsj;//创建时间
	private String cjr;//创建人
	private List<IM_Qun_Member> vMember;
	/**
	 * Marked transient, and a new instance starts at 0. It changes only through setNewMsgNum.
	 */
	private transient int newMsgNum;

	/**
	 * Counts all members, online or not, and gives 0 when no list is set.
	 */
	public int getFriendNum(){
		return vMember == null ? 0 : vMember.size();
	}
	public int getOnlineNum(){
		int num=0;
		if(vMember!=null){
			for(IM_Qun_Member f:vMember){
				if(f.isOnline()){
					num++;
				}
			}
		}
		return num;
	}

	/**
	 * Matches on member userid ignoring case and returns -1 when absent or when no list is set.
	 */
	private int locatFriend(String fid){
		int findx=-1;
		if(vMember!=null){
			int idx=0;
			for(IM_Qun_Member f:vMember){
				if(fid.equalsIgnoreCase(f.getUserid())){
					findx=idx;
					break;
				}
				idx++;
			}
		}
		return findx;
	}
	/**
	 * Returns false only for an unknown id. A member going offline is reinserted before the first
	 * offline member or at the end, so [A on, B off] with A going offline stays [A, B]. A member
	 * coming online moves to index 0. The status is written either way.
	 */
	public boolean setFriendOnline(String fid,boolean isOnline){
		boolean  fisfrd=true;
		int idx = locatFriend(fid);
		if(idx >=0){
			IM_Qun_Member f = vMember.get(idx);
			if(f.isOnline()){
				if(!isOnline){//在线改为离线，则调整在vMember的顺序
					vMember.remove(idx);
					idx=0;
					boolean isAdd=false;
					for(IM_Qun_Member df:vMember){
						if(df.isOffline()){
							vMember.add(idx, f);
							isAdd=true;
							break;
						}
						idx++;
					}
					if(!isAdd){
						vMember.add(f);
					}
				}
			}else{//离线改为在线
				if(isOnline){//调整在vMember的顺序
					vMember.remove(idx);
					vMember.add(0, f);
				}
			}
			f.setStatus(isOnline?IM_Qun_Member.STATUS_ONLINE:IM_Qun_Member.STATUS_OFFLINE);
		}else{
			fisfrd=false;
		}
		return fisfrd;
	}
	
	public IM_Qun_Member findFriend(String fid){
		IM_Qun_Member f=null;
		int idx = locatFriend(fid);
		if(idx >=0){
			f=vMember.get(idx);
		}
		return f;
	}
	
	public void setMember(List<IM_Qun_Member> vMember) {
		this.vMember = vMember;
	}

	public List<IM_Qun_Member> getMember() {
		return vMember;
	}
	
	/**
	 * Creates an ArrayList on first add. setMember keeps the caller's list instead.
	 */
	public void addMember(IM_Qun_Member member){
		if(vMember==null){
			vMember = new ArrayList<IM_Qun_Member>();
		}
		vMember.add(member);
	}
	
	public IM_Qun() {
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getQid() {
		return qid;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMc() {
		return mc;
	}

	public void setLx(short lx) {
		this.lx = lx;
	}

	public short getLx() {
		return lx;
	}

	public String getIconid() {
		return iconid;
	}

	public void setIconid(String iconid) {
		this.iconid = iconid;
	}

	public short getJrfs() {
		return jrfs;
	}

	public void setJrfs(short jrfs) {
		this.jrfs = jrfs;
	}

	public void setTlfw(short tlfw) {
		this.tlfw = tlfw;
	}

	public short getTlfw() {
		return tlfw;
	}

	public String getQms() {
		return qms;
	}

	public void setQms(String qms) {
		this.qms = qms;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public String getCjr() {
		return cjr;
	}
	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	/**
	 * Shows the name, which may be null for an unnamed group.
	 */
	@Override
	public String toString() {
	    return mc;
	}

	/**
	 * A null qid gives hash 0 and never equals anything, not even itself.
	 */
	@Override
	public int hashCode() {
		return qid==null ? 0 : qid.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret=false;
		if(obj instanceof IM_Qun){
			IM_Qun entity = (IM_Qun)obj;
			if(qid!=null && qid.equals(entity.getQid())){
				ret=true;
			}
		}
		return ret;
	}
}
