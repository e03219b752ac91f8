/*
 * Runs an app payment in two steps. BookingWxZf reads the provider settings from wxMap and
 * computes the amount in hundredths. It then runs the unified order on a ProgressExecutor. execute
 * builds and signs the parameters, posts them as XML and returns prepay_id. doResult signs a
 * second parameter set and sends a PayReq through the SDK. The static appId set here is read later
 * by WXPayEntryActivity.
 */
package com.dortavo.yxx.android.wxapi;

import android.app.Activity;
import android.util.Xml;
import android.widget.Toast;

import com.dortavo.yxx.dy.model.Dy_tc;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import eb.android.ProgressExecutor;
import eb.http.HttpClient;
import eb.http.httpclient.ApacheHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付: 按订单向微信支付统一下单, 得到预支付交易单(prepay_id)后调起微信支付.
 * 统一下单地址(url), 应用号(appid), 商户号(zh), 商户密钥(my)与通知地址(notify_url)来自服务器的
 * 支付提供商配置(wxMap). 支付结果由微信交给 WXPayEntryActivity.
 */
public class WxPay {
	/** 调起支付时的应用号, WXPayEntryActivity 处理微信的回调时用 */
	static String appId;

	private Activity payOrderActivity;
	private Dy_tc tc;
	/**
	 * The keys appid, zh, my, notify_url and url must all be present, because each is read with
	 * toString and a missing one throws NullPointerException.
	 */
	private Map<String, Object> wxMap;
	private String orderId;

	public WxPay(Activity payOrderActivity, Dy_tc tc, Map<String, Object> wxMap, String orderId) {
		super();
		this.payOrderActivity = payOrderActivity;
		this.tc = tc;
		this.wxMap = wxMap;
		this.orderId = orderId;
	}

	public void BookingWxZf() {
		appId = wxMap.get("appid").toString();
		final String mchId = wxMap.get("zh").toString();
		final String key = wxMap.get("my").toString();
		double jg;
		// A discount multiplies the base price. For example, price 100 with getZkl 0.85 gives
		// 85.0. Rounding is half-up to two places, so 12.345 becomes 12.35 and then total_fee
		// 1235.
		if (tc.getTczk() != null) {
			jg = tc.getTczk().getZkl() * tc.getJg();
		} else {
			jg = tc.getJg();
		}
		// 金额(分)
		final int totalFee = BigDecimal.valueOf(jg).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).intValue();
		ProgressExecutor<String> unifiedOrder = new ProgressExecutor<String>(payOrderActivity) {

			@Override
			public String execute() throws Exception {
				// 统一下单
				Map<String, String> params = new TreeMap<String, String>();
				// TreeMap keeps the keys sorted, which gives sign its name order and toXml its
				// element order.
				params.put("appid", appId);
				params.put("body", tc.getMc());
				params.put("mch_id", mchId);
				params.put("nonce_str", genNonceStr());
				params.put("notify_url", wxMap.get("notify_url").toString());
				params.put("out_trade_no", orderId);
				params.put("spbill_create_ip", "127.0.0.1");
				params.put("total_fee", String.valueOf(totalFee));
				params.put("trade_type", "APP");
				// The signature is computed before sign is put into the map, then the TreeMap
				// places it among the other keys in the XML.
				params.put("sign", sign(params, key));
				Map<String, String> result = post(wxMap.get("url").toString(), toXml(params));
				// Both return_code and result_code must be SUCCESS; otherwise the server's message
				// becomes the exception text that doException shows.
				if (!"SUCCESS".equals(result.get("return_code"))) {
					throw new Exception(result.get("return_msg"));
				}
				if (!"SUCCESS".equals(result.get("result_code"))) {
					throw new Exception(result.get("err_code_des"));
				}
				return result.get("prepay_id");
			}

			@Override
			public void doResult(String prepayId) {
				// 调起微信支付
				PayReq req = new PayReq();
				req.appId = appId;
				req.partnerId = mchId;
				req.prepayId = prepayId;
				// The client-side signature covers the six lowercase keys below, not the PayReq
				// field names.
				req.packageValue = "Sign=WXPay";
				req.nonceStr = genNonceStr();
				// Seconds since the epoch, as a decimal string.
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				Map<String, String> params = new TreeMap<String, String>();
				params.put("appid", req.appId);
				params.put("noncestr", req.nonceStr);
				params.put("package", req.packageValue);
				params.put("partnerid", req.partnerId);
				params.put("prepayid", req.prepayId);
				params.put("timestamp", req.timeStamp);
				req.sign = sign(params, key);
				IWXAPI api = WXAPIFactory.createWXAPI(payOrderActivity, appId);
				// The app is registered before sendReq; the payment result comes back through
				// WXPayEntryActivity, not here.
				api.registerApp(appId);
				api.sendReq(req);
			}

			@Override
			public void doException(Exception ex) {
				Toast.makeText(payOrderActivity, "支付失败:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		};
		unifiedOrder.start();
	}

	/**
	 * 32 lowercase hex characters from a random UUID with the dashes removed.
	 */
	private String genNonceStr() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 签名: 按参数名排序的非空参数 k=v 以 &amp; 连接, 再接 &amp;key=商户密钥, 取 MD5 (大写)
	 */
	private String sign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Empty values and the sign key are left out, so {a=1, b=, c=x} with key K signs the
			// text a=1&c=x&key=K.
			if (e.getValue() != null && e.getValue().length() > 0 && !"sign".equals(e.getKey())) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(key);
		try {
			// Each digest byte becomes two uppercase hex digits, giving 32 characters.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// The Java platform requires both MD5 and UTF-8, so the checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private String toXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Each value is wrapped in CDATA, so characters such as < or & need no escaping.
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
					.append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	/**
	 * POST 请求 XML, 应答 XML 的各项
	 */
	private Map<String, String> post(String url, final String xml) throws Exception {
		HttpClient client = new ApacheHttpClient();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=UTF-8");
		return client.post(url, headers, new HttpClient.PostProcess<Map<String, String>>() {

			@Override
			public void writeRequest(OutputStream os) throws IOException {
				os.write(xml.getBytes("UTF-8"));
			}

			@Override
			public Map<String, String> readResponse(InputStream is) throws IOException {
				Map<String, String> result = new HashMap<String, String>();
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new InputStreamReader(is, "UTF-8"));
					for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
						// Only elements at depth 2, the direct children of the root, are
						// collected, with nextText giving their text, including CDATA content.
						if (ev == XmlPullParser.START_TAG && parser.getDepth() == 2) {
							result.put(parser.getName(), parser.nextText());
						}
					}
				} catch (Exception e) {
					// Parser errors are rethrown as IOException with the cause kept, to fit the
					// readResponse signature.
					throw new IOException("微信支付的应答无法解析", e);
				}
				return result;
			}
		});
	}
}
