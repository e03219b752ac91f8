package server.homework;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszy;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;
import com.dortavo.znzy.zygl.shared.model.Zy_Zyt;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;
import server.Data;
import server.SchoolServer;
import server.jszy.Zy_ZyglServiceJs;

/**
 * 作业管理 (Zy_ZyglService) of the school server stand-in: the student's and the parent's part
 * (homework sets of a class with the student's state, the questions with the student's answers,
 * saving answers and answer photos, handing in with the scoring of objective answers, the parent's
 * scores of photo answers, the homework book, good and wrong questions).
 * <p>
 * The teacher's part (choosing questions, assigning, querying and marking homework) is the
 * teacher-homework side's server.jszy.Zy_ZyglServiceJs, which this class hands those calls to.
 * <p>
 * Tables (stubs/server/data/homework.json):
 * <ul>
 * <li>tk_st: questions (the question bank that other areas share): sth, xdh, kmh, tx (1 单选, 2 多选, 3 判断
 * are objective; 4 填空, 5 解答, 6 组合题), tmhtm (a group's with its sub-questions), da (the standard
 * answer), fs (full mark), and for homework zxks (1 answered with a photo), sfzmt (1 a group of
 * sub-questions), fsth (a sub-question's group), xh (a sub-question's place)</li>
 * <li>zy_zytt: homework sets: id, xxh, xdh, njh, bjh, kmh, tth, mc, cjr, bzsj</li>
 * <li>zy_zyt: the questions of a set: ttid, sth, xh, fz</li>
 * <li>zy_xszy: a student's homework: ttid, ksh, jzyzt (1 handed in), pgzt (1 every question
 * scored, or the parent's marking handed in), tjsj</li>
 * <li>zy_xszymx: a student's answer to a question: ttid, ksh, sth, da (a group's sub-answers joined
 * with ~!~, "paizhao" for a photo), cj, lx (0, 1 good question, 2 wrong question), zp (the photo,
 * JPEG bytes)</li>
 * </ul>
 * Students come from the base table xs (ksh, xxh, xdh, njh, bjh).
 */
public class Zy_ZyglServiceImpl implements Zy_ZyglService {

	/** the teacher's part (server.jszy) */
	private final Zy_ZyglServiceJs teacher = new Zy_ZyglServiceJs();

	/**
	 * The answer photos: GET .../res.do?rt=zy&amp;ttid=..&amp;sth=..&amp;ksh=.. (the address the student's and
	 * parent's screens show a photo answer from) or rt=zy&amp;path=ttid/sth/ksh (the teacher's marking).
	 */
	public Zy_ZyglServiceImpl() {
		SchoolServer.registerResource("zy", params -> Zy_ZyglServiceJs.photo(params.get("path") != null
				? params.get("path") : params.get("ttid") + "/" + params.get("sth") + "/" + params.get("ksh")));
	}

	// ---- the teacher's part: server.jszy.Zy_ZyglServiceJs ----

	@Override
	public Tk_St doAddZyj(String sth) throws Exception {
		return teacher.doAddZyj(sth);
	}

	@Override
	public PagingRowSet queryForStjs(PagingQueryParam param, TUserProfile upf, B_Jc jc, String zjId, Short tx,
			String xknl) throws Exception {
		return teacher.queryForStjs(param, upf, jc, zjId, tx, xknl);
	}

	@Override
	public String getDefaultTth(String userid, short xdh, Date date) throws Exception {
		return teacher.getDefaultTth(userid, xdh, date);
	}

	@Override
	public void saveZytt(Zy_Zytt zytt, TUserProfile upf, List<Tk_St> sts) throws Exception {
		teacher.saveZytt(zytt, upf, sts);
	}

	@Override
	public void saveZyttByJybz(Zy_Zytt zytt, TUserProfile upf, List<Tk_St> sts) throws Exception {
		teacher.saveZyttByJybz(zytt, upf, sts);
	}

	@Override
	public PagingRowSet queryForZycx(PagingQueryParam param, TUserProfile upf, short xdh, short njh, short bjh)
			throws Exception {
		return teacher.queryForZycx(param, upf, xdh, njh, bjh);
	}

	@Override
	public List<Zy_Zytt> queryForZyll(List<String> ttids) throws Exception {
		return teacher.queryForZyll(ttids);
	}

	@Override
	public PagingRowSet queryForZymx(PagingQueryParam param, TUserProfile upf, short xdh, short njh, short bjh,
			String tth) throws Exception {
		return teacher.queryForZymx(param, upf, xdh, njh, bjh, tth);
	}

	@Override
	public Zy_Xszy getZymxData(int xxh, String kmh, short xdh, short njh, short bjh, String ksh, String tth)
			throws Exception {
		return teacher.getZymxData(xxh, kmh, xdh, njh, bjh, ksh, tth);
	}

	@Override
	public List<Zy_Zytt> getZytts(Integer xxh, String kmh, short xdh, short njh, short bjh) throws Exception {
		return teacher.getZytts(xxh, kmh, xdh, njh, bjh);
	}

	@Override
	public PagingRowSet queryZy4Gzy(PagingQueryParam param, int xxh, String kmh, short xdh, short njh, short bjh,
			String tth) throws Exception {
		return teacher.queryZy4Gzy(param, xxh, kmh, xdh, njh, bjh, tth);
	}

	@Override
	public List<Zy_Xszymx> getXszy4Gzy(Integer xxh, String kmh, Short xdh, Short njh, Short bjh, String tth,
			String ksh) throws Exception {
		return teacher.getXszy4Gzy(xxh, kmh, xdh, njh, bjh, tth, ksh);
	}

	@Override
	public void doSaveXszymx4Gzy(String ksh, Integer xxh, String kmh, Short xdh, Short njh, Short bjh, String tth,
			String sth, Double[] cjs, byte[] pz) throws Exception {
		teacher.doSaveXszymx4Gzy(ksh, xxh, kmh, xdh, njh, bjh, tth, sth, cjs, pz);
	}

	// ---- the student's and the parent's part ----

	@Override
	public List<Zy_Zytt> getZytts(int xxh, String kmh, short xdh, Short njh, Short bjh, String ksh)
			throws Exception {
		List<Zy_Zytt> result = new ArrayList<Zy_Zytt>();
		List<Map<String, Object>> sets = sorted(Data.where("zy_zytt", "xxh", xxh, "kmh", kmh, "xdh", xdh, "njh", njh,
				"bjh", bjh), "bzsj");
		// the newest first
		Collections.reverse(sets);
		for (Map<String, Object> tt : sets) {
			Zy_Zytt zytt = new Zy_Zytt(xxh, xdh, njh, bjh, kmh, Data.str(tt, "tth"));
			String ttid = Data.str(tt, "id");
			zytt.setId(ttid);
			zytt.setMc(Data.str(tt, "mc"));
			zytt.setCjr(Data.str(tt, "cjr"));
			Timestamp bzsj = Data.time(tt, "bzsj");
			zytt.setBzsj(bzsj == null ? null : new Date(bzsj.getTime()));
			List<Map<String, Object>> zyts = Data.where("zy_zyt", "ttid", ttid);
			double fz = 0;
			for (Map<String, Object> zyt : zyts) {
				fz += Data.dbl(zyt, "fz");
			}
			zytt.setSts(zyts.size());
			zytt.setFz(fz);
			Map<String, Object> xszy = Data.first("zy_xszy", "ttid", ttid, "ksh", ksh);
			if (xszy != null) {
				zytt.setJzyzt(Data.shortv(xszy, "jzyzt"));
				zytt.setPgzt(Data.shortv(xszy, "pgzt"));
			}
			result.add(zytt);
		}
		return result;
	}

	@Override
	public List<Zy_Zyt> getZytByZytt(String ttid, String ksh) throws Exception {
		List<Zy_Zyt> result = new ArrayList<Zy_Zyt>();
		for (Map<String, Object> row : sorted(Data.where("zy_zyt", "ttid", ttid), "xh")) {
			String sth = Data.str(row, "sth");
			Zy_Zyt zyt = new Zy_Zyt();
			zyt.setSth(sth);
			zyt.setFz(Data.dbl(row, "fz"));
			zyt.setSt(st(question(sth)));
			Map<String, Object> mx = Data.first("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth);
			if (mx != null) {
				zyt.setDa(Data.str(mx, "da"));
			}
			result.add(zyt);
		}
		return result;
	}

	@Override
	public void doSaveXszymx4Jzy(String ksh, String ttid, String sth, String zdda) throws Exception {
		answer(ksh, ttid, sth).put("da", zdda);
	}

	@Override
	public void doSaveImage4Jzy(String ksh, String ttid, String sth, byte[] jpg) throws Exception {
		Map<String, Object> mx = answer(ksh, ttid, sth);
		mx.put("zp", jpg);
		if (isEmpty(Data.str(mx, "da"))) {
			mx.put("da", "paizhao");
		}
	}

	@Override
	public void doSaveXszy4Jzy(String ksh, String ttid) throws Exception {
		handIn(ksh, ttid);
	}

	/**
	 * The parent's scores: each question's cjs (one score per sub-question) are added up into the
	 * question's score; then the homework is handed in, marked (pgzt 1, what the parent's list reads).
	 */
	@Override
	public void doSaveXszymx4Jzgzy(String ksh, List<Zy_Zyt> zyts) throws Exception {
		Map<String, Object> xs = student(ksh);
		String ttid = null;
		for (Zy_Zyt zyt : zyts) {
			// the set of the student's class that holds the question
			Map<String, Object> zytRow = null;
			for (Map<String, Object> row : Data.where("zy_zyt", "sth", zyt.getSth())) {
				if (Data.first("zy_zytt", "id", row.get("ttid"), "xxh", xs.get("xxh"), "njh", xs.get("njh"), "bjh",
						xs.get("bjh")) != null) {
					zytRow = row;
				}
			}
			if (zytRow == null) {
				throw new Exception("没有找到作业中的试题:" + zyt.getSth());
			}
			ttid = Data.str(zytRow, "ttid");
			double cj = 0;
			if (zyt.getCjs() != null) {
				for (Double c : zyt.getCjs()) {
					cj += c == null ? 0 : c;
				}
			}
			Map<String, Object> mx = answer(ksh, ttid, zyt.getSth());
			mx.put("cj", cj);
			mx.put("lx", cj < Data.dbl(zytRow, "fz") ? Zy_Xszymx.LX_CT : Zy_Xszymx.LX_PT);
		}
		if (ttid != null) {
			handIn(ksh, ttid);
			xszy(ksh, ttid).put("pgzt", 1);
		}
	}

	@Override
	public List<Object[]> queryXszybs(short xdh, String kmh, String ksh) throws Exception {
		List<Object[]> result = new ArrayList<Object[]>();
		for (Map<String, Object> tt : classSets(xdh, kmh, ksh)) {
			String ttid = Data.str(tt, "id");
			if (!handedIn(ttid, ksh)) {
				continue;
			}
			double mf = 0;
			for (Map<String, Object> zyt : Data.where("zy_zyt", "ttid", ttid)) {
				mf += Data.dbl(zyt, "fz");
			}
			double sum = 0;
			int n = 0;
			for (Map<String, Object> xszy : Data.where("zy_xszy", "ttid", ttid, "jzyzt", 1)) {
				Double total = total(ttid, Data.str(xszy, "ksh"));
				if (total != null) {
					sum += total;
					n++;
				}
			}
			result.add(new Object[] { Data.str(tt, "tth"), total(ttid, ksh), mf, n == 0 ? null : sum / n });
		}
		return result;
	}

	@Override
	public List<Object[]> queryTtXq(short xdh, String kmh, String ksh, String tth) throws Exception {
		List<Object[]> result = new ArrayList<Object[]>();
		for (Map<String, Object> tt : classSets(xdh, kmh, ksh)) {
			if (!tth.equals(Data.str(tt, "tth"))) {
				continue;
			}
			String ttid = Data.str(tt, "id");
			for (Map<String, Object> zyt : sorted(Data.where("zy_zyt", "ttid", ttid), "xh")) {
				String sth = Data.str(zyt, "sth");
				Map<String, Object> st = question(sth);
				Map<String, Object> mx = Data.first("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth);
				Object[] row = new Object[16];
				row[0] = Data.integer(zyt, "xh");
				row[1] = mx == null || mx.get("cj") == null ? null : Data.dbl(mx, "cj");
				row[2] = Data.dbl(zyt, "fz");
				row[3] = average(ttid, sth);
				row[4] = sth;
				row[5] = tth;
				row[11] = Data.shortv(st, "zxks");
				row[13] = mx == null ? null : Data.str(mx, "da");
				row[15] = html(st, ttid, ksh, mx);
				result.add(row);
			}
		}
		return result;
	}

	@Override
	public List<Zy_Xszymx> queryYctXq(short xdh, String kmh, String ksh, short lx) throws Exception {
		List<Zy_Xszymx> result = new ArrayList<Zy_Xszymx>();
		Map<String, Object> xs = student(ksh);
		for (Map<String, Object> tt : classSets(xdh, kmh, ksh)) {
			String ttid = Data.str(tt, "id");
			if (!handedIn(ttid, ksh)) {
				continue;
			}
			for (Map<String, Object> zyt : sorted(Data.where("zy_zyt", "ttid", ttid), "xh")) {
				String sth = Data.str(zyt, "sth");
				Map<String, Object> mx = Data.first("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth, "lx", lx);
				if (mx == null) {
					continue;
				}
				Zy_Xszymx m = new Zy_Xszymx(Data.str(tt, "tth"), Data.integer(xs, "xxh"), xdh,
						Data.shortv(xs, "njh"), Data.shortv(xs, "bjh"), kmh, Data.shortv(zyt, "xh"), ksh);
				m.setSth(sth);
				m.setLx(lx);
				m.setDa(Data.str(mx, "da"));
				m.setCj(mx.get("cj") == null ? null : Data.dbl(mx, "cj"));
				Double bjf = average(ttid, sth);
				m.setBjf(bjf == null ? null : bjf.floatValue());
				m.setZxks(Data.shortv(question(sth), "zxks"));
				m.setImgpath(html(question(sth), ttid, ksh, mx));
				result.add(m);
			}
		}
		return result;
	}

	// ---- marking ----

	/**
	 * Hands the homework in: the objective answers are scored (the full mark of the question when
	 * the answer is the standard one, else 0, and a wrong question), and the homework counts as
	 * marked once every question has a score.
	 */
	private static void handIn(String ksh, String ttid) throws Exception {
		List<Map<String, Object>> zyts = Data.where("zy_zyt", "ttid", ttid);
		if (zyts.isEmpty()) {
			throw new Exception("作业不存在或没有试题");
		}
		boolean allScored = true;
		for (Map<String, Object> zyt : zyts) {
			String sth = Data.str(zyt, "sth");
			Map<String, Object> mx = answer(ksh, ttid, sth);
			Double cj = score(question(sth), Data.str(mx, "da"), Data.dbl(zyt, "fz"));
			if (cj != null) {
				mx.put("cj", cj);
				if (Data.integer(mx, "lx") != Zy_Xszymx.LX_YT) {
					mx.put("lx", cj < Data.dbl(zyt, "fz") ? Zy_Xszymx.LX_CT : Zy_Xszymx.LX_PT);
				}
			}
			allScored &= mx.get("cj") != null;
		}
		Map<String, Object> xszy = xszy(ksh, ttid);
		xszy.put("jzyzt", 1);
		xszy.put("pgzt", allScored ? 1 : 0);
		xszy.put("tjsj", new Timestamp(System.currentTimeMillis()).toString());
	}

	/**
	 * The score of an answer to a question worth fz, null when it needs a teacher or a parent: an
	 * objective question scores fz for the standard answer (a multiple choice one needs the same
	 * letters in any order) and 0 otherwise; a group scores the sum of its sub-questions when all of
	 * them are objective, the sub-answers being joined with ~!~.
	 */
	static Double score(Map<String, Object> st, String da, double fz) {
		if (Data.integer(st, "sfzmt") == 1) {
			List<Map<String, Object>> subs = subQuestions(Data.str(st, "sth"));
			String[] answers = da == null ? new String[0] : da.split(Zy_Xszymx.DA_SPLIT, -1);
			double cj = 0;
			for (int i = 0; i < subs.size(); i++) {
				Map<String, Object> sub = subs.get(i);
				if (!Tk_St.isKgt(Data.str(sub, "tx"))) {
					return null;
				}
				if (i < answers.length && sameAnswer(Data.shortv(sub, "tx"), answers[i], Data.str(sub, "da"))) {
					cj += Data.dbl(sub, "fs");
				}
			}
			return cj;
		}
		if (!Tk_St.isKgt(Data.str(st, "tx"))) {
			return null;
		}
		return sameAnswer(Data.shortv(st, "tx"), da, Data.str(st, "da")) ? fz : 0;
	}

	private static boolean sameAnswer(short tx, String da, String bzda) {
		if (da == null || bzda == null) {
			return false;
		}
		if (tx == Tk_St.TX_DUOX) {
			return letters(da).equals(letters(bzda));
		}
		return da.trim().equalsIgnoreCase(bzda.trim());
	}

	private static String letters(String s) {
		char[] cs = s.trim().toUpperCase().toCharArray();
		Arrays.sort(cs);
		return new String(cs);
	}

	// ---- data ----

	private static Map<String, Object> question(String sth) throws Exception {
		Map<String, Object> st = Data.first("tk_st", "sth", sth);
		if (st == null) {
			throw new Exception("试题不存在:" + sth);
		}
		return st;
	}

	private static List<Map<String, Object>> subQuestions(String sth) {
		return sorted(Data.where("tk_st", "fsth", sth), "xh");
	}

	private static Tk_St st(Map<String, Object> row) {
		Tk_St st = new Tk_St();
		st.setSth(Data.str(row, "sth"));
		st.setXdh(row.get("xdh") == null ? null : Data.shortv(row, "xdh"));
		st.setKmh(Data.str(row, "kmh"));
		st.setTx(Data.shortv(row, "tx"));
		st.setTmHtm(Data.str(row, "tmhtm"));
		st.setFz(Data.dbl(row, "fs"));
		st.setXh(Data.integer(row, "xh"));
		st.setZxks(Data.shortv(row, "zxks"));
		st.setSfzmt(Data.shortv(row, "sfzmt"));
		List<Tk_St> stxts = new ArrayList<Tk_St>();
		for (Map<String, Object> sub : subQuestions(st.getSth())) {
			stxts.add(st(sub));
		}
		st.setStxts(stxts);
		st.setXts(stxts.size());
		return st;
	}

	private static Map<String, Object> student(String ksh) throws Exception {
		Map<String, Object> xs = Data.first("xs", "ksh", ksh);
		if (xs == null) {
			throw new Exception("没有找到学生:" + ksh);
		}
		return xs;
	}

	/** the homework sets of the student's class in a stage and subject */
	private static List<Map<String, Object>> classSets(short xdh, String kmh, String ksh) throws Exception {
		Map<String, Object> xs = student(ksh);
		return sorted(Data.where("zy_zytt", "xxh", xs.get("xxh"), "xdh", xdh, "njh", xs.get("njh"), "bjh",
				xs.get("bjh"), "kmh", kmh), "bzsj");
	}

	private static boolean handedIn(String ttid, String ksh) {
		return Data.first("zy_xszy", "ttid", ttid, "ksh", ksh, "jzyzt", 1) != null;
	}

	/** the student's homework row, made when missing */
	private static Map<String, Object> xszy(String ksh, String ttid) {
		Map<String, Object> xszy = Data.first("zy_xszy", "ttid", ttid, "ksh", ksh);
		return xszy != null ? xszy : Data.insert("zy_xszy", "ttid", ttid, "ksh", ksh, "jzyzt", 0, "pgzt", 0);
	}

	/** the student's answer row of a question of the set, made when missing */
	private static Map<String, Object> answer(String ksh, String ttid, String sth) throws Exception {
		if (Data.first("zy_zyt", "ttid", ttid, "sth", sth) == null) {
			throw new Exception("作业中没有此题:" + sth);
		}
		xszy(ksh, ttid);
		Map<String, Object> mx = Data.first("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth);
		return mx != null ? mx : Data.insert("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth, "lx", 0);
	}

	/** the student's score of a set, null while no question has a score */
	private static Double total(String ttid, String ksh) {
		Double total = null;
		for (Map<String, Object> mx : Data.where("zy_xszymx", "ttid", ttid, "ksh", ksh)) {
			if (mx.get("cj") != null) {
				total = (total == null ? 0 : total) + Data.dbl(mx, "cj");
			}
		}
		return total;
	}

	/** the class average of a question among the students who handed in and have a score */
	private static Double average(String ttid, String sth) {
		double sum = 0;
		int n = 0;
		for (Map<String, Object> mx : Data.where("zy_xszymx", "ttid", ttid, "sth", sth)) {
			if (mx.get("cj") != null && handedIn(ttid, Data.str(mx, "ksh"))) {
				sum += Data.dbl(mx, "cj");
				n++;
			}
		}
		return n == 0 ? null : sum / n;
	}

	/** the question with the student's answer, the standard answer, or the answer photo (res.do) */
	private static String html(Map<String, Object> st, String ttid, String ksh, Map<String, Object> mx) {
		StringBuilder sb = new StringBuilder(Data.str(st, "tmhtm") == null ? "" : Data.str(st, "tmhtm"));
		String da = mx == null ? null : Data.str(mx, "da");
		if (mx != null && mx.get("zp") != null) {
			sb.append("<p>作答：</p><img src=\"res.do?rt=zy&ttid=").append(ttid).append("&sth=")
					.append(Data.str(st, "sth")).append("&ksh=").append(ksh).append("\"/>");
		} else {
			sb.append("<p>作答：").append(da == null ? "" : da.replace(Zy_Xszymx.DA_SPLIT, "；")).append("</p>");
		}
		if (Data.str(st, "da") != null) {
			sb.append("<p>答案：").append(Data.str(st, "da")).append("</p>");
		}
		return sb.toString();
	}

	/** the rows in the order of a column (numbers by value, other values by their text) */
	private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, final String column) {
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

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
