package server.jszy;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.B_Zj;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.jbzl.shared.model.ZjzsdNode;
import com.dortavo.zntk.stgl.client.service.Tk_StglService;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.login.AndroidLoginServiceImpl;

/**
 * Stand-in for the school server: 试题管理, searching the question bank by textbook, type and subject
 * ability (questions that passed review), the questions of a question database waiting for review,
 * the review itself, and the chapter tree of a textbook (tables tk_st, tk_zj; see Tiku).
 */
public class Tk_StglServiceImpl implements Tk_StglService {

	/** the row layout of queryForStjs and queryForStsh */
	static final String[] COLS = { "STH", "XDH", "KMH", "JCH", "BBH", "ZJID", "XKNL", "FZ", "TX", "DA", "ND", "ZXKS",
			"QFD", "STLY", "LTSJ", "SHZT", "STSJK", "CJR", "ZSDS", "TMHTM" };

	@Override
	public PagingRowSet queryForStjs(PagingQueryParam param, TUserProfile upf, B_Jc jc, Short tx, String xknl)
			throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> r : Tiku.questions(jc, "shzt", 1)) {
			if (matches(r, tx, xknl)) {
				rows.add(row(r));
			}
		}
		return Tiku.page(COLS, rows, param);
	}

	/** the questions of the teacher's question database (upf's stsjk_id) waiting for review, at most rows of them */
	@Override
	public PagingRowSet queryForStsh(TUserProfile upf, B_Jc jc, Short tx, String xknl, Short rows) throws Exception {
		List<Object[]> list = new ArrayList<Object[]>();
		for (Map<String, Object> r : Tiku.questions(jc, "shzt", 0, "stsjk", upf.getStsjk_id())) {
			if (matches(r, tx, xknl)) {
				list.add(row(r));
			}
		}
		PagingQueryParam param = new PagingQueryParam(0, rows == null ? 0 : rows, null);
		return Tiku.page(COLS, list, param);
	}

	@Override
	public void doStsh(String stsjkId, List<String> sths, boolean pass) throws Exception {
		String shr = AndroidLoginServiceImpl.getLoginUserid();
		for (String sth : sths) {
			Map<String, Object> st = Data.first("tk_st", "sth", sth, "stsjk", stsjkId);
			if (st == null) {
				throw new Exception("试题库中没有此题:" + sth);
			}
			st.put("shzt", pass ? 1 : 2);
			st.put("shr", shr);
			st.put("shsj", new Timestamp(System.currentTimeMillis()).toString());
		}
	}

	/** a textbook's chapters for a node without id (its B_Zj names the textbook), else the node's sections */
	@Override
	public List<ZjzsdNode> getJczsdTreeData(ZjzsdNode node) throws Exception {
		B_Zj zj = node.getZj();
		List<Map<String, Object>> found;
		if (node.getId() == null) {
			found = Data.where("tk_zj", "xdh", zj.getXd(), "kmh", zj.getKmh(), "jch", zj.getJch(), "bbh", zj.getBbh(), "sxc",
					zj.getSxc());
		} else {
			found = Data.where("tk_zj", "fid", node.getId());
		}
		List<ZjzsdNode> list = new ArrayList<ZjzsdNode>();
		for (Map<String, Object> r : Tiku.sorted(found, "pxh")) {
			B_Zj child = new B_Zj();
			child.setXd(Data.shortv(r, "xdh"));
			child.setKmh(Data.str(r, "kmh"));
			child.setJch(Data.str(r, "jch"));
			child.setBbh(Data.str(r, "bbh"));
			child.setSxc(Data.shortv(r, "sxc"));
			ZjzsdNode n = new ZjzsdNode(child);
			n.setId(Data.str(r, "id"));
			n.setName(Data.str(r, "mc"));
			list.add(n);
		}
		return list;
	}

	static boolean matches(Map<String, Object> r, Short tx, String xknl) {
		return (tx == null || Data.same(r.get("tx"), tx)) && (xknl == null || xknl.equals(Data.str(r, "xknl")));
	}

	private static Object[] row(Map<String, Object> r) {
		Timestamp ltsj = Data.time(r, "ltsj");
		return new Object[] { Data.str(r, "sth"), Data.shortv(r, "xdh"), Data.str(r, "kmh"), Data.str(r, "jch"),
				Data.str(r, "bbh"), Data.str(r, "zjid"), Data.str(r, "xknl"), Data.dbl(r, "fs"), Data.shortv(r, "tx"),
				Data.str(r, "da"), Data.dbl(r, "nd"), Data.shortv(r, "zxks"), Data.dbl(r, "qfd"), Data.str(r, "stly"),
				ltsj == null ? null : new java.sql.Date(ltsj.getTime()), Data.shortv(r, "shzt"), Data.str(r, "stsjk"),
				Data.str(r, "cjr"), Data.str(r, "zsds"), Data.str(r, "tmhtm") };
	}
}
