package com.dortavo.znts.tsxl.client.service;

import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

/**
 * 补救提升任务
 */
public interface Ts_BjtsRwService extends GWTService {
	/**
	 * 当前用户(学生, 或家长的孩子)的任务, 列: ID, BT, BZSJ, LXJH, LXJCJH, RWLY, SJWCSJ, ZT; cols 为 null 时取全部列
	 */
	PagingRowSet query(PagingQueryParam param, String[] cols) throws Exception;

	/**
	 * 给任务建练习集成绩, 返回带 lxjcjh 的任务
	 */
	Ts_BjtsRw updateRwLxjcjh(Ts_BjtsRw rw) throws Exception;

	/**
	 * 建任务, 并按其提升集组卷(试卷名 sjmc, 题数 cts, 试题数据库 stsjkid); 返回带 id 与 lxjh 的任务
	 */
	Ts_BjtsRw createRwAndZj(Ts_BjtsRw rw, short zjfs, String sjmc, String cts, String stsjkid) throws Exception;

	/**
	 * 任务的完成结果, "得分,满分,用时(秒)"
	 */
	String getRwResult(Ts_BjtsRw rw) throws Exception;
}
