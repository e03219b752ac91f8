package com.dortavo.jsxx.imc.android;

/**
 * 接收 IMService 广播的消息(IMManager.registerListener 注册, IMReceiver 转交)
 */
public interface ReceiveListener {

	/**
	 * 收到一条消息
	 * @return 是否已处理; 已处理且界面未停止时通知服务不必再显示通知
	 */
	boolean onMessageReceive(IMMsg msg);

	/** 界面已停止(不在前台) */
	boolean isStop();

	/** 界面已销毁, 不再接收 */
	boolean isDestroy();
}
