/*
 * Declares the service contract for IM_Qun groups and discussion groups: listing the groups a user
 * is in, reading group records and members, creating, modifying and removing a group, applying to
 * join, inviting, settling applications and invitations, kicking, leaving, and paging through a
 * group's history messages. It extends Service, holds no state, and lets every method throw
 * Exception.
 */
package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member_SQ;

import eb.dao.paging.PagingResultSetData;
import eb.service.Service;

import java.util.List;
import java.util.Map;

public interface IMCQunService extends Service{
	
	//用户所在群和讨论组列表
	public List<IM_Qun> listQunAndDiscus(String userid , boolean verifyJsxx) throws Exception;
	
	//用户所在的群列表
	public List<IM_Qun> listQun(String userid, boolean verifyJsxx) throws Exception;
		
	//用户所在的讨论组列表
	public List<IM_Qun> listDiscus(String userid, boolean verifyJsxx) throws Exception;
		
	public List<IM_Qun_Member> listQunMember(String qunid) throws Exception;
			
	/**
	 * Batch lookup: one call takes a list of group ids and returns a map from String to Short.
	 */
	public Map<String, Short> listQunSqzt(List<String> qunidList) throws Exception;
	
	public IM_Qun getQun(String qunid) throws Exception;
	
	public IM_Qun_Member_SQ getQunSq(String qunid) throws Exception;
	
	public String addQun(IM_Qun qun) throws Exception;
	
	/**
	 * Settles an application by its id; isagree picks accept or refuse, and sqjgsm is the String
	 * given with that decision.
	 */
	public void agreeApplyJoinQun(String sqid , boolean isagree , String sqjgsm) throws Exception;
	
	public void agreeInviteJoinQun(String yqid , boolean isagree , String sqjgsm) throws Exception;
	
	public void applyJoinQun( String qunid , String sqlysm) throws Exception;
	
	public void inviteJoinDiscus(String discusid, String userid) throws Exception;
	
	public void inviteJoinQun(String qunid, String userid ,String yyyysm) throws Exception;
	
	public void kick(String qunid, String userid) throws Exception;
	
	public void leave(String qunid) throws Exception;

	public void modifyQun(IM_Qun qun) throws Exception;
	
	public void removeQun(String qunid) throws Exception;
	
	/**
	 * 查询历史消息
	 * @param qunid
	 * @param next
	 * @param startDate
	 * @param pageSize
	 * @return
	 */
	public PagingResultSetData queryHistoryQunMessage(String qunid, boolean next,long startDate, int pageSize) throws Exception;
	
	/**
	 * Cursor form of the history query (a direction flag plus a start time), extended with an OOM
	 * flag and a highlight String array.
	 */
	public PagingResultSetData queryHistoryQunMessage(String qunid, boolean next,long startDate, int pageSize,boolean OOM,String[] highlight)throws Exception;
	/**
	 * 查询历史消息
	 * @param qunid
	 * @param pageno
	 * @param pageSize
	 * @return
	 */
	public PagingResultSetData queryHistoryQunMessage(
			String qunid, int pageno,
			final int pageSize) throws Exception;
	
	/**
	 * Page-number form of the history query, extended with the same OOM flag and highlight array.
	 */
	public PagingResultSetData queryHistoryQunMessage(
			String qunid, int pageno,
			final int pageSize,boolean OOM,String[] highlight) throws Exception;
	
	public IM_Qun getOAQun(String qunid) throws Exception;
}
