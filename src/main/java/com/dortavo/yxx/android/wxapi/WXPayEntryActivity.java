/*
 * Receives WeChat SDK callbacks. Both onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls back onResp, and the activity finishes when the SDK does not
 * handle the intent. For a pay response it shows a toast, wraps errCode and errStr in a
 * ListViewSelected and opens MyOrderActivity with it. It reads WxPay.appId, which
 * WxPay.BookingWxZf must have set first.
 */
package com.dortavo.yxx.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;
import com.dortavo.znpc.android.zf.main.MyOrderActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付的结果: 微信支付结束后由微信打开, 提示支付结果后打开我的订单(附带结果 "result").
 * 订单是否已支付以服务器收到的微信支付通知为准.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WxPay.appId);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest callback intent.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
			Map<String, Object> mapWxResult = new HashMap<String, Object>();
			mapWxResult.put("errCode", resp.errCode);
			mapWxResult.put("errStr", resp.errStr);
			ListViewSelected selected = new ListViewSelected();
			selected.setMapWxResult(mapWxResult);
			// 我的订单
			Intent intent = new Intent(this, MyOrderActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("result", selected);
			intent.putExtras(b);
			startActivity(intent);
		}
		// The activity finishes after any response, whether or not it is a pay response.
		finish();
	}
}
