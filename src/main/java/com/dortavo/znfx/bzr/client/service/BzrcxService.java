package com.dortavo.znfx.bzr.client.service;

import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vkszf;

import eb.gwt.GWTService;
import eb.pub.ListWrap;

import java.util.List;

/**
 * 班主任查询: 一个班级在一次考试中的成绩分析
 */
public interface BzrcxService extends GWTService {
	List<Vkszf> getVkszfs(int testh) throws Exception;

	List<Tkm> getAllKm(int testh) throws Exception;

	/**
	 * 考试的科目号与总分类型, 依次为成绩列的顺序
	 */
	List<String> getKmhZfty(int testh) throws Exception;

	/**
	 * 成绩册, 每行: 0 考生号, 1 姓名, 4 班级百分位, 5 学校百分位, 6 起为 vKmh 各项的成绩
	 */
	ListWrap<Object[]> queryCjc(int xxh, short bjh, int testh, List<String> vKmh) throws Exception;

	/**
	 * 瘸腿生. [0] 各项的分数线(每行 0 为分数线); [1] 每行: 0 考生号, 1 姓名, 2 瘸腿科目, 3 起为成绩
	 */
	ListWrap<Object[]>[] queryPjs(int xxh, short bjh, int testh, List<String> vKmh, double cd, double sxbl)
			throws Exception;

	/**
	 * 临界生. [0] 分数线; [1] 每行: 0 考生号, 1 姓名, 2 名次比例, 3 起为成绩
	 */
	ListWrap<Object[]>[] queryLjs(int xxh, short bjh, int testh, List<String> vKmh, double sxbl, Double[] zffsfw)
			throws Exception;

	/**
	 * 排名分段与分数段分布: [0] 分数段(每行 0 为段的下限), [1] 排名分段的行, [2] 分数段的行(同 RkjscxService.queryPmFdFb)
	 */
	ListWrap[] queryPmFdFb(int testh, int xxh, short bjh) throws Exception;
}
