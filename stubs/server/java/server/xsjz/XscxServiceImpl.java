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
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: the student analysis calls of the student/parent centre: the
 * exams a student took in a stage (for 学业分析 on the home screens) and an exam by its number (for
 * the alerts), from tables ks and cj of base.json.
 * <p>
 * The other methods belong to the study-tab (学业) and error-book developers' implementations of
 * this interface, which the lead joins with this one; here they throw.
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

	@Override
	public List<Vxskm> getXsKm(String xh) throws Exception {
		throw new UnsupportedOperationException("XscxService.getXsKm: not in the student/parent centre");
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

	@Override
	public List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, Double filter_str,ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc, short stCount) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryXthPx: not in the student/parent centre");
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

	@Override
	public List<DataKmZsd> queryZsdmx(String vXh, short xdNj, String vKmh, ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdmx: not in the student/parent centre");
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

	@Override
	public int[] zsdBjzw(List<Tctjzt> ctjzts) throws Exception {
		throw new UnsupportedOperationException("XscxService.zsdBjzw: not in the student/parent centre");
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

	@Override
	public ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity jj, short nj, short px) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdtj: not in the student/parent centre");
	}

	@Override
	public ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity zstype, short nj, short px, List<Integer> ids) throws Exception {
		throw new UnsupportedOperationException("XscxService.queryZsdtj: not in the student/parent centre");
	}

	@Override
	public int addTsj(String loginShh, int kssj, String kmh, short nj, ListWrap<Object[]> retList) throws Exception {
		throw new UnsupportedOperationException("XscxService.addTsj: not in the student/parent centre");
	}

	@Override
	public String getPjmarkUrl() throws Exception {
		throw new UnsupportedOperationException("XscxService.getPjmarkUrl: not in the student/parent centre");
	}
}
