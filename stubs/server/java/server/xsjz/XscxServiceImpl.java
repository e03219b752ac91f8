package server.xsjz;

import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.Tctjzt;
import com.dortavo.znfx.xscx.shared.model.Ttest;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.entity.ConstantEntity;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Data;
import server.ctb.CtbData;

/**
 * Stand-in for the school server: the student analysis calls of the student/parent centre: the
 * exams a student took in a stage (for 学业分析 on the home screens) and an exam by its number (for
 * the alerts), from tables ks and cj of base.json.
 * <p>
 * Joined with the calls of the error collection (错题集: the student's subjects, the exam questions
 * lost marks on with their mastery, knowledge-point statistics, the answer-card address) over the
 * data that server.ctb.CtbData describes. The service registered for XscxService,
 * server.xueye.XscxServiceImpl, passes these calls on to this class.
 */
public class XscxServiceImpl {

	/** the exams with scores of student xh in stage nj (the callers pass the xdh), newest first */
	public List<Vxsks> getXsKs(String xh, Short nj) throws Exception {
		List<Map<String, Object>> exams = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ks : Data.where("ks")) {
			if ((nj == null || Data.same(ks.get("xdh"), nj)) && Data.first("cj", "testh", ks.get("testh"), "ksh", xh) != null) {
				exams.add(ks);
			}
		}
		Collections.sort(exams, Rows.newestFirst("ksrq"));
		List<Vxsks> list = new ArrayList<Vxsks>();
		for (Map<String, Object> ks : exams) {
			Vxsks v = new Vxsks();
			v.setTesth(Data.integer(ks, "testh"));
			v.setTestmc(Data.str(ks, "mc"));
			v.setKszt(Data.shortv(ks, "kszt"));
			list.add(v);
		}
		return list;
	}

	public Ttest getTest(int testId) throws Exception {
		Map<String, Object> ks = Data.first("ks", "testh", testId);
		if (ks == null) {
			throw new Exception("找不到考试: " + testId);
		}
		Ttest t = new Ttest();
		t.setTesth(testId);
		t.setMc(Data.str(ks, "mc"));
		t.setXdh(Data.shortv(ks, "xdh"));
		t.setNjh(Data.shortv(ks, "njh"));
		return t;
	}

	/** the subjects the student has scores in */
	public List<Vxskm> getXsKm(String xh) throws Exception {
		List<Vxskm> l = new ArrayList<Vxskm>();
		for (Map<String, Object> km : CtbData.subjects(xh)) {
			Vxskm v = new Vxskm();
			v.setKmh(Data.str(km, "kmh"));
			v.setKmmc(Data.str(km, "mc"));
			l.add(v);
		}
		return l;
	}

	/**
	 * The exam questions the student lost marks on, of one mastery state (1 mastered, else not
	 * yet), by score rate; the app passes (ksh, kmh, zwzt, -, -, -, -, ascending, xdh).
	 */
	public List<DataKmSt> queryXthPx(String xh, String kmh, short zwzt, short zspx, Double filter_str,
			ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc, short xdh) throws Exception {
		Map<String, Object> xs = CtbData.student(xh);
		if (xs == null) {
			throw new Exception("找不到考生:" + xh);
		}
		CtbData.generate(xh, kmh);
		List<DataKmSt> l = new ArrayList<DataKmSt>();
		for (Map<String, Object> st : CtbData.examQuestions(kmh)) {
			Map<String, Object> cj = CtbData.score(st, xh);
			if (cj == null || CtbData.rate(st, cj) >= 1 || !CtbData.inStage(st.get("testh"), xdh)) {
				continue;
			}
			Map<String, Object> ct = Data.first("ctj", "id", CtbData.examErrorId(st, xh));
			short state = ct == null ? 0 : Data.shortv(ct, "zwzt");
			if ((state == 1) == (zwzt == 1)) {
				DataKmSt d = CtbData.toKmSt(st, xh, Data.integer(xs, "xxh"), Data.integer(xs, "bjh"));
				d.setZwzt(state);
				l.add(d);
			}
		}
		l.sort((a, b) -> (sortAsc ? 1 : -1) * Double.compare(Double.parseDouble(a.getGrdfl()),
				Double.parseDouble(b.getGrdfl())));
		return l;
	}

	/**
	 * The exam questions of a knowledge point that the student lost marks on; the app passes (ksh,
	 * xdh, zsdh, -, -, -).
	 */
	public List<DataKmZsd> queryZsdmx(String xh, short xdh, String zsdh, ConstantEntity pxGz, ConstantEntity pxFs,
			boolean pxLx) throws Exception {
		Map<String, Object> xs = CtbData.student(xh);
		List<DataKmZsd> l = new ArrayList<DataKmZsd>();
		if (xs == null) {
			return l;
		}
		for (Map<String, Object> st : Data.where("ks_st", "zsd", zsdh)) {
			Map<String, Object> cj = CtbData.score(st, xh);
			if (cj == null || CtbData.rate(st, cj) >= 1 || !CtbData.inStage(st.get("testh"), xdh)
					|| !CtbData.points(st).contains(zsdh)) {
				continue;
			}
			DataKmSt d = CtbData.toKmSt(st, xh, Data.integer(xs, "xxh"), Data.integer(xs, "bjh"));
			DataKmZsd z = new DataKmZsd();
			z.setTesth(d.getTesth());
			z.setTestmc(d.getTestmc());
			z.setKmh(d.getKmh());
			z.setKsh(xh);
			z.setXth(d.getXth());
			z.setDth(d.getDth());
			z.setSth(d.getSth());
			z.setJc(zsdh);
			z.setCj(d.getCj());
			z.setMf(d.getMf());
			z.setBpjf(d.getBpjf());
			z.setXpjf(d.getXpjf());
			z.setGrdfl(d.getGrdfl());
			z.setBdfl(d.getBdfl());
			z.setJgl(d.getJgl());
			z.setKgda(d.getKgda());
			z.setBzda(Data.str(st, "da"));
			l.add(z);
		}
		return l;
	}

	/** marks exam questions mastered (zt 1) or not (zt 0); one count per record */
	public int[] zsdBjzw(List<Tctjzt> ctjzts) throws Exception {
		int[] n = new int[ctjzts.size()];
		for (int i = 0; i < n.length; i++) {
			Tctjzt t = ctjzts.get(i);
			Map<String, Object> st = CtbData.question(t.getTesth(), t.getKmh(), t.getXth());
			if (st == null) {
				continue;
			}
			CtbData.generate(t.getKsh(), t.getKmh());
			Map<String, Object> ct = Data.first("ctj", "id", CtbData.examErrorId(st, t.getKsh()));
			if (ct != null) {
				ct.put("zwzt", (int) t.getZt());
				n[i] = 1;
			}
		}
		return n;
	}

	/**
	 * Per knowledge point of the subject: [short name, the student's score rate, number of exams,
	 * number of questions lost marks on, zsdh]; type 0 (the error collection) leaves out the points
	 * without lost marks. The app passes (ksh, kmh, -, -, type, xdh).
	 */
	public ListWrap<Object[]> queryZsdtj(String xh, String kmh, ConstantEntity pxlx, ConstantEntity jj, short type,
			short xdh) throws Exception {
		Set<String> points = new LinkedHashSet<String>();
		for (Map<String, Object> st : CtbData.examQuestions(kmh)) {
			points.addAll(CtbData.points(st));
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String zsd : points) {
			double df = 0;
			double mf = 0;
			int wrong = 0;
			Set<Object> exams = new HashSet<Object>();
			for (Map<String, Object> st : CtbData.examQuestions(kmh)) {
				Map<String, Object> cj = CtbData.score(st, xh);
				if (cj == null || !CtbData.inStage(st.get("testh"), xdh)
						|| !CtbData.points(st).contains(zsd)) {
					continue;
				}
				df += Data.dbl(cj, "cj");
				mf += Data.dbl(st, "mf");
				exams.add(st.get("testh"));
				wrong += CtbData.rate(st, cj) < 1 ? 1 : 0;
			}
			if (mf > 0 && (type != 0 || wrong > 0)) {
				rows.add(new Object[] { zsd, CtbData.round2(df / mf), exams.size(), wrong, zsd });
			}
		}
		ListWrap<Object[]> w = new ListWrap<Object[]>();
		w.setList(rows);
		return w;
	}

	/** where the answer-card pictures are (the sysparam pjmark url) */
	public String getPjmarkUrl() throws Exception {
		return Data.str(Data.first("sysparam", "xtdm", "pjmark", "key", "url"), "value");
	}
}
