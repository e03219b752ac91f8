/*
 * Pairs a condition fragment holding one placeholder with the value bound to it, serializable
 * through eb.io.
 */
package eb.dao;

import eb.io.Serializable;

/**
 * 查询条件: 带一个 ? 的条件语句与它的值, 如 ("a.status<?", (short) 3)
 */
public class FindSqlParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sql;
	private Object value;

	public FindSqlParam(String sql, Object value) {
		this.sql = sql;
		this.value = value;
	}

	public String getSql() {
		return sql;
	}

	public Object getValue() {
		return value;
	}
}
