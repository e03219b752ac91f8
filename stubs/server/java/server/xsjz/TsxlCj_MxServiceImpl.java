package server.xsjz;

import com.dortavo.znts.tsxl.client.service.TsxlCj_MxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Lxj_Cj_Mx;

import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: a student's answer to one question of a practice (table
 * lxj_cj_mx, see Lxj). An objective question is marked at once against the bank's answer; a
 * subjective one scores 0 until it is marked (sfpg 0).
 */
public class TsxlCj_MxServiceImpl implements TsxlCj_MxService {

	/** saves the answer mx.zdda to question mx.sth of result mx.lxjcjh (cols: only zdda is taken) */
	@Override
	public int save(Ts_Lxj_Cj_Mx mx, String[] cols) throws Exception {
		Map<String, Object> cj = Lxj.result(mx.getLxjcjh());
		if (Data.integer(cj, "zt") == 1) {
			throw new Exception("已交卷, 不能再修改答案");
		}
		Map<String, Object> inSet = Data.first("lxj_st", "lxjh", cj.get("lxjh"), "sth", mx.getSth());
		if (inSet == null) {
			throw new Exception("该题不在此练习中");
		}
		Map<String, Object> st = Lxj.question(mx.getSth());
		String zdda = mx.getZdda() == null ? "" : mx.getZdda().trim();
		boolean objective = Lxj.objective(st);
		double fs = Data.dbl(inSet, "fs");
		double df = objective && zdda.equalsIgnoreCase(Data.str(st, "da")) ? fs : 0;
		Map<String, Object> a = Lxj.answer(mx.getLxjcjh(), mx.getSth());
		if (a == null) {
			a = Data.insert("lxj_cj_mx", "id", Rows.newId(), "lxjcjh", mx.getLxjcjh(), "xsh", cj.get("xsh"), "sth",
					mx.getSth(), "pxh", inSet.get("pxh"), "fs", fs);
		}
		a.put("zdda", zdda);
		a.put("zdsj", Rows.now().toString());
		a.put("df", df);
		a.put("sfpg", objective ? 1 : 0);
		return 1;
	}
}
