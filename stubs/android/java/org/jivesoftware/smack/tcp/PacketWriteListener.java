package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the packet-write callback of a patched Smack (stock Smack 4.0.7 has no such
 * interface): told whether a packet the connection was asked to send went out or failed.
 */
public interface PacketWriteListener {

	/** the packet was handed to the connection's writer */
	void onWriteSuccess(Packet packet);

	/** the packet could not be sent (the connection is closed) */
	void onWriteFailed(Packet packet);
}
