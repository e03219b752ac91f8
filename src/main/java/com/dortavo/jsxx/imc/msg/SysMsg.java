package com.dortavo.jsxx.imc.msg;

import com.dortavo.jsxx.imc.PushMsg;

/**
 * 系统推送消息的内容: type 系统消息类型(friend_find 好友申请, friend_pass 好友申请通过,
 * qun_member_invite 入群邀请, qun_member_join_find 入群申请, qun_remove 群解散 ...),
 * qid 群标识, nr 附言, 其余为参数(fid 对方用户, sqid 申请/邀请标识).
 */
public class SysMsg {

	private final PushMsg pm;

	private SysMsg(PushMsg pm) {
		this.pm = pm;
	}

	public static SysMsg init(PushMsg pm) {
		return new SysMsg(pm);
	}

	public static boolean isMe(PushMsg pm) {
		return pm.isSysMessage();
	}

	public String getType() {
		return pm.getParam("type");
	}

	public String getQid() {
		return pm.getParam("qid");
	}

	public String getParam(String key) {
		return pm.getParam(key);
	}

	public String getNr() {
		return pm.getNr();
	}
}
