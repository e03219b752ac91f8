package server.jsfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.xscx.shared.CxPub;
import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vkszf;

import eb.pub.ListWrap;
import server.Data;

/**
 * Stand-in for the school server: the class teacher's queries (班主任查询) over one class of the
 * exam's grade. Ranks, percentiles and score lines are taken within the grade of the school; the
 * rules are those of {@link Cj}.
 */
public class BzrcxServiceImpl implements BzrcxService {

	@Override
	public List<Vkszf> getVkszfs(int testh) throws Exception {
		List<Vkszf> list = new ArrayList<Vkszf>();
		if (!Cj.kms(testh).isEmpty()) {
			Vkszf zf = new Vkszf();
			zf.setTy(Cj.ZF);
			zf.setTyname("总分");
			list.add(zf);
		}
		return list;
	}

	@Override
	public List<Tkm> getAllKm(int testh) throws Exception {
		List<Tkm> list = new ArrayList<Tkm>();
		for (Map<String, Object> r : Cj.kms(testh)) {
			String kmh = Data.str(r, "kmh");
			Map<String, Object> km = Data.first("km", "kmh", kmh);
			Tkm tkm = new Tkm(testh, kmh);
			tkm.setMc(Cj.kmmc(kmh));
			tkm.setJc(km == null ? null : Data.str(km, "jc"));
			tkm.setMfval(Data.dbl(r, "mf"));
			list.add(tkm);
		}
		return list;
	}

	/** the exam's subjects, then the total "zf" */
	@Override
	public List<String> getKmhZfty(int testh) throws Exception {
		return kmhZfty(testh);
	}

	static List<String> kmhZfty(int testh) {
		List<String> list = new ArrayList<String>();
		for (Map<String, Object> r : Cj.kms(testh)) {
			list.add(Data.str(r, "kmh"));
		}
		if (!list.isEmpty()) {
			list.add(Cj.ZF);
		}
		return list;
	}

	/**
	 * the class's students by total: 0 exam number, 1 name, 2 class rank, 3 grade rank, 4 class
	 * percentile, 5 grade percentile, 6.. the columns of vKmh (-1 when missing)
	 */
	@Override
	public ListWrap<Object[]> queryCjc(int xxh, short bjh, int testh, List<String> vKmh) throws Exception {
		int njh = Cj.njh(testh);
		List<Double> grade = Cj.scores(testh, Cj.takers(testh, xxh, njh, 0), Cj.ZF);
		List<Map<String, Object>> cls = byScore(testh, Cj.takers(testh, xxh, njh, bjh), Cj.ZF);
		List<Double> clsScores = Cj.scores(testh, cls, Cj.ZF);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> xs : cls) {
			double zf = Cj.score(testh, Data.str(xs, "ksh"), Cj.ZF);
			Object[] row = new Object[6 + vKmh.size()];
			row[0] = Cj.kh(testh, Data.str(xs, "ksh"));
			row[1] = Data.str(xs, "xm");
			row[2] = Cj.mc(clsScores, zf);
			row[3] = Cj.mc(grade, zf);
			row[4] = Cj.r4(Cj.bfw(clsScores, zf));
			row[5] = Cj.r4(Cj.bfw(grade, zf));
			fill(row, 6, testh, Data.str(xs, "ksh"), vKmh);
			rows.add(row);
		}
		return wrap(rows);
	}

	/**
	 * 跛脚生: students of the class whose total reaches the score line of sxbl (in the grade) while
	 * in some subject of vKmh their percentile lags that of their total by at least cd. [0] one row:
	 * 0 the score line; [1] rows: 0 exam number, 1 name, 2 the lagging subjects and the largest lag
	 * ("数学,英语:25%"), 3.. the columns of vKmh
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ListWrap<Object[]>[] queryPjs(int xxh, short bjh, int testh, List<String> vKmh, double cd, double sxbl)
			throws Exception {
		int njh = Cj.njh(testh);
		List<Map<String, Object>> grade = Cj.takers(testh, xxh, njh, 0);
		double line = Cj.line(Cj.scores(testh, grade, Cj.ZF), sxbl);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> xs : byScore(testh, Cj.takers(testh, xxh, njh, bjh), Cj.ZF)) {
			String pk = pk(testh, grade, Data.str(xs, "ksh"), vKmh, cd, line);
			if (pk != null) {
				Object[] row = new Object[3 + vKmh.size()];
				row[0] = Cj.kh(testh, Data.str(xs, "ksh"));
				row[1] = Data.str(xs, "xm");
				row[2] = pk;
				fill(row, 3, testh, Data.str(xs, "ksh"), vKmh);
				rows.add(row);
			}
		}
		List<Object[]> lines = new ArrayList<Object[]>();
		lines.add(new Object[] { Cj.num(line) });
		return new ListWrap[] { wrap(lines), wrap(rows) };
	}

	/**
	 * the lagging subjects of a student who reaches the line ("数学,英语:25%", the largest lag as a
	 * percentage), null when the student is below the line or lags in no subject
	 */
	static String pk(int testh, List<Map<String, Object>> cohort, String ksh, List<String> vKmh, double cd,
			double line) {
		Double zf = Cj.score(testh, ksh, Cj.ZF);
		if (zf == null || zf < line - 1e-9) {
			return null;
		}
		List<Double> totals = Cj.scores(testh, cohort, Cj.ZF);
		double pZf = Cj.bfw(totals, zf);
		StringBuilder names = new StringBuilder();
		double maxLag = 0;
		for (String kmh : vKmh) {
			if (Cj.ZF.equals(kmh)) {
				continue;
			}
			Double s = Cj.score(testh, ksh, kmh);
			if (s == null) {
				continue;
			}
			double lag = Cj.bfw(Cj.scores(testh, cohort, kmh), s) - pZf;
			if (lag >= cd - 1e-9) {
				if (names.length() > 0) {
					names.append(',');
				}
				names.append(Cj.kmmc(kmh));
				maxLag = Math.max(maxLag, lag);
			}
		}
		return names.length() == 0 ? null : names + ":" + Cj.txt(maxLag * 100) + "%";
	}

	/**
	 * 临界生: students of the class whose total lies in zffsfw (low, high), or, when that is null,
	 * within 5% of the total's full mark around the score line of sxbl in the grade. [0] one row: 0
	 * line, 1 low, 2 high; [1] rows: 0 exam number, 1 name, 2 grade percentile, 3.. the columns of
	 * vKmh
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ListWrap<Object[]>[] queryLjs(int xxh, short bjh, int testh, List<String> vKmh, double sxbl,
			Double[] zffsfw) throws Exception {
		int njh = Cj.njh(testh);
		List<Double> grade = Cj.scores(testh, Cj.takers(testh, xxh, njh, 0), Cj.ZF);
		double[] range = ljsRange(testh, grade, sxbl, zffsfw);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> xs : byScore(testh, Cj.takers(testh, xxh, njh, bjh), Cj.ZF)) {
			Double s = Cj.score(testh, Data.str(xs, "ksh"), Cj.ZF);
			if (s != null && s >= range[1] - 1e-9 && s <= range[2] + 1e-9) {
				Object[] row = new Object[3 + vKmh.size()];
				row[0] = Cj.kh(testh, Data.str(xs, "ksh"));
				row[1] = Data.str(xs, "xm");
				row[2] = Cj.r4(Cj.bfw(grade, s));
				fill(row, 3, testh, Data.str(xs, "ksh"), vKmh);
				rows.add(row);
			}
		}
		List<Object[]> lines = new ArrayList<Object[]>();
		lines.add(new Object[] { Cj.num(range[0]), Cj.num(range[1]), Cj.num(range[2]) });
		return new ListWrap[] { wrap(lines), wrap(rows) };
	}

	/** {line, low, high} of the totals */
	static double[] ljsRange(int testh, List<Double> cohort, double sxbl, Double[] zffsfw) {
		double line = Cj.line(cohort, sxbl);
		if (zffsfw != null && zffsfw.length >= 2 && zffsfw[0] != null && zffsfw[1] != null) {
			return new double[] { line, zffsfw[0], zffsfw[1] };
		}
		double d = Cj.mf(testh, Cj.ZF) * 0.05;
		return new double[] { line, Cj.r2(line - d), Cj.r2(line + d) };
	}

	/**
	 * [0] the total-score bands (row 0: the band's lower bound), [1] one rank row of the class in
	 * the grade, [2] one row of the class's counts in the bands (both as RkjscxService.queryPmFdFb,
	 * labelled 人数)
	 */
	@Override
	public ListWrap[] queryPmFdFb(int testh, int xxh, short bjh) throws Exception {
		int njh = Cj.njh(testh);
		List<Double> grade = Cj.scores(testh, Cj.takers(testh, xxh, njh, 0), Cj.ZF);
		List<Double> cls = Cj.scores(testh, Cj.takers(testh, xxh, njh, bjh), Cj.ZF);
		List<Double> bands = CxPub.getFsds(Cj.mf(testh, Cj.ZF), 50, 35.0);
		List<Object[]> fsd = new ArrayList<Object[]>();
		for (Double b : bands) {
			fsd.add(new Object[] { Cj.num(b) });
		}
		List<Object[]> pmd = new ArrayList<Object[]>();
		pmd.add(RkjscxServiceImpl.pmdRow("人数", grade, cls));
		List<Object[]> counts = new ArrayList<Object[]>();
		counts.add(RkjscxServiceImpl.fsdRow("人数", cls, bands));
		return new ListWrap[] { wrap(fsd), wrap(pmd), wrap(counts) };
	}

	/** the students ordered by a column, highest first */
	static List<Map<String, Object>> byScore(final int testh, List<Map<String, Object>> students, final String kmh) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(students);
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Double sa = Cj.score(testh, Data.str(a, "ksh"), kmh);
				Double sb = Cj.score(testh, Data.str(b, "ksh"), kmh);
				return Double.compare(sb == null ? -1 : sb, sa == null ? -1 : sa);
			}
		});
		return list;
	}

	/** puts the student's score of each column of vKmh into row from index start */
	static void fill(Object[] row, int start, int testh, String ksh, List<String> vKmh) {
		for (int i = 0; i < vKmh.size(); i++) {
			row[start + i] = Cj.cell(Cj.score(testh, ksh, vKmh.get(i)));
		}
	}

	@SuppressWarnings("unchecked")
	static ListWrap<Object[]> wrap(List<Object[]> rows) {
		return RkjscxServiceImpl.wrap(rows);
	}
}
