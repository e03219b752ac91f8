package server.chat;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member_SQ;
import com.dortavo.yxx.im.service.IMCYxxQunService;

import eb.dao.paging.PagingResultSetData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Data;
import server.im.ImServer;

/**
 * Stand-in for the school server: groups (群) and discussion groups (讨论组) of IMCQunService/
 * IMCYxxQunService (registered for both), over the tables of stubs/server/data/chat.json:
 * <ul>
 * <li>im_qun: qid, mc, lx (0 group, 1 discussion), jrfs (0 anyone may join, 1 the creator agrees,
 * 2 only by the creator's invitation), qms, cjr (creator), cjsj</li>
 * <li>im_qun_member: qid, userid, jb (9 owner, 2 admin, 0 member), jrfs (0 created, 1 invited, 2
 * found), jrsj</li>
 * <li>im_qun_sq: requests to join (lx "apply", by userid) and invitations (lx "invite", of userid
 * by yqr), with qid, nr, zt (0 waiting, 1 agreed, 2 refused)</li>
 * </ul>
 * Joining, leaving, kicking and removing a group notify the ones concerned with system pushes (see
 * Chat). The group's messages are those of the IM server's archive (im_qun_msg).
 */
public class IMCYxxQunServiceImpl implements IMCYxxQunService {

	static final String QUN_TABLE = "im_qun", MEMBER_TABLE = "im_qun_member", SQ_TABLE = "im_qun_sq";

	/** the groups and discussion groups the user is in, with their members, in order of creation */
	@Override
	public List<IM_Qun> listQunAndDiscus(String userid, boolean verifyJsxx) throws Exception {
		List<IM_Qun> list = new ArrayList<IM_Qun>();
		for (Map<String, Object> m : Data.where(MEMBER_TABLE, "userid", userid)) {
			Map<String, Object> row = Data.first(QUN_TABLE, "qid", Data.str(m, "qid"));
			if (row != null) {
				list.add(qun(row));
			}
		}
		list.sort(Comparator.comparing(IM_Qun::getCjsj));
		return list;
	}

	@Override
	public List<IM_Qun_Member> listQunMember(String qunid) throws Exception {
		return members(qunid);
	}

	/** the group, null if there is none */
	@Override
	public IM_Qun getQun(String qunid) throws Exception {
		Map<String, Object> row = Data.first(QUN_TABLE, "qid", qunid);
		return row == null ? null : qun(row);
	}

	/** creates the group with the caller as its creator and owner; returns its id */
	@Override
	public String addQun(IM_Qun qun) throws Exception {
		String me = Chat.me();
		if (qun.getMc() == null || qun.getMc().trim().isEmpty()) {
			throw new Exception("请输入名称");
		}
		int n = 1;
		for (Map<String, Object> row : Data.rows(QUN_TABLE)) {
			String qid = Data.str(row, "qid");
			if (qid.matches("q\\d+")) {
				n = Math.max(n, Integer.parseInt(qid.substring(1)) + 1);
			}
		}
		String qid = "q" + n;
		long now = System.currentTimeMillis();
		Data.insert(QUN_TABLE, "qid", qid, "mc", qun.getMc().trim(), "lx", (int) qun.getLx(), "jrfs", (int) qun.getJrfs(),
				"qms", qun.getQms(), "cjr", me, "cjsj", now);
		addMember(qid, me, IM_Qun_Member.JB_OWNER, IM_Qun_Member.JRFS_CREATE);
		return qid;
	}

	/**
	 * The caller asks to join a group: one anyone may join takes them at once (its creator gets
	 * qun_member_join); one the creator must agree to gets the request (qun_member_join_find).
	 */
	@Override
	public void applyJoinQun(String qunid, String sqlysm) throws Exception {
		String me = Chat.me();
		Map<String, Object> q = qunRow(qunid);
		if (Data.integer(q, "lx") != IM_Qun.LX_QUN) {
			throw new Exception("讨论组只能由成员邀请加入");
		}
		if (isMember(qunid, me)) {
			throw new Exception("您已经是该群的成员");
		}
		String cjr = Data.str(q, "cjr");
		String mc = Data.str(q, "mc");
		int jrfs = Data.integer(q, "jrfs");
		if (jrfs == IM_Qun.JRFS_PRIVATE) {
			throw new Exception("该群只能由群主邀请加入");
		}
		if (jrfs == IM_Qun.JRFS_NOCHECK) {
			addMember(qunid, me, IM_Qun_Member.JB_MEMBER, IM_Qun_Member.JRFS_FIND);
			Chat.push(cjr, "qun_member_join", "群消息", Chat.name(me) + "加入了群" + mc, "fid", me, "qid", qunid);
			return;
		}
		String sqid = request(qunid, me, null, "apply", sqlysm);
		Chat.push(cjr, "qun_member_join_find", "群消息",
				Chat.name(me) + "申请加入群" + mc + (sqlysm == null || sqlysm.isEmpty() ? "" : ":" + sqlysm), "fid", me,
				"sqid", sqid, "qid", qunid);
	}

	/** the group's creator answers a request to join; the one who asked gets the answer */
	@Override
	public void agreeApplyJoinQun(String sqid, boolean isagree, String sqjgsm) throws Exception {
		String me = Chat.me();
		Map<String, Object> sq = pending(sqid, "apply");
		String qid = Data.str(sq, "qid");
		Map<String, Object> q = qunRow(qid);
		if (!me.equals(Data.str(q, "cjr"))) {
			throw new Exception("只有群主才能处理入群申请");
		}
		String applicant = Data.str(sq, "userid");
		sq.put("zt", isagree ? 1 : 2);
		if (isagree) {
			addMember(qid, applicant, IM_Qun_Member.JB_MEMBER, IM_Qun_Member.JRFS_FIND);
			Chat.push(applicant, "qun_member_join_pass", "群消息", "您已加入群" + Data.str(q, "mc"), "qid", qid);
		} else {
			Chat.push(applicant, "qun_member_join_reject", "群消息", "群主拒绝了您加入群" + Data.str(q, "mc") + "的申请", "qid", qid);
		}
	}

	/** a member invites userid to the group (only the creator, when only they may invite) */
	@Override
	public void inviteJoinQun(String qunid, String userid, String yyyysm) throws Exception {
		String me = Chat.me();
		Map<String, Object> q = qunRow(qunid);
		if (!isMember(qunid, me)) {
			throw new Exception("您不是该群的成员");
		}
		if (Data.integer(q, "jrfs") == IM_Qun.JRFS_PRIVATE && !me.equals(Data.str(q, "cjr"))) {
			throw new Exception("该群只能由群主邀请加入");
		}
		Chat.user(userid);
		if (isMember(qunid, userid)) {
			throw new Exception(Chat.name(userid) + "已经是该群的成员");
		}
		String sqid = request(qunid, userid, me, "invite", yyyysm);
		Chat.push(userid, "qun_member_invite", "群消息", Chat.name(me) + "邀请您加入群" + Data.str(q, "mc"), "fid", me, "sqid",
				sqid, "qid", qunid);
	}

	/** the invited caller answers an invitation; the one who invited gets the answer */
	@Override
	public void agreeInviteJoinQun(String yqid, boolean isagree, String sqjgsm) throws Exception {
		String me = Chat.me();
		Map<String, Object> sq = pending(yqid, "invite");
		if (!me.equals(Data.str(sq, "userid"))) {
			throw new Exception("没有此邀请");
		}
		String qid = Data.str(sq, "qid");
		Map<String, Object> q = qunRow(qid);
		sq.put("zt", isagree ? 1 : 2);
		if (isagree) {
			addMember(qid, me, IM_Qun_Member.JB_MEMBER, IM_Qun_Member.JRFS_YQ);
			Chat.push(Data.str(sq, "yqr"), "qun_member_invite_pass", "群消息", Chat.name(me) + "加入了群" + Data.str(q, "mc"),
					"fid", me, "qid", qid);
		} else {
			Chat.push(Data.str(sq, "yqr"), "qun_member_invite_reject", "群消息",
					Chat.name(me) + "拒绝加入群" + Data.str(q, "mc"), "fid", me, "qid", qid);
		}
	}

	/** a member adds userid to the discussion group at once; userid gets discus_join */
	@Override
	public void inviteJoinDiscus(String discusid, String userid) throws Exception {
		String me = Chat.me();
		Map<String, Object> q = qunRow(discusid);
		if (!isMember(discusid, me)) {
			throw new Exception("您不是该讨论组的成员");
		}
		Chat.user(userid);
		if (!isMember(discusid, userid)) {
			addMember(discusid, userid, IM_Qun_Member.JB_MEMBER, IM_Qun_Member.JRFS_YQ);
			Chat.push(userid, "discus_join", "群消息", Chat.name(me) + "邀请您加入讨论组" + Data.str(q, "mc"), "fid", me, "qid",
					discusid);
		}
	}

	/** the creator removes a member, who gets qun_member_kick */
	@Override
	public void kick(String qunid, String userid) throws Exception {
		String me = Chat.me();
		Map<String, Object> q = qunRow(qunid);
		if (!me.equals(Data.str(q, "cjr"))) {
			throw new Exception("只有创建人才能移出成员");
		}
		if (me.equals(userid)) {
			throw new Exception("不能移出自己");
		}
		if (Data.delete(MEMBER_TABLE, "qid", qunid, "userid", userid) == 0) {
			throw new Exception(Chat.name(userid) + "不是成员");
		}
		Chat.push(userid, "qun_member_kick", "群消息", "您已被移出" + Data.str(q, "mc"), "qid", qunid);
	}

	/** the caller leaves; the creator gets qun_member_exit */
	@Override
	public void leave(String qunid) throws Exception {
		String me = Chat.me();
		Map<String, Object> q = qunRow(qunid);
		if (me.equals(Data.str(q, "cjr"))) {
			throw new Exception("创建人不能退出, 只能删除");
		}
		if (Data.delete(MEMBER_TABLE, "qid", qunid, "userid", me) == 0) {
			throw new Exception("您不是成员");
		}
		Chat.push(Data.str(q, "cjr"), "qun_member_exit", "群消息", Chat.name(me) + "退出了" + Data.str(q, "mc"), "fid", me, "qid",
				qunid);
	}

	/** the creator removes the group; the other members get qun_remove */
	@Override
	public void removeQun(String qunid) throws Exception {
		String me = Chat.me();
		Map<String, Object> q = qunRow(qunid);
		if (!me.equals(Data.str(q, "cjr"))) {
			throw new Exception("只有创建人才能删除");
		}
		List<Map<String, Object>> members = Data.where(MEMBER_TABLE, "qid", qunid);
		Data.delete(QUN_TABLE, "qid", qunid);
		Data.delete(MEMBER_TABLE, "qid", qunid);
		Data.delete(SQ_TABLE, "qid", qunid);
		for (Map<String, Object> m : members) {
			String userid = Data.str(m, "userid");
			if (!me.equals(userid)) {
				Chat.push(userid, "qun_remove", "群消息", Data.str(q, "mc") + "已被删除", "qid", qunid);
			}
		}
	}

	/** the group's messages (to a member), newest first: after startDate (next) or before it */
	@Override
	public PagingResultSetData queryHistoryQunMessage(String qunid, boolean next, long startDate, int pageSize)
			throws Exception {
		if (!isMember(qunid, Chat.me())) {
			throw new Exception("您不是该群的成员");
		}
		return Chat.page(Data.where(ImServer.QUN_MSG_TABLE, "qid", qunid), next, startDate, pageSize);
	}

	private static Map<String, Object> qunRow(String qid) throws Exception {
		Map<String, Object> row = Data.first(QUN_TABLE, "qid", qid);
		if (row == null) {
			throw new Exception("没有此群:" + qid);
		}
		return row;
	}

	private static boolean isMember(String qid, String userid) {
		return Data.first(MEMBER_TABLE, "qid", qid, "userid", userid) != null;
	}

	private static void addMember(String qid, String userid, short jb, short jrfs) {
		Data.insert(MEMBER_TABLE, "qid", qid, "userid", userid, "jb", (int) jb, "jrfs", (int) jrfs, "jrsj",
				System.currentTimeMillis());
	}

	private static String request(String qid, String userid, String yqr, String lx, String nr) {
		String sqid = UUID.randomUUID().toString().replace("-", "");
		Data.insert(SQ_TABLE, "sqid", sqid, "qid", qid, "userid", userid, "yqr", yqr, "lx", lx, "nr", nr, "zt", 0, "sqsj",
				System.currentTimeMillis());
		return sqid;
	}

	private static Map<String, Object> pending(String sqid, String lx) throws Exception {
		Map<String, Object> sq = Data.first(SQ_TABLE, "sqid", sqid, "lx", lx);
		if (sq == null) {
			throw new Exception("invite".equals(lx) ? "没有此邀请" : "没有此申请");
		}
		if (Data.integer(sq, "zt") != 0) {
			throw new Exception("已处理过");
		}
		return sq;
	}

	private static IM_Qun qun(Map<String, Object> row) {
		IM_Qun q = new IM_Qun();
		q.setQid(Data.str(row, "qid"));
		q.setMc(Data.str(row, "mc"));
		q.setLx(Data.shortv(row, "lx"));
		q.setJrfs(Data.shortv(row, "jrfs"));
		q.setQms(Data.str(row, "qms"));
		q.setCjr(Data.str(row, "cjr"));
		q.setCjsj(Data.time(row, "cjsj"));
		q.setMember(members(q.getQid()));
		return q;
	}

	private static List<IM_Qun_Member> members(String qid) {
		List<IM_Qun_Member> list = new ArrayList<IM_Qun_Member>();
		List<Map<String, Object>> rows = Data.where(MEMBER_TABLE, "qid", qid);
		// 群主在前, 再按加入的先后
		rows.sort(Comparator.comparing((Map<String, Object> r) -> -Data.integer(r, "jb"))
				.thenComparing(r -> Data.time(r, "jrsj")));
		for (Map<String, Object> row : rows) {
			IM_Qun_Member m = new IM_Qun_Member();
			m.setQid(qid);
			m.setUserid(Data.str(row, "userid"));
			m.setXm(Chat.name(m.getUserid()));
			m.setJb(Data.shortv(row, "jb"));
			m.setJrfs(Data.shortv(row, "jrfs"));
			m.setJrsj(Data.time(row, "jrsj"));
			list.add(m);
		}
		return list;
	}

	// calls the app does not make

	@Override
	public List<IM_Qun> listQun(String userid, boolean verifyJsxx) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public List<IM_Qun> listDiscus(String userid, boolean verifyJsxx) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public Map<String, Short> listQunSqzt(List<String> qunidList) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public IM_Qun_Member_SQ getQunSq(String qunid) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public void modifyQun(IM_Qun qun) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public PagingResultSetData queryHistoryQunMessage(String qunid, boolean next, long startDate, int pageSize,
			boolean OOM, String[] highlight) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public PagingResultSetData queryHistoryQunMessage(String qunid, int pageno, int pageSize) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public PagingResultSetData queryHistoryQunMessage(String qunid, int pageno, int pageSize, boolean OOM,
			String[] highlight) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}

	@Override
	public IM_Qun getOAQun(String qunid) throws Exception {
		throw IMCYxxServiceImpl.unsupported();
	}
}
