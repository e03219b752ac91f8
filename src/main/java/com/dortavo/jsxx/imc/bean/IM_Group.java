/*
 * A user's friend group that holds its friends and subgroups and tracks each friend's unread
 * count. setFriendOnline keeps online friends ahead of offline ones. Friends are found by id
 * ignoring case, and groups are equal when user id and group id match.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;
import eb.pub.Utils;

import java.util.List;
import java.util.Vector;

//IM_好友分组
public class IM_Group implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String ZID_NULL = "none";//默认分组的id

	private String userid;//用户名
	private String zid;//分组id
	private String zm;//分组名
	private short lx;//分组类型
	private short pxh;//排序号
	private IM_Group parent;//父分组
	private List<IM_Group> vGroup;//包括的分组
	private List<IM_Friend> vFriend;//包括的好友

	public IM_Group() {
	}

	/**
	 * Sums the unread counts of this group's own friends only, not its subgroups. A null list
	 * gives 0.
	 */
	public int getNewMsgNum(){
		int num=0;
		if(vFriend!=null){
			for(IM_Friend f:vFriend){
				num += f.getNewMsgNum();
			}
		}
		return num;
	}
	
	public int getFriendNum(){
		return vFriend == null ? 0 : vFriend.size();
	}
	public int getOnlineNum(){
		int num=0;
		if(vFriend!=null){
			for(IM_Friend f:vFriend){
				if(f.isOnline()){
					num++;
				}
			}
		}
		return num;
	}

	/**
	 * Index of the first friend whose id matches fid ignoring case, or -1 when absent or when the
	 * list is null. fid must be non-null when the list has entries.
	 */
	private int locatFriend(String fid){
		int findx=-1;
		if(vFriend!=null){
			int idx=0;
			for(IM_Friend f:vFriend){
				if(fid.equalsIgnoreCase(f.getFriendid())){
					findx=idx;
					break;
				}
				idx++;
			}
		}
		return findx;
	}
	/**
	 * Returns false only when fid is not found. Going offline reinserts the friend before the
	 * first offline friend, or at the end: [A on, B on, C off] with A going offline becomes [B, A,
	 * C]. Going online moves the friend to the front. The status is written as 1 or 0 either way.
	 */
	public boolean setFriendOnline(String fid,boolean isOnline){
		boolean  fisfrd=true;
		int idx = locatFriend(fid);
		if(idx >=0){
			IM_Friend f = vFriend.get(idx);
			if(f.isOnline()){
				if(!isOnline){//在线改为离线，则调整在vFriend的顺序
					vFriend.remove(idx);
					idx=0;
					boolean isAdd=false;
					for(IM_Friend df:vFriend){
						if(df.isOffline()){
							vFriend.add(idx, f);
							isAdd=true;
							break;
						}
						idx++;
					}
					if(!isAdd){
						vFriend.add(f);
					}
				}
			}else{//离线改为在线
				if(isOnline){//调整在vFriend的顺序
					vFriend.remove(idx);
					vFriend.add(0, f);
				}
			}
			f.setStatus(isOnline?(short)1:(short)0);
		}else{
			fisfrd=false;
		}
		return fisfrd;
	}
	
	public IM_Friend findFriend(String fid){
		IM_Friend f=null;
		int idx = locatFriend(fid);
		if(idx >=0){
			f=vFriend.get(idx);
		}
		return f;
	}
	
	public boolean setNewMsgCome(String fid){
		boolean ret;
		int idx = locatFriend(fid);
		if(idx >=0){
			IM_Friend f = vFriend.get(idx);
			f.setNewMsgNum(f.getNewMsgNum()+1);
			ret=true;
		}else{
			ret=false;
		}
		return ret;
	}
	
	public boolean clearNewMsg(String fid){
		boolean isc=false;
		int idx = locatFriend(fid);
		if(idx >=0){
			IM_Friend f = vFriend.get(idx);
			f.setNewMsgNum(0);
			isc=true;
		}
		return isc;
	}
	
	/**
	 * Creates a Vector on first use. setFriends instead stores the caller's list as it is, so
	 * later adds go into that list.
	 */
	public void addFriend(IM_Friend friend){
		if(vFriend==null){
			vFriend=new Vector<IM_Friend>();
		}
		vFriend.add(friend);
	}
	
	public void setFriends(List<IM_Friend> vFriend) {
		this.vFriend = vFriend;
	}
	public List<IM_Friend> getFriends() {
		return listFriend();
	}
	
	public List<IM_Friend> listFriend(){
		return vFriend;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserid() {
		return userid;
	}
	public void setZid(String zid) {
		this.zid = zid;
	}
	public String getZid() {
		return zid;
	}
	public void setZm(String zm) {
		this.zm = zm;
	}
	public String getZm() {
		return zm;
	}

	public void setLx(short lx) {
		this.lx = lx;
	}

	public short getLx() {
		return lx;
	}

	public void setPxh(short pxh) {
		this.pxh = pxh;
	}

	public short getPxh() {
		return pxh;
	}

	/**
	 * Points each subgroup's parent at this group before storing the list. The loop is skipped
	 * when Utils.isEmpty reports the list empty.
	 */
	public void setGroups(List<IM_Group> groups) {
		if(!Utils.isEmpty(groups)){
			for(IM_Group g:groups){
				g.setParent(this);
			}
		}
		this.vGroup = groups;
	}

	public List<IM_Group> getGroups() {
		return vGroup;
	}

	public IM_Group getParent() {
		return parent;
	}

	public void setParent(IM_Group parent) {
		this.parent = parent;
	}

	@Override
	public int hashCode() {
		return (userid+"~"+zid).hashCode();
	}

	/**
	 * Equal only when both ids are non-null here and match. hashCode joins the same two ids with
	 * '~'.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret=false;
		if(obj instanceof IM_Group){
			IM_Group entity = (IM_Group)obj;
			if(userid!=null && userid.equals(entity.getUserid())
					&& zid!=null && zid.equals(entity.getZid())){
				ret=true;
			}
		}
		return ret;
	}
}
