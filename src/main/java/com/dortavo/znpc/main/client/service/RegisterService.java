/*
 * Remote service for self-registration: callers can check whether a mobile number, email or login
 * account is already taken, and can submit a filled TRegister.
 */
package com.dortavo.znpc.main.client.service;

import com.dortavo.znpc.main.shared.model.TRegister;

import eb.gwt.GWTService;

/**
 * 用户自助注册
 */
public interface RegisterService extends GWTService {

	//手机号是否已被注册
	public Boolean isRegisterMobile(String mobile) throws Exception;

	//邮箱是否已被注册
	public Boolean isRegisterEmail(String email) throws Exception;

	//登录账号是否已被注册
	public Boolean isRegisterAccount(String account) throws Exception;

	public void doRegister(TRegister register) throws Exception;
}
