package server.ctb;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: the calls of RkjscxService that the teacher's class error
 * questions make (the questions of an exam with class statistics, the students who lost marks on
 * one), over the data that CtbData describes. The other calls are not served here.
 */
public class RkjscxServiceImpl implements RkjscxService {

	public List<Vrkkm> getRkkmList(String userId, String kmh, int size) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.getRkkmList");
	}

	public List<Vrkkm> getRkkmList(String userId, int testh, String kmh) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.getRkkmList");
	}

	public List<Vrkkmbj> getRkkmbjList(String userId, String kmh) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.getRkkmbjList");
	}

	public List<Vrkbj> getRkbjList(String jsid) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.getRkbjList");
	}

	public ListWrap[] queryPmFdFb(int testh, String kmh, double mf, int xxh, short bjh, List<Double> vFsd) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.queryPmFdFb");
	}

	public List<RkjsKgxzl> queryKgxzl_M(int testh, String kmh, int xxh, short bjh) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.queryKgxzl_M");
	}

	public List<DataKmZsk> queryXkTxfx(int testh, String kmh, int xxh, short bjh) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.queryXkTxfx");
	}

	public List<DataKmZsd> queryXkZsdfx(int testh, String kmh, int xxh, short bjh) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.queryXkZsdfx");
	}

	/** the questions of an exam subject with the statistics of a class */
	public List<DataKmSt> queryXkStfx_M(int testh, String kmh, int xxh, short bjh) throws Exception {
		List<DataKmSt> l = new ArrayList<DataKmSt>();
		for (Map<String, Object> st : Data.where("ks_st", "testh", testh, "kmh", kmh)) {
			l.add(CtbData.toKmSt(st, null, xxh, bjh));
		}
		return l;
	}

	/** the students of a class who took a question: [ksh, name, score, score rate] */
	public ListWrap<Object[]> queryCtjMx(int testh, String kmh, String dth, String xth, int xxh, short bjh, double mf)
			throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		Map<String, Object> st = CtbData.question(testh, kmh, Integer.parseInt(xth));
		if (st != null) {
			for (Map<String, Object> cj : CtbData.scores(st, xxh, bjh)) {
				Map<String, Object> xs = CtbData.student(Data.str(cj, "ksh"));
				rows.add(new Object[] { Data.str(cj, "ksh"), Data.str(xs, "xm"), CtbData.text(Data.dbl(cj, "df")),
						CtbData.round2(Data.dbl(cj, "df") / mf) });
			}
		}
		ListWrap<Object[]> w = new ListWrap<Object[]>();
		w.setList(rows);
		return w;
	}

	public List<DataKmZf> queryRkbjZz(int xxh, String kmh, short njh, short bjh) throws Exception {
		throw new UnsupportedOperationException("RkjscxService.queryRkbjZz");
	}

}
