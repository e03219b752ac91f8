package im.fir.sdk;

import android.content.Context;

/**
 * Stand-in for the fir.im SDK (crash reports and beta distribution), which cannot be had here:
 * only the call the app makes. Nothing is reported.
 */
public class FIR {

	private FIR() {
	}

	/** Starts the SDK for the application; the stand-in does nothing. */
	public static void init(Context context) {
	}
}
