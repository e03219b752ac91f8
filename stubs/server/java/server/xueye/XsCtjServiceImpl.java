package server.xueye;

import static server.xueye.XueyeData.round;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * XsCtjService of the stand-in, for the 学业 tab's error statistics (易错题集): the errors of a
 * student's exams are the exam questions the student lost points on (ks_st_cj below the question's
 * full mark), grouped by knowledge point. Each argument is taken as the callers pass it (subject first,
 * then the student). The error-book calls answer "服务器没有实现".
 */
@SuppressWarnings("unchecked")
public class XsCtjServiceImpl implements XsCtjService {

	/** per knowledge point of the subject: the score rate on the student's wrong questions and their number */
	@Override
	public List<Ts_Ctzsd> queryCtj_Zsdtj(String xh, String kmh, short nj, short zspx, short lx) throws Exception {
		// the callers pass the subject first, then the student
		String kmhArg = xh;
		String ksh = kmh;
		Map<String, Ts_Ctzsd> points = new LinkedHashMap<String, Ts_Ctzsd>();
		Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
		for (Object[] e : errors(kmhArg, ksh, nj, null)) {
			Map<String, Object> q = (Map<String, Object>) e[1];
			for (String zsdh : XueyeData.zsdOf(q)) {
				Ts_Ctzsd t = points.get(zsdh);
				if (t == null) {
					t = new Ts_Ctzsd();
					t.setKeyid(zsdh);
					t.setKeyjc(XueyeData.zsdNames(zsdh)[1]);
					t.setKmh(kmhArg);
					t.setXdh(Data.shortv((Map<String, Object>) e[0], "xdh"));
					points.put(zsdh, t);
					sums.put(zsdh, new double[2]);
				}
				t.setXts(t.getXts() + 1);
				sums.get(zsdh)[0] += Data.dbl((Map<String, Object>) e[2], "cj");
				sums.get(zsdh)[1] += Data.dbl(q, "mf");
			}
		}
		for (Map.Entry<String, Ts_Ctzsd> p : points.entrySet()) {
			double[] sum = sums.get(p.getKey());
			p.getValue().setDfl(round(sum[0] / sum[1], 4));
		}
		return new ArrayList<Ts_Ctzsd>(points.values());
	}

	/** the student's wrong exam questions of one knowledge point */
	@Override
	public List<Ts_Ctj> queryCtj_zsdxt(String vXsxm, String vKmh, short nj, String xt) throws Exception {
		// the callers pass the subject first, then the student, the stage and the knowledge point
		String kmh = vXsxm;
		String ksh = vKmh;
		List<Ts_Ctj> list = new ArrayList<Ts_Ctj>();
		for (Object[] e : errors(kmh, ksh, nj, xt)) {
			Map<String, Object> ks = (Map<String, Object>) e[0];
			Map<String, Object> q = (Map<String, Object>) e[1];
			Map<String, Object> s = (Map<String, Object>) e[2];
			int testh = Data.integer(ks, "testh");
			int xth = Data.integer(q, "xth");
			double mf = Data.dbl(q, "mf");
			Ts_Ctj ct = new Ts_Ctj();
			ct.setId(testh + "_" + kmh + "_" + xth + "_" + ksh);
			ct.setKsh(ksh);
			ct.setKmh(kmh);
			ct.setLylb((short) 1);
			ct.setLyh(String.valueOf(testh));
			ct.setTestmc(Data.str(ks, "mc"));
			ct.setTestjc(Data.str(ks, "mc"));
			ct.setSjtm(String.valueOf(xth));
			ct.setSth(String.valueOf(xth));
			ct.setTk_sth(Data.str(q, "sth"));
			ct.setKgt((short) (Boolean.TRUE.equals(q.get("kg")) ? 1 : 0));
			ct.setZdda(Data.str(s, "da"));
			ct.setBzda(Data.str(q, "da"));
			ct.setDfl(round(Data.dbl(s, "cj") / mf, 4));
			ct.setBdfl(round(XueyeData.classQuestionAverage(testh, kmh, ksh, xth) / mf, 4));
			ct.setZwzt((short) 0);
			list.add(ct);
		}
		return list;
	}

	/**
	 * [exam, question, score] of each question of the subject that the student lost points on, in
	 * exams of the stage xdh (0: all), oldest exam first; zsdh not null keeps those of that point
	 */
	private static List<Object[]> errors(String kmh, String ksh, short xdh, String zsdh) {
		List<Object[]> errors = new ArrayList<Object[]>();
		for (Object[] e : XueyeData.studentQuestions(ksh, kmh, xdh)) {
			Map<String, Object> q = (Map<String, Object>) e[1];
			if (Data.dbl((Map<String, Object>) e[2], "cj") < Data.dbl(q, "mf")
					&& (zsdh == null || XueyeData.zsdOf(q).contains(zsdh))) {
				errors.add(e);
			}
		}
		return errors;
	}

	private static UnsupportedOperationException none(String method) {
		return new UnsupportedOperationException("服务器没有实现: XsCtjService." + method);
	}

	@Override
	public int deleteCtj(String ctjId) throws Exception {
		throw none("deleteCtj");
	}

	@Override
	public int deleteCwlx(String cwlxId) throws Exception {
		throw none("deleteCwlx");
	}

	@Override
	public int deleteCtly(String ctlyId) throws Exception {
		throw none("deleteCtly");
	}

	@Override
	public int doSaveCtzp(Ts_Ctj ctj) throws Exception {
		throw none("doSaveCtzp");
	}

	@Override
	public int doAddCtly(String ctlyId, String ctlyMc) throws Exception {
		throw none("doAddCtly");
	}

	@Override
	public int doAddCwlx(String ksh, String kmh, String cwlx) throws Exception {
		throw none("doAddCwlx");
	}

	@Override
	public List<Ts_Ctj> queryCtjList(String ksh, String kmh, Short nj, Short xq, String zsd, String cwlx,
			Short zsdPx, Short cwjbPx, String cwly, String cwkssj) throws Exception {
		throw none("queryCtjList");
	}

	@Override
	public Ts_Ctj queryCtjDfl(Ts_Ctj ctj) throws Exception {
		throw none("queryCtjDfl");
	}

	@Override
	public List<Ts_Ctly> queryCtly(String ksh) throws Exception {
		throw none("queryCtly");
	}

	@Override
	public List<Ts_Cwlx> queryCwlx(String ksh, String kmh) throws Exception {
		throw none("queryCwlx");
	}

	@Override
	public int doBjCtzwzt(List<Ts_Ctj> losCtj) throws Exception {
		throw none("doBjCtzwzt");
	}

	@Override
	public List<Ts_Ctj> queryCtj_Xtpx(String loginShh, String vKmh, short vNj, short zspx, short lx,
			List<Integer> ids) throws Exception {
		throw none("queryCtj_Xtpx");
	}

	@Override
	public List<Integer> checkGenCtjAndRet(String xh, String kmh, short bj, List<Integer> lsCtj) throws Exception {
		throw none("checkGenCtjAndRet");
	}

	@Override
	public int queryCtjNumByMonth(String ksh, String kmh, int nd, int yf) throws Exception {
		throw none("queryCtjNumByMonth");
	}

	@Override
	public List<Map<String, Object>> queryZsdCtByMonth(String ksh, String kmh, int nd, int yf) throws Exception {
		throw none("queryZsdCtByMonth");
	}

	@Override
	public List<Map<String, Object>> queryCtjNumByZsd(String vKsh, String vKmh, Short vNj) throws Exception {
		throw none("queryCtjNumByZsd");
	}

	@Override
	public List<Map<String, Object>> queryCtjNumByCwlx(String ksh, String kmh, Short vNj) throws Exception {
		throw none("queryCtjNumByCwlx");
	}

	@Override
	public List<Map<String, Object>> queryCtjNumByCwjb(String ksh, String kmh, Short vNj) throws Exception {
		throw none("queryCtjNumByCwjb");
	}

	@Override
	public List<Map<String, Object>> queryCtjNumByTest(String ksh, String kmh, Short vNj) throws Exception {
		throw none("queryCtjNumByTest");
	}

	@Override
	public List<Map<String, Object>> queryCtjNumByZwzt(String ksh, String kmh, Short vNj) throws Exception {
		throw none("queryCtjNumByZwzt");
	}
}
