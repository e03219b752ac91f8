package com.dortavo.znts.index.client.service;

import eb.dao.SqlParam;
import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

/**
 * 知识点掌握指标
 */
public interface Ts_ZsdzwzbService extends GWTService {
	/**
	 * 学生的知识点掌握情况; params 依次为 考生号, 科目号, 年级(Short); kgzsd 时只取客观题知识点.
	 * 列: ZSDH ZSDJC XSH KMH KSDFL ZYDFL TSDFL KSCS ZYCS
	 */
	PagingRowSet query(SqlParam[] params, boolean kgzsd) throws Exception;
}
