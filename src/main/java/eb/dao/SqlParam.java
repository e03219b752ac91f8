/*
 * Wraps one positional query argument so it can be serialized through eb.io.
 */
package eb.dao;

import eb.io.Serializable;

/**
 * 按位置传给查询的一个参数值
 */
public class SqlParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object value;

	public SqlParam(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
