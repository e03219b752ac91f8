package server.ctb;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Data;

/**
 * Stand-in for the school server: the calls of XscxService that the error collection screens make
 * (subjects, exam questions lost marks on with their mastery, knowledge-point statistics, the
 * answer-card address), over the data that CtbData describes. The other calls are not served here.
 */
public class XscxServiceImpl implements XscxService {

	public List<Vxsks> getXsks_size(String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsks_size");
	}

	public List<Vxsks> getXsks_size(String xh, int size) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsks_size");
	}

	public List<Vxsks> getXsKs(String xh, Short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsKs");
	}

	public List<Vxsks> getXsKs(String xh) {
		throw new UnsupportedOperationException("XscxService.getXsKs");
	}

	public List<Vxskskm> getXsKsKm(String xh, Short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsKsKm");
	}

	public List<Vxskskm> getXsKsKm(String xh) {
		throw new UnsupportedOperationException("XscxService.getXsKsKm");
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

	public List<DataKmZf> queryKmlcmx(String ksh, String kmh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmlcmx");
	}

	public List<DataKmZf> queryKmlcmx(String ksh, String kmh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmlcmx");
	}

	public Ttest getTest(int testId) throws Exception {
		throw new UnsupportedOperationException("XscxService.getTest");
	}

	public List<ConstantEntity> queryXtZsd(int testId, String kmh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXtZsd");
	}

	public List<ConstantEntity> queryZsdXt(int testId, String kmh, String zgh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdXt");
	}

	public ListWrap<DataKmZsd> queryKmzsd_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsd_M");
	}

	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj,short zspx ,ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXthPx");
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

	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, Double filter_str,ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc, short stCount, List<Integer> testId) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXthPx");
	}

	public List<DataKmZsd> queryXtPxmx(int testId, String kmh, short nj, short zspx, String xt, ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXtPxmx");
	}

	public ListResult<DataKmZsk> queryKmzsk_R(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsk_R");
	}

	public ListWrap[] queryKmzsdzsk(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsdzsk");
	}

	public ListWrap<DataKmZsk> queryKmzsk_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsk_M");
	}

	public ListWrap<DataKmSt> queryKmst_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmst_M");
	}

	public ListResult<DataKmSt> queryKmst_R(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmst_R");
	}

	public ListWrap<DataKmSt> queryKmTkSth_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmTkSth_M");
	}

	public ListWrap<DataKmTx> queryKmtx_M(int testId, String kmh, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmtx_M");
	}

	public ListResult[] queryKmzsds(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsds");
	}

	public ListResult<DataKmZsd> queryKmzsd_R(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmzsd_R");
	}

	public ListResult[] queryKmxts(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmxts");
	}

	public ListWrap[] queryKmxt(int testId, String km, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKmxt");
	}

	public List<DataKmZf> queryKs(int testId, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs");
	}

	public List<DataKmZf> queryKs(int testId, String xh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs");
	}

	public List<DataKmZf> queryKs_M(int testId, String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs_M");
	}

	public List<DataKmZf> queryKs_M(int testId, String xh, short xdNj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryKs_M");
	}

	/**
	 * The exam questions of a knowledge point that the student lost marks on; the app passes (ksh,
	 * xdh, zsdh, -, -, -).
	 */
	public List<DataKmZsd> queryZsdmx(String xh, short xdh, String zsdh, ConstantEntity pxGz, ConstantEntity pxFs,
			boolean pxLx) throws Exception {
		Map<String, Object> xs = CtbData.student(xh);
		Map<String, Object> zsd = Data.first("zsd", "zsdh", zsdh);
		List<DataKmZsd> l = new ArrayList<DataKmZsd>();
		if (xs == null || zsd == null) {
			return l;
		}
		for (Map<String, Object> st : CtbData.examQuestions(Data.str(zsd, "kmh"))) {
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
			z.setJc(Data.str(zsd, "jc"));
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

	public List<DataKmZsd> queryZsdmx(String vXh, short xdNj, String vKmh, ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx, List<Integer> ids) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdmx");
	}

	public List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd, ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdmx");
	}

	public List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd, ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx, List<Integer> ids) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdmx");
	}

	public ListWrap[] queryXsPmmx(int testId, String kmh, String xz, String zgh, int ksid, int ks, int kmid) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXsPmmx");
	}

	public ListWrap<Object[]> queryDxdtk(int ksid, String kmh, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryDxdtk");
	}

	public boolean getIsShowStj() throws Exception {
		throw new UnsupportedOperationException("XscxService.getIsShowStj");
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

	public int zsdBjzw(Tctjzt ctjzt) throws Exception {
		throw new UnsupportedOperationException("XscxService.zsdBjzw");
	}

	public Tedition getEdition() throws Exception {
		throw new UnsupportedOperationException("XscxService.getEdition");
	}

	public int[] ckCtj(List<Tctjzt> losCtjzt) throws Exception {
		throw new UnsupportedOperationException("XscxService.ckCtj");
	}

	public ListWrap<Object[]> queryZsdtj(String vXsxm, String vKmh, ConstantEntity ty, ConstantEntity tyjj, short nj) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdtj");
	}

	/**
	 * Per knowledge point of the subject: [short name, the student's score rate, number of exams,
	 * number of questions lost marks on, zsdh]; type 0 (the error collection) leaves out the points
	 * without lost marks. The app passes (ksh, kmh, -, -, type, xdh).
	 */
	public ListWrap<Object[]> queryZsdtj(String xh, String kmh, ConstantEntity pxlx, ConstantEntity jj, short type,
			short xdh) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> zsd : Data.where("zsd", "kmh", kmh)) {
			double df = 0;
			double mf = 0;
			int wrong = 0;
			Set<Object> exams = new HashSet<Object>();
			for (Map<String, Object> st : CtbData.examQuestions(kmh)) {
				Map<String, Object> cj = CtbData.score(st, xh);
				if (cj == null || !CtbData.inStage(st.get("testh"), xdh)
						|| !CtbData.points(st).contains(Data.str(zsd, "zsdh"))) {
					continue;
				}
				df += Data.dbl(cj, "cj");
				mf += Data.dbl(st, "mf");
				exams.add(st.get("testh"));
				wrong += CtbData.rate(st, cj) < 1 ? 1 : 0;
			}
			if (mf > 0 && (type != 0 || wrong > 0)) {
				rows.add(new Object[] { Data.str(zsd, "jc"), CtbData.round2(df / mf), exams.size(), wrong,
						Data.str(zsd, "zsdh") });
			}
		}
		ListWrap<Object[]> w = new ListWrap<Object[]>();
		w.setList(rows);
		return w;
	}

	public ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity zstype, short nj, short px, List<Integer> ids) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdtj");
	}

	public int addTsj(String loginShh, int kssj, String kmh, short nj, ListWrap<Object[]> retList) throws Exception {
		throw new UnsupportedOperationException("XscxService.addTsj");
	}

	/** where the answer-card pictures are (the sysparam pjmark url) */
	public String getPjmarkUrl() throws Exception {
		return Data.str(Data.first("sysparam", "xtdm", "pjmark", "key", "url"), "value");
	}

}
