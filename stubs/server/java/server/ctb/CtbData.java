package server.ctb;

import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * The error-question data of the school server stand-in (tables of ctb.json with base.json's
 * students, exams and subjects):
 * <ul>
 * <li>ks_st (jsfx.json): the questions of an exam subject (testh, kmh, xth small question no., dth
 * part, sth question no., kg objective, mf full mark, zsd knowledge point, which is its name and key
 * here as in jsfx's analysis, da the answer of an objective question);</li>
 * <li>ks_st_cj (jsfx.json): a student's score of one question (testh, kmh, ksh, xth, cj, da the
 * chosen answer);</li>
 * <li>tk_st: the question bank (sth, tmhtm question, da answer, jx explanation);</li>
 * <li>ctj: the error book (id, ksh, kmh, lylb 1 exam / 2 homework / 3 own photo, lyh source: testh,
 * homework or own source id, sjtm and sth question no., tk_sth, zsd, cwjb level, cwlx type id, zwzt
 * 0 not mastered / 1 mastered / 2 to strengthen, memo, cjsj, pic of an own photo, sc deleted);
 * an exam question the student lost marks on becomes an error of lylb 1 the first time the student's
 * error book of that subject is read;</li>
 * <li>ctly, cwlx: the student's own error sources (id, ksh, mc, cjsj) and error types (id, ksh, kmh,
 * mc, cjsj).</li>
 * </ul>
 */
public final class CtbData {

	private CtbData() {
	}

	/** the exam questions of a subject, in exam and question order */
	public static List<Map<String, Object>> examQuestions(String kmh) {
		List<Map<String, Object>> l = Data.where("ks_st", "kmh", kmh);
		l.sort((a, b) -> Data.integer(a, "testh") != Data.integer(b, "testh")
				? Data.integer(a, "testh") - Data.integer(b, "testh") : Data.integer(a, "xth") - Data.integer(b, "xth"));
		return l;
	}

	public static Map<String, Object> question(int testh, String kmh, int xth) {
		return Data.first("ks_st", "testh", testh, "kmh", kmh, "xth", xth);
	}

	public static Map<String, Object> score(Map<String, Object> st, String ksh) {
		return Data.first("ks_st_cj", "testh", st.get("testh"), "kmh", st.get("kmh"), "xth", st.get("xth"), "ksh", ksh);
	}

	/** the scores of a question, of one class (xxh, bjh) or, with xxh 0, of everyone */
	public static List<Map<String, Object>> scores(Map<String, Object> st, int xxh, int bjh) {
		List<Map<String, Object>> all = Data.where("ks_st_cj", "testh", st.get("testh"), "kmh", st.get("kmh"), "xth",
				st.get("xth"));
		if (xxh == 0) {
			return all;
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> cj : all) {
			if (Data.first("xs", "ksh", cj.get("ksh"), "xxh", xxh, "bjh", bjh) != null) {
				l.add(cj);
			}
		}
		return l;
	}

	public static double rate(Map<String, Object> st, Map<String, Object> cj) {
		return Data.dbl(cj, "cj") / Data.dbl(st, "mf");
	}

	/** the average score rate of some scores of a question, 0 without scores */
	public static double avgRate(Map<String, Object> st, List<Map<String, Object>> scores) {
		double sum = 0;
		for (Map<String, Object> cj : scores) {
			sum += rate(st, cj);
		}
		return scores.isEmpty() ? 0 : sum / scores.size();
	}

	public static double avgScore(List<Map<String, Object>> scores) {
		double sum = 0;
		for (Map<String, Object> cj : scores) {
			sum += Data.dbl(cj, "cj");
		}
		return scores.isEmpty() ? 0 : sum / scores.size();
	}

	public static double round2(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public static String text(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	public static Map<String, Object> student(String ksh) {
		return Data.first("xs", "ksh", ksh);
	}

	public static Map<String, Object> exam(Object testh) {
		return Data.first("ks", "testh", testh);
	}

	/** an exam in the stage xdh (0: any) */
	public static boolean inStage(Object testh, short xdh) {
		Map<String, Object> ex = exam(testh);
		return xdh == 0 || ex != null && Data.integer(ex, "xdh") == xdh;
	}

	/** the level of an error by its score rate: 4 no marks, 3 serious, 2 ordinary, 1 slight */
	public static short level(double rate) {
		return (short) (rate == 0 ? 4 : rate < 0.4 ? 3 : rate < 0.7 ? 2 : 1);
	}

	/** the subjects a student has scores in (every subject for someone who is not a student) */
	public static List<Map<String, Object>> subjects(String ksh) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> km : Data.rows("km")) {
			if (student(ksh) == null || Data.first("cj", "ksh", ksh, "kmh", km.get("kmh")) != null) {
				l.add(km);
			}
		}
		return l;
	}

	/** the id of the error that an exam question makes for a student */
	public static String examErrorId(Map<String, Object> st, String ksh) {
		return "ks" + st.get("testh") + "-" + st.get("kmh") + "-" + st.get("xth") + "-" + ksh;
	}

	/**
	 * Turns the exam questions of a subject on which the student lost marks into errors (lylb 1),
	 * once: an error the student deleted stays deleted.
	 *
	 * @return the question numbers of the errors added
	 */
	public static synchronized List<Integer> generate(String ksh, String kmh) {
		List<Integer> added = new ArrayList<Integer>();
		for (Map<String, Object> st : examQuestions(kmh)) {
			Map<String, Object> cj = score(st, ksh);
			if (cj == null || rate(st, cj) >= 1) {
				continue;
			}
			String id = examErrorId(st, ksh);
			if (Data.first("ctj", "id", id) != null) {
				continue;
			}
			Map<String, Object> ex = exam(st.get("testh"));
			Data.insert("ctj", "id", id, "ksh", ksh, "kmh", kmh, "lylb", 1, "lyh", Data.str(st, "testh"), "sjtm",
					Data.str(st, "xth"), "sth", Data.str(st, "xth"), "tk_sth", st.get("sth"), "zsd", points(st),
					"cwjb", (int) level(rate(st, cj)), "zwzt", 0, "cjsj", ex == null ? null : ex.get("ksrq"));
			added.add(Data.integer(st, "xth"));
		}
		return added;
	}

	/** the errors (not deleted) of a student's subject, the newest first */
	public static List<Map<String, Object>> errors(String ksh, String kmh) {
		generate(ksh, kmh);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : Data.where("ctj", "ksh", ksh, "kmh", kmh)) {
			if (!Boolean.TRUE.equals(r.get("sc"))) {
				l.add(r);
			}
		}
		l.sort((a, b) -> {
			int c = String.valueOf(b.get("cjsj")).compareTo(String.valueOf(a.get("cjsj")));
			return c != 0 ? c : Data.str(a, "id").compareTo(Data.str(b, "id"));
		});
		return l;
	}

	public static boolean objective(Map<String, Object> st) {
		return Boolean.TRUE.equals(st.get("kg"));
	}

	/** the knowledge points of an exam question */
	public static List<String> points(Map<String, Object> st) {
		List<String> l = new ArrayList<String>();
		if (st.get("zsd") != null) {
			l.add(Data.str(st, "zsd"));
		}
		return l;
	}

	/** the exam question of an error of lylb 1, else null */
	public static Map<String, Object> examQuestion(Map<String, Object> ct) {
		if (Data.integer(ct, "lylb") != 1) {
			return null;
		}
		return question(Integer.parseInt(Data.str(ct, "lyh")), Data.str(ct, "kmh"), Integer.parseInt(Data.str(ct, "sth")));
	}

	@SuppressWarnings("unchecked")
	public static List<String> knowledgePoints(Map<String, Object> ct) {
		Object z = ct.get("zsd");
		return z instanceof List ? (List<String>) z : new ArrayList<String>();
	}

	public static Ts_Ctj toCtj(Map<String, Object> r) {
		Ts_Ctj c = new Ts_Ctj();
		c.setId(Data.str(r, "id"));
		c.setKsh(Data.str(r, "ksh"));
		c.setKmh(Data.str(r, "kmh"));
		c.setLylb(Data.shortv(r, "lylb"));
		c.setLyh(Data.str(r, "lyh"));
		c.setSjtm(Data.str(r, "sjtm"));
		c.setSth(Data.str(r, "sth"));
		c.setTk_sth(Data.str(r, "tk_sth"));
		c.setCwjb(Data.shortv(r, "cwjb"));
		c.setZwzt(Data.shortv(r, "zwzt"));
		c.setMemo(Data.str(r, "memo"));
		c.setDtk(Data.str(r, "dtk"));
		String cwlx = Data.str(r, "cwlx");
		c.setCwlx(cwlx);
		Map<String, Object> lx = cwlx == null ? null : Data.first("cwlx", "id", cwlx);
		c.setCwlxmc(lx == null ? null : Data.str(lx, "mc"));
		Map<String, Object> st = examQuestion(r);
		if (st != null) {
			Map<String, Object> ex = exam(st.get("testh"));
			c.setTestmc(Data.str(ex, "mc"));
			c.setTestjc(Data.str(ex, "mc"));
			Map<String, Object> cj = score(st, c.getKsh());
			Map<String, Object> xs = student(c.getKsh());
			c.setDfl(round2(rate(st, cj)));
			c.setBdfl(round2(avgRate(st, scores(st, Data.integer(xs, "xxh"), Data.integer(xs, "bjh")))));
			c.setQtdfl(round2(avgRate(st, scores(st, 0, 0))));
			if (objective(st)) {
				c.setKgt((short) 1);
				c.setZdda(Data.str(cj, "da"));
				c.setBzda(Data.str(st, "da"));
			}
		}
		return c;
	}

	/** a student's result of an exam question, with the statistics of the class and the school */
	public static DataKmSt toKmSt(Map<String, Object> st, String ksh, int xxh, int bjh) {
		DataKmSt d = new DataKmSt();
		Map<String, Object> ex = exam(st.get("testh"));
		d.setTesth(Data.integer(st, "testh"));
		d.setTestmc(Data.str(ex, "mc"));
		d.setKmh(Data.str(st, "kmh"));
		d.setKsh(ksh);
		d.setXth(Data.shortv(st, "xth"));
		// the app shows the chosen answer instead of the answer card for a question of part "00"
		d.setDth(objective(st) ? "00" : Data.str(st, "dth"));
		d.setSth(Data.str(st, "sth"));
		d.setMc("第" + st.get("xth") + "题");
		d.setMf(text(Data.dbl(st, "mf")));
		List<Map<String, Object>> bj = scores(st, xxh, bjh);
		List<Map<String, Object>> all = scores(st, 0, 0);
		d.setBdfl(text(avgRate(st, bj)));
		d.setBpjf(text(avgScore(bj)));
		d.setXpjf(text(avgScore(all)));
		int pass = 0;
		for (Map<String, Object> cj : bj) {
			pass += rate(st, cj) >= 0.6 ? 1 : 0;
		}
		d.setJgl(text(bj.isEmpty() ? 0 : 1.0 * pass / bj.size()));
		d.setSknum(String.valueOf(bj.size()));
		d.setListZsdh(points(st));
		d.setListZsdJc(points(st));
		Map<String, Object> cj = ksh == null ? null : score(st, ksh);
		if (cj != null) {
			d.setCj(text(Data.dbl(cj, "cj")));
			d.setGrdfl(text(rate(st, cj)));
			d.setKgda(Data.str(cj, "da"));
			d.setZdda(Data.str(cj, "da"));
		}
		return d;
	}

	/** the time now as the seed files write it */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
