package server.xsjz;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmTx;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.ListResult;
import com.dortavo.znfx.xscx.shared.model.Tctjzt;
import com.dortavo.znfx.xscx.shared.model.Tedition;
import com.dortavo.znfx.xscx.shared.model.Ttest;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znfx.xscx.shared.model.Vxskskm;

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
 * data that server.ctb.CtbData describes. The other methods belong to the study-tab (学业)
 * developer's implementation of this interface, which the lead joins with this one; here they throw.
 */
public class XscxServiceImpl implements XscxService {

	/** the exams with scores of student xh in stage nj (the callers pass the xdh), newest first */
	@Override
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

	@Override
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

	@Override
	public List<Vxsks> getXsks_size(String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsks_size: not in the student/parent centre");
	}

	@Override
	public List<Vxsks> getXsks_size(String xh, int size) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsks_size: not in the student/parent centre");
	}

	@Override
	public List<Vxsks> getXsKs(String xh) {
		throw new UnsupportedOperationException("XscxService.getXsKs: not in the student/parent centre");
	}

	@Override
	public List<Vxskskm> getXsKsKm(String xh, Short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsKsKm: not in the student/parent centre");
	}

	@Override
	public List<Vxskskm> getXsKsKm(String xh) {
		throw new UnsupportedOperationException("XscxService.getXsKsKm: not in the student/parent centre");
	}

	/** the subjects the student has scores in */
	@Override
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

	@Override
	public List<DataKmZf> queryKmlcmx(String ksh, String kmh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmlcmx: not in the student/parent centre");
	}

	@Override
	public List<DataKmZf> queryKmlcmx(String ksh, String kmh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmlcmx: not in the student/parent centre");
	}

	@Override
	public List<ConstantEntity> queryXtZsd(int testId, String kmh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXtZsd: not in the student/parent centre");
	}

	@Override
	public List<ConstantEntity> queryZsdXt(int testId, String kmh, String zgh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdXt: not in the student/parent centre");
	}

	@Override
	public ListWrap<DataKmZsd> queryKmzsd_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsd_M: not in the student/parent centre");
	}

	@Override
	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj,short zspx ,ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXthPx: not in the student/parent centre");
	}

	/**
	 * The exam questions the student lost marks on, of one mastery state (1 mastered, else not
	 * yet), by score rate; the app passes (ksh, kmh, zwzt, -, -, -, -, ascending, xdh).
	 */
	@Override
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

	@Override
	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, Double filter_str,ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc, short stCount, List<Integer> testId) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXthPx: not in the student/parent centre");
	}

	@Override
	public List<DataKmZsd> queryXtPxmx(int testId, String kmh, short nj, short zspx, String xt, ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXtPxmx: not in the student/parent centre");
	}

	@Override
	public ListResult<DataKmZsk> queryKmzsk_R(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsk_R: not in the student/parent centre");
	}

	@Override
	public ListWrap[] queryKmzsdzsk(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsdzsk: not in the student/parent centre");
	}

	@Override
	public ListWrap<DataKmZsk> queryKmzsk_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsk_M: not in the student/parent centre");
	}

	@Override
	public ListWrap<DataKmSt> queryKmst_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmst_M: not in the student/parent centre");
	}

	@Override
	public ListResult<DataKmSt> queryKmst_R(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmst_R: not in the student/parent centre");
	}

	@Override
	public ListWrap<DataKmSt> queryKmTkSth_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmTkSth_M: not in the student/parent centre");
	}

	@Override
	public ListWrap<DataKmTx> queryKmtx_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmtx_M: not in the student/parent centre");
	}

	@Override
	public ListResult[] queryKmzsds(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsds: not in the student/parent centre");
	}

	@Override
	public ListResult<DataKmZsd> queryKmzsd_R(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsd_R: not in the student/parent centre");
	}

	@Override
	public ListResult[] queryKmxts(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmxts: not in the student/parent centre");
	}

	@Override
	public ListWrap[] queryKmxt(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmxt: not in the student/parent centre");
	}

	@Override
	public List<DataKmZf> queryKs(int testId, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs: not in the student/parent centre");
	}

	@Override
	public List<DataKmZf> queryKs(int testId, String xh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs: not in the student/parent centre");
	}

	@Override
	public List<DataKmZf> queryKs_M(int testId, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs_M: not in the student/parent centre");
	}

	@Override
	public List<DataKmZf> queryKs_M(int testId, String xh, short xdNj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs_M: not in the student/parent centre");
	}

	/**
	 * The exam questions of a knowledge point that the student lost marks on; the app passes (ksh,
	 * xdh, zsdh, -, -, -).
	 */
	@Override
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

	@Override
	public List<DataKmZsd> queryZsdmx(String vXh, short xdNj, String vKmh, ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx, List<Integer> ids) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdmx: not in the student/parent centre");
	}

	@Override
	public List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd, ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdmx: not in the student/parent centre");
	}

	@Override
	public List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd, ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx, List<Integer> ids) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdmx: not in the student/parent centre");
	}

	@Override
	public ListWrap[] queryXsPmmx(int testId, String kmh, String xz, String zgh, int ksid, int ks, int kmid) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXsPmmx: not in the student/parent centre");
	}

	@Override
	public ListWrap<Object[]> queryDxdtk(int ksid, String kmh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryDxdtk: not in the student/parent centre");
	}

	@Override
	public boolean getIsShowStj() throws Exception {
		throw new UnsupportedOperationException("XscxService.getIsShowStj: not in the student/parent centre");
	}

	/** marks exam questions mastered (zt 1) or not (zt 0); one count per record */
	@Override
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

	@Override
	public int zsdBjzw(Tctjzt ctjzt) throws Exception {
		throw new UnsupportedOperationException("XscxService.zsdBjzw: not in the student/parent centre");
	}

	@Override
	public Tedition getEdition() throws Exception {
		throw new UnsupportedOperationException("XscxService.getEdition: not in the student/parent centre");
	}

	@Override
	public int[] ckCtj(List<Tctjzt> losCtjzt) throws Exception {
		throw new UnsupportedOperationException("XscxService.ckCtj: not in the student/parent centre");
	}

	@Override
	public ListWrap<Object[]> queryZsdtj(String vXsxm, String vKmh, ConstantEntity ty, ConstantEntity tyjj, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdtj: not in the student/parent centre");
	}

	/**
	 * Per knowledge point of the subject: [short name, the student's score rate, number of exams,
	 * number of questions lost marks on, zsdh]; type 0 (the error collection) leaves out the points
	 * without lost marks. The app passes (ksh, kmh, -, -, type, xdh).
	 */
	@Override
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

	@Override
	public ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity zstype, short nj, short px, List<Integer> ids) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdtj: not in the student/parent centre");
	}

	@Override
	public int addTsj(String loginShh, int kssj, String kmh, short nj, ListWrap<Object[]> retList) throws Exception {
		throw new UnsupportedOperationException("XscxService.addTsj: not in the student/parent centre");
	}

	/** where the answer-card pictures are (the sysparam pjmark url) */
	@Override
	public String getPjmarkUrl() throws Exception {
		return Data.str(Data.first("sysparam", "xtdm", "pjmark", "key", "url"), "value");
	}
}
