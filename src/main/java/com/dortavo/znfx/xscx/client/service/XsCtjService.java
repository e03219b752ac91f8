/*
 * Declares the operations on Ts_Ctj, Ts_Ctly, Ts_Cwlx and Ts_Ctzsd records: deletes by one String
 * id, adds and saves that report an int, filtered list queries, and count queries that return
 * String-keyed maps. Every method declares throws Exception, so each call needs a handler.
 */
package com.dortavo.znfx.xscx.client.service;

import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.gwt.GWTService;

import java.util.List;
import java.util.Map;

public interface XsCtjService extends GWTService {
	int deleteCtj(String ctjId) throws Exception;

	int deleteCwlx(String cwlxId) throws Exception;

	int deleteCtly(String ctlyId) throws Exception;

	int doSaveCtzp(Ts_Ctj ctj) throws Exception;

	int doAddCtly(String ctlyId, String ctlyMc) throws Exception;

	int doAddCwlx(String ksh, String kmh, String cwlx) throws Exception;

	/**
	 * All ten arguments are String or boxed Short, so the signature admits null for any of them,
	 * unlike the primitive short parameters of the queryCtj_ methods below.
	 */
	List<Ts_Ctj> queryCtjList(String ksh, String kmh, Short nj, Short xq,
			String zsd, String cwlx, Short zsdPx, Short cwjbPx, String cwly,
			String cwkssj) throws Exception;

	Ts_Ctj queryCtjDfl(Ts_Ctj ctj) throws Exception;

	List<Ts_Ctly> queryCtly(String ksh) throws Exception;

	List<Ts_Cwlx> queryCwlx(String ksh, String kmh) throws Exception;

	int doBjCtzwzt(List<Ts_Ctj> losCtj) throws Exception;

	List<Ts_Ctj> queryCtj_zsdxt(String vXsxm, String vKmh, short nj, String xt)
			throws Exception;

	List<Ts_Ctzsd> queryCtj_Zsdtj(String xh, String kmh, short nj, short zspx,
			short lx) throws Exception;

	List<Ts_Ctj> queryCtj_Xtpx(String loginShh, String vKmh, short vNj,
			short zspx, short lx, List<Integer> ids) throws Exception;

	List<Integer> checkGenCtjAndRet(String xh, String kmh, short bj,
			List<Integer> lsCtj) throws Exception;

	/**
	 * Takes int nd and yf and returns one int, while queryZsdCtByMonth, with the same arguments,
	 * returns a list of String-keyed maps.
	 */
	int queryCtjNumByMonth(String ksh,String kmh,int nd,int yf) throws Exception;

	List<Map<String, Object>> queryZsdCtByMonth(String ksh,String kmh , int nd, int yf) throws Exception;

	/**
	 * These five count queries share a parameter list of two Strings and a Short; the Short is
	 * boxed, so null is admissible.
	 */
	List<Map<String, Object>> queryCtjNumByZsd(String vKsh,String vKmh, Short vNj) throws Exception;

	List<Map<String, Object>> queryCtjNumByCwlx(String ksh, String kmh, Short vNj) throws Exception;

	List<Map<String, Object>> queryCtjNumByCwjb(String ksh, String kmh, Short vNj) throws Exception;

	List<Map<String, Object>> queryCtjNumByTest(String ksh, String kmh, Short vNj) throws Exception;

	List<Map<String, Object>> queryCtjNumByZwzt(String ksh, String kmh, Short vNj) throws Exception;
}
