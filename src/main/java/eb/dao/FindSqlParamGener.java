/*
 * Collects conditions in insertion order. The private constructor makes genAndGener the only
 * factory, and getParams returns the live list.
 */
package eb.dao;

import eb.io.Serializable;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件的组合; genAndGener() 得到各条件都须满足(and)的组合
 */
public class FindSqlParamGener implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<FindSqlParam> params = new ArrayList<FindSqlParam>();

	private FindSqlParamGener() {
	}

	public static FindSqlParamGener genAndGener() {
		return new FindSqlParamGener();
	}

	public void addParam(FindSqlParam param) {
		params.add(param);
	}

	public List<FindSqlParam> getParams() {
		return params;
	}
}
