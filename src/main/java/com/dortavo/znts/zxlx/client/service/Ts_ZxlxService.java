package com.dortavo.znts.zxlx.client.service;

import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;

import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

/**
 * 在线练习: 试题内容, 练习集的试题, 交卷
 */
public interface Ts_ZxlxService extends GWTService {
	/**
	 * 试题题目的 HTML
	 */
	String getStHtml(String sth) throws Exception;

	/**
	 * 试题题目, 答案与解析合在一起的 HTML
	 */
	String getStAll(String sth) throws Exception;

	/**
	 * [0] 题目 HTML, [1] 解析 HTML
	 */
	String[] getStAndJxHtml(String sth) throws Exception;

	/**
	 * [0] 题目 HTML, [1] 解析 HTML, [2] 答案 HTML
	 */
	String[] getStDaAndJxHtml(String sth) throws Exception;

	/**
	 * 开始做一份试卷(练习集): 建学生的练习集成绩, 返回其号与试题.
	 * 试题的列: STH, TX, FS, PXH, ZDDA
	 */
	LxlxViewModel querySjsts(Zj_Sj sj, Short sjlb, String xsh) throws Exception;

	/**
	 * 同 querySjsts, lxjcjh 不为空时继续这个练习集成绩
	 */
	LxlxViewModel querySjsts1(Zj_Sj sj, Short sjlb, String xsh, String lxjcjh) throws Exception;

	/**
	 * 练习集成绩的各题与作答, 列: STH, PXH, TX, FS, DF, ZDDA, KGTDA, TMHTM, TMJX
	 */
	PagingRowSet querySjStAndJx(String lxjcjh) throws Exception;

	/**
	 * 交卷, 返回 "得分,满分,用时(秒)"
	 */
	String submitZxlx(String lxjcjh) throws Exception;
}
