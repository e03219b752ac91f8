package server.notices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.dortavo.znfx.rkjs.client.service.ScjpService;

import server.Data;
import server.SchoolServer;

/**
 * Stand-in for the school server: a teacher's commentary report (讲评报告) of one class in one
 * subject of an exam, as a PDF computed from the scores (table cj): every student's score from
 * the highest, the class average, the highest and the lowest score. It also serves the students'
 * reports of a subject (res.do?rt=kspdf, KspdfResource).
 */
public class ScjpServiceImpl implements ScjpService {

	public ScjpServiceImpl() {
		// a student's report of a subject (XiaoxiToXyFengXiActivity's 讲评报告)
		SchoolServer.registerResource("kspdf", new KspdfResource());
	}

	@Override
	public byte[] getJsdpByte(String teacherId, int testh, String kmh, int xxh, short bjh) throws Exception {
		Map<String, Object> ks = Data.first("ks", "testh", testh);
		if (ks == null || Data.first("js_bj", "jsid", teacherId, "xxh", xxh, "njh", ks.get("njh"), "bjh", bjh, "kmh",
				kmh) == null) {
			throw new Exception("没有该班级的讲评报告");
		}
		Map<String, Object> km = Data.first("km", "kmh", kmh);
		Map<String, Object> bj = Data.first("bj", "xxh", xxh, "njh", ks.get("njh"), "bjh", bjh);
		Map<String, Object> kskm = Data.first("ks_km", "testh", testh, "kmh", kmh);
		List<Map<String, Object>> scores = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> xs : Data.where("xs", "xxh", xxh, "njh", ks.get("njh"), "bjh", bjh)) {
			Map<String, Object> cj = Data.first("cj", "testh", testh, "ksh", xs.get("ksh"), "kmh", kmh);
			if (cj != null) {
				scores.add(Map.of("xm", Data.str(xs, "xm"), "cj", Data.dbl(cj, "cj")));
			}
		}
		scores.sort((a, b) -> Double.compare((Double) b.get("cj"), (Double) a.get("cj")));
		List<String> lines = new ArrayList<String>();
		lines.add(Data.str(ks, "mc") + " " + (km == null ? kmh : Data.str(km, "mc")) + " 讲评报告");
		lines.add((bj == null ? bjh + "班" : Data.str(bj, "mc")) + "  满分 "
				+ (kskm == null ? "" : Pdf.num(Data.dbl(kskm, "mf"))) + "  人数 " + scores.size());
		double sum = 0;
		int i = 0;
		for (Map<String, Object> s : scores) {
			double cj = (Double) s.get("cj");
			sum += cj;
			lines.add(++i + ". " + s.get("xm") + "  " + Pdf.num(cj));
		}
		if (!scores.isEmpty()) {
			lines.add("平均分 " + String.format("%.1f", sum / scores.size()) + "  最高分 "
					+ Pdf.num((Double) scores.get(0).get("cj")) + "  最低分 "
					+ Pdf.num((Double) scores.get(scores.size() - 1).get("cj")));
		}
		return Pdf.lines(lines);
	}
}
