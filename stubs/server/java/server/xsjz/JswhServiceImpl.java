package server.xsjz;

import com.dortavo.zntk.jbzl.client.service.JswhService;
import com.dortavo.zntk.jbzl.shared.model.B_Jc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: the textbooks a student's grade uses (table jc: xxh, xdh, njh,
 * kmh, jch, bbh, mc) and the syllabuses (考纲) of his school's stage (table kg: xxh, xdh, kmh, sxh
 * 省市号, nf 年份), for the remedial practice he sets himself.
 * <p>
 * Only the calls of the student/parent centre are here; the registered server.jszy.JswhServiceJs
 * adds the teacher's getUserJc.
 */
public abstract class JswhServiceImpl implements JswhService {

	/** the textbooks of the student's school and stage in grade njh (all grades when all) */
	@Override
	public List<B_Jc> getSxJcs(String ksh, short njh, boolean all) throws Exception {
		Map<String, Object> xs = student(ksh);
		List<B_Jc> list = new ArrayList<B_Jc>();
		for (Map<String, Object> r : Data.where("jc", "xxh", xs.get("xxh"), "xdh", xs.get("xdh"))) {
			if (!all && !Data.same(r.get("njh"), njh)) {
				continue;
			}
			B_Jc jc = new B_Jc();
			jc.setXd(Data.shortv(r, "xdh"));
			jc.setKmh(Data.str(r, "kmh"));
			jc.setJch(Data.str(r, "jch"));
			jc.setBbh(Data.str(r, "bbh"));
			jc.setMc(Data.str(r, "mc"));
			list.add(jc);
		}
		return list;
	}

	/** per subject of the student's school and stage: kmh, sxh (省市号) and nf (考纲年份) */
	@Override
	public List<Map<String, String>> getKgInfo(String ksh, short njh, boolean all) throws Exception {
		Map<String, Object> xs = student(ksh);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, Object> r : Data.where("kg", "xxh", xs.get("xxh"), "xdh", xs.get("xdh"))) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("kmh", Data.str(r, "kmh"));
			m.put("sxh", Data.str(r, "sxh"));
			m.put("nf", Data.str(r, "nf"));
			list.add(m);
		}
		return list;
	}

	private static Map<String, Object> student(String ksh) throws Exception {
		Map<String, Object> xs = Data.first("xs", "ksh", ksh);
		if (xs == null) {
			throw new Exception("找不到学生");
		}
		return xs;
	}
}
