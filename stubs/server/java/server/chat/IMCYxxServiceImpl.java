package server.chat;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Friend_SQ;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.yxx.im.service.IMCYxxService;

import eb.dao.DataAccessException;
import eb.dao.paging.PagingResultSetData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Data;
import server.im.ImServer;

/**
 * Stand-in for the school server: the friend, session and chat-history calls of
 * IMCService/IMCYxxService (registered for both), over the tables of stubs/server/data/chat.json
 * and the IM server's message archive.
 * <ul>
 * <li>im_group: a user's friend groups (userid, zid, zm, pxh); im_friend: userid, friendid, zid
 * (one row each way; a friend in no group of the user is in the group "我的好友", zid "none")</li>
 * <li>im_friend_sq: friend requests (sqid, userid = who asks, friendid, nr, zt 0 waiting / 1 agreed
 * / 2 refused, sqsj)</li>
 * <li>im_msg, im_qun_msg: the archive of the IM server (server.im.ArchiveFilter)</li>
 * </ul>
 * The push-message calls belong to the notices stand-in; until the two are joined they answer
 * "服务器没有此功能".
 */
public class IMCYxxServiceImpl implements IMCYxxService {

	static final String GROUP_TABLE = "im_group", FRIEND_TABLE = "im_friend", SQ_TABLE = "im_friend_sq";

	/** the user's friend groups with their friends, in order (pxh) */
	@Override
	public List<IM_Group> listFriend(String userid) throws Exception {
		Map<String, IM_Group> groups = new LinkedHashMap<String, IM_Group>();
		List<Map<String, Object>> rows = Data.where(GROUP_TABLE, "userid", userid);
		rows.sort(Comparator.comparing(r -> Data.integer(r, "pxh")));
		for (Map<String, Object> row : rows) {
			groups.put(Data.str(row, "zid"), group(userid, Data.str(row, "zid"), Data.str(row, "zm"), Data.shortv(row, "pxh")));
		}
		for (Map<String, Object> row : Data.where(FRIEND_TABLE, "userid", userid)) {
			IM_Group g = groups.get(Data.str(row, "zid"));
			if (g == null) {
				g = groups.get(IM_Group.ZID_NULL);
				if (g == null) {
					g = group(userid, IM_Group.ZID_NULL, "我的好友", (short) 99);
					groups.put(IM_Group.ZID_NULL, g);
				}
			}
			String fid = Data.str(row, "friendid");
			IM_Friend f = new IM_Friend();
			f.setFriendid(fid);
			Map<String, Object> u = Data.first("users", "userid", fid);
			f.setXm(u == null ? fid : Data.str(u, "name"));
			f.setMobile(u == null ? null : Data.str(u, "mobile"));
			g.addFriend(f);
		}
		for (IM_Group g : groups.values()) {
			if (g.listFriend() == null) {
				g.setFriends(new ArrayList<IM_Friend>());
			}
		}
		return new ArrayList<IM_Group>(groups.values());
	}

	private static IM_Group group(String userid, String zid, String zm, short pxh) {
		IM_Group g = new IM_Group();
		g.setUserid(userid);
		g.setZid(zid);
		g.setZm(zm);
		g.setPxh(pxh);
		return g;
	}

	/** the user's friends who are online in the IM server */
	@Override
	public List<String> listOnlineFriend(String userid) throws Exception {
		List<String> online = new ArrayList<String>();
		for (Map<String, Object> row : Data.where(FRIEND_TABLE, "userid", userid)) {
			String fid = Data.str(row, "friendid");
			if (ImServer.isOnline(fid) && !online.contains(fid)) {
				online.add(fid);
			}
		}
		return online;
	}

	/** the caller asks friendid to be friends; friendid gets a friend_find push with the request */
	@Override
	public void applyMakeFriend(String friendid, String tjyydm) throws Exception {
		String me = Chat.me();
		Chat.user(friendid);
		if (me.equals(friendid)) {
			throw new Exception("不能加自己为好友");
		}
		if (Data.first(FRIEND_TABLE, "userid", me, "friendid", friendid) != null) {
			throw new Exception("此人已经是您的好友");
		}
		String sqid = UUID.randomUUID().toString().replace("-", "");
		Data.insert(SQ_TABLE, "sqid", sqid, "userid", me, "friendid", friendid, "nr", tjyydm, "zt", 0, "sqsj",
				System.currentTimeMillis());
		Chat.push(friendid, "friend_find", "好友申请", tjyydm, "fid", me, "sqid", sqid);
	}

	/**
	 * The caller answers a friend request made to them: agreed, both are friends (each in their first
	 * group); the one who asked gets friend_pass or friend_reject.
	 */
	@Override
	public void agreeMakeFriend(String sqid, boolean isagree, String tjyydm) throws Exception {
		String me = Chat.me();
		Map<String, Object> sq = Data.first(SQ_TABLE, "sqid", sqid, "friendid", me);
		if (sq == null) {
			throw new Exception("没有此好友申请");
		}
		if (Data.integer(sq, "zt") != 0) {
			throw new Exception("此好友申请已处理");
		}
		String applicant = Data.str(sq, "userid");
		sq.put("zt", isagree ? 1 : 2);
		if (isagree) {
			addFriend(me, applicant);
			addFriend(applicant, me);
			Chat.push(applicant, "friend_pass", "好友申请", Chat.name(me) + "同意了您的好友申请", "fid", me, "sqid", sqid);
		} else {
			Chat.push(applicant, "friend_reject", "好友申请",
					Chat.name(me) + "拒绝了您的好友申请" + (tjyydm == null || tjyydm.isEmpty() ? "" : ":" + tjyydm), "fid", me,
					"sqid", sqid);
		}
	}

	private static void addFriend(String userid, String friendid) {
		if (Data.first(FRIEND_TABLE, "userid", userid, "friendid", friendid) != null) {
			return;
		}
		List<Map<String, Object>> groups = Data.where(GROUP_TABLE, "userid", userid);
		groups.sort(Comparator.comparing(r -> Data.integer(r, "pxh")));
		String zid = groups.isEmpty() ? IM_Group.ZID_NULL : Data.str(groups.get(0), "zid");
		Data.insert(FRIEND_TABLE, "userid", userid, "friendid", friendid, "zid", zid);
	}

	/**
	 * The user's latest conversations, newest first, at most topNum: the last message with each
	 * friend (ty 0) and in each of the user's groups (ty 2)
	 */
	@Override
	public List<IMMsg> listSession(String userid, int topNum) throws Exception {
		String imUser = Chat.imUser(userid);
		Map<String, IMMsg> last = new LinkedHashMap<String, IMMsg>();
		for (Map<String, Object> m : Data.rows(ImServer.MSG_TABLE)) {
			String sender = Data.str(m, "sender_id"), receiver = Data.str(m, "receiver_id");
			if (!imUser.equalsIgnoreCase(sender) && !imUser.equalsIgnoreCase(receiver)) {
				continue;
			}
			boolean isSend = imUser.equalsIgnoreCase(sender);
			String other = Chat.appUser(isSend ? receiver : sender);
			keepLatest(last, "0~" + other, m, IMMsg.TY_MSG, other, Chat.appUser(sender), isSend);
		}
		for (Map<String, Object> member : Data.where(IMCYxxQunServiceImpl.MEMBER_TABLE, "userid", userid)) {
			String qid = Data.str(member, "qid");
			for (Map<String, Object> m : Data.where(ImServer.QUN_MSG_TABLE, "qid", qid)) {
				String sender = Chat.appUser(Data.str(m, "sender_id"));
				keepLatest(last, "2~" + qid, m, IMMsg.TY_MCU, qid, sender, sender.equalsIgnoreCase(userid));
			}
		}
		List<IMMsg> sessions = new ArrayList<IMMsg>(last.values());
		sessions.sort(Comparator.comparing(IMMsg::getSj).reversed());
		return new ArrayList<IMMsg>(sessions.subList(0, Math.min(topNum, sessions.size())));
	}

	private static void keepLatest(Map<String, IMMsg> last, String key, Map<String, Object> m, short ty, String friendid,
			String senderid, boolean isSend) {
		long t = Data.time(m, "send_time").getTime();
		IMMsg s = last.get(key);
		if (s != null && s.getSj().getTime() >= t) {
			return;
		}
		s = new IMMsg();
		s.setTy(ty);
		s.setFriendid(friendid);
		s.setSenderid(senderid);
		s.setIsSend(isSend);
		s.setContent(Data.str(m, "content"));
		s.setSj(new Timestamp(t));
		last.put(key, s);
	}

	/**
	 * The messages between two IM users (either way), newest first: sent after sj (next) or before
	 * it, at most pageSize
	 */
	@Override
	public PagingResultSetData queryHistoryMessage(String userid, String friendid, boolean next, long sj, int pageSize)
			throws Exception {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : Data.rows(ImServer.MSG_TABLE)) {
			String sender = Data.str(m, "sender_id"), receiver = Data.str(m, "receiver_id");
			if ((userid.equalsIgnoreCase(sender) && friendid.equalsIgnoreCase(receiver))
					|| (friendid.equalsIgnoreCase(sender) && userid.equalsIgnoreCase(receiver))) {
				found.add(m);
			}
		}
		return Chat.page(found, next, sj, pageSize);
	}

	// the notices stand-in's calls (push history), and calls the app does not make

	@Override
	public void readPushMsg(String msgid) throws Exception {
		throw unsupported();
	}

	@Override
	public Map<String, Short> listFriendSqzt(List<String> friendidList) throws Exception {
		throw unsupported();
	}

	@Override
	public IM_Friend_SQ getFriendSq(String friendid) throws Exception {
		throw unsupported();
	}

	@Override
	public boolean isFriend(String userid, String friendid) throws Exception {
		throw unsupported();
	}

	@Override
	public void agreeIntroduceMakeFriend(String sqid, boolean isagree, String tjyydm) throws Exception {
		throw unsupported();
	}

	@Override
	public void introduceMakeFriend(String userid, String friendFriend, String tjyydm) throws Exception {
		throw unsupported();
	}

	@Override
	public String pushMessage(PushMsg msg, List<String> targUserids) throws Exception {
		throw unsupported();
	}

	@Override
	public int deletePushHistorys(String... ids) throws DataAccessException {
		throw unsupported();
	}

	@Override
	public PagingResultSetData getMsgStatus(String userid, int current, int pageSize) throws Exception {
		throw unsupported();
	}

	@Override
	public PagingResultSetData queryHistoryPushMessage(String userid, boolean next, long sj, int pageSize)
			throws Exception {
		throw unsupported();
	}

	@Override
	public PagingResultSetData queryHistoryPushMessage2(String userid, boolean startAt, long rq, int pageSize)
			throws Exception {
		throw unsupported();
	}

	@Override
	public PagingResultSetData queryHistoryPushMessage(String userid, int current, int pageSize) throws Exception {
		throw unsupported();
	}

	@Override
	public PagingResultSetData queryHistoryMessage(String userid, String friendid, int current, int pageSize)
			throws Exception {
		throw unsupported();
	}

	@Override
	public int deleteQunHistorys(String... ids) throws DataAccessException {
		throw unsupported();
	}

	@Override
	public int deleteJsxxHistorys(String... ids) throws DataAccessException {
		throw unsupported();
	}

	static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("服务器没有此功能");
	}
}
