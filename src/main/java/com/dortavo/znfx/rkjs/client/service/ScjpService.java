package com.dortavo.znfx.rkjs.client.service;

import eb.gwt.GWTService;

/**
 * 成绩讲评
 */
public interface ScjpService extends GWTService {
	/**
	 * 教师讲评报告(PDF)的内容
	 */
	byte[] getJsdpByte(String teacherId, int testh, String kmh, int xxh, short bjh) throws Exception;
}
