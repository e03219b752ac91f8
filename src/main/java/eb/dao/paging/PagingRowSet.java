/*
 * Client-side page result: data is the cursor over the current page, and totalCount is the number
 * of matching rows over all pages, 0 until set.
 */
package eb.dao.paging;

import eb.dao.BaseRowSet;
import eb.io.Serializable;

/**
 * 分页查询的结果: 本页的行集与符合条件的总条数
 */
public class PagingRowSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private BaseRowSet data;
	private int totalCount;

	public BaseRowSet getData() {
		return data;
	}

	public void setData(BaseRowSet data) {
		this.data = data;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
