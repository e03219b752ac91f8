/*
 * Remote service that returns the list of registration regions for a given lx value.
 */
package com.dortavo.znpc.main.client.service;

import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.gwt.GWTService;

import java.util.List;

/**
 * 注册区域(由区域列表服务器提供)
 */
public interface RegisterQyService extends GWTService {

	public List<TRegister_qy> getRegQys(int lx) throws Exception;
}
