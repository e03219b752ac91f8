package com.dortavo.zntk.stgl.client.service;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.jbzl.shared.model.ZjzsdNode;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

import java.util.List;

/**
 * 试题管理: 检索与审核试题
 */
public interface Tk_StglService extends GWTService {
	/**
	 * 检索教材的试题; tx(题型)与 xknl(学科能力)为 null 时不限.
	 * 每行: 0 试题号, 8 题型, 10 难度, 12 区分度, 13 来源, 14 录题时间, 18 知识点, 19 题目 HTML
	 */
	PagingRowSet queryForStjs(PagingQueryParam param, TUserProfile upf, B_Jc jc, Short tx, String xknl)
			throws Exception;

	/**
	 * 待审核的试题, 最多 rows 条; 行的各列同 queryForStjs
	 */
	PagingRowSet queryForStsh(TUserProfile upf, B_Jc jc, Short tx, String xknl, Short rows) throws Exception;

	/**
	 * 审核试题: pass 为 true 时通过, 否则不通过
	 */
	void doStsh(String stsjkId, List<String> sths, boolean pass) throws Exception;

	/**
	 * 章节知识点树中 node 的下级节点
	 */
	List<ZjzsdNode> getJczsdTreeData(ZjzsdNode node) throws Exception;
}
