package com.dortavo.znfx.rkjs.client.service;

import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.gwt.GWTService;
import eb.pub.ListWrap;

import java.util.List;

/**
 * 任课教师查询: 任课的考试科目与班级, 以及一个班级在一次考试一个科目中的各项分析
 */
public interface RkjscxService extends GWTService {
	/**
	 * 教师最近 size 次考试中任课的科目(带任课班级); kmh 为 null 时不限科目, size 为 -1 时不限次数
	 */
	List<Vrkkm> getRkkmList(String userId, String kmh, int size) throws Exception;

	/**
	 * 教师在一次考试中任课的科目(带任课班级)
	 */
	List<Vrkkm> getRkkmList(String userId, int testh, String kmh) throws Exception;

	/**
	 * 教师各次考试中任课的科目班级; kmh 为 null 时不限科目
	 */
	List<Vrkkmbj> getRkkmbjList(String userId, String kmh) throws Exception;

	List<Vrkbj> getRkbjList(String jsid) throws Exception;

	/**
	 * 排名分段与分数段分布.
	 * [0] 排名分段, 每行: 0 名称, 1-3 前10/50/100名人数, 5-7 后10/50/100名人数;
	 * [1] 分数段, 每行: 0 名称, i+1 为 vFsd 第 i 段的人数
	 */
	ListWrap[] queryPmFdFb(int testh, String kmh, double mf, int xxh, short bjh, List<Double> vFsd) throws Exception;

	List<RkjsKgxzl> queryKgxzl_M(int testh, String kmh, int xxh, short bjh) throws Exception;

	List<DataKmZsk> queryXkTxfx(int testh, String kmh, int xxh, short bjh) throws Exception;

	List<DataKmZsd> queryXkZsdfx(int testh, String kmh, int xxh, short bjh) throws Exception;

	List<DataKmSt> queryXkStfx_M(int testh, String kmh, int xxh, short bjh) throws Exception;

	/**
	 * 一道题答错(未得满分)的学生明细
	 */
	ListWrap<Object[]> queryCtjMx(int testh, String kmh, String dth, String xth, int xxh, short bjh, double mf)
			throws Exception;

	/**
	 * 一个班级某科目在各次考试中的成绩(追踪)
	 */
	List<DataKmZf> queryRkbjZz(int xxh, String kmh, short njh, short bjh) throws Exception;
}
