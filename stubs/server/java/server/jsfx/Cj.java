package server.jsfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eb.pub.NumberFormat;
import server.Data;

/**
 * Stand-in for the school server: the exam scores that the teacher and education-bureau analyses
 * are computed from, read from the base tables (ks, ks_km, cj, xs, bj, km) and the tables of
 * jsfx.json (ks_kh exam numbers, ks_st questions, ks_st_cj per-question scores and choices).
 * <p>
 * The rules: a score column is a subject (kmh) or the total "zf" (the sum of the student's
 * subjects; its full mark the sum of the subjects' full marks; the subject code "00" stands for
 * it); 及格 is at least 60% of the full mark, 优秀 at least 85%, 低分 below 40%; 得分率 is the
 * average over the full mark; 名次 is one more than the number of higher scores; 百分位 (名次比例)
 * is 名次 over the number of takers, so the top student of four has 0.25; the score line of a
 * 上线率 r is the score of the student at place ceil(r * takers).
 */
final class Cj {
	static final String ZF = "zf";
	static final String ZF_KMH = "00";

	private Cj() {
	}

	/** the exam's subjects (ks_km rows) in their order */
	static List<Map<String, Object>> kms(int testh) {
		return Data.where("ks_km", "testh", testh);
	}

	static String kmmc(String kmh) {
		if (ZF.equals(kmh) || ZF_KMH.equals(kmh)) {
			return "总分";
		}
		Map<String, Object> km = Data.first("km", "kmh", kmh);
		return km == null ? kmh : Data.str(km, "mc");
	}

	/** full mark of a subject or of the total */
	static double mf(int testh, String kmh) {
		if (ZF.equals(kmh) || ZF_KMH.equals(kmh)) {
			double mf = 0;
			for (Map<String, Object> km : kms(testh)) {
				mf += Data.dbl(km, "mf");
			}
			return mf;
		}
		Map<String, Object> km = Data.first("ks_km", "testh", testh, "kmh", kmh);
		return km == null ? 0 : Data.dbl(km, "mf");
	}

	/** a student's score in a subject or the total; null when there is none */
	static Double score(int testh, String ksh, String kmh) {
		if (ZF.equals(kmh) || ZF_KMH.equals(kmh)) {
			List<Map<String, Object>> rows = Data.where("cj", "testh", testh, "ksh", ksh);
			if (rows.isEmpty()) {
				return null;
			}
			double sum = 0;
			for (Map<String, Object> r : rows) {
				sum += Data.dbl(r, "cj");
			}
			return sum;
		}
		Map<String, Object> r = Data.first("cj", "testh", testh, "ksh", ksh, "kmh", kmh);
		return r == null ? null : Data.dbl(r, "cj");
	}

	/**
	 * the students (xs rows) of a school, of one grade when njh &gt; 0 and one class when bjh &gt; 0,
	 * who took the exam
	 */
	static List<Map<String, Object>> takers(int testh, int xxh, int njh, int bjh) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> xs : Data.where("xs", "xxh", xxh)) {
			if ((njh > 0 && Data.integer(xs, "njh") != njh) || (bjh > 0 && Data.integer(xs, "bjh") != bjh)) {
				continue;
			}
			if (!Data.where("cj", "testh", testh, "ksh", Data.str(xs, "ksh")).isEmpty()) {
				found.add(xs);
			}
		}
		return found;
	}

	/** the grade of the exam (ks row), 0 when unknown */
	static int njh(int testh) {
		Map<String, Object> ks = Data.first("ks", "testh", testh);
		return ks == null ? 0 : Data.integer(ks, "njh");
	}

	/** the scores of the takers in a column, in the order of the takers, without missing ones */
	static List<Double> scores(int testh, List<Map<String, Object>> takers, String kmh) {
		List<Double> list = new ArrayList<Double>();
		for (Map<String, Object> xs : takers) {
			Double s = score(testh, Data.str(xs, "ksh"), kmh);
			if (s != null) {
				list.add(s);
			}
		}
		return list;
	}

	/** the score column as shown: the number, or -1 when the student has none */
	static Object cell(Double score) {
		return score == null ? Integer.valueOf(-1) : num(score);
	}

	/** a number for a row cell: a whole number as Integer (105, not 105.0), else two decimals */
	static Object num(double value) {
		double r = r2(value);
		if (r == Math.rint(r) && Math.abs(r) < Integer.MAX_VALUE) {
			return Integer.valueOf((int) r);
		}
		return Double.valueOf(r);
	}

	static double avg(List<Double> scores) {
		if (scores.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (double s : scores) {
			sum += s;
		}
		return sum / scores.size();
	}

	/** population standard deviation */
	static double bzc(List<Double> scores) {
		if (scores.isEmpty()) {
			return 0;
		}
		double avg = avg(scores);
		double sum = 0;
		for (double s : scores) {
			sum += (s - avg) * (s - avg);
		}
		return Math.sqrt(sum / scores.size());
	}

	/** the share of scores at or above part of the full mark */
	static double rateAtLeast(List<Double> scores, double mf, double part) {
		return scores.isEmpty() ? 0 : (double) countAtLeast(scores, mf * part) / scores.size();
	}

	static int countAtLeast(List<Double> scores, double line) {
		int n = 0;
		for (double s : scores) {
			if (s >= line - 1e-9) {
				n++;
			}
		}
		return n;
	}

	static int countBelow(List<Double> scores, double line) {
		return scores.size() - countAtLeast(scores, line);
	}

	static double jgl(List<Double> scores, double mf) {
		return rateAtLeast(scores, mf, 0.6);
	}

	static double yxl(List<Double> scores, double mf) {
		return rateAtLeast(scores, mf, 0.85);
	}

	static double ddl(List<Double> scores, double mf) {
		return scores.isEmpty() ? 0 : (double) countBelow(scores, mf * 0.4) / scores.size();
	}

	/** 名次: one more than the number of higher scores */
	static int mc(List<Double> scores, double score) {
		int n = 1;
		for (double s : scores) {
			if (s > score + 1e-9) {
				n++;
			}
		}
		return n;
	}

	/** 名次比例 (百分位) */
	static double bfw(List<Double> scores, double score) {
		return scores.isEmpty() ? 0 : (double) mc(scores, score) / scores.size();
	}

	/** the score line of a 上线率: the score at place ceil(sxbl * takers) */
	static double line(List<Double> scores, double sxbl) {
		if (scores.isEmpty()) {
			return 0;
		}
		List<Double> sorted = new ArrayList<Double>(scores);
		Collections.sort(sorted, Collections.reverseOrder());
		int place = (int) Math.ceil(sxbl * sorted.size() - 1e-9);
		place = Math.max(1, Math.min(place, sorted.size()));
		return sorted.get(place - 1);
	}

	/** a number as the text the beans carry: at most two decimals */
	static String txt(double value) {
		return NumberFormat.format(value, 2);
	}

	/** a rate rounded to four decimals */
	static double r4(double value) {
		return Double.parseDouble(NumberFormat.format(value, 4));
	}

	/** a number rounded to two decimals */
	static double r2(double value) {
		return Double.parseDouble(NumberFormat.format(value, 2));
	}

	/** the exams of a school's grade (ks rows), newest first; size &lt; 0 for all */
	static List<Map<String, Object>> exams(int xxh, int njh, int size) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ks : Data.rows("ks")) {
			if (Data.integer(ks, "xxh") == xxh && (njh <= 0 || Data.integer(ks, "njh") == njh)) {
				list.add(ks);
			}
		}
		return newestFirst(list, size);
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list, int size) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Data.time(b, "ksrq").compareTo(Data.time(a, "ksrq"));
			}
		});
		if (size >= 0 && list.size() > size) {
			return new ArrayList<Map<String, Object>>(list.subList(0, size));
		}
		return list;
	}

	/** the class row (bj) */
	static Map<String, Object> bj(int xxh, int njh, int bjh) {
		return Data.first("bj", "xxh", xxh, "njh", njh, "bjh", bjh);
	}

	static String bjmc(int xxh, int njh, int bjh) {
		Map<String, Object> bj = bj(xxh, njh, bjh);
		return bj == null ? bjh + "班" : Data.str(bj, "mc");
	}

	/** the questions of an exam subject (ks_st rows) by question number */
	static List<Map<String, Object>> questions(int testh, String kmh) {
		List<Map<String, Object>> list = Data.where("ks_st", "testh", testh, "kmh", kmh);
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Data.integer(a, "xth") - Data.integer(b, "xth");
			}
		});
		return list;
	}

	/** a student's score on a question, null when there is none */
	static Double questionScore(int testh, String kmh, String ksh, int xth) {
		Map<String, Object> r = Data.first("ks_st_cj", "testh", testh, "kmh", kmh, "ksh", ksh, "xth", xth);
		return r == null ? null : Data.dbl(r, "cj");
	}

	/**
	 * the takers' scores on a group of questions (the sum of each student's scores on them), for
	 * the students who have scores on them
	 */
	static List<Double> groupScores(int testh, String kmh, List<Map<String, Object>> takers,
			List<Map<String, Object>> questions) {
		List<Double> list = new ArrayList<Double>();
		for (Map<String, Object> xs : takers) {
			double sum = 0;
			boolean any = false;
			for (Map<String, Object> q : questions) {
				Double s = questionScore(testh, kmh, Data.str(xs, "ksh"), Data.integer(q, "xth"));
				if (s != null) {
					sum += s;
					any = true;
				}
			}
			if (any) {
				list.add(sum);
			}
		}
		return list;
	}

	/** questions grouped by a column (tx, zsd), in the order of first appearance */
	static Map<String, List<Map<String, Object>>> groupBy(List<Map<String, Object>> questions, String column) {
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> q : questions) {
			String key = Data.str(q, column);
			List<Map<String, Object>> g = groups.get(key);
			if (g == null) {
				g = new ArrayList<Map<String, Object>>();
				groups.put(key, g);
			}
			g.add(q);
		}
		return groups;
	}

	static double sumMf(List<Map<String, Object>> questions) {
		double mf = 0;
		for (Map<String, Object> q : questions) {
			mf += Data.dbl(q, "mf");
		}
		return mf;
	}

	/** the exam number of a student in an exam (ks_kh), the student number when there is none */
	static String kh(int testh, String ksh) {
		Map<String, Object> r = Data.first("ks_kh", "testh", testh, "ksh", ksh);
		return r == null ? ksh : Data.str(r, "kh");
	}
}
