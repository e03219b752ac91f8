/*
 * An immutable record of one sender's availability, built by IMPConnection's presence listener.
 * getLowerJid lower-cases on each call, so callers can compare JIDs without case.
 */
package com.dortavo.jsxx.imc;

/**
 * 一个用户的在线状态
 */
public class Presence {

	private final String jid;
	private final boolean available;

	public Presence(String jid, boolean available) {
		this.jid = jid;
		this.available = available;
	}

	/**
	 * 小写的 jid
	 */
	public String getLowerJid() {
		return jid == null ? null : jid.toLowerCase();
	}

	public boolean isAvailable() {
		return available;
	}
}
