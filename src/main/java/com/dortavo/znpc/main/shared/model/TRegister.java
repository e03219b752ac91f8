/*
 * Serializable form a user fills in to register, sent to RegisterService.doRegister; it holds
 * name, school, region name and address, mobile, email, login account and password.
 */
package com.dortavo.znpc.main.shared.model;

import java.io.Serializable;

//用户自助注册
public class TRegister implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String username;//姓名
	private String xxmc;//学校名称
	private String qymc;//区域名称
	private String qyurl;//区域的应用地址
	private String mobile;//手机号
	private String email;//邮箱
	private String account;//登录账号
	private String pwd;//密码

	/**
	 * All fields start null and are filled through the setters.
	 */
	public TRegister() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getXxmc() {
		return xxmc;
	}

	public void setXxmc(String xxmc) {
		this.xxmc = xxmc;
	}

	public String getQymc() {
		return qymc;
	}

	public void setQymc(String qymc) {
		this.qymc = qymc;
	}

	public String getQyurl() {
		return qyurl;
	}

	public void setQyurl(String qyurl) {
		this.qyurl = qyurl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
