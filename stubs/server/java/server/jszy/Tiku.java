package server.jszy;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.stgl.shared.model.Tk_St;

import eb.dao.BaseRowSet;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * The question bank and homework tables of the stand-in, shared by the teacher-homework services
 * (stubs/server/data/jszy.json):
 * <ul>
 * <li>tk_jc: textbooks of the question bank: xdh, kmh, jch, bbh, mc, bbjc (版本简称), lx (0 教材, 1 教辅);
 * js_jc: the textbooks a teacher uses: jsid, xdh, kmh, jch, bbh</li>
 * <li>tk_zj: chapters (sxc 0) and their sections (sxc 1, fid the chapter): id, xdh, kmh, jch, bbh, mc, pxh</li>
 * <li>tk_tx, tk_xknl: question types (kmh, dm Short, mc) and subject abilities (kmh, dm, mc);
 * tk_styylx: the uses of workbook questions</li>
 * <li>tk_st: questions: sth, xdh, kmh, jch, bbh, zjid (section or chapter), tx, xknl, fs, zxks (1
 * answered with a photo), sfzmt, da, nd (难度), qfd (区分度), stly (来源), ltsj (录题时间), zsds (知识点),
 * tmhtm, shzt (审核: 0 待审, 1 通过, 2 不通过), stsjk (试题数据库), cjr, shr; the homework developer's
 * questions share the table (tmhtm, tx, fs, zxks, sfzmt, da)</li>
 * <li>zy_zytt, zy_zyt, zy_xszy, zy_xszymx: homework sets, their questions, the students' homework and
 * answers, as the student side reads them (id, xxh, xdh, njh, bjh, kmh, tth, mc, cjr, bzsj; ttid,
 * sth, xh, fz; ttid, ksh, jzyzt, pgzt, tjsj, pgsj; ttid, ksh, sth, da, cj, lx, zp or zpfile (the
 * photo), pz (the teacher's marks))</li>
 * </ul>
 */
final class Tiku {

	private Tiku() {
	}

	/** the textbook row of a B_Jc */
	static Map<String, Object> jcRow(B_Jc jc) {
		return Data.first("tk_jc", "xdh", jc.getXd(), "kmh", jc.getKmh(), "jch", jc.getJch(), "bbh", jc.getBbh());
	}

	static B_Jc jc(Map<String, Object> r) {
		B_Jc jc = new B_Jc();
		jc.setXd(Data.shortv(r, "xdh"));
		jc.setKmh(Data.str(r, "kmh"));
		jc.setJch(Data.str(r, "jch"));
		jc.setBbh(Data.str(r, "bbh"));
		jc.setMc(Data.str(r, "mc"));
		jc.setBbJc(Data.str(r, "bbjc"));
		jc.setLx(Data.shortv(r, "lx"));
		return jc;
	}

	/** the questions of a textbook in the order they were entered */
	static List<Map<String, Object>> questions(B_Jc jc, Object... more) {
		Object[] where = new Object[8 + more.length];
		Object[] base = { "xdh", jc.getXd(), "kmh", jc.getKmh(), "jch", jc.getJch(), "bbh", jc.getBbh() };
		System.arraycopy(base, 0, where, 0, 8);
		System.arraycopy(more, 0, where, 8, more.length);
		return sorted(Data.where("tk_st", where), "ltsj");
	}

	static Map<String, Object> question(String sth) throws Exception {
		Map<String, Object> st = Data.first("tk_st", "sth", sth);
		if (st == null) {
			throw new Exception("试题不存在:" + sth);
		}
		return st;
	}

	/** a question for the client; difficulty and discrimination 0 and the time given when unknown */
	static Tk_St st(Map<String, Object> r, Timestamp ltsj) {
		Tk_St st = new Tk_St();
		st.setSth(Data.str(r, "sth"));
		st.setXdh(r.get("xdh") == null ? null : Data.shortv(r, "xdh"));
		st.setKmh(Data.str(r, "kmh"));
		st.setJch(Data.str(r, "jch"));
		st.setBbh(Data.str(r, "bbh"));
		st.setJcymth(Data.str(r, "jcymth"));
		st.setTx(Data.shortv(r, "tx"));
		st.setStly(Data.str(r, "stly"));
		st.setLtsj(r.get("ltsj") == null ? ltsj : Data.time(r, "ltsj"));
		st.setNd(Data.dbl(r, "nd"));
		st.setQfd(Data.dbl(r, "qfd"));
		st.setZsds(Data.str(r, "zsds"));
		st.setTmHtm(Data.str(r, "tmhtm"));
		st.setFz(Data.dbl(r, "fs"));
		st.setZxks(Data.shortv(r, "zxks"));
		st.setSfzmt(Data.shortv(r, "sfzmt"));
		st.setXts(Data.integer(r, "xts"));
		return st;
	}

	/** the page of rows that the paging parameters ask for (limit 0: all from the offset) */
	static PagingRowSet page(String[] cols, List<Object[]> rows, PagingQueryParam param) {
		int from = param == null ? 0 : Math.min(Math.max(param.getOffset(), 0), rows.size());
		int to = param == null || param.getLimit() <= 0 ? rows.size() : Math.min(from + param.getLimit(), rows.size());
		PagingRowSet rs = new PagingRowSet();
		rs.setTotalCount(rows.size());
		rs.setData(new BaseRowSet(cols, new ArrayList<Object[]>(rows.subList(from, to))));
		return rs;
	}

	/** the homework set of a class and subject with this number, null if none */
	static Map<String, Object> set(Object xxh, Object kmh, Object xdh, Object njh, Object bjh, String tth) {
		if (tth == null) {
			return null;
		}
		return Data.first("zy_zytt", "xxh", xxh, "kmh", kmh, "xdh", xdh, "njh", njh, "bjh", bjh, "tth", tth);
	}

	/** the rows in the order of a column (numbers by value, other values by their text, nulls first) */
	static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, final String column) {
		rows.sort(new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Object x = a.get(column);
				Object y = b.get(column);
				if (x == null || y == null) {
					return x == null ? (y == null ? 0 : -1) : 1;
				}
				if (x instanceof Number && y instanceof Number) {
					return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
				}
				return x.toString().compareTo(y.toString());
			}
		});
		return rows;
	}
}
