/*
 * The callback IMPConnection invokes for received messages that carry a body.
 */
package com.dortavo.jsxx.imc;

import org.jivesoftware.smack.packet.Message;

/**
 * IMPConnection 收到单聊或群聊消息时回调
 */
public interface MessageListener {

	public void onMessageReceived(Message message);
}
