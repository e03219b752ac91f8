/*
 * On each broadcast it receives, it vibrates once for 500 ms and shows the intent's "msg" extra as
 * a short toast.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Toast;

public class JjTongzhiReceiver extends BroadcastReceiver{
	private Vibrator vibrator;

	@Override
	public void onReceive(Context context, Intent intent) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 0 ms and then vibrates for 500 ms; a repeat index of -1 plays it only
		// once.
		vibrator.vibrate( new long[]{0,500}, -1);
		String msg = intent.getStringExtra("msg");
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
