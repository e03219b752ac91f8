/*
 * Mutable page request: offset counts rows from zero, limit is the page size, and gener holds the
 * conditions. The no-argument constructor leaves offset and limit at 0 and gener null until the
 * setters fill them.
 */
package eb.dao.paging;

import eb.dao.FindSqlParamGener;
import eb.io.Serializable;

/**
 * 分页查询的参数: 起始位置(从 0 起), 每页条数与查询条件
 */
public class PagingQueryParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private int offset;
	private int limit;
	private FindSqlParamGener gener;

	public PagingQueryParam() {
	}

	public PagingQueryParam(int offset, int limit, FindSqlParamGener gener) {
		this.offset = offset;
		this.limit = limit;
		this.gener = gener;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public FindSqlParamGener getGener() {
		return gener;
	}

	public void setGener(FindSqlParamGener gener) {
		this.gener = gener;
	}
}
