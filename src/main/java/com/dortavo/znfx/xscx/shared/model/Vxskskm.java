/*
 * A serializable type for a student's exam subject, with no fields of its own.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 学生参考的考试科目(只出现在 XscxService 的签名中)
 */
public class Vxskskm implements Serializable {
	private static final long serialVersionUID = 1L;
}
