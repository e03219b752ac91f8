package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Icon;

import eb.service.Service;

/**
 * 用户头像
 */
public interface IMCIconService extends Service {

	//取用户的头像, 没有时为 null
	public IM_Icon getMyIcon(String userid) throws Exception;

	//上传用户的头像(jpg), mc 为原文件名
	public IM_Icon uploadMyIcon(String userid, byte[] img, String mc) throws Exception;
}
