/*
 * Base activity that registers itself with IMManager as a ReceiveListener in onResume and
 * unregisters in onDestroy. Its flags tell IMReceiver when to skip delivery or acknowledgement.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Activity;

public abstract class ReceiveActivity extends Activity implements ReceiveListener {

    private boolean isStop;
    private boolean isDestroy;

    @Override
    protected void onResume() {
        // Both flags reset on every resume, so a stopped activity that returns counts as active
        // again.
        isStop = false;
        isDestroy = false;
        IMManager.registerListener(this, this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        isStop = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        IMManager.unregisterListener(this, this);
        super.onDestroy();
    }

    public boolean isStop() {
        return isStop;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

}
