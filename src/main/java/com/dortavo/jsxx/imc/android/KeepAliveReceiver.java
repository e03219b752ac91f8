/*
 * Starts KeepAliveService whenever a broadcast reaches this receiver.
 */
package com.dortavo.jsxx.imc.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机后启动长连接保活服务(KeepAliveService), 由它启动 IMService 用保存的参数重新登录;
 * 用户已正常退出时 IMService 不再登录.
 */
public class KeepAliveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not inspected, so any broadcast this receiver is registered for starts the
		// service.
		context.startService(new Intent(context, KeepAliveService.class));
	}
}
