/*
 * A generic result type that declares only its serial version, with no fields or accessors.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 分页的查询结果(只出现在 XscxService 的签名中)
 */
public class ListResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
}
