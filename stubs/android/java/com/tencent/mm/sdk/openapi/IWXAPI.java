package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK (see WXAPIFactory): the app's link to WeChat.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** hands the request to WeChat, which answers later through the app's wxapi activity */
	boolean sendReq(BaseReq req);

	/** passes WeChat's answer carried by the intent to the handler; false when the intent carries none */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
