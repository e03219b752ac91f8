package server.chat;

import com.dortavo.jsxx.imc.PushMsg;

import eb.dao.ResultSetData;
import eb.dao.paging.PagingResultSetData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Data;
import server.im.ImServer;
import server.login.AndroidLoginServiceImpl;

/**
 * What the chat services of the stand-in share: the caller, user names, IM user names, the system
 * pushes (friend and group requests and their answers) and the pages of the message archive.
 * <p>
 * A system push is a PushMsg with target "sys" (see com.dortavo.jsxx.imc.msg.SysMsg): title, nr
 * (the text shown), type (friend_find, friend_pass, friend_reject, qun_member_invite,
 * qun_member_invite_pass/_reject, qun_member_join, qun_member_join_find, qun_member_join_pass/_reject,
 * qun_member_exit, qun_member_kick, qun_remove, discus_join) and the parameters fid (the other user),
 * sqid (the request) and qid (the group).
 */
final class Chat {

	/** the columns of a page of archived messages (what the chat screen reads) */
	static final String[] MSG_COLUMNS = { "sender_id", "send_time", "content", "packet_id" };

	private Chat() {
	}

	/** the logged-in caller */
	static String me() {
		return AndroidLoginServiceImpl.getLoginUserid();
	}

	/** the users row, an exception "没有此用户" when there is none */
	static Map<String, Object> user(String userid) throws Exception {
		Map<String, Object> row = Data.first("users", "userid", userid);
		if (row == null) {
			throw new Exception("没有此用户:" + userid);
		}
		return row;
	}

	static String name(String userid) {
		Map<String, Object> row = Data.first("users", "userid", userid);
		return row == null ? userid : Data.str(row, "name");
	}

	/** the IM user of an app user: the prefix (sysparam im/app/prefix) + userid, lower case */
	static String imUser(String userid) {
		Map<String, Object> row = Data.first("sysparam", "xtdm", "im", "mkdm", "app", "key", "prefix");
		return (Data.str(row, "value") + userid).toLowerCase();
	}

	/** the app user of an IM user (user@domain/resource or user): without the prefix, lower case */
	static String appUser(String imUser) {
		String u = imUser;
		int idx = u.indexOf('@');
		if (idx >= 0) {
			u = u.substring(0, idx);
		}
		idx = u.indexOf('_');
		if (idx >= 0) {
			u = u.substring(idx + 1);
		}
		return u.toLowerCase();
	}

	/** sends userid a system push; params are name, value, name, value... */
	static void push(String userid, String type, String title, String nr, String... params) throws Exception {
		PushMsg msg = new PushMsg();
		msg.setVer(1);
		msg.setTarget("sys");
		msg.setTitle(title);
		msg.setNr(nr);
		msg.setParam("type", type);
		for (int i = 0; i + 1 < params.length; i += 2) {
			msg.setParam(params[i], params[i + 1]);
		}
		ImServer.push(userid, msg);
	}

	/**
	 * A page of archived messages, newest first: those sent after sj (next) or before it, at most
	 * pageSize; after sj 0 the newest ones.
	 */
	static PagingResultSetData page(List<Map<String, Object>> messages, boolean next, long sj, int pageSize) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : messages) {
			long t = Data.time(m, "send_time").getTime();
			if (next ? t > sj : t < sj) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparing((Map<String, Object> m) -> Data.time(m, "send_time")).reversed());
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> m : found.subList(0, Math.min(pageSize, found.size()))) {
			rows.add(new Object[] { Data.str(m, "sender_id"), Data.time(m, "send_time").getTime(),
					Data.str(m, "content"), Data.str(m, "packet_id") });
		}
		PagingResultSetData data = new PagingResultSetData();
		data.setData(new ResultSetData(MSG_COLUMNS, rows));
		return data;
	}
}
