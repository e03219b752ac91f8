/*
 * Holds constants for the Alipay payment code; ZfbPay writes SELLER into every order string as the
 * seller_id value.
 */
package com.dortavo.znpc.android.zf.zfbzf;

public class ZfbConstants {
	//支付宝返回sign秘钥
	public static final String RSA_PUBLIC="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	//签约卖家支付宝账号
	public static final String SELLER="seller@shop.example";
}
