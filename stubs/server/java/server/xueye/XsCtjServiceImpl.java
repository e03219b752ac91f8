package server.xueye;

import static server.xueye.XueyeData.round;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * XsCtjService of the stand-in, for the 学业 tab's error statistics (易错题集): the errors of a
 * student's exams are the exam questions the student lost points on (ks_st_cj below the question's
 * full mark), grouped by knowledge point. Each argument is taken as the callers pass it (subject first,
 * then the student). The error-book calls answer "服务器没有实现".
 */
public class XsCtjServiceImpl implements XsCtjService {

	/** per knowledge point of the subject: the score rate on the student's wrong questions and their number */
	@Override
	public List<Ts_Ctzsd> queryCtj_Zsdtj(String xh, String kmh, short nj, short zspx, short lx) throws Exception {
		// the callers pass the subject first, then the student
		String kmhArg = xh;
		String ksh = kmh;
		List<Ts_Ctzsd> list = new ArrayList<Ts_Ctzsd>();
		for (Map<String, Object> zsd : Data.where("zsd", "kmh", kmhArg)) {
			String zsdh = Data.str(zsd, "zsdh");
			double cj = 0;
			double mf = 0;
			int n = 0;
			for (Object[] e : errors(kmhArg, ksh, nj, zsdh)) {
				cj += Data.dbl((Map<String, Object>) e[2], "cj");
				mf += Data.dbl((Map<String, Object>) e[1], "mf");
				n++;
			}
			if (n > 0) {
				Ts_Ctzsd t = new Ts_Ctzsd();
				t.setKeyid(zsdh);
				t.setKeyjc(Data.str(zsd, "jc"));
				t.setKmh(kmhArg);
				t.setXdh(Data.shortv(zsd, "xdh"));
				t.setDfl(round(cj / mf, 4));
				t.setXts(n);
				list.add(t);
			}
		}
		return list;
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

	/** [exam, question, score] of each question of the point that the student lost points on */
	private static List<Object[]> errors(String kmh, String ksh, short xdh, String zsdh) {
		List<Object[]> errors = new ArrayList<Object[]>();
		for (Map<String, Object> ks : XueyeData.examsOf(ksh, xdh)) {
			int testh = Data.integer(ks, "testh");
			for (Map<String, Object> q : XueyeData.questions(testh, kmh)) {
				Map<String, Object> s = XueyeData.questionScore(testh, kmh, ksh, Data.integer(q, "xth"));
				if (s != null && XueyeData.zsdOf(q).contains(zsdh) && Data.dbl(s, "cj") < Data.dbl(q, "mf")) {
					errors.add(new Object[] { ks, q, s });
				}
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
