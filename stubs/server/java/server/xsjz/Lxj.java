package server.xsjz;

import com.dortavo.zntk.stgl.shared.model.Tk_St;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: practice sets (练习集) and a student's results of them, shared
 * by the remedial-task and online-practice services. Tables: lxj (lxjh, mc, kmh, cjsj), lxj_st
 * (lxjh, sth, pxh, fs), lxj_cj (lxjcjh, lxjh, xsh, kssj, jjsj, zt 0 练习中 1 已交卷, df, mf),
 * lxj_cj_mx (id, lxjcjh, xsh, sth, pxh, zdda, zdsj, fs, df, sfpg) and the questions tk_st (sth,
 * kmh, zsdh, tx 1 单选 2 多选 3 判断 其余主观, fs, tmhtm, da, jx).
 */
final class Lxj {

	private Lxj() {
	}

	/** the questions of a practice set in their order */
	static List<Map<String, Object>> questions(String lxjh) {
		List<Map<String, Object>> st = Data.where("lxj_st", "lxjh", lxjh);
		Collections.sort(st, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Integer.compare(Data.integer(a, "pxh"), Data.integer(b, "pxh"));
			}
		});
		return st;
	}

	/** the question of the bank */
	static Map<String, Object> question(String sth) throws Exception {
		Map<String, Object> st = Data.first("tk_st", "sth", sth);
		if (st == null) {
			throw new Exception("试题不存在: " + sth);
		}
		return st;
	}

	/** objective questions (单选, 多选, 判断) are marked on saving */
	static boolean objective(Map<String, Object> st) {
		int tx = Data.integer(st, "tx");
		return tx == Tk_St.TX_DANX || tx == Tk_St.TX_DUOX || tx == Tk_St.TX_PD;
	}

	/**
	 * Builds a practice set of at most count questions on the knowledge points of a subject, taken
	 * in turn from each point (the bank's questions in order); returns its lxjh.
	 */
	static String build(String mc, String kmh, List<String> zsdhs, int count) throws Exception {
		List<List<Map<String, Object>>> byPoint = new ArrayList<List<Map<String, Object>>>();
		for (String zsdh : zsdhs) {
			byPoint.add(Data.where("tk_st", "kmh", kmh, "zsdh", zsdh));
		}
		List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
		for (int i = 0; picked.size() < count; i++) {
			boolean any = false;
			for (List<Map<String, Object>> sts : byPoint) {
				if (i < sts.size() && picked.size() < count) {
					picked.add(sts.get(i));
					any = true;
				}
			}
			if (!any) {
				break;
			}
		}
		if (picked.isEmpty()) {
			throw new Exception("所选知识点没有试题, 请选择其他知识点");
		}
		String lxjh = Rows.newId();
		Data.insert("lxj", "lxjh", lxjh, "mc", mc, "kmh", kmh, "cjsj", Rows.now().toString());
		int pxh = 1;
		for (Map<String, Object> st : picked) {
			Data.insert("lxj_st", "lxjh", lxjh, "sth", st.get("sth"), "pxh", pxh++, "fs", st.get("fs"));
		}
		return lxjh;
	}

	/** the student's result of the set that is still being done, or a new one (started now) */
	static Map<String, Object> openResult(String lxjh, String xsh) {
		Map<String, Object> cj = Data.first("lxj_cj", "lxjh", lxjh, "xsh", xsh, "zt", 0);
		if (cj == null) {
			cj = Data.insert("lxj_cj", "lxjcjh", Rows.newId(), "lxjh", lxjh, "xsh", xsh, "kssj",
					Rows.now().toString(), "jjsj", null, "zt", 0, "df", null, "mf", null);
		}
		return cj;
	}

	static Map<String, Object> result(String lxjcjh) throws Exception {
		Map<String, Object> cj = lxjcjh == null ? null : Data.first("lxj_cj", "lxjcjh", lxjcjh);
		if (cj == null) {
			throw new Exception("找不到练习成绩");
		}
		return cj;
	}

	/** the answer of a question in a result, null if none */
	static Map<String, Object> answer(String lxjcjh, String sth) {
		return Data.first("lxj_cj_mx", "lxjcjh", lxjcjh, "sth", sth);
	}

	/** "得分,满分,用时(秒)" of a submitted result */
	static String summary(Map<String, Object> cj) throws Exception {
		if (Data.integer(cj, "zt") != 1) {
			throw new Exception("该练习还没有交卷");
		}
		Timestamp ks = Data.time(cj, "kssj"), jj = Data.time(cj, "jjsj");
		long seconds = ks == null || jj == null ? 0 : Math.max(0, (jj.getTime() - ks.getTime()) / 1000);
		return Rows.score(Data.dbl(cj, "df")) + "," + Rows.score(Data.dbl(cj, "mf")) + "," + seconds;
	}
}
