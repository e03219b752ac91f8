package com.dortavo.znfx.rkjs.server;

import eb.gwt.GWTService;

import java.util.List;

/**
 * 科目考生成绩
 */
public interface KmkscjService extends GWTService {
	/**
	 * 一个班级各考生在一次考试一个科目中的成绩
	 */
	List<Kmkscj> queryKsCjmx(int testh, String kmh, int xxh, short xdh, short njh, short bjh) throws Exception;
}
