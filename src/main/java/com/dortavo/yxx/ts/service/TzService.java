package com.dortavo.yxx.ts.service;

import com.dortavo.yxx.ts.model.TTs_tz;
import com.dortavo.yxx.ts.model.TreeModel;

import eb.service.Service;

import java.util.List;

/**
 * 教师之间的紧急通知
 */
public interface TzService extends Service {

	/**
	 * 学校 xxh 的教师 cjr 发通知给 jsids(教师用户名, 逗号分隔), 并推送给他们
	 * @return 收到通知的人数
	 */
	public Integer sendTz(int xxh, String jsids, String bt, String nr, byte[] pic, String cjr) throws Exception;

	//学校 xxh 可选的通知对象
	public List<TreeModel> getRecvJson(int xxh) throws Exception;

	public TTs_tz getTz(String tzid) throws Exception;
}
