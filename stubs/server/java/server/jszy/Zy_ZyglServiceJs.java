package server.jszy;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszy;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.Data;
import server.SchoolServer;

/**
 * Stand-in for the school server: 作业管理, the teacher's part: choosing questions of a textbook for
 * the homework folder, the default homework number, assigning a homework set to a class (from the
 * question bank, or by textbook page and number, 教研布置), finding and browsing the sets, each
 * student's results, and marking the answers students photographed. The sets and answers live in
 * the tables the student side reads (zy_zytt, zy_zyt, zy_xszy, zy_xszymx; see Tiku), so a set a
 * teacher assigns is the homework the class's students see.
 * <p>
 * The service registered for Zy_ZyglService, server.homework.Zy_ZyglServiceImpl, answers the
 * student's and the parent's part and passes the teacher's calls on to this class.
 * <p>
 * The photos of the answers are answered by GET .../res.do?rt=zy (see photo).
 */
public class Zy_ZyglServiceJs {

	/** the row layout of queryForStjs */
	static final String[] STJS_COLS = { "STH", "XDH", "KMH", "JCH", "BBH", "ZJID", "XKNL", "TX", "TXDM", "FZ", "ND",
			"ZXKS", "QFD", "STLY", "LTSJ", "SHZT", "STSJK", "CJR", "DA", "ZSDS", "TMHTM" };
	/** the row layout of queryForZycx */
	static final String[] ZYCX_COLS = { "ID", "TTH", "XXH", "XDH", "NJH", "BJH", "KMH", "JSH", "MC", "STS", "WCSJ",
			"BZSJ" };
	/** the row layout of queryForZymx */
	static final String[] ZYMX_COLS = { "TTH", "XXH", "XDH", "NJH", "BJH", "KMH", "KSH", "ZWH", "XM", "CJ" };
	/** the row layout of queryZy4Gzy */
	static final String[] GZY_COLS = { "KSH", "XM", "TJSJ", "PGZT", "PGSJ" };

	public Zy_ZyglServiceJs() {
		SchoolServer.registerResource("zy", new SchoolServer.Resource() {
			@Override
			public byte[] get(Map<String, String> params) throws Exception {
				return photo(params.get("path"));
			}
		});
	}

	/**
	 * The photo of an answer, GET .../res.do?rt=zy&amp;path=&lt;ttid&gt;/&lt;sth&gt;/&lt;ksh&gt; (the imgpath of
	 * the answers): the uploaded JPEG (zp) or the seed data's picture file (zpfile, below the file
	 * folder -Dserver.files); null when there is none.
	 */
	public static byte[] photo(String path) throws Exception {
		String[] p = path == null ? new String[0] : path.split("/");
		Map<String, Object> a = p.length != 3 ? null : Data.first("zy_xszymx", "ttid", p[0], "sth", p[1], "ksh", p[2]);
		if (a == null) {
			return null;
		}
		if (a.get("zp") instanceof byte[]) {
			return (byte[]) a.get("zp");
		}
		File f = new File(System.getProperty("server.files", "stubs/server/files"), Data.str(a, "zpfile"));
		return a.get("zpfile") != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---- choosing questions ----

	public Tk_St doAddZyj(String sth) throws Exception {
		return Tiku.st(Tiku.question(sth), null);
	}

	/** the questions of a textbook that passed review; zjId a chapter (with its sections) or a section */
	public PagingRowSet queryForStjs(PagingQueryParam param, TUserProfile upf, B_Jc jc, String zjId, Short tx,
			String xknl) throws Exception {
		Set<String> zjs = new HashSet<String>();
		if (zjId != null) {
			zjs.add(zjId);
			for (Map<String, Object> jie : Data.where("tk_zj", "fid", zjId)) {
				zjs.add(Data.str(jie, "id"));
			}
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> r : Tiku.questions(jc, "shzt", 1)) {
			if ((zjId == null || zjs.contains(Data.str(r, "zjid"))) && Tk_StglServiceImpl.matches(r, tx, xknl)) {
				Timestamp ltsj = Data.time(r, "ltsj");
				rows.add(new Object[] { Data.str(r, "sth"), Data.shortv(r, "xdh"), Data.str(r, "kmh"), Data.str(r, "jch"),
						Data.str(r, "bbh"), Data.str(r, "zjid"), Data.str(r, "xknl"), Data.shortv(r, "tx"),
						Data.shortv(r, "tx"), Data.dbl(r, "fs"), Data.dbl(r, "nd"), Data.shortv(r, "zxks"), Data.dbl(r, "qfd"),
						Data.str(r, "stly"), ltsj == null ? null : new Date(ltsj.getTime()), Data.shortv(r, "shzt"),
						Data.str(r, "stsjk"), Data.str(r, "cjr"), Data.str(r, "da"), Data.str(r, "zsds"),
						Data.str(r, "tmhtm") });
			}
		}
		return Tiku.page(STJS_COLS, rows, param);
	}

	// ---- assigning ----

	/**
	 * 2 digits the week of the stage's school year (from the start kssj of table xd, else the week of
	 * the year), 1 the day of the week (1 Monday .. 7 Sunday), 1 the teacher's number of sets of that
	 * day plus one, 1 课外 (0)
	 */
	public String getDefaultTth(String userid, short xdh, Date date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int week = c.get(Calendar.WEEK_OF_YEAR);
		Map<String, Object> xd = Data.first("xd", "xdh", xdh);
		Timestamp kssj = xd == null ? null : Data.time(xd, "kssj");
		if (kssj != null && !date.before(kssj)) {
			week = (int) ((date.getTime() - kssj.getTime()) / (7L * 24 * 3600 * 1000)) + 1;
		}
		int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		String prefix = String.format("%02d%d", Math.min(week, 99), day);
		int n = 0;
		for (Map<String, Object> tt : Data.where("zy_zytt", "cjr", userid, "xdh", xdh)) {
			if (Data.str(tt, "tth").startsWith(prefix)) {
				n++;
			}
		}
		return prefix + (n + 1) % 10 + "0";
	}

	public void saveZytt(Zy_Zytt zytt, TUserProfile upf, List<Tk_St> sts) throws Exception {
		save(zytt, sts, false);
	}

	/** the questions are textbook or workbook exercises by page and number: they become questions answered with a photo */
	public void saveZyttByJybz(Zy_Zytt zytt, TUserProfile upf, List<Tk_St> sts) throws Exception {
		save(zytt, sts, true);
	}

	private static void save(Zy_Zytt zytt, List<Tk_St> sts, boolean jybz) throws Exception {
		if (zytt.getTth() == null || !zytt.getTth().matches("[0-9]{5}")) {
			throw new Exception("题套号须为五位数字");
		}
		if (sts == null || sts.isEmpty()) {
			throw new Exception("作业中没有试题");
		}
		if (Tiku.set(zytt.getXxh(), zytt.getKmh(), zytt.getXdh(), zytt.getNjh(), zytt.getBjh(), zytt.getTth()) != null) {
			throw new Exception("该班级已有题套号为" + zytt.getTth() + "的作业");
		}
		double[] fz = scores(zytt.getQzc(), sts.size());
		if (!jybz) {
			for (Tk_St st : sts) {
				Tiku.question(st.getSth());
			}
		}
		String ttid = "tt-" + UUID.randomUUID().toString().substring(0, 8);
		Data.insert("zy_zytt", "id", ttid, "xxh", zytt.getXxh(), "xdh", zytt.getXdh(), "njh", zytt.getNjh(), "bjh",
				zytt.getBjh(), "kmh", zytt.getKmh(), "tth", zytt.getTth(), "mc", zytt.getMc(), "cjr", zytt.getCjr(), "xgr",
				zytt.getXgr(), "bzsj", time(zytt.getBzsj()), "wcsj", time(zytt.getWcsj()), "jffs", (int) zytt.getJffs(),
				"qzc", zytt.getQzc(), "lb", (int) zytt.getLb(), "bzfs", (int) zytt.getBzfs(), "zt", (int) zytt.getZt());
		for (int i = 0; i < sts.size(); i++) {
			Tk_St st = sts.get(i);
			String sth = st.getSth();
			if (jybz) {
				sth = ttid + "-" + (i + 1);
				Data.insert("tk_st", "sth", sth, "xdh", st.getXdh(), "kmh", st.getKmh(), "jch", st.getJch(), "bbh",
						st.getBbh(), "jcymth", st.getJcymth(), "tx", st.getTx(), "fs", fz[i], "zxks", 1, "sfzmt", 0, "stly",
						st.getStly(), "ltsj", st.getLtsj() == null ? null : st.getLtsj().toString(), "tmhtm", st.getTmHtm(),
						"cjr", zytt.getCjr());
			}
			Data.insert("zy_zyt", "ttid", ttid, "sth", sth, "xh", i + 1, "fz", fz[i]);
		}
	}

	/** each question's score (计分方式 by score) or weight: one value for all, or one per question joined by "_" */
	private static double[] scores(String qzc, int n) throws Exception {
		String[] parts = qzc == null ? new String[0] : qzc.trim().split("_");
		double[] fz = new double[n];
		try {
			for (int i = 0; i < n; i++) {
				fz[i] = Double.parseDouble(parts[parts.length == 1 ? 0 : i].trim());
			}
		} catch (RuntimeException e) {
			throw new Exception("各题分值或权重不正确:" + qzc);
		}
		return fz;
	}

	// ---- finding and browsing ----

	/** the sets of a class in the subject of upf */
	public PagingRowSet queryForZycx(PagingQueryParam param, TUserProfile upf, short xdh, short njh, short bjh)
			throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> tt : sets(upf.getXxh(), upf.getKmh(), xdh, njh, bjh)) {
			String ttid = Data.str(tt, "id");
			rows.add(new Object[] { ttid, Data.str(tt, "tth"), Data.integer(tt, "xxh"), Data.shortv(tt, "xdh"),
					Data.shortv(tt, "njh"), Data.shortv(tt, "bjh"), Data.str(tt, "kmh"), Data.str(tt, "cjr"),
					Data.str(tt, "mc"), Data.where("zy_zyt", "ttid", ttid).size(), date(tt, "wcsj"), date(tt, "bzsj") });
		}
		return Tiku.page(ZYCX_COLS, rows, param);
	}

	public List<Zy_Zytt> queryForZyll(List<String> ttids) throws Exception {
		List<Zy_Zytt> list = new ArrayList<Zy_Zytt>();
		for (String ttid : ttids) {
			Map<String, Object> tt = Data.first("zy_zytt", "id", ttid);
			if (tt == null) {
				continue;
			}
			Zy_Zytt zytt = zytt(tt);
			List<Tk_St> sts = new ArrayList<Tk_St>();
			for (Map<String, Object> zyt : Tiku.sorted(Data.where("zy_zyt", "ttid", ttid), "xh")) {
				Tk_St st = Tiku.st(Tiku.question(Data.str(zyt, "sth")), Data.time(tt, "bzsj"));
				st.setFz(Data.dbl(zyt, "fz"));
				st.setXh(Data.integer(zyt, "xh"));
				sts.add(st);
			}
			zytt.setZyttSts(sts);
			list.add(zytt);
		}
		return list;
	}

	public List<Zy_Zytt> getZytts(Integer xxh, String kmh, short xdh, short njh, short bjh) throws Exception {
		List<Zy_Zytt> list = new ArrayList<Zy_Zytt>();
		for (Map<String, Object> tt : sets(xxh, kmh, xdh, njh, bjh)) {
			list.add(zytt(tt));
		}
		return list;
	}

	// ---- each student's results ----

	/** the students of a class with their score of the set (未交 when not handed in) */
	public PagingRowSet queryForZymx(PagingQueryParam param, TUserProfile upf, short xdh, short njh, short bjh,
			String tth) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<String, Object> tt = Tiku.set(upf.getXxh(), upf.getKmh(), xdh, njh, bjh, tth);
		if (tt != null) {
			List<Map<String, Object>> xss = Tiku.sorted(
					Data.where("xs", "xxh", upf.getXxh(), "xdh", xdh, "njh", njh, "bjh", bjh), "ksh");
			for (int i = 0; i < xss.size(); i++) {
				Map<String, Object> xs = xss.get(i);
				String ksh = Data.str(xs, "ksh");
				rows.add(new Object[] { tth, upf.getXxh(), xdh, njh, bjh, upf.getKmh(), ksh,
						xs.get("zwh") != null ? Data.str(xs, "zwh") : String.valueOf(i + 1), Data.str(xs, "xm"),
						score(Data.str(tt, "id"), ksh) });
			}
		}
		return Tiku.page(ZYMX_COLS, rows, param);
	}

	public Zy_Xszy getZymxData(int xxh, String kmh, short xdh, short njh, short bjh, String ksh, String tth)
			throws Exception {
		Zy_Xszy xszy = new Zy_Xszy();
		xszy.setTth(tth);
		xszy.setXxh(xxh);
		xszy.setXdh(xdh);
		xszy.setNjh(njh);
		xszy.setBjh(bjh);
		xszy.setKmh(kmh);
		xszy.setKsh(ksh);
		xszy.setZymxs(answers(xxh, kmh, xdh, njh, bjh, tth, ksh));
		return xszy;
	}

	// ---- marking ----

	/** the students who handed the set in, with the time and whether every question has a score */
	public PagingRowSet queryZy4Gzy(PagingQueryParam param, int xxh, String kmh, short xdh, short njh, short bjh,
			String tth) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<String, Object> tt = Tiku.set(xxh, kmh, xdh, njh, bjh, tth);
		if (tt != null) {
			for (Map<String, Object> xszy : Tiku.sorted(Data.where("zy_xszy", "ttid", tt.get("id"), "jzyzt", 1), "ksh")) {
				Map<String, Object> xs = Data.first("xs", "ksh", xszy.get("ksh"));
				rows.add(new Object[] { Data.str(xszy, "ksh"), xs == null ? null : Data.str(xs, "xm"),
						Data.time(xszy, "tjsj"), Data.shortv(xszy, "pgzt"), Data.time(xszy, "pgsj") });
			}
		}
		return Tiku.page(GZY_COLS, rows, param);
	}

	public List<Zy_Xszymx> getXszy4Gzy(Integer xxh, String kmh, Short xdh, Short njh, Short bjh, String tth, String ksh)
			throws Exception {
		return answers(xxh, kmh, xdh, njh, bjh, tth, ksh);
	}

	/**
	 * The teacher's score of a question (the sum of its sub-questions' scores) and marks on the photo
	 * (none when pz has at most one byte); the homework counts as marked once every question has a
	 * score.
	 */
	public void doSaveXszymx4Gzy(String ksh, Integer xxh, String kmh, Short xdh, Short njh, Short bjh, String tth,
			String sth, Double[] cjs, byte[] pz) throws Exception {
		Map<String, Object> tt = Tiku.set(xxh, kmh, xdh, njh, bjh, tth);
		if (tt == null) {
			throw new Exception("作业不存在:" + tth);
		}
		String ttid = Data.str(tt, "id");
		Map<String, Object> zyt = Data.first("zy_zyt", "ttid", ttid, "sth", sth);
		if (zyt == null) {
			throw new Exception("作业中没有此题:" + sth);
		}
		double cj = 0;
		for (Double c : cjs == null ? new Double[0] : cjs) {
			cj += c == null ? 0 : c;
		}
		Map<String, Object> mx = Data.first("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth);
		if (mx == null) {
			mx = Data.insert("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth, "lx", 0);
		}
		mx.put("cj", cj);
		if (Data.integer(mx, "lx") != Zy_Xszymx.LX_YT) {
			mx.put("lx", cj < Data.dbl(zyt, "fz") ? Zy_Xszymx.LX_CT : Zy_Xszymx.LX_PT);
		}
		if (pz != null && pz.length > 1) {
			mx.put("pz", pz);
		} else {
			mx.remove("pz");
		}
		boolean allScored = true;
		for (Map<String, Object> q : Data.where("zy_zyt", "ttid", ttid)) {
			Map<String, Object> a = Data.first("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", q.get("sth"));
			allScored &= a != null && a.get("cj") != null;
		}
		Map<String, Object> xszy = Data.first("zy_xszy", "ttid", ttid, "ksh", ksh);
		if (xszy == null) {
			xszy = Data.insert("zy_xszy", "ttid", ttid, "ksh", ksh, "jzyzt", 0);
		}
		xszy.put("pgzt", allScored ? 1 : 0);
		xszy.put("pgsj", new Timestamp(System.currentTimeMillis()).toString());
	}

	// ---- data ----

	/** the sets of a class and subject, the newest first */
	private static List<Map<String, Object>> sets(Object xxh, String kmh, short xdh, short njh, short bjh) {
		List<Map<String, Object>> sets = Tiku.sorted(
				Data.where("zy_zytt", "xxh", xxh, "kmh", kmh, "xdh", xdh, "njh", njh, "bjh", bjh), "bzsj");
		Collections.reverse(sets);
		return sets;
	}

	private static Zy_Zytt zytt(Map<String, Object> tt) {
		Zy_Zytt zytt = new Zy_Zytt(Data.integer(tt, "xxh"), Data.shortv(tt, "xdh"), Data.shortv(tt, "njh"),
				Data.shortv(tt, "bjh"), Data.str(tt, "kmh"), Data.str(tt, "tth"));
		String ttid = Data.str(tt, "id");
		zytt.setId(ttid);
		zytt.setMc(Data.str(tt, "mc"));
		zytt.setCjr(Data.str(tt, "cjr"));
		zytt.setXgr(Data.str(tt, "xgr"));
		zytt.setBzsj(date(tt, "bzsj"));
		zytt.setWcsj(date(tt, "wcsj"));
		zytt.setJffs(Data.shortv(tt, "jffs"));
		zytt.setQzc(Data.str(tt, "qzc"));
		zytt.setLb(Data.shortv(tt, "lb"));
		zytt.setBzfs(Data.shortv(tt, "bzfs"));
		zytt.setZt(Data.shortv(tt, "zt"));
		List<Map<String, Object>> zyts = Data.where("zy_zyt", "ttid", ttid);
		double fz = 0;
		for (Map<String, Object> zyt : zyts) {
			fz += Data.dbl(zyt, "fz");
		}
		zytt.setSts(zyts.size());
		zytt.setFz(fz);
		return zytt;
	}

	/** a student's answers to the questions of a set, in their order */
	private static List<Zy_Xszymx> answers(Integer xxh, String kmh, Short xdh, Short njh, Short bjh, String tth,
			String ksh) throws Exception {
		Map<String, Object> tt = Tiku.set(xxh, kmh, xdh, njh, bjh, tth);
		if (tt == null) {
			throw new Exception("作业不存在:" + tth);
		}
		String ttid = Data.str(tt, "id");
		Map<String, Object> xs = Data.first("xs", "ksh", ksh);
		List<Zy_Xszymx> list = new ArrayList<Zy_Xszymx>();
		for (Map<String, Object> zyt : Tiku.sorted(Data.where("zy_zyt", "ttid", ttid), "xh")) {
			String sth = Data.str(zyt, "sth");
			Map<String, Object> st = Tiku.question(sth);
			Map<String, Object> a = Data.first("zy_xszymx", "ttid", ttid, "ksh", ksh, "sth", sth);
			Zy_Xszymx mx = new Zy_Xszymx(tth, xxh, xdh, njh, bjh, kmh, Data.shortv(zyt, "xh"), ksh);
			mx.setSth(sth);
			mx.setKsxm(xs == null ? null : Data.str(xs, "xm"));
			mx.setZxks(Data.shortv(st, "zxks"));
			mx.setSfzmt(Data.shortv(st, "sfzmt"));
			mx.setXts(Data.shortv(st, "xts"));
			boolean scored = a != null && a.get("cj") != null;
			mx.setCj(scored ? Data.dbl(a, "cj") : null);
			mx.setPgzt((short) (scored ? 1 : 0));
			if (a != null) {
				mx.setDa(Data.str(a, "da"));
				mx.setLx(Data.shortv(a, "lx"));
				if (a.get("zp") != null || a.get("zpfile") != null) {
					mx.setImgpath(ttid + "/" + sth + "/" + ksh);
				}
				if (a.get("pz") instanceof byte[]) {
					mx.setPz((byte[]) a.get("pz"));
				}
			}
			list.add(mx);
		}
		return list;
	}

	/** a student's score of a set: 未交 until handed in, else the sum of the scored answers */
	private static String score(String ttid, String ksh) {
		if (Data.first("zy_xszy", "ttid", ttid, "ksh", ksh, "jzyzt", 1) == null) {
			return "未交";
		}
		double sum = 0;
		for (Map<String, Object> a : Data.where("zy_xszymx", "ttid", ttid, "ksh", ksh)) {
			sum += Data.dbl(a, "cj");
		}
		return sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum);
	}

	private static Date date(Map<String, Object> row, String column) {
		Timestamp t = Data.time(row, column);
		return t == null ? null : new Date(t.getTime());
	}

	private static String time(java.util.Date d) {
		return d == null ? null : new Timestamp(d.getTime()).toString();
	}
}
