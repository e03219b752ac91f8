package server.jsfx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.XxStsData;
import com.dortavo.znfx.xscx.shared.model.Ttest;
import com.dortavo.znfx.xscx.shared.model.Txx;

import server.Data;

/**
 * Stand-in for the school server: exam quality analysis for the education bureau (考试质量分析). The
 * seed data has one region, so every school belongs to the bureau user's region (jyj.sxh). The
 * rules are those of {@link Cj}; 超均率 (cjl) is a school's average over the region's, less one.
 */
public class MKsXkCxServiceImpl implements MKsXkCxService {

	/**
	 * the newest size exams (each testh once); only published ones (kszt 1) unless all; of one
	 * stage unless xdh is -1; with subject kmh unless it is null
	 */
	@Override
	public List<Ttest> getUserKfTests(String userid, String kmh, short xdh, boolean all, int size) throws Exception {
		Map<Integer, Map<String, Object>> exams = new LinkedHashMap<Integer, Map<String, Object>>();
		for (Map<String, Object> ks : Data.rows("ks")) {
			int testh = Data.integer(ks, "testh");
			if (exams.containsKey(testh) || (!all && Data.integer(ks, "kszt") != 1)
					|| (xdh != -1 && Data.integer(ks, "xdh") != xdh)
					|| (kmh != null && Data.first("ks_km", "testh", testh, "kmh", kmh) == null)) {
				continue;
			}
			exams.put(testh, ks);
		}
		List<Ttest> list = new ArrayList<Ttest>();
		for (Map<String, Object> ks : Cj.newestFirst(new ArrayList<Map<String, Object>>(exams.values()), size)) {
			Ttest t = new Ttest();
			t.setTesth(Data.integer(ks, "testh"));
			t.setMc(Data.str(ks, "mc"));
			t.setXdh(Data.shortv(ks, "xdh"));
			t.setNjh(Data.shortv(ks, "njh"));
			list.add(t);
		}
		return list;
	}

	/** the total ("00", when hasZf) and the exam's subjects (when hasKm), only kmh unless null */
	@Override
	public List<Vkscj> getUserVkscj(int testh, boolean hasZf, boolean hasKm, String kmh) throws Exception {
		List<Vkscj> list = new ArrayList<Vkscj>();
		if (hasZf && (kmh == null || Cj.ZF_KMH.equals(kmh)) && !Cj.kms(testh).isEmpty()) {
			list.add(vkscj(testh, Cj.ZF_KMH));
		}
		if (hasKm) {
			for (Map<String, Object> r : Cj.kms(testh)) {
				if (kmh == null || kmh.equals(Data.str(r, "kmh"))) {
					list.add(vkscj(testh, Data.str(r, "kmh")));
				}
			}
		}
		return list;
	}

	private static Vkscj vkscj(int testh, String kmh) {
		Vkscj v = new Vkscj();
		v.setTesth(testh);
		v.setKmh(kmh);
		v.setMc(Cj.kmmc(kmh));
		return v;
	}

	/**
	 * [0] the region's row, [1] one row per school that took the exam subject, [2] the rows of the
	 * districts (none in the seed data): average, excellent and pass rates, 超均率, standard deviation
	 */
	@Override
	public List[] queryStsData(Vkscj kscj, short sxh, short qxh) throws Exception {
		int testh = kscj.getTesth();
		String kmh = kscj.getKmh();
		double mf = Cj.mf(testh, kmh);
		List<Double> all = new ArrayList<Double>();
		Map<Map<String, Object>, List<Double>> schools = new LinkedHashMap<Map<String, Object>, List<Double>>();
		for (Map<String, Object> xx : Data.rows("xx")) {
			List<Double> s = new ArrayList<Double>();
			for (Map<String, Object> xs : Data.where("xs", "xxh", xx.get("xxh"))) {
				Double score = Cj.score(testh, Data.str(xs, "ksh"), kmh);
				if (score != null) {
					s.add(score);
				}
			}
			if (!s.isEmpty()) {
				schools.put(xx, s);
				all.addAll(s);
			}
		}
		double avg = Cj.avg(all);
		Map<String, Object> region = Data.first("jyj", "sxh", sxh);
		List<XxStsData> sx = new ArrayList<XxStsData>();
		if (!all.isEmpty()) {
			sx.add(sts(sxh, region == null ? "全区域" : Data.str(region, "sxmc"), all, mf, avg));
		}
		List<XxStsData> xxs = new ArrayList<XxStsData>();
		for (Map.Entry<Map<String, Object>, List<Double>> e : schools.entrySet()) {
			xxs.add(sts(Data.integer(e.getKey(), "xxh"), Data.str(e.getKey(), "mc"), e.getValue(), mf, avg));
		}
		return new List[] { sx, xxs, new ArrayList<XxStsData>() };
	}

	private static XxStsData sts(int xxh, String mc, List<Double> s, double mf, double regionAvg) {
		Txx xx = new Txx();
		xx.setXxh(xxh);
		xx.setMc(mc);
		XxStsData d = new XxStsData();
		d.setXx(xx);
		d.setPjf(Cj.r2(Cj.avg(s)));
		d.setYxl(Cj.r4(Cj.yxl(s, mf)));
		d.setJgl(Cj.r4(Cj.jgl(s, mf)));
		d.setCjl(Cj.r4(regionAvg == 0 ? 0 : Cj.avg(s) / regionAvg - 1));
		d.setBzc(Cj.r2(Cj.bzc(s)));
		return d;
	}
}
