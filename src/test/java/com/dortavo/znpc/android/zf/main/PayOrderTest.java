/*
 * Walks the subscription flow: choosePackage presses order on a package row in
 * BookingOrderActivity, openPayment builds PayOrderActivity from the started intent, and payWith
 * picks a provider and polls until the payment's end starts a screen. PayTask.cashier and
 * WXAPIFactory.cashier are static hooks that the tests set to play the provider's cashier; left
 * null, the provider answers unpaid. The Alipay cashier verifies the signed order string with the
 * merchant key from the seed and posts a TRADE_SUCCESS notice to its notify_url, while the WeChat
 * cashier hands the request's fields to WxPayGateway.pay. Each test then reads dy_order for zt 0
 * (unpaid) or 1 (paid).
 */
package com.dortavo.znpc.android.zf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Data;
import server.ts.WxPayGateway;

/**
 * Choosing a package (套餐订阅) and paying it with Alipay or WeChat Pay, against the payment
 * stand-ins: left as they are they answer unpaid and the order stays unpaid; a test that plays the
 * provider's cashier pays, the provider notifies the server, and the order is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

	@Rule
	public ServerRule server = new ServerRule();

	@After
	public void noCashier() {
		// The cashiers are static and would outlive this test, so both are reset to keep the
		// unpaid default for the next one.
		PayTask.cashier = null;
		WXAPIFactory.cashier = null;
	}

	/** 套餐订阅: picks the package of that row and pays now; the payment screen with the providers loaded */
	private static Activity choosePackage(int row) throws Exception {
		Activity booking = Robolectric.buildActivity(BookingOrderActivity.class).setup().visible().get();
		ServerRule.settle();
		ListView lv = (ListView) booking.findViewById(R.id.lv_booking_tc);
		// The three package rows cost 10.0, 40.0 and 63.0 for rows 0, 1 and 2, as the tests check.
		assertEquals(3, lv.getCount());
		lv.performItemClick(lv.getChildAt(row), row, row);
		booking.findViewById(R.id.btn_make_order).performClick();
		// Robolectric does not start the next screen by itself, so the intent the booking screen
		// started is built into PayOrderActivity here.
		return openPayment(shadowOf(booking).getNextStartedActivity());
	}

	static Activity openPayment(Intent intent) throws Exception {
		Activity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().visible().get();
		// Settle so the providers are loaded before a provider row is clicked.
		ServerRule.settle();
		return pay;
	}

	/** pays with the way of that row (0 Alipay, 1 WeChat Pay); the screen that the payment's end opens */
	static Intent payWith(Activity pay, int way) throws Exception {
		ListView lv = (ListView) pay.findViewById(R.id.lv_pay_way);
		lv.performItemClick(lv.getChildAt(way), way, way);
		pay.findViewById(R.id.btn_pay_order).performClick();
		// Alipay answers on its own thread
		for (int i = 0; i < 100; i++) {
			ServerRule.settle();
			Intent next = shadowOf(pay).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Up to 100 rounds of 50 ms, about five seconds; each round settles server work and
			// returns the first started activity it finds.
			Thread.sleep(50);
		}
		throw new AssertionError("the payment did not end");
	}

	/** the merchant's Alipay public key that the seed gives Alipay (gy; the provider's my is its private key) */
	static PublicKey alipayKey() throws Exception {
		// Decodes the Base64 gy column of the zf_tgs row with tgsbh 4 as an X.509 RSA public key.
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(Data.str(Data.first("zf_tgs", "tgsbh", 4), "gy"), Base64.DEFAULT)));
	}

	private static Map<String, Object> onlyOrder(String userid, int zffs) {
		// Exactly one order of that user and payment way is expected, so a flow that creates a
		// duplicate order fails here.
		List<Map<String, Object>> orders = Data.where("dy_order", "userid", userid, "zffs", zffs);
		assertEquals(1, orders.size());
		return orders.get(0);
	}

	@Test
	public void alipayLeftUnpaidKeepsTheOrderUnpaid() throws Exception {
		ServerRule.login("xs01");
		Activity pay = choosePackage(1);
		assertEquals("￥40.0元", ((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString());
		Intent next = payWith(pay, 0);
		// With no cashier, Alipay answers with a failure; the screen toasts it and still opens the
		// order list, and the 40.0 order stays at zt 0 with zffs 4.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		Map<String, Object> order = Data.first("dy_order", "userid", "xs01", "zt", 0);
		assertEquals(40.0, Data.dbl(order, "je"), 0);
		assertEquals(4, Data.integer(order, "zffs"));
	}

	@Test
	public void alipayPaidMarksTheOrderPaid() throws Exception {
		ServerRule.login("xs01");
		final PublicKey key = alipayKey();
		PayTask.cashier = new PayTask.Cashier() {
			@Override
			public String pay(String orderInfo) {
				return alipay(orderInfo, key);
			}
		};
		Intent next = payWith(choosePackage(2), 0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The notice was posted inside the cashier before it answered, so the 63.0 order of row 2
		// is already paid here.
		Map<String, Object> order = Data.first("dy_order", "userid", "xs01", "je", 63.0);
		assertEquals(1, Data.integer(order, "zt"));

		// The intent started at the payment's end is reused to open the order list.
		Activity orders = Robolectric.buildActivity(MyOrderActivity.class, next).setup().visible().get();
		ServerRule.settle();
		ListView lv = (ListView) orders.findViewById(R.id.lv_my_order);
		assertEquals("智能辅导学年套餐\t\t ￥63.0元", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_order_name)).getText().toString());
		assertEquals("已经完成", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_order_cancel_status)).getText().toString());
	}

	/**
	 * Alipay's cashier paying a signed order string: checks the signature with the merchant's public
	 * key, notifies the merchant's notify_url and answers 9000; 4000 for a wrong signature
	 */
	private static String alipay(String orderInfo, PublicKey key) {
		try {
			// The signed content is everything before &sign="; the signature starts 7 characters
			// later, the length of &sign=", and runs to the next quote. For a="x"&sign="abc",
			// content is a="x" and the signature is abc.
			int s = orderInfo.indexOf("&sign=\"");
			String content = orderInfo.substring(0, s);
			String sign = URLDecoder.decode(orderInfo.substring(s + 7, orderInfo.indexOf('"', s + 7)), "UTF-8");
			// The signature is URL-decoded, then Base64-decoded, and checked with SHA1WithRSA over
			// the UTF-8 bytes of the content.
			Signature v = Signature.getInstance("SHA1WithRSA");
			v.initVerify(key);
			v.update(content.getBytes(StandardCharsets.UTF_8));
			if (!v.verify(Base64.decode(sign, Base64.DEFAULT))) {
				// A bad signature answers 4000 without notifying the server.
				return "resultStatus={4000};memo={订单支付失败};result={}";
			}
			Map<String, String> p = new HashMap<String, String>();
			// Collects every key="value" pair of the content; a repeated key keeps its last value.
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(content);
			while (m.find()) {
				p.put(m.group(1), m.group(2));
			}
			// Posts the form body (out_trade_no and total_fee copied from the order, with
			// TRADE_SUCCESS) to the order's notify_url; the test fails unless the server replies
			// "success".
			HttpURLConnection c = (HttpURLConnection) new URL(p.get("notify_url")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(("out_trade_no=" + p.get("out_trade_no") + "&trade_status=TRADE_SUCCESS&total_fee="
						+ p.get("total_fee")).getBytes(StandardCharsets.UTF_8));
			}
			assertEquals("success", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// 9000 carries the original order string plus success="true" in result.
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		} catch (Exception e) {
			// pay cannot throw checked exceptions, so signing and HTTP failures are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void weChatPayLeftUnpaidKeepsTheOrderUnpaid() throws Exception {
		ServerRule.login("xs01");
		Intent result = payWith(choosePackage(0), 1);
		// The 10.0 order of row 0 exists before WeChat answers, and it stays at zt 0 because no
		// cashier paid it.
		Map<String, Object> order = onlyOrder("xs01", 5);
		assertEquals(0, Data.integer(order, "zt"));
		assertEquals(10.0, Data.dbl(order, "je"), 0);

		Activity entry = weChatAnswers(result);
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra("result"));
	}

	@Test
	public void weChatPayPaidMarksTheOrderPaid() throws Exception {
		ServerRule.login("jz01");
		// Rebuilds the request under WeChat's field names and answers 0 when WxPayGateway.pay
		// returns true, -1 otherwise.
		WXAPIFactory.cashier = new WXAPIFactory.Cashier() {
			@Override
			public int pay(PayReq req) {
				Map<String, String> r = new HashMap<String, String>();
				r.put("appid", req.appId);
				r.put("partnerid", req.partnerId);
				r.put("prepayid", req.prepayId);
				r.put("noncestr", req.nonceStr);
				r.put("timestamp", req.timeStamp);
				r.put("package", req.packageValue);
				r.put("sign", req.sign);
				try {
					return WxPayGateway.pay(r) ? 0 : -1;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		Intent result = payWith(choosePackage(1), 1);
		// The gateway marks the 40.0 order paid before the result screen is even opened.
		assertEquals(1, Data.integer(Data.first("dy_order", "userid", "jz01", "zffs", 5, "je", 40.0), "zt"));
		weChatAnswers(result);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	/** WeChat opens the app's result screen with its answer */
	private static Activity weChatAnswers(Intent intent) {
		assertEquals("com.dortavo.yxx.android.wxapi.WXPayEntryActivity", intent.getComponent().getClassName());
		Activity entry = Robolectric.buildActivity(com.dortavo.yxx.android.wxapi.WXPayEntryActivity.class, intent).setup().get();
		// Runs the work the result screen posted, such as its toast and its next activity, before
		// the test reads them.
		ShadowLooper.idleMainLooper();
		return entry;
	}

}
