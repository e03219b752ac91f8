package com.dortavo.zntk.jbzl.client.service;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;

import eb.gwt.GWTService;

import java.util.List;
import java.util.Map;

/**
 * 教材维护
 */
public interface JswhService extends GWTService {
	/**
	 * 教师使用的教材
	 */
	List<B_Jc> getUserJc(String teacherId) throws Exception;

	/**
	 * 学生某年级的教材
	 */
	List<B_Jc> getSxJcs(String ksh, short njh, boolean all) throws Exception;

	/**
	 * 学生某年级的科目与教材信息, 每项一个 Map
	 */
	List<Map<String, String>> getKgInfo(String ksh, short njh, boolean all) throws Exception;
}
