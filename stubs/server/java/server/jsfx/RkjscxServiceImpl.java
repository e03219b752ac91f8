package server.jsfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.shared.model.Kgxzl;
import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.pub.ListWrap;
import server.Data;

/**
 * Stand-in for the school server: the subject teacher's queries (任课教师查询). A teacher teaches
 * the classes and subjects of js_bj; the exams of a class are those of its school and grade (ks).
 * The rules of the figures are those of {@link Cj}.
 */
public class RkjscxServiceImpl implements RkjscxService {

	@Override
	public List<Vrkkm> getRkkmList(String userId, String kmh, int size) throws Exception {
		return rkkm(userId, kmh, size, 0);
	}

	@Override
	public List<Vrkkm> getRkkmList(String userId, int testh, String kmh) throws Exception {
		return rkkm(userId, kmh, -1, testh);
	}

	/**
	 * the subjects the teacher teaches in the newest size exams (all when size &lt; 0; only exam
	 * testh when testh &gt; 0) of the grades of the teacher's classes, newest exam first, each with
	 * the teacher's classes of that subject
	 */
	private List<Vrkkm> rkkm(String userId, String kmh, int size, int testh) {
		List<Map<String, Object>> jsbj = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> exams = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : Data.where("js_bj", "jsid", userId)) {
			if (kmh != null && !kmh.equals(Data.str(r, "kmh"))) {
				continue;
			}
			jsbj.add(r);
			for (Map<String, Object> ks : Cj.exams(Data.integer(r, "xxh"), Data.integer(r, "njh"), -1)) {
				if (!exams.contains(ks) && (testh <= 0 || Data.integer(ks, "testh") == testh)) {
					exams.add(ks);
				}
			}
		}
		exams = Cj.newestFirst(exams, size);
		List<Vrkkm> list = new ArrayList<Vrkkm>();
		for (Map<String, Object> ks : exams) {
			int th = Data.integer(ks, "testh");
			int xxh = Data.integer(ks, "xxh");
			for (Map<String, Object> kskm : Cj.kms(th)) {
				String km = Data.str(kskm, "kmh");
				List<Vrkkmbj> bjs = new ArrayList<Vrkkmbj>();
				for (Map<String, Object> r : jsbj) {
					if (km.equals(Data.str(r, "kmh")) && Data.integer(r, "xxh") == xxh
							&& Data.integer(r, "njh") == Data.integer(ks, "njh")) {
						Vrkkmbj bj = new Vrkkmbj();
						bj.setTesth(th);
						bj.setXxh(xxh);
						bj.setKmh(km);
						bj.setXdh(Data.shortv(r, "xdh"));
						bj.setNjh(Data.shortv(r, "njh"));
						bj.setBjh(Data.shortv(r, "bjh"));
						bj.setBjmc(Cj.bjmc(xxh, Data.integer(r, "njh"), Data.integer(r, "bjh")));
						bjs.add(bj);
					}
				}
				if (!bjs.isEmpty()) {
					Vrkkm rk = new Vrkkm();
					rk.setTesth(th);
					rk.setXxh(xxh);
					rk.setKmh(km);
					rk.setKmmc(Data.str(ks, "mc") + " " + Cj.kmmc(km));
					rk.setMfval(Data.dbl(kskm, "mf"));
					rk.setLsKmbj(bjs);
					list.add(rk);
				}
			}
		}
		return list;
	}

	@Override
	public List<Vrkkmbj> getRkkmbjList(String userId, String kmh) throws Exception {
		List<Vrkkmbj> list = new ArrayList<Vrkkmbj>();
		for (Vrkkm km : rkkm(userId, kmh, -1, 0)) {
			list.addAll(km.getLsKmbj());
		}
		return list;
	}

	@Override
	public List<Vrkbj> getRkbjList(String jsid) throws Exception {
		Map<String, Vrkbj> bjs = new LinkedHashMap<String, Vrkbj>();
		for (Map<String, Object> r : Data.where("js_bj", "jsid", jsid)) {
			int xxh = Data.integer(r, "xxh");
			int njh = Data.integer(r, "njh");
			int bjh = Data.integer(r, "bjh");
			String key = xxh + "/" + njh + "/" + bjh;
			if (!bjs.containsKey(key)) {
				Vrkbj bj = new Vrkbj();
				bj.setXxh(xxh);
				bj.setXdh(Data.shortv(r, "xdh"));
				bj.setNjh((short) njh);
				bj.setBjh((short) bjh);
				bj.setBjmc(Cj.bjmc(xxh, njh, bjh));
				bj.setNjbjmc(Cj.bjmc(xxh, njh, bjh));
				bjs.put(key, bj);
			}
		}
		return new ArrayList<Vrkbj>(bjs.values());
	}

	/**
	 * [0] one row for the class: 0 class name, 1-3 how many of its students are among the first
	 * 10/50/100 of the grade, 4 its takers, 5-7 among the last 10/50/100; [1] rows of the class and
	 * of the grade: 0 name, i+1 the count in band i (band 0: at least vFsd[0]; band i: from
	 * vFsd[i] to below vFsd[i-1])
	 */
	@Override
	public ListWrap[] queryPmFdFb(int testh, String kmh, double mf, int xxh, short bjh, List<Double> vFsd)
			throws Exception {
		int njh = Cj.njh(testh);
		List<Double> grade = Cj.scores(testh, Cj.takers(testh, xxh, njh, 0), kmh);
		List<Double> cls = Cj.scores(testh, Cj.takers(testh, xxh, njh, bjh), kmh);
		String bjmc = Cj.bjmc(xxh, njh, bjh);
		List<Object[]> pmd = new ArrayList<Object[]>();
		pmd.add(pmdRow(bjmc, grade, cls));
		List<Object[]> fsd = new ArrayList<Object[]>();
		fsd.add(fsdRow(bjmc, cls, vFsd));
		fsd.add(fsdRow("年级", grade, vFsd));
		return new ListWrap[] { wrap(pmd), wrap(fsd) };
	}

	/**
	 * a rank row: 0 label, 1-3 in the first 10/50/100, 4 takers, 5-7 in the last 10/50/100 of all
	 */
	static Object[] pmdRow(String label, List<Double> all, List<Double> part) {
		int[] tops = { 10, 50, 100 };
		Object[] row = new Object[8];
		row[0] = label;
		row[4] = part.size();
		for (int k = 0; k < 3; k++) {
			int q = 0;
			int h = 0;
			for (double s : part) {
				if (Cj.mc(all, s) <= tops[k]) {
					q++;
				}
				// 倒数名次: 1 + 更低分的人数
				int low = 1;
				for (double o : all) {
					if (o < s - 1e-9) {
						low++;
					}
				}
				if (low <= tops[k]) {
					h++;
				}
			}
			row[1 + k] = q;
			row[5 + k] = h;
		}
		return row;
	}

	/** a band row: 0 label, i+1 the count of scores in band i */
	static Object[] fsdRow(String label, List<Double> scores, List<?> bands) {
		Object[] row = new Object[bands.size() + 1];
		row[0] = label;
		for (int i = 0; i < bands.size(); i++) {
			double low = ((Number) bands.get(i)).doubleValue();
			int n = 0;
			for (double s : scores) {
				if (s >= low - 1e-9 && (i == 0 || s < ((Number) bands.get(i - 1)).doubleValue() - 1e-9)) {
					n++;
				}
			}
			row[i + 1] = n;
		}
		return row;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static ListWrap wrap(List<?> list) {
		ListWrap w = new ListWrap();
		w.setList(list);
		return w;
	}

	/**
	 * each objective question of the class: the share of the class's answers that chose each of
	 * its options
	 */
	@Override
	public List<RkjsKgxzl> queryKgxzl_M(int testh, String kmh, int xxh, short bjh) throws Exception {
		List<Map<String, Object>> cls = Cj.takers(testh, xxh, Cj.njh(testh), bjh);
		List<RkjsKgxzl> list = new ArrayList<RkjsKgxzl>();
		for (Map<String, Object> q : Cj.questions(testh, kmh)) {
			if (!Boolean.TRUE.equals(q.get("kg"))) {
				continue;
			}
			List<String> answers = new ArrayList<String>();
			for (Map<String, Object> xs : cls) {
				Map<String, Object> a = Data.first("ks_st_cj", "testh", testh, "kmh", kmh, "ksh",
						Data.str(xs, "ksh"), "xth", q.get("xth"));
				if (a != null) {
					answers.add(Data.str(a, "da"));
				}
			}
			List<Kgxzl> xzls = new ArrayList<Kgxzl>();
			String options = Data.str(q, "xx");
			for (int i = 0; options != null && i < options.length(); i++) {
				String da = options.substring(i, i + 1);
				Kgxzl xzl = new Kgxzl();
				xzl.setDa(da);
				xzl.setXzl(answers.isEmpty() ? 0 : Cj.r4((double) Collections.frequency(answers, da) / answers.size()));
				xzls.add(xzl);
			}
			RkjsKgxzl kgxzl = new RkjsKgxzl();
			kgxzl.setTh(Data.str(q, "xth"));
			kgxzl.setLsKgxzl(xzls);
			list.add(kgxzl);
		}
		return list;
	}

	/** the questions of each type (题型): full mark, class and school averages, class rates */
	@Override
	public List<DataKmZsk> queryXkTxfx(int testh, String kmh, int xxh, short bjh) throws Exception {
		int njh = Cj.njh(testh);
		List<Map<String, Object>> cls = Cj.takers(testh, xxh, njh, bjh);
		List<Map<String, Object>> school = Cj.takers(testh, xxh, njh, 0);
		List<DataKmZsk> list = new ArrayList<DataKmZsk>();
		for (Map.Entry<String, List<Map<String, Object>>> e : Cj.groupBy(Cj.questions(testh, kmh), "tx").entrySet()) {
			double mf = Cj.sumMf(e.getValue());
			List<Double> b = Cj.groupScores(testh, kmh, cls, e.getValue());
			DataKmZsk tx = new DataKmZsk();
			tx.setMc(e.getKey());
			tx.setMf(Cj.txt(mf));
			tx.setBpjf(Cj.txt(Cj.avg(b)));
			tx.setXpjf(Cj.txt(Cj.avg(Cj.groupScores(testh, kmh, school, e.getValue()))));
			tx.setBdfl(Cj.txt(mf == 0 ? 0 : Cj.avg(b) / mf));
			tx.setJgl(Cj.txt(Cj.jgl(b, mf)));
			list.add(tx);
		}
		return list;
	}

	/** the questions of each knowledge point: full mark, class and school averages, class rates */
	@Override
	public List<DataKmZsd> queryXkZsdfx(int testh, String kmh, int xxh, short bjh) throws Exception {
		int njh = Cj.njh(testh);
		List<Map<String, Object>> cls = Cj.takers(testh, xxh, njh, bjh);
		List<Map<String, Object>> school = Cj.takers(testh, xxh, njh, 0);
		List<DataKmZsd> list = new ArrayList<DataKmZsd>();
		for (Map.Entry<String, List<Map<String, Object>>> e : Cj.groupBy(Cj.questions(testh, kmh), "zsd").entrySet()) {
			double mf = Cj.sumMf(e.getValue());
			List<Double> b = Cj.groupScores(testh, kmh, cls, e.getValue());
			DataKmZsd zsd = new DataKmZsd();
			zsd.setTesth(testh);
			zsd.setKmh(kmh);
			zsd.setJc(e.getKey());
			zsd.setMf(Cj.txt(mf));
			zsd.setBpjf(Cj.txt(Cj.avg(b)));
			zsd.setXpjf(Cj.txt(Cj.avg(Cj.groupScores(testh, kmh, school, e.getValue()))));
			zsd.setBdfl(Cj.txt(mf == 0 ? 0 : Cj.avg(b) / mf));
			zsd.setJgl(Cj.txt(Cj.jgl(b, mf)));
			list.add(zsd);
		}
		return list;
	}

	/**
	 * the subject's rows 总分, 客观题 and 主观题 (dth kmzf, kmkgf, kmzgf), then each question: full
	 * mark, class and school averages, class rates, takers and how many lost marks (ctrs), and for a
	 * question its knowledge point and, when objective, its answer; none when the subject has no
	 * questions
	 */
	@Override
	public List<DataKmSt> queryXkStfx_M(int testh, String kmh, int xxh, short bjh) throws Exception {
		int njh = Cj.njh(testh);
		List<Map<String, Object>> cls = Cj.takers(testh, xxh, njh, bjh);
		List<Map<String, Object>> school = Cj.takers(testh, xxh, njh, 0);
		List<Map<String, Object>> questions = Cj.questions(testh, kmh);
		List<DataKmSt> list = new ArrayList<DataKmSt>();
		if (questions.isEmpty()) {
			return list;
		}
		List<Map<String, Object>> kg = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> zg = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : questions) {
			(Boolean.TRUE.equals(q.get("kg")) ? kg : zg).add(q);
		}
		list.add(st(testh, kmh, "kmzf", "总分", Cj.mf(testh, kmh), Cj.scores(testh, cls, kmh),
				Cj.scores(testh, school, kmh)));
		list.add(st(testh, kmh, "kmkgf", "客观题", Cj.sumMf(kg), Cj.groupScores(testh, kmh, cls, kg),
				Cj.groupScores(testh, kmh, school, kg)));
		list.add(st(testh, kmh, "kmzgf", "主观题", Cj.sumMf(zg), Cj.groupScores(testh, kmh, cls, zg),
				Cj.groupScores(testh, kmh, school, zg)));
		for (Map<String, Object> q : questions) {
			List<Map<String, Object>> one = Collections.singletonList(q);
			DataKmSt st = st(testh, kmh, Data.str(q, "dth"), "第" + Data.str(q, "xth") + "题", Data.dbl(q, "mf"),
					Cj.groupScores(testh, kmh, cls, one), Cj.groupScores(testh, kmh, school, one));
			st.setXth(Data.shortv(q, "xth"));
			st.setSth(Data.str(q, "sth"));
			st.setKgda(Data.str(q, "da"));
			st.setListZsdh(Collections.singletonList(Data.str(q, "zsd")));
			st.setListZsdJc(Collections.singletonList(Data.str(q, "zsd")));
			list.add(st);
		}
		return list;
	}

	/** a row of the question analysis from the class's and the school's scores on it */
	private static DataKmSt st(int testh, String kmh, String dth, String mc, double mf, List<Double> b,
			List<Double> x) {
		Map<String, Object> ks = Data.first("ks", "testh", testh);
		DataKmSt st = new DataKmSt();
		st.setTesth(testh);
		st.setTestmc(ks == null ? null : Data.str(ks, "mc"));
		st.setKmh(kmh);
		st.setDth(dth);
		st.setMc(mc);
		st.setMf(Cj.txt(mf));
		st.setBpjf(Cj.txt(Cj.avg(b)));
		st.setXpjf(Cj.txt(Cj.avg(x)));
		st.setBdfl(Cj.txt(mf == 0 ? 0 : Cj.avg(b) / mf));
		st.setJgl(Cj.txt(Cj.jgl(b, mf)));
		st.setSknum(String.valueOf(b.size()));
		st.setCtrs(String.valueOf(Cj.countBelow(b, mf)));
		return st;
	}

	/** the class's students who lost marks on a question: 0 student, 1 name, 2 score, 3 score / mf */
	@Override
	public ListWrap<Object[]> queryCtjMx(int testh, String kmh, String dth, String xth, int xxh, short bjh,
			double mf) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		int th = Integer.parseInt(xth.trim());
		for (Map<String, Object> xs : Cj.takers(testh, xxh, Cj.njh(testh), bjh)) {
			Double s = Cj.questionScore(testh, kmh, Data.str(xs, "ksh"), th);
			if (s != null && s < mf - 1e-9) {
				rows.add(new Object[] { Data.str(xs, "ksh"), Data.str(xs, "xm"), Cj.num(s), Cj.r4(mf == 0 ? 0 : s / mf) });
			}
		}
		@SuppressWarnings("unchecked")
		ListWrap<Object[]> w = wrap(rows);
		return w;
	}

	/**
	 * the class in each exam of its grade that has the subject, oldest first: class, school and
	 * city (all takers) averages and score rates; mf is the class's highest score (the tracking
	 * table shows it as 最高分), xzgf the school's
	 */
	@Override
	public List<DataKmZf> queryRkbjZz(int xxh, String kmh, short njh, short bjh) throws Exception {
		List<DataKmZf> list = new ArrayList<DataKmZf>();
		if (kmh == null) {
			return list;
		}
		List<Map<String, Object>> exams = Cj.exams(xxh, njh, -1);
		Collections.reverse(exams);
		for (Map<String, Object> ks : exams) {
			int testh = Data.integer(ks, "testh");
			double mf = Cj.mf(testh, kmh);
			List<Double> b = Cj.scores(testh, Cj.takers(testh, xxh, njh, bjh), kmh);
			if (mf == 0 || b.isEmpty()) {
				continue;
			}
			List<Double> x = Cj.scores(testh, Cj.takers(testh, xxh, njh, 0), kmh);
			List<Double> s = new ArrayList<Double>();
			for (Map<String, Object> r : Data.where("cj", "testh", testh, "kmh", kmh)) {
				s.add(Data.dbl(r, "cj"));
			}
			DataKmZf zf = new DataKmZf();
			zf.setTesth(testh);
			zf.setKmh(kmh);
			zf.setMc(Data.str(ks, "mc"));
			zf.setMf(Cj.txt(Collections.max(b)));
			zf.setBpjf(Cj.txt(Cj.avg(b)));
			zf.setXpjf(Cj.txt(Cj.avg(x)));
			zf.setSpjf(Cj.txt(Cj.avg(s)));
			zf.setXzgf(Cj.txt(Collections.max(x)));
			zf.setBdfl(Cj.txt(Cj.avg(b) / mf));
			zf.setXdfl(Cj.txt(Cj.avg(x) / mf));
			zf.setSdfl(Cj.txt(Cj.avg(s) / mf));
			list.add(zf);
		}
		return list;
	}
}
