package com.dortavo.znts.yj.client.service;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

/**
 * 学业预警
 */
public interface YjService extends GWTService {
	/**
	 * 预警记录, 条件在 param 的 gener 中(ksh=?, yjlb=?); cols 为 null 时取全部列.
	 * 列: yjlb, yjnr, yjsj, ydsj, jzydsj, testh, xdh, bz
	 */
	PagingRowSet query(PagingQueryParam param, String[] cols) throws Exception;
}
