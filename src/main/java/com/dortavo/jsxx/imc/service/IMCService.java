package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend_SQ;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imp.bean.IMMsg;

import eb.dao.DataAccessException;
import eb.dao.paging.PagingResultSetData;
import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * Friend, session and push-message operations; most methods declare Exception.
 */
public interface IMCService extends Service {

	public void readPushMsg(String msgid) throws Exception;
	
	public List<IM_Group> listFriend(String userid) throws Exception;
			
	public Map<String, Short> listFriendSqzt(List<String> friendidList) throws Exception;
	
	public IM_Friend_SQ getFriendSq(String friendid) throws Exception;

	public boolean isFriend(String userid , String friendid)throws Exception;
	
	/**
	 * isagree accepts or refuses the introduction request named by sqid; tjyydm is sent along with
	 * the answer.
	 */
	public void agreeIntroduceMakeFriend(String sqid , boolean isagree , String tjyydm) throws Exception;
	
	/**
	 * Same as agreeIntroduceMakeFriend, but for a direct friend request.
	 */
	public void agreeMakeFriend(String sqid , boolean isagree , String tjyydm) throws Exception;
	
	public void applyMakeFriend(String friendid , String tjyydm) throws Exception;
	
	public void introduceMakeFriend(String userid , String friendFriend , String tjyydm) throws Exception;

	public List<String> listOnlineFriend(String userid) throws Exception;
	
	/**
	 * 获取会话
	 * @param userid
	 * @param topNum
	 * @return
	 */
	public List<IMMsg> listSession(String userid,int topNum) throws Exception;
	
	public String pushMessage(PushMsg msg , List<String> targUserids) throws Exception;
	
	/**
	 * Varargs, so any number of ids can be passed, including none.
	 */
	public int deletePushHistorys(String... ids) throws DataAccessException;
	
	/**
	 * 查询消息发送状态
	 * @param userid
	 * @param current
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public PagingResultSetData getMsgStatus(String userid,final int current,final int pageSize) throws Exception;
	
	/**
	 * 查询历史消息
	 * @param userid
	 * @param friendid
	 * @param next
	 * @param sj
	 * @param pageSize
	 * @return
	 */
	public PagingResultSetData queryHistoryMessage(String userid,String friendid,boolean next,long sj,int pageSize) throws Exception;
	
	/**
	 * 查询历史消息
	 * @param userid
	 * @param next
	 * @param sj
	 * @param pageSize
	 * @return
	 */
	public PagingResultSetData queryHistoryPushMessage(String userid, boolean next,long sj, int pageSize) throws Exception;
	
	
	/**
	 * A second time-based variant whose boolean is named startAt and whose time value is named rq.
	 */
	public PagingResultSetData queryHistoryPushMessage2(String userid, boolean startAt,long rq, int pageSize) throws Exception;
	
	/**
	 * 查询历史消息
	 * @param userid
	 * @param current
	 * @param pageSize
	 * @return
	 */
	public PagingResultSetData queryHistoryPushMessage(String userid,
			final int current, final int pageSize) throws Exception;
	
	/**
	 * 查询历史消息
	 * @param userid
	 * @param friendid
	 * @param current
	 * @param pageSize
	 * @return
	 */
	public PagingResultSetData queryHistoryMessage(String userid,String friendid,
			final int current, final int pageSize) throws Exception;
	
	//批量删除群历史消息
	public int deleteQunHistorys(String... ids) throws DataAccessException;
	
	//批量删除Jsxx历史消息
	public int deleteJsxxHistorys(String... ids) throws DataAccessException;
}
