package server.notices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.SchoolServer;

/**
 * Stand-in for the school server: res.do?rt=kspdf, a student's report of one subject of an exam
 * (testh, kmh, ksh; the class xxh/bjh) as a PDF computed from the scores: the score against the
 * full mark, the class's average and the student's rank in the class. No report (null) when the
 * student has no score in that subject. Registered by ScjpServiceImpl.
 */
public class KspdfResource implements SchoolServer.Resource {

	@Override
	public byte[] get(Map<String, String> params) throws Exception {
		int testh = Integer.parseInt(params.get("testh"));
		String kmh = params.get("kmh");
		String ksh = params.get("ksh");
		Map<String, Object> ks = Data.first("ks", "testh", testh);
		Map<String, Object> xs = Data.first("xs", "ksh", ksh);
		Map<String, Object> mine = Data.first("cj", "testh", testh, "ksh", ksh, "kmh", kmh);
		if (ks == null || xs == null || mine == null) {
			return null;
		}
		double score = Data.dbl(mine, "cj");
		double sum = 0;
		int n = 0, rank = 1;
		for (Map<String, Object> other : Data.where("xs", "xxh", xs.get("xxh"), "njh", xs.get("njh"), "bjh",
				xs.get("bjh"))) {
			Map<String, Object> cj = Data.first("cj", "testh", testh, "ksh", other.get("ksh"), "kmh", kmh);
			if (cj != null) {
				sum += Data.dbl(cj, "cj");
				n++;
				if (Data.dbl(cj, "cj") > score) {
					rank++;
				}
			}
		}
		Map<String, Object> km = Data.first("km", "kmh", kmh);
		Map<String, Object> kskm = Data.first("ks_km", "testh", testh, "kmh", kmh);
		List<String> lines = new ArrayList<String>();
		lines.add(Data.str(ks, "mc") + " " + (km == null ? kmh : Data.str(km, "mc")) + " 成绩报告");
		lines.add(Data.str(xs, "xm") + "  成绩 " + Pdf.num(score) + " / " + (kskm == null ? "" : Pdf.num(Data.dbl(kskm, "mf"))));
		lines.add("班级平均分 " + String.format("%.1f", sum / n) + "  班级名次 " + rank + " / " + n);
		return Pdf.lines(lines);
	}
}
