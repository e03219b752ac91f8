/*
 * Service contract for homework: creating it for one class, fetching one record by id, and
 * recording that a user has seen it.
 */
package com.dortavo.yxx.ts.service;

import com.dortavo.yxx.ts.model.TTs_zy;

import eb.service.Service;

/**
 * 教师布置的作业
 */
public interface ZyService extends Service {

	/**
	 * 布置作业并推送给班级的学生和家长
	 * @return 1 布置成功 (BzzyActivity 以 1 为成功)
	 */
	public int createZy(int xxh, short njh, short bjh, String kmh, String nr, byte[] pic, String cjr) throws Exception;

	/**
	 * The returned record may carry a null picture, so callers displaying it check getPic first.
	 */
	public TTs_zy getZy(String zyid) throws Exception;

	//记录用户已看过作业
	public void saveReceipt(String zyid, String userid) throws Exception;
}
