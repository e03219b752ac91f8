package server.xsjz;

import com.dortavo.znts.index.client.service.Ts_ZsdzwzbService;

import eb.dao.SqlParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: how well a student has mastered the knowledge points of a
 * subject (知识点掌握指标), from table zsd (zsdh, kmh, mc, jc, lb 0 教材 1 考纲, nj: the grade, or for
 * 考纲 the band 91 小学 92 初中 93 高中) and table zsdzwzb (xsh, zsdh, ksdfl, zydfl, tsdfl 考试/作业/
 * 提升得分率, -1 when there is none, kscs, zycs 考试/作业次数). Weakest points (lowest exam rate)
 * first.
 */
public class Ts_ZsdzwzbServiceImpl implements Ts_ZsdzwzbService {

	private static final String[] COLS = { "ZSDH", "ZSDJC", "XSH", "KMH", "KSDFL", "ZYDFL", "TSDFL", "KSCS", "ZYCS" };

	/** params: 考生号, 科目号, 年级 (the band for kgzsd); kgzsd: the syllabus's points, else the textbook's */
	@Override
	public PagingRowSet query(SqlParam[] params, boolean kgzsd) throws Exception {
		if (params == null || params.length < 3) {
			throw new Exception("查询参数不全");
		}
		Object ksh = params[0].getValue(), kmh = params[1].getValue(), nj = params[2].getValue();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> z : Data.where("zsd", "kmh", kmh, "nj", nj, "lb", kgzsd ? 1 : 0)) {
			Map<String, Object> m = Data.first("zsdzwzb", "xsh", ksh, "zsdh", z.get("zsdh"));
			if (m == null) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ZSDH", z.get("zsdh"));
			row.put("ZSDJC", z.get("jc"));
			row.put("XSH", ksh);
			row.put("KMH", kmh);
			row.put("KSDFL", rate(m, "ksdfl"));
			row.put("ZYDFL", rate(m, "zydfl"));
			row.put("TSDFL", rate(m, "tsdfl"));
			row.put("KSCS", Data.integer(m, "kscs"));
			row.put("ZYCS", Data.integer(m, "zycs"));
			rows.add(row);
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(order(a), order(b));
			}
		});
		return Rows.page(rows, null, COLS);
	}

	private static Double rate(Map<String, Object> m, String col) {
		return m.get(col) == null ? -1.0 : Data.dbl(m, col);
	}

	private static double order(Map<String, Object> row) {
		double r = (Double) row.get("KSDFL");
		return r < 0 ? Double.MAX_VALUE : r;
	}
}
