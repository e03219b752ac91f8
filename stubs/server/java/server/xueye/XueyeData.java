package server.xueye;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * The 学业 computations of the stand-in over the seed tables: exams ks, exam subjects ks_km (full
 * mark mf), subject scores cj, students xs (school, grade, class), the questions of an exam subject
 * ks_st (xth, part dth, sth of the question bank, type tx, kg for an objective question, mf, the
 * knowledge point's name zsd, standard answer da) with each student's question score ks_st_cj (cj,
 * the chosen answer da), and the tables of xueye.json: knowledge blocks zsk (with the names of
 * their knowledge points, which the questions name), answer cards dtk (picture file) with the
 * questions' regions dtk_xt.
 * <p>
 * Averages are over the students with a score: the class (same school, grade and class), the school,
 * and all students of the region ("市/区"). A percentile is the share of the other students of the
 * group who scored lower (1 for the best, 0 for the last; 1 when alone).
 */
final class XueyeData {

	private XueyeData() {
	}

	/** the student (row of xs) */
	static Map<String, Object> student(String ksh) {
		return Data.first("xs", "ksh", ksh);
	}

	static Map<String, Object> exam(int testh) {
		return Data.first("ks", "testh", testh);
	}

	static String subjectName(String kmh) {
		Map<String, Object> km = Data.first("km", "kmh", kmh);
		return km == null ? kmh : Data.str(km, "mc");
	}

	/** the student's score in an exam subject, null if none */
	static Double score(int testh, String kmh, String ksh) {
		Map<String, Object> row = Data.first("cj", "testh", testh, "kmh", kmh, "ksh", ksh);
		return row == null ? null : Data.dbl(row, "cj");
	}

	static double fullMark(int testh, String kmh) {
		Map<String, Object> row = Data.first("ks_km", "testh", testh, "kmh", kmh);
		return row == null ? 0 : Data.dbl(row, "mf");
	}

	/** the exams the student has scores in, latest first; xdh > 0 keeps those of that stage */
	static List<Map<String, Object>> examsOf(String ksh, int xdh) {
		List<Map<String, Object>> exams = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ks : Data.rows("ks")) {
			if ((xdh <= 0 || Data.integer(ks, "xdh") == xdh)
					&& Data.first("cj", "testh", Data.integer(ks, "testh"), "ksh", ksh) != null) {
				exams.add(ks);
			}
		}
		Collections.sort(exams, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Data.time(b, "ksrq").compareTo(Data.time(a, "ksrq"));
			}
		});
		return exams;
	}

	/** the subjects (kmh) the student has scores in, in subject order */
	static List<String> subjectsOf(String ksh) {
		List<String> kmhs = new ArrayList<String>();
		for (Map<String, Object> km : Data.rows("km")) {
			String kmh = Data.str(km, "kmh");
			if (Data.first("cj", "ksh", ksh, "kmh", kmh) != null) {
				kmhs.add(kmh);
			}
		}
		return kmhs;
	}

	/** the subjects of an exam that the student has scores in, in subject order */
	static List<String> examSubjectsOf(int testh, String ksh) {
		List<String> kmhs = new ArrayList<String>();
		for (Map<String, Object> km : Data.rows("km")) {
			String kmh = Data.str(km, "kmh");
			if (Data.first("ks_km", "testh", testh, "kmh", kmh) != null && score(testh, kmh, ksh) != null) {
				kmhs.add(kmh);
			}
		}
		return kmhs;
	}

	/** the groups a student's score is compared with */
	enum Group {
		CLASS, SCHOOL, REGION
	}

	static boolean inGroup(Map<String, Object> me, String other, Group group) {
		if (group == Group.REGION) {
			return true;
		}
		Map<String, Object> o = student(other);
		if (o == null || me == null || Data.integer(o, "xxh") != Data.integer(me, "xxh")) {
			return false;
		}
		return group == Group.SCHOOL
				|| (Data.integer(o, "njh") == Data.integer(me, "njh") && Data.integer(o, "bjh") == Data.integer(me, "bjh"));
	}

	/**
	 * The scores of the group in an exam subject (ksh to score); kmh "00" gives each student's total
	 * over the exam's subjects.
	 */
	static Map<String, Double> groupScores(int testh, String kmh, String ksh, Group group) {
		Map<String, Object> me = student(ksh);
		Map<String, Double> scores = new LinkedHashMap<String, Double>();
		List<Map<String, Object>> rows = "00".equals(kmh) ? Data.where("cj", "testh", testh)
				: Data.where("cj", "testh", testh, "kmh", kmh);
		for (Map<String, Object> row : rows) {
			String other = Data.str(row, "ksh");
			if (inGroup(me, other, group)) {
				Double old = scores.get(other);
				scores.put(other, (old == null ? 0 : old) + Data.dbl(row, "cj"));
			}
		}
		return scores;
	}

	static double average(Iterable<Double> values) {
		double sum = 0;
		int n = 0;
		for (Double v : values) {
			sum += v;
			n++;
		}
		return n == 0 ? 0 : sum / n;
	}

	static double max(Iterable<Double> values) {
		double max = 0;
		for (Double v : values) {
			max = Math.max(max, v);
		}
		return max;
	}

	/** the share of the other scores below this one: 1 for the best, 0 for the last, 1 when alone */
	static double percentile(double mine, Iterable<Double> values) {
		int below = 0;
		int n = 0;
		for (Double v : values) {
			n++;
			if (v < mine) {
				below++;
			}
		}
		return n <= 1 ? 1 : round((double) below / (n - 1), 4);
	}

	/** the questions of an exam subject (rows of ks_st), by number */
	static List<Map<String, Object>> questions(int testh, String kmh) {
		List<Map<String, Object>> qs = Data.where("ks_st", "testh", testh, "kmh", kmh);
		Collections.sort(qs, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Data.integer(a, "xth") - Data.integer(b, "xth");
			}
		});
		return qs;
	}

	static Map<String, Object> questionScore(int testh, String kmh, String ksh, int xth) {
		return Data.first("ks_st_cj", "testh", testh, "kmh", kmh, "ksh", ksh, "xth", xth);
	}

	/** the class average on one question */
	static double classQuestionAverage(int testh, String kmh, String ksh, int xth) {
		Map<String, Object> me = student(ksh);
		List<Double> values = new ArrayList<Double>();
		for (Map<String, Object> row : Data.where("ks_st_cj", "testh", testh, "kmh", kmh, "xth", xth)) {
			if (inGroup(me, Data.str(row, "ksh"), Group.CLASS)) {
				values.add(Data.dbl(row, "cj"));
			}
		}
		return average(values);
	}

	/** the knowledge points of a question: the point its zsd names (a point's name is its id) */
	static List<String> zsdOf(Map<String, Object> question) {
		List<String> names = new ArrayList<String>();
		if (Data.str(question, "zsd") != null) {
			names.add(Data.str(question, "zsd"));
		}
		return names;
	}

	/** the knowledge blocks (rows of zsk) that hold the question's point */
	static List<Map<String, Object>> blocksOf(Map<String, Object> question) {
		List<Map<String, Object>> blocks = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> zsk : Data.where("zsk", "kmh", Data.str(question, "kmh"))) {
			Object names = zsk.get("zsd");
			if (names instanceof List && ((List<?>) names).contains(Data.str(question, "zsd"))) {
				blocks.add(zsk);
			}
		}
		return blocks;
	}

	/** the part of a question as the app takes it: "00" for an objective question */
	static String dth(Map<String, Object> question) {
		return Boolean.TRUE.equals(question.get("kg")) ? "00" : Data.str(question, "dth");
	}

	/**
	 * 掌握情况 by the score rate: 优秀 from 85%, 良好 from 70%, 有待加强 from 50%, else 薄弱.
	 */
	static String zwqk(double rate) {
		if (rate >= 0.85) {
			return "优秀";
		} else if (rate >= 0.7) {
			return "良好";
		} else if (rate >= 0.5) {
			return "有待加强";
		}
		return "薄弱";
	}

	/** a sum of scores, full marks and class averages over some questions */
	static final class Tally {
		double cj;
		double mf;
		double bpjf;

		void add(int testh, String kmh, String ksh, Map<String, Object> q) {
			int xth = Data.integer(q, "xth");
			Map<String, Object> s = questionScore(testh, kmh, ksh, xth);
			cj += s == null ? 0 : Data.dbl(s, "cj");
			mf += Data.dbl(q, "mf");
			bpjf += classQuestionAverage(testh, kmh, ksh, xth);
		}

		double rate() {
			return mf == 0 ? 0 : cj / mf;
		}
	}

	static double round(double v, int scale) {
		return new BigDecimal(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** a number as the app shows it: at most two decimals, no trailing zeros (96, 95.5, 92.33) */
	static String num(double v) {
		BigDecimal d = new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
	}

	static Timestamp examDate(int testh) {
		Map<String, Object> ks = exam(testh);
		return ks == null ? null : Data.time(ks, "ksrq");
	}

	static String sysparam(String key) {
		Map<String, Object> row = Data.first("sysparam", "xtdm", "xscx", "mkdm", "fx", "key", key);
		return row == null ? null : Data.str(row, "value");
	}
}
