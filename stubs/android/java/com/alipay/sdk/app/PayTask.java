package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK jar and the Alipay wallet cannot be had here):
 * only the members the app calls. pay() makes no payment: it answers as the SDK does when the user
 * leaves Alipay's cashier without paying (resultStatus 6001). Only a test gives another answer,
 * by setting {@link #cashier} (the app never sets it).
 */
public class PayTask {

	/** What plays Alipay's cashier; null (always, outside tests): the user cancels. */
	public static volatile Cashier cashier;

	/** Alipay's cashier for one signed order string. */
	public interface Cashier {
		/** the SDK's result string: resultStatus={..};memo={..};result={..} */
		String pay(String orderInfo);
	}

	public PayTask(Activity activity) {
	}

	/** Pays the signed order string (blocks; called off the UI thread) and returns the result string. */
	public String pay(String orderInfo) {
		Cashier c = cashier;
		if (c != null) {
			return c.pay(orderInfo);
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
