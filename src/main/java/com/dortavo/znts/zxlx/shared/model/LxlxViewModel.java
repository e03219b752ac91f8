/*
 * Pairs the practice-set score id made by querySjsts or querySjsts1 with the question rows it
 * returned, so one remote call yields both.
 */
package com.dortavo.znts.zxlx.shared.model;

import eb.dao.paging.PagingRowSet;
import eb.io.Serializable;

/**
 * 在线练习: 练习集成绩号与试题
 */
public class LxlxViewModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cjid;
	private PagingRowSet prs;

	public String getCjid() {
		return cjid;
	}

	public void setCjid(String cjid) {
		this.cjid = cjid;
	}

	public PagingRowSet getPrs() {
		return prs;
	}

	public void setPrs(PagingRowSet prs) {
		this.prs = prs;
	}
}
