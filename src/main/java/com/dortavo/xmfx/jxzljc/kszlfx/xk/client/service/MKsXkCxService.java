package com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.znfx.xscx.shared.model.Ttest;

import eb.gwt.GWTService;

import java.util.List;

/**
 * 考试质量分析(学科): 教育局用户可查的考试, 科目与各校统计
 */
public interface MKsXkCxService extends GWTService {
	/**
	 * 用户可查的最近 size 次考试; kmh 为 null 时不限科目, xdh 为 -1 时不限学段
	 */
	List<Ttest> getUserKfTests(String userid, String kmh, short xdh, boolean all, int size) throws Exception;

	/**
	 * 考试中可查的科目; hasZf 时含总分("00")
	 */
	List<Vkscj> getUserVkscj(int testh, boolean hasZf, boolean hasKm, String kmh) throws Exception;

	/**
	 * 统计结果, 至少 3 项, 其中 [1] 为各校统计 List&lt;XxStsData&gt;; qxh 为 -1 时不限区县
	 */
	List[] queryStsData(Vkscj kscj, short sxh, short qxh) throws Exception;
}
