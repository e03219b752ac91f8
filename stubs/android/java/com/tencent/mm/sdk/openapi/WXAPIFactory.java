package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK (libammsdk; the SDK and the WeChat app cannot be had here): only
 * the members the app calls. As WeChat does, sendReq(PayReq) answers by starting the app's
 * &lt;package&gt;.wxapi.WXPayEntryActivity with a PayResp in the intent, which handleIntent() hands
 * to the activity. No payment is made: the answer is errCode -2 (ERR_USER_CANCEL), as when the user
 * leaves WeChat's payment page. Only a test gives another answer, by setting {@link #cashier}
 * (the app never sets it).
 */
public final class WXAPIFactory {

	/** What plays WeChat's payment page; null (always, outside tests): the user cancels. */
	public static volatile Cashier cashier;

	/** WeChat's payment page for one request. */
	public interface Cashier {
		/** the errCode of the PayResp for this request */
		int pay(PayReq req);
	}

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq payReq = (PayReq) req;
			Cashier c = cashier;
			PayResp resp = new PayResp();
			resp.errCode = c != null ? c.pay(payReq) : PayResp.ErrCode.ERR_USER_CANCEL;
			resp.transaction = payReq.transaction;
			resp.prepayId = payReq.prepayId;
			resp.extData = payReq.extData;
			Bundle b = new Bundle();
			resp.toBundle(b);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(b);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle b = intent == null ? null : intent.getExtras();
			if (b == null || !b.containsKey("_wxapi_command_type")) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.fromBundle(b);
			handler.onResp(resp);
			return true;
		}
	}
}
