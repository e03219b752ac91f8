/*
 * Drives the order list against the test server with parent jz01 logged in, checking both the
 * rendered rows and the dy_order table afterwards. openOrders builds MyOrderActivity with a
 * ListViewSelected under "result" and waits for the server's answer before handing back the list.
 * The first test cancels the unpaid order, and the second pays it again through PayOrderTest's
 * helpers with WeChat Pay. Cancelling and paying again both leave the old order at zt 2, and
 * paying again also adds a fresh unpaid order.
 */
package com.dortavo.znpc.android.zf.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;

import java.util.Map;

import server.Data;

/**
 * 我的订单 as the settings open it: the user's orders, newest first; an unpaid one is cancelled or
 * paid again (which replaces it by a new order).
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	/**
	 * Id of the seeded unpaid order that shows as the first row; both tests look it up in dy_order
	 * by this id.
	 */
	private static final String UNPAID = "202611201930000003";

	@Rule
	public ServerRule server = new ServerRule();

	private static ListView openOrders() throws Exception {
		Intent intent = new Intent().putExtra("result", new ListViewSelected());
		// visible() attaches the screen so the ListView lays out its rows; the tests read them
		// with getChildAt, which only returns rows that were actually created.
		Activity orders = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().visible().get();
		// The rows come from a server call, so settle lets it answer before the list is read.
		ServerRule.settle();
		return (ListView) orders.findViewById(R.id.lv_my_order);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void anUnpaidOrderIsCancelled() throws Exception {
		ServerRule.login("jz01");
		ListView lv = openOrders();
		assertEquals(2, lv.getCount());
		// Row 0 is the newest order, still unpaid, so its pay button shows; the completed order at
		// row 1 has its pay button gone.
		View unpaid = lv.getChildAt(0);
		assertEquals("智能辅导月度套餐\t\t ￥10.0元", text(unpaid, R.id.tv_order_name));
		assertEquals("2026-11-20 19:30:00", text(unpaid, R.id.tv_order_time));
		assertEquals("套餐使用有效期至:2026-12-20", text(unpaid, R.id.tv_order_validity));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_order_status).getVisibility());
		assertEquals("已经完成", text(lv.getChildAt(1), R.id.tv_order_cancel_status));
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.btn_order_status).getVisibility());

		assertEquals("取消订阅", text(unpaid, R.id.tv_order_cancel_status));
		// Cancelling is done by clicking the status text itself, not a separate button.
		unpaid.findViewById(R.id.tv_order_cancel_status).performClick();
		ServerRule.settle();
		assertEquals("订阅取消成功", ShadowToast.getTextOfLatestToast());
		// The cancelled order leaves the list but stays in dy_order with zt 2, so the list count
		// drops from 2 to 1.
		assertEquals(1, lv.getCount());
		assertEquals(2, Data.integer(Data.first("dy_order", "id", UNPAID), "zt"));
	}

	@Test
	public void anUnpaidOrderPaidAgainIsReplacedByANewOrder() throws Exception {
		ServerRule.login("jz01");
		ListView lv = openOrders();
		// The pay button does not create an order here; it starts the payment screen with type 1
		// and this order's id as sjid.
		lv.getChildAt(0).findViewById(R.id.btn_order_status).performClick();
		Intent pay = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(1, pay.getIntExtra("type", 0));
		assertEquals(UNPAID, pay.getStringExtra("sjid"));

		// Way 1 is WeChat Pay with no cashier set; the old order still ends at zt 2, and a new
		// unpaid order (zt 0, zffs 5) for the same 10.0 takes its place.
		PayOrderTest.payWith(PayOrderTest.openPayment(pay), 1);
		assertEquals(2, Data.integer(Data.first("dy_order", "id", UNPAID), "zt"));
		Map<String, Object> again = Data.first("dy_order", "userid", "jz01", "zt", 0);
		assertEquals(10.0, Data.dbl(again, "je"), 0);
		assertEquals(5, Data.integer(again, "zffs"));
	}
}
