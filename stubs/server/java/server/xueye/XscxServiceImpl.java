package server.xueye;

import static server.xueye.XueyeData.num;
import static server.xueye.XueyeData.round;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;
import server.xueye.XueyeData.Group;
import server.xueye.XueyeData.Tally;

/**
 * XscxService of the stand-in (学生查询: exams, scores, question, knowledge-point, question-type and
 * block analysis, tracking across exams), computed by XueyeData from the seed tables. Each argument is
 * taken as the app's callers pass it (e.g. queryKs_M's third argument is the exam's state kszt, and
 * queryZsdtj's last two are the statistics type and the stage). The calls of the student/parent
 * centre and of the error collection (getXsKs, getTest, getXsKm, queryXthPx, queryZsdtj, queryZsdmx,
 * zsdBjzw, getPjmarkUrl) are answered by server.xsjz.XscxServiceImpl, which holds them. Methods no
 * screen the stand-in serves calls answer "服务器没有实现".
 */
public class XscxServiceImpl implements XscxService {

	private final server.xsjz.XscxServiceImpl centre = new server.xsjz.XscxServiceImpl();

	// ---------------- exams and subjects ----------------

	@Override
	public List<Vxsks> getXsks_size(String xh, int size) throws Exception {
		List<Vxsks> list = new ArrayList<Vxsks>();
		for (Map<String, Object> ks : XueyeData.examsOf(xh, 0)) {
			if (list.size() >= size) {
				break;
			}
			list.add(vxsks(ks));
		}
		return list;
	}

	/** the exams of a student in a stage, newest first (the student/parent centre's) */
	@Override
	public List<Vxsks> getXsKs(String xh, Short nj) throws Exception {
		return centre.getXsKs(xh, nj);
	}

	@Override
	public List<Vxsks> getXsKs(String xh) {
		try {
			return centre.getXsKs(xh, null);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static Vxsks vxsks(Map<String, Object> ks) {
		Vxsks v = new Vxsks();
		v.setTesth(Data.integer(ks, "testh"));
		v.setTestmc(Data.str(ks, "mc"));
		v.setKszt(Data.shortv(ks, "kszt"));
		return v;
	}

	/** the student's subjects (the error collection's) */
	@Override
	public List<Vxskm> getXsKm(String xh) throws Exception {
		return centre.getXsKm(xh);
	}

	/** an exam by its number (the student/parent centre's) */
	@Override
	public Ttest getTest(int testId) throws Exception {
		return centre.getTest(testId);
	}

	@Override
	public boolean getIsShowStj() throws Exception {
		return "true".equals(XueyeData.sysparam("showStj"));
	}

	@Override
	public Tedition getEdition() throws Exception {
		String edition = XueyeData.sysparam("edition");
		Tedition t = new Tedition();
		t.setXxEdition("xx".equals(edition));
		t.setDsEdition("ds".equals(edition));
		return t;
	}

	/** the answer-card server (the error collection's: system parameter pjmark url) */
	@Override
	public String getPjmarkUrl() throws Exception {
		return centre.getPjmarkUrl();
	}

	// ---------------- scores of an exam ----------------

	@Override
	public List<DataKmZf> queryKs_M(int testId, String xh) throws Exception {
		Map<String, Object> ks = XueyeData.exam(testId);
		return queryKs_M(testId, xh, ks == null ? 0 : Data.shortv(ks, "kszt"));
	}

	/**
	 * One row per subject of the exam that the student has a score in, then the total (kmh "00").
	 * The third argument is the exam's state kszt: only a published exam (1) offers its question
	 * analysis (dajxZt) and answer cards (dtkZt).
	 */
	@Override
	public List<DataKmZf> queryKs_M(int testId, String xh, short kszt) throws Exception {
		List<DataKmZf> list = new ArrayList<DataKmZf>();
		if (XueyeData.exam(testId) == null) {
			return list;
		}
		for (String kmh : XueyeData.examSubjectsOf(testId, xh)) {
			DataKmZf zf = kmzf(testId, kmh, xh);
			zf.setMc(XueyeData.subjectName(kmh));
			boolean published = kszt == 1;
			zf.setDajxZt((short) (published && !XueyeData.questions(testId, kmh).isEmpty() ? 1 : 0));
			zf.setDtkZt((short) (published && Data.first("dtk", "testh", testId, "kmh", kmh, "ksh", xh) != null ? 1 : 0));
			list.add(zf);
		}
		if (!list.isEmpty()) {
			DataKmZf total = kmzf(testId, "00", xh);
			total.setMc("总分");
			list.add(total);
		}
		return list;
	}

	/**
	 * The student's score in one exam subject (kmh "00": the total) with the class, school and region
	 * averages, the school's highest score, score rates, class and school percentiles, and the change
	 * of the score rate against the student's previous exam in that subject.
	 */
	private DataKmZf kmzf(int testh, String kmh, String ksh) {
		Map<String, Double> bj = XueyeData.groupScores(testh, kmh, ksh, Group.CLASS);
		Map<String, Double> xx = XueyeData.groupScores(testh, kmh, ksh, Group.SCHOOL);
		Map<String, Double> qy = XueyeData.groupScores(testh, kmh, ksh, Group.REGION);
		double cj = bj.containsKey(ksh) ? bj.get(ksh) : 0;
		double mf = fullMark(testh, kmh, ksh);
		double bpjf = XueyeData.average(bj.values());
		double xpjf = XueyeData.average(xx.values());
		double spjf = XueyeData.average(qy.values());
		DataKmZf zf = new DataKmZf();
		zf.setTesth(testh);
		zf.setKmh(kmh);
		zf.setKsh(ksh);
		zf.setCj(num(cj));
		zf.setMf(num(mf));
		zf.setBpjf(num(bpjf));
		zf.setXpjf(num(xpjf));
		zf.setSpjf(num(spjf));
		zf.setXzgf(num(XueyeData.max(xx.values())));
		zf.setBdfl(num(mf == 0 ? 0 : bpjf / mf));
		zf.setXdfl(num(mf == 0 ? 0 : xpjf / mf));
		zf.setSdfl(num(mf == 0 ? 0 : spjf / mf));
		zf.setBbfw(XueyeData.percentile(cj, bj.values()));
		zf.setXbfw(XueyeData.percentile(cj, xx.values()));
		zf.setScjtb(change(testh, kmh, ksh, mf == 0 ? 0 : cj / mf));
		return zf;
	}

	private static double fullMark(int testh, String kmh, String ksh) {
		if (!"00".equals(kmh)) {
			return XueyeData.fullMark(testh, kmh);
		}
		double mf = 0;
		for (String k : XueyeData.examSubjectsOf(testh, ksh)) {
			mf += XueyeData.fullMark(testh, k);
		}
		return mf;
	}

	/** (rate - previous rate) / previous rate against the latest earlier exam with that subject; 0 if none */
	private Double change(int testh, String kmh, String ksh, double rate) {
		List<Map<String, Object>> exams = XueyeData.examsOf(ksh, 0);
		boolean after = false;
		for (Map<String, Object> ks : exams) {
			int t = Data.integer(ks, "testh");
			if (t == testh) {
				after = true;
			} else if (after) {
				double prevMf = fullMark(t, kmh, ksh);
				Double prev = "00".equals(kmh) ? XueyeData.groupScores(t, kmh, ksh, Group.CLASS).get(ksh)
						: XueyeData.score(t, kmh, ksh);
				if (prev != null && prevMf > 0 && prev > 0) {
					double prevRate = prev / prevMf;
					return round((rate - prevRate) / prevRate, 4);
				}
			}
		}
		return 0.0;
	}

	/** the student's exams with a score in the subject, latest first, each as one row */
	@Override
	public List<DataKmZf> queryKmlcmx(String ksh, String kmh) throws Exception {
		List<DataKmZf> list = new ArrayList<DataKmZf>();
		for (Map<String, Object> ks : XueyeData.examsOf(ksh, 0)) {
			int testh = Data.integer(ks, "testh");
			if (XueyeData.score(testh, kmh, ksh) != null) {
				DataKmZf zf = kmzf(testh, kmh, ksh);
				zf.setMc(Data.str(ks, "mc"));
				list.add(zf);
			}
		}
		return list;
	}

	// ---------------- questions of an exam subject ----------------

	/** the student's questions of an exam subject, by question number */
	@Override
	public ListWrap<DataKmSt> queryKmst_M(int testId, String kmh, String xh) throws Exception {
		List<DataKmSt> list = new ArrayList<DataKmSt>();
		Map<String, Object> ks = XueyeData.exam(testId);
		for (Map<String, Object> q : XueyeData.questions(testId, kmh)) {
			int xth = Data.integer(q, "xth");
			Map<String, Object> s = XueyeData.questionScore(testId, kmh, xh, xth);
			double cj = s == null ? 0 : Data.dbl(s, "cj");
			double mf = Data.dbl(q, "mf");
			double bpjf = XueyeData.classQuestionAverage(testId, kmh, xh, xth);
			double rate = mf == 0 ? 0 : cj / mf;
			DataKmSt st = new DataKmSt();
			st.setTesth(testId);
			st.setTestmc(ks == null ? null : Data.str(ks, "mc"));
			st.setKmh(kmh);
			st.setKsh(xh);
			st.setXth((short) xth);
			st.setDth(XueyeData.dth(q));
			st.setSth(Data.str(q, "sth"));
			st.setMc("第" + xth + "题");
			st.setCj(num(cj));
			st.setMf(num(mf));
			st.setBpjf(num(bpjf));
			st.setGrdfl(String.valueOf(round(rate, 4)));
			st.setBdfl(String.valueOf(round(mf == 0 ? 0 : bpjf / mf, 4)));
			st.setZdda(Data.str(q, "da"));
			st.setKgda(s == null ? null : Data.str(s, "da"));
			// 小题页 (XiaotTab1Activity) writes the fourth rating with a space
			String zwqk = XueyeData.zwqk(rate);
			st.setZwqk("有待加强".equals(zwqk) ? "有待 加强" : zwqk);
			st.setZwzt((short) (cj < mf ? 0 : 1));
			// a knowledge point is named by the question (its name is its id, as for the error collection)
			st.setListZsdh(XueyeData.zsdOf(q));
			st.setListZsdJc(XueyeData.zsdOf(q));
			list.add(st);
		}
		return wrap(list);
	}

	/** the questions of an exam subject that are bound to the question bank (sth) */
	@Override
	public ListWrap<DataKmSt> queryKmTkSth_M(int testId, String kmh, String xh) throws Exception {
		List<DataKmSt> list = new ArrayList<DataKmSt>();
		for (DataKmSt st : queryKmst_M(testId, kmh, xh).getList()) {
			if (st.getSth() != null && !st.getSth().isEmpty()) {
				list.add(st);
			}
		}
		return wrap(list);
	}

	/** per knowledge point of the exam subject: the sums over its questions */
	@Override
	public ListWrap<DataKmZsd> queryKmzsd_M(int testId, String kmh, String xh) throws Exception {
		Map<String, Tally> tallies = new LinkedHashMap<String, Tally>();
		for (Map<String, Object> q : XueyeData.questions(testId, kmh)) {
			for (String zsd : XueyeData.zsdOf(q)) {
				tally(tallies, zsd).add(testId, kmh, xh, q);
			}
		}
		Map<String, Object> ks = XueyeData.exam(testId);
		List<DataKmZsd> list = new ArrayList<DataKmZsd>();
		for (Map.Entry<String, Tally> e : tallies.entrySet()) {
			Tally t = e.getValue();
			DataKmZsd d = new DataKmZsd();
			d.setTesth(testId);
			d.setTestmc(ks == null ? null : Data.str(ks, "mc"));
			d.setKmh(kmh);
			d.setKsh(xh);
			d.setNr(e.getKey());
			d.setJc(e.getKey());
			d.setCj(num(t.cj));
			d.setMf(num(t.mf));
			d.setBpjf(num(t.bpjf));
			d.setGrdfl(String.valueOf(round(t.rate(), 4)));
			d.setBdfl(String.valueOf(round(t.mf == 0 ? 0 : t.bpjf / t.mf, 4)));
			d.setZwqk(XueyeData.zwqk(t.rate()));
			list.add(d);
		}
		return wrap(list);
	}

	/** per question type of the exam subject */
	@Override
	public ListWrap<DataKmTx> queryKmtx_M(int testId, String kmh, String xh) throws Exception {
		Map<String, Tally> tallies = new LinkedHashMap<String, Tally>();
		for (Map<String, Object> q : XueyeData.questions(testId, kmh)) {
			tally(tallies, Data.str(q, "tx")).add(testId, kmh, xh, q);
		}
		List<DataKmTx> list = new ArrayList<DataKmTx>();
		for (Map.Entry<String, Tally> e : tallies.entrySet()) {
			Tally t = e.getValue();
			DataKmTx d = new DataKmTx();
			d.setMc(e.getKey());
			d.setCj(num(t.cj));
			d.setMf(num(t.mf));
			d.setBpjf(num(t.bpjf));
			d.setGrdfl(String.valueOf(round(t.rate(), 4)));
			d.setZwqk(XueyeData.zwqk(t.rate()));
			list.add(d);
		}
		return wrap(list);
	}

	/** per knowledge block of the exam subject (a question counts once in each block of its points) */
	@Override
	public ListWrap<DataKmZsk> queryKmzsk_M(int testId, String kmh, String xh) throws Exception {
		Map<String, Tally> tallies = new LinkedHashMap<String, Tally>();
		for (Map<String, Object> q : XueyeData.questions(testId, kmh)) {
			for (Map<String, Object> zsk : XueyeData.blocksOf(q)) {
				tally(tallies, Data.str(zsk, "zskh")).add(testId, kmh, xh, q);
			}
		}
		List<DataKmZsk> list = new ArrayList<DataKmZsk>();
		for (Map.Entry<String, Tally> e : tallies.entrySet()) {
			Map<String, Object> zsk = Data.first("zsk", "zskh", e.getKey());
			Tally t = e.getValue();
			DataKmZsk d = new DataKmZsk();
			d.setMc(zsk == null ? e.getKey() : Data.str(zsk, "mc"));
			d.setCj(num(t.cj));
			d.setMf(num(t.mf));
			d.setBpjf(num(t.bpjf));
			d.setBdfl(String.valueOf(round(t.mf == 0 ? 0 : t.bpjf / t.mf, 4)));
			d.setGrdfl(String.valueOf(round(t.rate(), 4)));
			d.setZwqk(XueyeData.zwqk(t.rate()));
			list.add(d);
		}
		return wrap(list);
	}

	private static Tally tally(Map<String, Tally> tallies, String key) {
		Tally t = tallies.get(key);
		if (t == null) {
			t = new Tally();
			tallies.put(key, t);
		}
		return t;
	}

	// ---------------- knowledge points across exams ----------------

	/**
	 * Per knowledge point of a subject over the student's exams of a stage (the error collection's;
	 * the knowledge-point tracking asks with type 2, the error statistics with type 0)
	 */
	@Override
	public ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity jj, short nj,
			short px) throws Exception {
		return centre.queryZsdtj(vXsxm, km, pxlx, jj, nj, px);
	}

	/** the student's questions of a knowledge point (the error collection's) */
	@Override
	public List<DataKmZsd> queryZsdmx(String vXh, short xdNj, String vKmh, ConstantEntity pxGz, ConstantEntity pxFs,
			boolean pxLx) throws Exception {
		return centre.queryZsdmx(vXh, xdNj, vKmh, pxGz, pxFs, pxLx);
	}

	private static <T> ListWrap<T> wrap(List<T> list) {
		ListWrap<T> w = new ListWrap<T>();
		w.setList(list);
		return w;
	}

	// ---------------- not used by the screens the stand-in serves ----------------

	private static UnsupportedOperationException none(String method) {
		return new UnsupportedOperationException("服务器没有实现: XscxService." + method);
	}

	@Override
	public List<Vxsks> getXsks_size(String xh) throws Exception {
		throw none("getXsks_size");
	}

	@Override
	public List<Vxskskm> getXsKsKm(String xh, Short nj) throws Exception {
		throw none("getXsKsKm");
	}

	@Override
	public List<Vxskskm> getXsKsKm(String xh) {
		throw none("getXsKsKm");
	}

	@Override
	public List<DataKmZf> queryKmlcmx(String ksh, String kmh, short nj) throws Exception {
		throw none("queryKmlcmx");
	}

	@Override
	public List<ConstantEntity> queryXtZsd(int testId, String kmh, short nj) throws Exception {
		throw none("queryXtZsd");
	}

	@Override
	public List<ConstantEntity> queryZsdXt(int testId, String kmh, String zgh) throws Exception {
		throw none("queryZsdXt");
	}

	@Override
	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, ConstantEntity pxzsd,
			ConstantEntity zsdpx, boolean sortAsc) throws Exception {
		throw none("queryXthPx");
	}

	/** the exam questions the student lost marks on (the error collection's) */
	@Override
	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, Double filter_str,
			ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc, short stCount) throws Exception {
		return centre.queryXthPx(xh, kmh, nj, zspx, filter_str, pxzsd, zsdpx, sortAsc, stCount);
	}

	@Override
	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, Double filter_str,
			ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc, short stCount, List<Integer> testId)
			throws Exception {
		throw none("queryXthPx");
	}

	@Override
	public List<DataKmZsd> queryXtPxmx(int testId, String kmh, short nj, short zspx, String xt,
			ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc) throws Exception {
		throw none("queryXtPxmx");
	}

	@Override
	public ListResult<DataKmZsk> queryKmzsk_R(int testId, String kmh, String xh) throws Exception {
		throw none("queryKmzsk_R");
	}

	@Override
	public ListWrap[] queryKmzsdzsk(int testId, String kmh, String xh) throws Exception {
		throw none("queryKmzsdzsk");
	}

	@Override
	public ListResult<DataKmSt> queryKmst_R(int testId, String kmh, String xh) throws Exception {
		throw none("queryKmst_R");
	}

	@Override
	public ListResult[] queryKmzsds(int testId, String km, String xh) throws Exception {
		throw none("queryKmzsds");
	}

	@Override
	public ListResult<DataKmZsd> queryKmzsd_R(int testId, String km, String xh) throws Exception {
		throw none("queryKmzsd_R");
	}

	@Override
	public ListResult[] queryKmxts(int testId, String km, String xh) throws Exception {
		throw none("queryKmxts");
	}

	@Override
	public ListWrap[] queryKmxt(int testId, String km, String xh) throws Exception {
		throw none("queryKmxt");
	}

	@Override
	public List<DataKmZf> queryKs(int testId, String xh) throws Exception {
		throw none("queryKs");
	}

	@Override
	public List<DataKmZf> queryKs(int testId, String xh, short nj) throws Exception {
		throw none("queryKs");
	}

	@Override
	public List<DataKmZsd> queryZsdmx(String vXh, short xdNj, String vKmh, ConstantEntity pxGz, ConstantEntity pxFs,
			boolean pxLx, List<Integer> ids) throws Exception {
		throw none("queryZsdmx");
	}

	@Override
	public List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd,
			ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx) throws Exception {
		throw none("queryZsdmx");
	}

	@Override
	public List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd,
			ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx, List<Integer> ids) throws Exception {
		throw none("queryZsdmx");
	}

	@Override
	public ListWrap[] queryXsPmmx(int testId, String kmh, String xz, String zgh, int ksid, int ks, int kmid)
			throws Exception {
		throw none("queryXsPmmx");
	}

	@Override
	public ListWrap<Object[]> queryDxdtk(int ksid, String kmh, short nj) throws Exception {
		throw none("queryDxdtk");
	}

	/** marks exam questions mastered or not (the error collection's) */
	@Override
	public int[] zsdBjzw(List<Tctjzt> ctjzts) throws Exception {
		return centre.zsdBjzw(ctjzts);
	}

	@Override
	public int zsdBjzw(Tctjzt ctjzt) throws Exception {
		throw none("zsdBjzw");
	}

	@Override
	public int[] ckCtj(List<Tctjzt> losCtjzt) throws Exception {
		throw none("ckCtj");
	}

	@Override
	public ListWrap<Object[]> queryZsdtj(String vXsxm, String vKmh, ConstantEntity ty, ConstantEntity tyjj, short nj)
			throws Exception {
		throw none("queryZsdtj");
	}

	@Override
	public ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity zstype,
			short nj, short px, List<Integer> ids) throws Exception {
		throw none("queryZsdtj");
	}

	@Override
	public int addTsj(String loginShh, int kssj, String kmh, short nj, ListWrap<Object[]> retList) throws Exception {
		throw none("addTsj");
	}
}
