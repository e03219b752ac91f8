package server.xsjz;

import com.dortavo.znts.yj.client.service.YjService;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: a student's academic alerts (学业预警), table xyyj (ksh, xdh,
 * testh, yjlb 1 科目成绩 2 知识点 3 临界 4 跛脚, yjnr, yjsj, ydsj, jzydsj, bz), newest first.
 */
public class YjServiceImpl implements YjService {

	private static final String[] COLS = { "yjlb", "yjnr", "yjsj", "ydsj", "jzydsj", "testh", "xdh", "bz" };

	@Override
	public PagingRowSet query(PagingQueryParam param, String[] cols) throws Exception {
		List<Map<String, Object>> found = Rows.where("xyyj", param == null ? null : param.getGener());
		Collections.sort(found, Rows.newestFirst("yjsj"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : found) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(r);
			row.put("yjsj", Data.time(r, "yjsj"));
			row.put("ydsj", Data.time(r, "ydsj"));
			row.put("jzydsj", Data.time(r, "jzydsj"));
			rows.add(row);
		}
		return Rows.page(rows, param, cols != null ? cols : COLS);
	}
}
