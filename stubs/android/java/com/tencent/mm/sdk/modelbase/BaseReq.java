package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (see WXAPIFactory): a request to WeChat.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
