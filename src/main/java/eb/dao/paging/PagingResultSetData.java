/*
 * Transport holder for one page of results; data stays null until setData is called.
 */
package eb.dao.paging;

import eb.dao.ResultSetData;
import eb.io.Serializable;

/**
 * 分页查询的结果(传输形式)
 */
public class PagingResultSetData implements Serializable {
	private static final long serialVersionUID = 1L;
	private ResultSetData data;

	public ResultSetData getData() {
		return data;
	}

	public void setData(ResultSetData data) {
		this.data = data;
	}
}
