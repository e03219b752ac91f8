package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 题型统计(只出现在 XscxService 的签名中)
 */
public class DataKmTx implements Serializable {
	private static final long serialVersionUID = 1L;
}
