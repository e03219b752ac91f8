/*
 * Holds only the boxed Short codes 1 to 4 for yjlb, the warning type that YjService queries filter
 * on.
 */
package com.dortavo.znts.yj.shared.model;

import eb.io.Serializable;

/**
 * 学业预警; 预警类别 yjlb
 */
public class Ts_Xyyj implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final Short YJLB_KMCJ = 1;
	public static final Short YJLB_ZSD = 2;
	public static final Short YJLB_LJ = 3;
	public static final Short YJLB_BJ = 4;
}
