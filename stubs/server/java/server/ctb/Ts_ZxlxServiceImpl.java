package server.ctb;

import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.dao.paging.PagingRowSet;

import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: the question and its answer and explanation from the question
 * bank (tk_st of ctb.json). The practice-paper calls are not served here.
 */
public class Ts_ZxlxServiceImpl implements Ts_ZxlxService {

	private static Map<String, Object> question(String sth) throws Exception {
		Map<String, Object> st = Data.first("tk_st", "sth", sth);
		if (st == null) {
			throw new Exception("找不到试题:" + sth);
		}
		return st;
	}

	public String getStHtml(String sth) throws Exception {
		throw new UnsupportedOperationException("Ts_ZxlxService.getStHtml");
	}

	public String getStAll(String sth) throws Exception {
		throw new UnsupportedOperationException("Ts_ZxlxService.getStAll");
	}

	/** [question, explanation] */
	public String[] getStAndJxHtml(String sth) throws Exception {
		Map<String, Object> st = question(sth);
		return new String[] { Data.str(st, "tm"), Data.str(st, "jx") };
	}

	/** [question, explanation, answer] */
	public String[] getStDaAndJxHtml(String sth) throws Exception {
		Map<String, Object> st = question(sth);
		return new String[] { Data.str(st, "tm"), Data.str(st, "jx"), Data.str(st, "da") };
	}

	public LxlxViewModel querySjsts(Zj_Sj sj, Short sjlb, String xsh) throws Exception {
		throw new UnsupportedOperationException("Ts_ZxlxService.querySjsts");
	}

	public LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String xsh, String lxjcjh) throws Exception {
		throw new UnsupportedOperationException("Ts_ZxlxService.querySjsts1");
	}

	public PagingRowSet querySjStAndJx(String lxjcjh) throws Exception {
		throw new UnsupportedOperationException("Ts_ZxlxService.querySjStAndJx");
	}

	public String submitZxlx(String lxjcjh) throws Exception {
		throw new UnsupportedOperationException("Ts_ZxlxService.submitZxlx");
	}

}
