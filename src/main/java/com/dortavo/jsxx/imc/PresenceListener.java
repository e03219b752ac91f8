/*
 * The callback IMPConnection invokes only for available or unavailable presence packets.
 */
package com.dortavo.jsxx.imc;

/**
 * IMPConnection 收到好友上线/下线时回调
 */
public interface PresenceListener {

	public void onPresenceChanged(Presence presence);
}
