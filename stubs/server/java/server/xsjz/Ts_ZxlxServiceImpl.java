package server.xsjz;

import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;

import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: online practice (在线练习) of the student/parent centre's
 * remedial tasks: question texts, a student's practice set with his answers, submitting, and the
 * marked answers with the analysis (tables of Lxj).
 * <p>
 * Only the calls of the student/parent centre and the error book (getStDaAndJxHtml, over the same
 * question bank tk_st) are here; the service registered for Ts_ZxlxService,
 * server.xueye.Ts_ZxlxServiceImpl, passes these calls on to this class.
 */
public class Ts_ZxlxServiceImpl {

	private static final String[] STS_COLS = { "STH", "TX", "FS", "PXH", "ZDDA" };
	private static final String[] JX_COLS = { "STH", "PXH", "TX", "FS", "DF", "ZDDA", "KGTDA", "TMHTM", "TMJX" };

	public String getStHtml(String sth) throws Exception {
		return Data.str(Lxj.question(sth), "tmhtm");
	}

	public String[] getStAndJxHtml(String sth) throws Exception {
		Map<String, Object> st = Lxj.question(sth);
		return new String[] { Data.str(st, "tmhtm"), Data.str(st, "jx") };
	}

	/**
	 * The questions of practice set sj.sjid with the student's answers so far. sjlb 1 is the
	 * preview of a set just built (no result is started); otherwise the student's unsubmitted
	 * result of the set is continued, or a new one started, and its number is the model's cjid.
	 */
	public LxlxViewModel querySjsts(Zj_Sj sj, Short sjlb, String xsh) throws Exception {
		String lxjh = sj == null ? null : sj.getSjid();
		if (lxjh == null || Data.first("lxj", "lxjh", lxjh) == null) {
			throw new Exception("找不到该练习");
		}
		String lxjcjh = null;
		if (sjlb == null || sjlb.shortValue() != 1) {
			lxjcjh = (String) Lxj.openResult(lxjh, xsh).get("lxjcjh");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : Lxj.questions(lxjh)) {
			Map<String, Object> st = Lxj.question(Data.str(q, "sth"));
			Map<String, Object> a = lxjcjh == null ? null : Lxj.answer(lxjcjh, Data.str(q, "sth"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("STH", q.get("sth"));
			row.put("TX", st.get("tx"));
			row.put("FS", q.get("fs"));
			row.put("PXH", q.get("pxh"));
			row.put("ZDDA", a == null ? null : a.get("zdda"));
			rows.add(row);
		}
		LxlxViewModel m = new LxlxViewModel();
		m.setCjid(lxjcjh);
		m.setPrs(Rows.page(rows, null, STS_COLS));
		return m;
	}

	/** each question of a result: score, full mark, answer, the objective answer, question and analysis */
	public PagingRowSet querySjStAndJx(String lxjcjh) throws Exception {
		Map<String, Object> cj = Lxj.result(lxjcjh);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : Lxj.questions(Data.str(cj, "lxjh"))) {
			Map<String, Object> st = Lxj.question(Data.str(q, "sth"));
			Map<String, Object> a = Lxj.answer(lxjcjh, Data.str(q, "sth"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("STH", q.get("sth"));
			row.put("PXH", q.get("pxh"));
			row.put("TX", st.get("tx"));
			row.put("FS", q.get("fs"));
			row.put("DF", a == null ? 0 : a.get("df"));
			row.put("ZDDA", a == null ? null : a.get("zdda"));
			row.put("KGTDA", Lxj.objective(st) ? st.get("da") : null);
			row.put("TMHTM", st.get("tmhtm"));
			row.put("TMJX", st.get("jx"));
			rows.add(row);
		}
		return Rows.page(rows, null, JX_COLS);
	}

	/** hands in a result: its score and full mark are summed, its task is done */
	public String submitZxlx(String lxjcjh) throws Exception {
		Map<String, Object> cj = Lxj.result(lxjcjh);
		if (Data.integer(cj, "zt") == 1) {
			throw new Exception("该练习已交卷");
		}
		double df = 0, mf = 0;
		for (Map<String, Object> q : Lxj.questions(Data.str(cj, "lxjh"))) {
			mf += Data.dbl(q, "fs");
			Map<String, Object> a = Lxj.answer(lxjcjh, Data.str(q, "sth"));
			df += a == null ? 0 : Data.dbl(a, "df");
		}
		String now = Rows.now().toString();
		cj.put("df", df);
		cj.put("mf", mf);
		cj.put("jjsj", now);
		cj.put("zt", 1);
		for (Map<String, Object> task : Data.where("bjts_rw", "lxjcjh", lxjcjh)) {
			task.put("zt", 2);
			task.put("sjwcsj", now);
		}
		return Lxj.summary(cj);
	}

	/** [question, explanation, answer] (the error book's question page) */
	public String[] getStDaAndJxHtml(String sth) throws Exception {
		Map<String, Object> st = Lxj.question(sth);
		return new String[] { Data.str(st, "tmhtm"), Data.str(st, "jx"), Data.str(st, "da") };
	}
}
