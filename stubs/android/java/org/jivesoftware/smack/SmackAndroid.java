package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stand-in for aSmack's SmackAndroid (stock Smack 4.0.7 has no such class): only the members the
 * app calls. init() runs Smack's start-up once (its configuration and startup classes, such as the
 * ReconnectionManager); the app's connections name their host and port, so no DNS resolver is set
 * up. onDestroy() lets a later init() start again.
 */
public class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
		SmackConfiguration.getVersion();
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null) {
			instance = new SmackAndroid();
		}
		return instance;
	}

	public void onDestroy() {
		synchronized (SmackAndroid.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
