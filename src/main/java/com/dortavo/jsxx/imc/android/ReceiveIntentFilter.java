/*
 * Matches the four actions that IMMsg.getAction builds for the given package: message, presence,
 * push and debug.
 */
package com.dortavo.jsxx.imc.android;

import android.content.IntentFilter;

public class ReceiveIntentFilter extends IntentFilter {

    public ReceiveIntentFilter(String packageName) {
        super();
        addAction(IMMsg.getAction(packageName, "im_message"));
        addAction(IMMsg.getAction(packageName, "im_presence"));
        addAction(IMMsg.getAction(packageName, "im_push"));
        addAction(IMMsg.getAction(packageName, "im_debug"));
    }

}
