/*
 * Holds a timetable list and its day limit, both set once in the constructor; getList returns the
 * same list, so changes to it are shared.
 */
package com.dortavo.yixuejiao.main.shared.model;

import java.util.ArrayList;

/**课程表: 每节课一行(KcbModel)，以及显示的天数(5 周一到周五，6 到周六，7 到周日)**/
public class KcbModelList {

	private ArrayList<KcbModel> list;
	private int limit;

	public KcbModelList(ArrayList<KcbModel> list, int limit) {
		this.list = list;
		this.limit = limit;
	}

	public ArrayList<KcbModel> getList() {
		return list;
	}

	public int getLimit() {
		return limit;
	}
}
