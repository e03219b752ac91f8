package server.jsfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Vbjks;

import eb.pub.ListWrap;
import server.Data;

/**
 * Stand-in for the school server: the grade's queries (年级组查询, also used by the education bureau
 * for one school) over the students of the exam's grade in a school. The rules are those of
 * {@link Cj}; 跛脚生 and 临界生 are found as in {@link BzrcxServiceImpl}, over the whole grade.
 */
public class NjzcxServiceImpl implements NjzcxService {

	/** the role of a class teacher (js_lb.lb); getJsbjks takes any other lb as the teacher's grades */
	private static final int LB_BZR = 3;

	/**
	 * the newest size exams of what the teacher leads: with lb 3 the classes of the teacher as class
	 * teacher, otherwise the grades the teacher leads (a js_lb row of another role; njh 0 is the
	 * whole school)
	 */
	@Override
	public List<Vbjks> getJsbjks(String userid, short lb, Short xdh, int xxh, int size) throws Exception {
		List<Map<String, Object>> exams = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> role : Data.where("js_lb", "jsid", userid)) {
			boolean bzr = Data.integer(role, "lb") == LB_BZR;
			if (bzr != (lb == LB_BZR) || (xdh != null && Data.integer(role, "xdh") != xdh.intValue())) {
				continue;
			}
			for (Map<String, Object> ks : Cj.exams(xxh, Data.integer(role, "njh"), -1)) {
				if (!exams.contains(ks) && (Data.integer(role, "xdh") == 0
						|| Data.integer(ks, "xdh") == Data.integer(role, "xdh"))) {
					exams.add(ks);
				}
			}
		}
		List<Vbjks> list = new ArrayList<Vbjks>();
		for (Map<String, Object> ks : Cj.newestFirst(exams, size)) {
			Vbjks v = new Vbjks();
			v.setTesth(Data.integer(ks, "testh"));
			v.setTestmc(Data.str(ks, "mc"));
			list.add(v);
		}
		return list;
	}

	/**
	 * 临界生 of the grade: [0] one row: 0 line, 1 low, 2 high; [1] rows: 0 exam number, 1 name, 2
	 * class, 3 grade percentile, 4.. the columns of vKmh
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ListWrap<Object[]>[] queryLjs(int xxh, int testh, List<String> vKmh, double sxbl, Double[] zffsfw)
			throws Exception {
		List<Map<String, Object>> grade = Cj.takers(testh, xxh, Cj.njh(testh), 0);
		List<Double> scores = Cj.scores(testh, grade, Cj.ZF);
		double[] range = BzrcxServiceImpl.ljsRange(testh, scores, sxbl, zffsfw);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> xs : BzrcxServiceImpl.byScore(testh, grade, Cj.ZF)) {
			Double s = Cj.score(testh, Data.str(xs, "ksh"), Cj.ZF);
			if (s != null && s >= range[1] - 1e-9 && s <= range[2] + 1e-9) {
				Object[] row = row(testh, xs, 4, vKmh);
				row[3] = Cj.r4(Cj.bfw(scores, s));
				rows.add(row);
			}
		}
		List<Object[]> lines = new ArrayList<Object[]>();
		lines.add(new Object[] { Cj.num(range[0]), Cj.num(range[1]), Cj.num(range[2]) });
		return new ListWrap[] { BzrcxServiceImpl.wrap(lines), BzrcxServiceImpl.wrap(rows) };
	}

	/**
	 * 跛脚生 of the grade: [0] one row: 0 the score line; [1] rows: 0 exam number, 1 name, 2 class, 3
	 * the lagging subjects ("数学,英语:25%"), 4.. the columns of vKmh
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ListWrap<Object[]>[] queryPjs(int xxh, int testh, List<String> vKmh, double cd, double sxbl)
			throws Exception {
		List<Map<String, Object>> grade = Cj.takers(testh, xxh, Cj.njh(testh), 0);
		double line = Cj.line(Cj.scores(testh, grade, Cj.ZF), sxbl);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> xs : BzrcxServiceImpl.byScore(testh, grade, Cj.ZF)) {
			String pk = BzrcxServiceImpl.pk(testh, grade, Data.str(xs, "ksh"), vKmh, cd, line);
			if (pk != null) {
				Object[] row = row(testh, xs, 4, vKmh);
				row[3] = pk;
				rows.add(row);
			}
		}
		List<Object[]> lines = new ArrayList<Object[]>();
		lines.add(new Object[] { Cj.num(line) });
		return new ListWrap[] { BzrcxServiceImpl.wrap(lines), BzrcxServiceImpl.wrap(rows) };
	}

	/**
	 * the grade's students by total: 0 exam number, 1 name, 2 class, 3 grade rank, 4 class
	 * percentile, 5 grade percentile, 6.. the columns of vKmh
	 */
	@Override
	public ListWrap<Object[]> queryCjc(int xxh, int testh, List<String> vKmh) throws Exception {
		int njh = Cj.njh(testh);
		List<Map<String, Object>> grade = Cj.takers(testh, xxh, njh, 0);
		List<Double> totals = Cj.scores(testh, grade, Cj.ZF);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> xs : BzrcxServiceImpl.byScore(testh, grade, Cj.ZF)) {
			double zf = Cj.score(testh, Data.str(xs, "ksh"), Cj.ZF);
			List<Double> cls = Cj.scores(testh, Cj.takers(testh, xxh, njh, Data.integer(xs, "bjh")), Cj.ZF);
			Object[] row = row(testh, xs, 6, vKmh);
			row[3] = Cj.mc(totals, zf);
			row[4] = Cj.r4(Cj.bfw(cls, zf));
			row[5] = Cj.r4(Cj.bfw(totals, zf));
			rows.add(row);
		}
		return BzrcxServiceImpl.wrap(rows);
	}

	/** a row: 0 exam number, 1 name, 2 class, the columns of vKmh from start */
	private static Object[] row(int testh, Map<String, Object> xs, int start, List<String> vKmh) {
		Object[] row = new Object[start + vKmh.size()];
		row[0] = Cj.kh(testh, Data.str(xs, "ksh"));
		row[1] = Data.str(xs, "xm");
		row[2] = Cj.bjmc(Data.integer(xs, "xxh"), Data.integer(xs, "njh"), Data.integer(xs, "bjh"));
		BzrcxServiceImpl.fill(row, start, testh, Data.str(xs, "ksh"), vKmh);
		return row;
	}

	/**
	 * 年级总表: for the total ("00") and each subject, the grade's row and then each class's row
	 * (mc "数学 初一(1)班"): takers, 低分 and 优秀 counts, lowest and highest score, its average and the
	 * school's (the grade's in the school), and the pass, score, excellent and low rates; njh -1 for
	 * the exam's grade
	 */
	@Override
	public List<DataBjKmZf> queryNjzb_M(int xxh, int testh, short njh) throws Exception {
		int nj = njh > 0 ? njh : Cj.njh(testh);
		List<String> kms = new ArrayList<String>();
		kms.add(Cj.ZF_KMH);
		for (Map<String, Object> r : Cj.kms(testh)) {
			kms.add(Data.str(r, "kmh"));
		}
		List<DataBjKmZf> list = new ArrayList<DataBjKmZf>();
		List<Map<String, Object>> grade = Cj.takers(testh, xxh, nj, 0);
		if (grade.isEmpty()) {
			return list;
		}
		for (String kmh : kms) {
			double xpjf = Cj.r2(Cj.avg(Cj.scores(testh, grade, kmh)));
			list.add(zf(testh, kmh, Cj.kmmc(kmh) + " 全年级", grade, xpjf));
			for (Map<String, Object> bj : Data.where("bj", "xxh", xxh, "njh", nj)) {
				List<Map<String, Object>> cls = Cj.takers(testh, xxh, nj, Data.integer(bj, "bjh"));
				if (!cls.isEmpty()) {
					list.add(zf(testh, kmh, Cj.kmmc(kmh) + " " + Data.str(bj, "mc"), cls, xpjf));
				}
			}
		}
		return list;
	}

	/** xpjf: the school's average (the grade's in the school) */
	private static DataBjKmZf zf(int testh, String kmh, String mc, List<Map<String, Object>> students, double xpjf) {
		List<Double> s = Cj.scores(testh, students, kmh);
		double mf = Cj.mf(testh, kmh);
		DataBjKmZf zf = new DataBjKmZf();
		zf.setKmh(kmh);
		zf.setMc(mc);
		zf.setSknum(s.size());
		zf.setDfrs(Cj.countBelow(s, mf * 0.4));
		zf.setYxrs(Cj.countAtLeast(s, mf * 0.85));
		zf.setZdf(s.isEmpty() ? 0 : Collections.min(s));
		zf.setZgf(s.isEmpty() ? 0 : Collections.max(s));
		zf.setBpjf(Cj.r2(Cj.avg(s)));
		zf.setXpjf(xpjf);
		zf.setXjgl(Cj.r4(Cj.jgl(s, mf)));
		zf.setXdfl(Cj.r4(mf == 0 ? 0 : Cj.avg(s) / mf));
		zf.setYdl(Cj.r4(Cj.yxl(s, mf)));
		zf.setDdl(Cj.r4(Cj.ddl(s, mf)));
		return zf;
	}
}
