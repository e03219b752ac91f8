package com.dortavo.znpc.android.application;

/**
 * 消息提示信息
 * 
 *
 */
public class Message {
	//已经是好友，无需申请添加好友
	public static final String MSG_ADDFRIEND_CF = "已经是好友，无需重复申请";
	//已发送申请
	public static final String MSG_ADDFRIEND_YFSSQ = "已发送申请";
	//当前学期没数据，请设置学期参数
	public static final String MSG_XD_WSJ = "当前学期没数据，请设置学期参数！";
	
}
