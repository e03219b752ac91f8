package com.dortavo.yxx.dy.service;

import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.service.Service;

import java.util.List;

/**
 * 学生的科目
 */
public interface KmService extends Service {

	//考生 ksh 的科目
	public List<Tkmbase> getKms(String ksh) throws Exception;

	//考生 ksh 在考试 testh 科目 kmh 的完整答题卡图片地址
	public String getFullDtk(int testh, String kmh, String ksh) throws Exception;
}
