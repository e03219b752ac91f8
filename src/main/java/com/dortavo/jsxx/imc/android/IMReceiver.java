/*
 * Decodes the "msg" extra of each broadcast into an IMMsg and hands it to the listener given at
 * construction. When the listener returns true and is not stopped, the message id is reported
 * through IMManager.fireReceived, and any failure there is only logged.
 */
package com.dortavo.jsxx.imc.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class IMReceiver extends BroadcastReceiver {

    private static final String TAG = "IMReceiver";
    private ReceiveListener listener;

    public IMReceiver(ReceiveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        final String msgText = bundle.getString("msg");
        IMMsg msg = new IMMsg();
        msg.decode(msgText);
        // A null or destroyed listener gets nothing, and no acknowledgement is sent.
        if (listener != null && !listener.isDestroy()) {
            boolean isReceived = listener.onMessageReceive(msg);
            if (isReceived && !listener.isStop()) {
                try {
                    IMManager.fireReceived(context, msg.getId());
                } catch (Exception e) {
                    Log.d(TAG, "通知消息已收到", e);
                }
            }
        }
    }

}
