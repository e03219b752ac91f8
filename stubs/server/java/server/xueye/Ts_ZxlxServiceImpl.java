package server.xueye;

import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;

import eb.dao.paging.PagingRowSet;

import java.util.Map;

import server.Data;

/**
 * Ts_ZxlxService of the stand-in: a question of the question bank tk_st (sth; tmhtm the question, da
 * the answer, jx the explanation, each HTML) as the 学业 tab shows it (getStAll); the calls of the
 * student/parent centre (question text, online practice) and of the error book (getStDaAndJxHtml)
 * are answered by server.xsjz.Ts_ZxlxServiceImpl, which holds them.
 */
public class Ts_ZxlxServiceImpl implements Ts_ZxlxService {

	private final server.xsjz.Ts_ZxlxServiceImpl centre = new server.xsjz.Ts_ZxlxServiceImpl();

	/** question, answer and explanation in one page */
	@Override
	public String getStAll(String sth) throws Exception {
		Map<String, Object> st = Data.first("tk_st", "sth", sth);
		if (st == null) {
			return null;
		}
		return Data.str(st, "tmhtm") + "<p><b>【答案】</b></p>" + Data.str(st, "da") + "<p><b>【解析】</b></p>"
				+ Data.str(st, "jx");
	}

	/** [0] the question, [1] the explanation, [2] the answer (the error book's) */
	@Override
	public String[] getStDaAndJxHtml(String sth) throws Exception {
		return centre.getStDaAndJxHtml(sth);
	}

	@Override
	public String getStHtml(String sth) throws Exception {
		return centre.getStHtml(sth);
	}

	@Override
	public String[] getStAndJxHtml(String sth) throws Exception {
		return centre.getStAndJxHtml(sth);
	}

	@Override
	public LxlxViewModel querySjsts(Zj_Sj sj, Short sjlb, String xsh) throws Exception {
		return centre.querySjsts(sj, sjlb, xsh);
	}

	@Override
	public PagingRowSet querySjStAndJx(String lxjcjh) throws Exception {
		return centre.querySjStAndJx(lxjcjh);
	}

	@Override
	public String submitZxlx(String lxjcjh) throws Exception {
		return centre.submitZxlx(lxjcjh);
	}

	@Override
	public LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String xsh, String lxjcjh) throws Exception {
		throw new UnsupportedOperationException("服务器没有实现: Ts_ZxlxService.querySjsts1");
	}
}
