package server.ctb;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Data;
import server.SchoolServer;

/**
 * Stand-in for the school server: the student's error book (错题本) over the data that CtbData
 * describes. Arguments are taken in the order the app passes them, which is not always the order
 * the interface names them (noted at each method). An own photo is answered by
 * GET .../res.do?rt=ctzp&id=<error id>.
 */
public class XsCtjServiceImpl implements XsCtjService {

	public XsCtjServiceImpl() {
		SchoolServer.registerResource("ctzp", params -> {
			Map<String, Object> ct = Data.first("ctj", "id", params.get("id"));
			return ct == null ? null : (byte[]) ct.get("pic");
		});
	}

	public int deleteCtj(String ctjId) throws Exception {
		Map<String, Object> ct = Data.first("ctj", "id", ctjId);
		if (ct == null || Boolean.TRUE.equals(ct.get("sc"))) {
			return 0;
		}
		if (Data.integer(ct, "lylb") == 1) {
			// an exam error is kept as deleted, so that it is not made again from the exam
			ct.put("sc", Boolean.TRUE);
			return 1;
		}
		return Data.delete("ctj", "id", ctjId);
	}

	public int deleteCwlx(String cwlxId) throws Exception {
		return Data.delete("cwlx", "id", cwlxId);
	}

	public int deleteCtly(String ctlyId) throws Exception {
		return Data.delete("ctly", "id", ctlyId);
	}

	/**
	 * Saves an error: one without id is a new error of the student (an own photo, lylb 3, unless
	 * the error names its source kind); one with id changes its memo, level, type and mastery, and,
	 * for an own photo, its subject, source, question number and photo.
	 */
	public int doSaveCtzp(Ts_Ctj ctj) throws Exception {
		if (ctj.getId() == null) {
			if (ctj.getKsh() == null || ctj.getKmh() == null) {
				throw new Exception("错题缺少考生或科目");
			}
			String id = UUID.randomUUID().toString();
			Map<String, Object> r = Data.insert("ctj", "id", id, "ksh", ctj.getKsh(), "lylb",
					(int) (ctj.getLylb() == 0 ? 3 : ctj.getLylb()), "cjsj", CtbData.now());
			setOwn(r, ctj);
			setTags(r, ctj);
			return 1;
		}
		Map<String, Object> r = Data.first("ctj", "id", ctj.getId());
		if (r == null || Boolean.TRUE.equals(r.get("sc"))) {
			throw new Exception("该错题已不存在");
		}
		if (Data.integer(r, "lylb") == 3) {
			setOwn(r, ctj);
		}
		setTags(r, ctj);
		return 1;
	}

	private static void setOwn(Map<String, Object> r, Ts_Ctj ctj) {
		r.put("kmh", ctj.getKmh());
		r.put("lyh", ctj.getLyh());
		r.put("sth", ctj.getSth());
		r.put("sjtm", ctj.getSjtm());
		if (ctj.getDtkPic() != null) {
			r.put("pic", ctj.getDtkPic());
			r.put("dtk", "res.do?rt=ctzp&id=" + r.get("id"));
		}
	}

	private static void setTags(Map<String, Object> r, Ts_Ctj ctj) {
		r.put("memo", ctj.getMemo());
		r.put("cwjb", (int) ctj.getCwjb());
		r.put("cwlx", ctj.getCwlx());
		r.put("zwzt", (int) ctj.getZwzt());
	}

	/** the app passes (ksh, source name) */
	public int doAddCtly(String ksh, String mc) throws Exception {
		Data.insert("ctly", "id", UUID.randomUUID().toString(), "ksh", ksh, "mc", mc, "cjsj", CtbData.now());
		return 1;
	}

	/** the app passes (kmh, ksh, type name) */
	public int doAddCwlx(String kmh, String ksh, String mc) throws Exception {
		Data.insert("cwlx", "id", UUID.randomUUID().toString(), "ksh", ksh, "kmh", kmh, "mc", mc, "cjsj",
				CtbData.now());
		return 1;
	}

	/**
	 * The app passes (ksh, kmh, -, source kind lylb, source testh, type id, mastery zwzt, level cwjb,
	 * knowledge point zsdh, -); null does not filter.
	 */
	public List<Ts_Ctj> queryCtjList(String ksh, String kmh, Short nj, Short lylb, String lyh, String cwlx,
			Short zwzt, Short cwjb, String zsdh, String cwkssj) throws Exception {
		List<Ts_Ctj> l = new ArrayList<Ts_Ctj>();
		for (Map<String, Object> r : CtbData.errors(ksh, kmh)) {
			if ((lylb == null || Data.same(lylb, r.get("lylb"))) && (lyh == null || lyh.equals(r.get("lyh")))
					&& (cwlx == null || cwlx.equals(r.get("cwlx"))) && (zwzt == null || Data.same(zwzt, r.get("zwzt")))
					&& (cwjb == null || Data.same(cwjb, r.get("cwjb")))
					&& (zsdh == null || CtbData.knowledgePoints(r).contains(zsdh))) {
				l.add(CtbData.toCtj(r));
			}
		}
		return l;
	}

	public Ts_Ctj queryCtjDfl(Ts_Ctj ctj) throws Exception {
		Map<String, Object> r = Data.first("ctj", "id", ctj.getId());
		return r == null ? ctj : CtbData.toCtj(r);
	}

	public List<Ts_Ctly> queryCtly(String ksh) throws Exception {
		List<Ts_Ctly> l = new ArrayList<Ts_Ctly>();
		for (Map<String, Object> r : Data.where("ctly", "ksh", ksh)) {
			Ts_Ctly c = new Ts_Ctly();
			c.setId(Data.str(r, "id"));
			c.setMc(Data.str(r, "mc"));
			c.setCjsj(Data.time(r, "cjsj"));
			l.add(c);
		}
		return l;
	}

	/** the app passes (kmh, ksh) */
	public List<Ts_Cwlx> queryCwlx(String kmh, String ksh) throws Exception {
		List<Ts_Cwlx> l = new ArrayList<Ts_Cwlx>();
		for (Map<String, Object> r : Data.where("cwlx", "ksh", ksh, "kmh", kmh)) {
			Ts_Cwlx c = new Ts_Cwlx();
			c.setId(Data.str(r, "id"));
			c.setMc(Data.str(r, "mc"));
			c.setCjsj(Data.time(r, "cjsj"));
			l.add(c);
		}
		return l;
	}

	public int doBjCtzwzt(List<Ts_Ctj> losCtj) throws Exception {
		int n = 0;
		for (Ts_Ctj c : losCtj) {
			Map<String, Object> r = Data.first("ctj", "id", c.getId());
			if (r != null && !Boolean.TRUE.equals(r.get("sc"))) {
				r.put("zwzt", (int) c.getZwzt());
				n++;
			}
		}
		return n;
	}

	/** an exam error outside the stage xdh (0: any) is left out */
	private static boolean inStage(Map<String, Object> r, short xdh) {
		return Data.integer(r, "lylb") != 1 || CtbData.inStage(Integer.parseInt(Data.str(r, "lyh")), xdh);
	}

	/** the errors of a knowledge point; the app passes (kmh, ksh, xdh, zsdh) */
	public List<Ts_Ctj> queryCtj_zsdxt(String kmh, String ksh, short xdh, String zsdh) throws Exception {
		List<Ts_Ctj> l = new ArrayList<Ts_Ctj>();
		for (Map<String, Object> r : CtbData.errors(ksh, kmh)) {
			if (inStage(r, xdh) && CtbData.knowledgePoints(r).contains(zsdh)) {
				l.add(CtbData.toCtj(r));
			}
		}
		return l;
	}

	/**
	 * Per knowledge point of the errors: the number of errors and the student's average score rate on
	 * them (own photos have none); the app passes (kmh, ksh, xdh, -, -).
	 */
	public List<Ts_Ctzsd> queryCtj_Zsdtj(String kmh, String ksh, short xdh, short zspx, short lx) throws Exception {
		Map<String, List<Ts_Ctj>> byZsd = new LinkedHashMap<String, List<Ts_Ctj>>();
		for (Map<String, Object> r : CtbData.errors(ksh, kmh)) {
			if (!inStage(r, xdh)) {
				continue;
			}
			for (String zsdh : CtbData.knowledgePoints(r)) {
				byZsd.computeIfAbsent(zsdh, k -> new ArrayList<Ts_Ctj>()).add(CtbData.toCtj(r));
			}
		}
		List<Ts_Ctzsd> l = new ArrayList<Ts_Ctzsd>();
		for (Map.Entry<String, List<Ts_Ctj>> e : byZsd.entrySet()) {
			double sum = 0;
			for (Ts_Ctj c : e.getValue()) {
				sum += c.getDfl();
			}
			Ts_Ctzsd z = new Ts_Ctzsd();
			z.setKeyid(e.getKey());
			z.setKeyjc(e.getKey());
			z.setKmh(kmh);
			z.setXdh(xdh);
			z.setDfl(CtbData.round2(sum / e.getValue().size()));
			z.setXts(e.getValue().size());
			l.add(z);
		}
		return l;
	}

	/**
	 * The errors of a mastery state (1 mastered, else not yet mastered) and a level (0: any), the lowest
	 * score rate first; the app passes (ksh, kmh, xdh, zwzt, cwjb, -).
	 */
	public List<Ts_Ctj> queryCtj_Xtpx(String ksh, String kmh, short xdh, short zwzt, short cwjb, List<Integer> ids)
			throws Exception {
		List<Ts_Ctj> l = new ArrayList<Ts_Ctj>();
		for (Map<String, Object> r : CtbData.errors(ksh, kmh)) {
			boolean mastered = Data.integer(r, "zwzt") == 1;
			if (inStage(r, xdh) && mastered == (zwzt == 1) && (cwjb == 0 || Data.integer(r, "cwjb") == cwjb)) {
				l.add(CtbData.toCtj(r));
			}
		}
		l.sort((a, b) -> Double.compare(a.getDfl(), b.getDfl()));
		return l;
	}

	public List<Integer> checkGenCtjAndRet(String ksh, String kmh, short bj, List<Integer> lsCtj) throws Exception {
		return CtbData.generate(ksh, kmh);
	}

	private static boolean inMonth(Map<String, Object> r, int nd, int yf) {
		String cjsj = Data.str(r, "cjsj");
		return cjsj != null && cjsj.startsWith(String.format("%04d-%02d", nd, yf));
	}

	public int queryCtjNumByMonth(String ksh, String kmh, int nd, int yf) throws Exception {
		int n = 0;
		for (Map<String, Object> r : CtbData.errors(ksh, kmh)) {
			n += inMonth(r, nd, yf) ? 1 : 0;
		}
		return n;
	}

	/** per knowledge point of the errors added in a month: mc, and wzw / yzw / djq by mastery */
	public List<Map<String, Object>> queryZsdCtByMonth(String ksh, String kmh, int nd, int yf) throws Exception {
		Map<String, Map<String, Object>> byZsd = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> r : CtbData.errors(ksh, kmh)) {
			if (!inMonth(r, nd, yf)) {
				continue;
			}
			for (String zsdh : CtbData.knowledgePoints(r)) {
				Map<String, Object> m = byZsd.computeIfAbsent(zsdh, k -> {
					Map<String, Object> n = new HashMap<String, Object>();
					n.put("zsdh", k);
					n.put("mc", k);
					n.put("wzw", 0);
					n.put("yzw", 0);
					n.put("djq", 0);
					return n;
				});
				String key = new String[] { "wzw", "yzw", "djq" }[Data.integer(r, "zwzt")];
				m.put(key, (Integer) m.get(key) + 1);
			}
		}
		return new ArrayList<Map<String, Object>>(byZsd.values());
	}

	/** the groups (maps of the key columns) that an error counts in */
	private interface Key {
		List<Map<String, Object>> of(Map<String, Object> error);
	}

	/** counts the errors by group; each group is a map of its key columns and num */
	private static List<Map<String, Object>> count(String ksh, String kmh, Key key) {
		Map<Map<String, Object>, Integer> n = new LinkedHashMap<Map<String, Object>, Integer>();
		for (Map<String, Object> r : CtbData.errors(ksh, kmh)) {
			for (Map<String, Object> k : key.of(r)) {
				n.merge(k, 1, Integer::sum);
			}
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Map<String, Object>, Integer> e : n.entrySet()) {
			HashMap<String, Object> m = new HashMap<String, Object>(e.getKey());
			m.put("num", e.getValue());
			l.add(m);
		}
		return l;
	}

	/** one group of the key columns given as column, value, ... */
	private static List<Map<String, Object>> group(Object... columnValues) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i + 1 < columnValues.length; i += 2) {
			m.put((String) columnValues[i], columnValues[i + 1]);
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		l.add(m);
		return l;
	}

	public List<Map<String, Object>> queryCtjNumByZsd(String ksh, String kmh, Short vNj) throws Exception {
		return count(ksh, kmh, r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (String zsdh : CtbData.knowledgePoints(r)) {
				l.addAll(group("zsdh", zsdh, "mc", zsdh));
			}
			return l;
		});
	}

	public List<Map<String, Object>> queryCtjNumByCwlx(String ksh, String kmh, Short vNj) throws Exception {
		return count(ksh, kmh, r -> {
			Map<String, Object> lx = r.get("cwlx") == null ? null : Data.first("cwlx", "id", r.get("cwlx"));
			return lx == null ? new ArrayList<Map<String, Object>>() : group("id", lx.get("id"), "mc", lx.get("mc"));
		});
	}

	public List<Map<String, Object>> queryCtjNumByCwjb(String ksh, String kmh, Short vNj) throws Exception {
		return count(ksh, kmh, r -> group("cwjb", r.get("cwjb")));
	}

	public List<Map<String, Object>> queryCtjNumByTest(String ksh, String kmh, Short vNj) throws Exception {
		return count(ksh, kmh, r -> Data.integer(r, "lylb") != 1 ? new ArrayList<Map<String, Object>>()
				: group("testh", Data.str(r, "lyh"), "mc", Data.str(CtbData.exam(Integer.parseInt(Data.str(r, "lyh"))), "mc")));
	}

	public List<Map<String, Object>> queryCtjNumByZwzt(String ksh, String kmh, Short vNj) throws Exception {
		return count(ksh, kmh, r -> group("zwzt", r.get("zwzt")));
	}
}
