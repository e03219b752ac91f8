package server.homework;

import java.util.Map;

import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;

import eb.dao.paging.PagingRowSet;
import server.Data;

/**
 * 在线练习 (Ts_ZxlxService) of the school server stand-in: here only the question HTML that the
 * homework screens show (getStHtml), from the question table tk_st (see Zy_ZyglServiceImpl).
 * The other methods (answers and explanations, practice papers) belong to the areas that use
 * them and are not implemented here: they throw UnsupportedOperationException until joined.
 */
public class Ts_ZxlxServiceImpl implements Ts_ZxlxService {

	private static final String OTHER_PART = "在线练习的此功能不在作业部分实现";

	@Override
	public String getStHtml(String sth) throws Exception {
		Map<String, Object> st = Data.first("tk_st", "sth", sth);
		if (st == null) {
			throw new Exception("试题不存在:" + sth);
		}
		return Zy_ZyglServiceImpl.questionHtml(st);
	}

	@Override
	public String getStAll(String sth) throws Exception {
		throw new UnsupportedOperationException(OTHER_PART);
	}

	@Override
	public String[] getStAndJxHtml(String sth) throws Exception {
		throw new UnsupportedOperationException(OTHER_PART);
	}

	@Override
	public String[] getStDaAndJxHtml(String sth) throws Exception {
		throw new UnsupportedOperationException(OTHER_PART);
	}

	@Override
	public LxlxViewModel querySjsts(Zj_Sj sj, Short sjlb, String xsh) throws Exception {
		throw new UnsupportedOperationException(OTHER_PART);
	}

	@Override
	public LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String xsh, String lxjcjh) throws Exception {
		throw new UnsupportedOperationException(OTHER_PART);
	}

	@Override
	public PagingRowSet querySjStAndJx(String lxjcjh) throws Exception {
		throw new UnsupportedOperationException(OTHER_PART);
	}

	@Override
	public String submitZxlx(String lxjcjh) throws Exception {
		throw new UnsupportedOperationException(OTHER_PART);
	}
}
