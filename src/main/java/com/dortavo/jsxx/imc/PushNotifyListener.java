package com.dortavo.jsxx.imc;

/**
 * 服务器通知有新的推送消息时回调, id 为推送消息标识, 消息内容另行拉取
 */
public interface PushNotifyListener {

	public void onNotifyReceived(String id);
}
