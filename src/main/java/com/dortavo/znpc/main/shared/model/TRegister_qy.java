/*
 * Serializable registration region, each tied to its own server, as returned by
 * RegisterQyService.getRegQys: name, application address, sort number and instant-messaging app
 * id.
 */
package com.dortavo.znpc.main.shared.model;

import java.io.Serializable;

//注册区域(一个区域对应一个服务器)
public class TRegister_qy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String qymc;//区域名称
	private String qyurl;//区域的应用地址
	private String pxh;//排序号
	private String imAppID;//即时通讯的应用标识

	/**
	 * All fields start null and are filled through the setters.
	 */
	public TRegister_qy() {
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

	public void setPxh(String pxh) {
		this.pxh = pxh;
	}

	public String getImAppID() {
		return imAppID;
	}

	public void setImAppID(String imAppID) {
		this.imAppID = imAppID;
	}
}
