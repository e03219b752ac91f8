package com.dortavo.znts.tsxl.client.service;

import com.dortavo.znts.tsxl.shared.model.Ts_Lxj_Cj_Mx;

import eb.gwt.GWTService;

/**
 * 练习集成绩明细
 */
public interface TsxlCj_MxService extends GWTService {
	/**
	 * 保存一道题的作答(只存 cols 中的列), 返回保存的条数
	 */
	int save(Ts_Lxj_Cj_Mx mx, String[] cols) throws Exception;
}
