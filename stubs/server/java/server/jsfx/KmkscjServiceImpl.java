package server.jsfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dortavo.znfx.rkjs.server.Kmkscj;
import com.dortavo.znfx.rkjs.server.KmkscjService;

import server.Data;

/**
 * Stand-in for the school server: a class's scores in one exam subject (成绩册). The total is the
 * student's score (cj); the objective part is the sum of the objective questions (ks_st, ks_st_cj)
 * and the subjective part the rest. The student shows under the exam number (ks_kh).
 */
public class KmkscjServiceImpl implements KmkscjService {

	@Override
	public List<Kmkscj> queryKsCjmx(int testh, String kmh, int xxh, short xdh, short njh, short bjh)
			throws Exception {
		List<Map<String, Object>> objective = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : Cj.questions(testh, kmh)) {
			if (Boolean.TRUE.equals(q.get("kg"))) {
				objective.add(q);
			}
		}
		List<Kmkscj> list = new ArrayList<Kmkscj>();
		for (Map<String, Object> xs : Cj.takers(testh, xxh, njh, bjh)) {
			String ksh = Data.str(xs, "ksh");
			Double zf = Cj.score(testh, ksh, kmh);
			if (zf == null) {
				continue;
			}
			double kgf = 0;
			for (Map<String, Object> q : objective) {
				Double s = Cj.questionScore(testh, kmh, ksh, Data.integer(q, "xth"));
				kgf += s == null ? 0 : s;
			}
			Kmkscj cj = new Kmkscj();
			cj.setKsh(Cj.kh(testh, ksh));
			cj.setXm(Data.str(xs, "xm"));
			cj.setKmzf(zf);
			cj.setKmkgf(kgf);
			cj.setKmzgf(zf - kgf);
			list.add(cj);
		}
		return list;
	}
}
