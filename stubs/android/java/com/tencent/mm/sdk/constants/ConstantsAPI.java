package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat open SDK (see WXAPIFactory): the command types the app uses.
 */
public final class ConstantsAPI {

	/** a payment (PayReq / PayResp) */
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
