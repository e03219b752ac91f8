package com.dortavo.znfx.njz.client.service;

import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Vbjks;

import eb.gwt.GWTService;
import eb.pub.ListWrap;

import java.util.List;

/**
 * 年级组查询: 一个年级(学校)在一次考试中的成绩分析
 */
public interface NjzcxService extends GWTService {
	/**
	 * 教师(按其任职类别 lb)所管班级最近 size 次考试; xdh 为 null 时不限学段
	 */
	List<Vbjks> getJsbjks(String userid, short lb, Short xdh, int xxh, int size) throws Exception;

	/**
	 * 临界生. [0] 行 0: 1 下限, 2 上限; [1] 每行: 0 考生号, 1 姓名, 3 百分位, 4 起为成绩
	 */
	ListWrap<Object[]>[] queryLjs(int xxh, int testh, List<String> vKmh, double sxbl, Double[] zffsfw) throws Exception;

	/**
	 * 瘸腿生. [1] 每行: 3 瘸腿科目, 4 起为成绩
	 */
	ListWrap<Object[]>[] queryPjs(int xxh, int testh, List<String> vKmh, double cd, double sxbl) throws Exception;

	/**
	 * 成绩册, 每行: 4, 5 百分位, 6 起为成绩
	 */
	ListWrap<Object[]> queryCjc(int xxh, int testh, List<String> vKmh) throws Exception;

	/**
	 * 年级总表: 各班各科目的统计; njh 为 -1 时不限年级
	 */
	List<DataBjKmZf> queryNjzb_M(int xxh, int testh, short njh) throws Exception;
}
