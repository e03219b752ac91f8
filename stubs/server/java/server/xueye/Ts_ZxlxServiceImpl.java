package server.xueye;

import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;

import eb.dao.paging.PagingRowSet;

import java.util.Map;

import server.Data;

/**
 * Ts_ZxlxService of the stand-in: the HTML of a question of the question bank (table st: sth, tm the
 * question, da the answer, jx the explanation). The practice calls answer "服务器没有实现".
 */
public class Ts_ZxlxServiceImpl implements Ts_ZxlxService {

	@Override
	public String getStHtml(String sth) throws Exception {
		Map<String, Object> st = Data.first("st", "sth", sth);
		return st == null ? null : Data.str(st, "tm");
	}

	/** question, answer and explanation in one page */
	@Override
	public String getStAll(String sth) throws Exception {
		Map<String, Object> st = Data.first("st", "sth", sth);
		if (st == null) {
			return null;
		}
		return "<div>" + Data.str(st, "tm") + "</div><p><b>【答案】</b>" + Data.str(st, "da")
				+ "</p><p><b>【解析】</b>" + Data.str(st, "jx") + "</p>";
	}

	@Override
	public String[] getStAndJxHtml(String sth) throws Exception {
		Map<String, Object> st = Data.first("st", "sth", sth);
		if (st == null) {
			return null;
		}
		return new String[] { Data.str(st, "tm"),
				"<p><b>【答案】</b>" + Data.str(st, "da") + "</p><p><b>【解析】</b>" + Data.str(st, "jx") + "</p>" };
	}

	@Override
	public String[] getStDaAndJxHtml(String sth) throws Exception {
		Map<String, Object> st = Data.first("st", "sth", sth);
		if (st == null) {
			return null;
		}
		return new String[] { Data.str(st, "tm"), Data.str(st, "jx"), Data.str(st, "da") };
	}

	private static UnsupportedOperationException none(String method) {
		return new UnsupportedOperationException("服务器没有实现: Ts_ZxlxService." + method);
	}

	@Override
	public LxlxViewModel querySjsts(Zj_Sj sj, Short sjlb, String xsh) throws Exception {
		throw none("querySjsts");
	}

	@Override
	public LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String xsh, String lxjcjh) throws Exception {
		throw none("querySjsts1");
	}

	@Override
	public PagingRowSet querySjStAndJx(String lxjcjh) throws Exception {
		throw none("querySjStAndJx");
	}

	@Override
	public String submitZxlx(String lxjcjh) throws Exception {
		throw none("submitZxlx");
	}
}
