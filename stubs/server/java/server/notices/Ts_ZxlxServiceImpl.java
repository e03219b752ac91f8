package server.notices;

import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

/**
 * Stand-in for the school server: Ts_ZxlxService (the 学业 tab's, which passes the student centre's
 * calls on) with the call of a pushed test paper (试卷, ShiJuanActivity) added. A paper is a
 * practice set of the centre's online practice (table lxj, its questions in lxj_st).
 */
public class Ts_ZxlxServiceImpl extends server.xueye.Ts_ZxlxServiceImpl {

	/**
	 * The paper sj.sjid with the student's answers so far: the student's result of it that is not
	 * handed in yet, or a new one, whose number is the model's cjid (the push's lxjcjh names that
	 * result once the device has one).
	 */
	@Override
	public LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String xsh, String lxjcjh) throws Exception {
		return querySjsts(sj, sjlb, xsh);
	}
}
