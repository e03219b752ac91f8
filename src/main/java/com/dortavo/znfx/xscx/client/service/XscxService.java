/*
 * Declares query operations for the Vxsks, Vxskskm, Vxskm and DataKm* records, mostly returning
 * plain lists, ListWrap or ListResult containers, or raw arrays of them. Many operations come as
 * overload families that append parameters, such as an int size, a short value, a Double and short
 * pair, or a trailing List<Integer>. Every method declares throws Exception except the
 * one-argument getXsKs and getXsKsKm.
 */
package com.dortavo.znfx.xscx.client.service;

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
import eb.gwt.GWTService;
import eb.pub.ListWrap;

import java.util.List;

public interface XscxService extends GWTService {
	List<Vxsks> getXsks_size(String xh) throws Exception;

	List<Vxsks> getXsks_size(String xh, int size) throws Exception;

	List<Vxsks> getXsKs(String xh, Short nj) throws Exception;

	/**
	 * Unlike the overload above, this declares no checked exception, so an implementation cannot
	 * throw Exception from it and callers need no handler.
	 */
	List<Vxsks> getXsKs(String xh);

	List<Vxskskm> getXsKsKm(String xh, Short nj) throws Exception;

	List<Vxskskm> getXsKsKm(String xh);

	List<Vxskm> getXsKm(String xh) throws Exception;

	List<DataKmZf> queryKmlcmx(String ksh, String kmh, short nj) throws Exception;

	List<DataKmZf> queryKmlcmx(String ksh, String kmh) throws Exception;

	Ttest getTest(int testId) throws Exception;

	List<ConstantEntity> queryXtZsd(int testId, String kmh, short nj) throws Exception;

	List<ConstantEntity> queryZsdXt(int testId, String kmh, String zgh) throws Exception;

	/**
	 * Among the queryKm* methods, every _M variant returns a ListWrap and every _R variant returns
	 * a ListResult, and each takes an int and two Strings.
	 */
	ListWrap<DataKmZsd> queryKmzsd_M(int testId, String kmh, String xh) throws Exception;

	/**
	 * The two overloads below add a Double filter_str and a short stCount, and the last also adds
	 * a List<Integer> testId; they keep the same ConstantEntity and boolean parameters.
	 */
	List<DataKmSt> queryXthPx(String xh, String kmh, short nj,short zspx ,ConstantEntity pxzsd, ConstantEntity zsdpx, boolean sortAsc)
			throws Exception;

	List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, Double filter_str,ConstantEntity pxzsd,
			ConstantEntity zsdpx, boolean sortAsc, short stCount) throws Exception;

	List<DataKmSt> queryXthPx(String xh, String kmh, short nj, short zspx, Double filter_str,ConstantEntity pxzsd,
			ConstantEntity zsdpx, boolean sortAsc, short stCount, List<Integer> testId) throws Exception;

	List<DataKmZsd> queryXtPxmx(int testId, String kmh, short nj, short zspx, String xt, ConstantEntity pxzsd,
			ConstantEntity zsdpx, boolean sortAsc) throws Exception;

	ListResult<DataKmZsk> queryKmzsk_R(int testId, String kmh, String xh) throws Exception;

	/**
	 * A raw ListWrap array fixes no element type, so callers cast what they read; queryKmzsds,
	 * queryKmxts and queryKmxt below also return raw arrays.
	 */
	ListWrap[] queryKmzsdzsk(int testId, String kmh, String xh) throws Exception;

	ListWrap<DataKmZsk> queryKmzsk_M(int testId, String kmh, String xh) throws Exception;

	ListWrap<DataKmSt> queryKmst_M(int testId, String kmh, String xh) throws Exception;

	ListResult<DataKmSt> queryKmst_R(int testId, String kmh, String xh) throws Exception;

	ListWrap<DataKmSt> queryKmTkSth_M(int testId, String kmh, String xh) throws Exception;

	ListWrap<DataKmTx> queryKmtx_M(int testId, String kmh, String xh) throws Exception;

	ListResult[] queryKmzsds(int testId, String km, String xh) throws Exception;

	ListResult<DataKmZsd> queryKmzsd_R(int testId, String km, String xh) throws Exception;

	ListResult[] queryKmxts(int testId, String km, String xh) throws Exception;

	ListWrap[] queryKmxt(int testId, String km, String xh) throws Exception;

	List<DataKmZf> queryKs(int testId, String xh) throws Exception;

	List<DataKmZf> queryKs(int testId, String xh, short nj) throws Exception;

	List<DataKmZf> queryKs_M(int testId, String xh) throws Exception;

	List<DataKmZf> queryKs_M(int testId, String xh, short xdNj) throws Exception;

	List<DataKmZsd> queryZsdmx(String vXh, short xdNj, String vKmh, ConstantEntity pxGz, ConstantEntity pxFs,
			boolean pxLx) throws Exception;

	/**
	 * The List<Integer> ids overloads repeat the preceding parameter list and append the ids, as
	 * queryZsdtj does further down.
	 */
	List<DataKmZsd> queryZsdmx(String vXh, short xdNj, String vKmh, ConstantEntity pxGz, ConstantEntity pxFs,
			boolean pxLx, List<Integer> ids) throws Exception;

	List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd,
			ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx) throws Exception;

	List<DataKmZsd> queryZsdmx(int testId, String xh, short nj, short zspx, String kmh, String zsd,
			ConstantEntity pxGz, ConstantEntity pxFs, boolean pxLx, List<Integer> ids) throws Exception;

	ListWrap[] queryXsPmmx(int testId, String kmh, String xz, String zgh, int ksid, int ks, int kmid)
			throws Exception;

	ListWrap<Object[]> queryDxdtk(int ksid, String kmh, short nj) throws Exception;

	boolean getIsShowStj() throws Exception;

	/**
	 * zsdBjzw and ckCtj take Tctjzt records; the list forms return int[] and the single form
	 * returns an int.
	 */
	int[] zsdBjzw(List<Tctjzt> ctjzts) throws Exception;

	int zsdBjzw(Tctjzt ctjzt) throws Exception;

	Tedition getEdition() throws Exception;

	int[] ckCtj(List<Tctjzt> losCtjzt) throws Exception;

	/**
	 * The first overload has one short, the second adds a second short px, and the third also adds
	 * a List<Integer> ids; all three return ListWrap<Object[]>.
	 */
	ListWrap<Object[]> queryZsdtj(String vXsxm, String vKmh, ConstantEntity ty, ConstantEntity tyjj, short nj)
			throws Exception;

	ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity jj, short nj, short px)
			throws Exception;

	ListWrap<Object[]> queryZsdtj(String vXsxm, String km, ConstantEntity pxlx, ConstantEntity zstype, short nj,
			short px, List<Integer> ids) throws Exception;

	/**
	 * retList has the ListWrap<Object[]> type that queryZsdtj returns, and kssj is an int here.
	 */
	int addTsj(String loginShh, int kssj, String kmh, short nj, ListWrap<Object[]> retList) throws Exception;

	String getPjmarkUrl() throws Exception;

}
