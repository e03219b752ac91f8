/*
 * Shows the amount due and a two-row list of payment choices (Alipay and WeChat Pay), loads each
 * provider's payment settings in the background, and on the pay button creates an order on the
 * server and hands it to the matching payment class. onCreate calls initView, initData, initPay
 * and initListener in that order: initData needs the views already found, and the listeners need
 * listSelected and the adapter already built. The selection state lives in listSelected, which is
 * the same list PayOrderAdapter draws. zfyMap and wxMap are filled asynchronously by initPay, and
 * the pay button will not start a payment while the chosen provider's map is still null.
 */
package com.dortavo.znpc.android.zf.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.wxapi.WxPay;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.zf.zfbzf.ZfbPay;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrderActivity extends Activity {

	private Button btnPay, btnBack;
	private TextView tvPayMoney;
	private ListView lvPayWay;
	private PayOrderAdapter adapter;
	/**
	 * Provider row whose tgsbh is 4 (Alipay), set when initPay's result arrives; null until then.
	 */
	private Map<String, Object> zfyMap;
	/**
	 * Provider row whose tgsbh is 5 (WeChat Pay), set the same way as zfyMap.
	 */
	private Map<String, Object> wxMap;

	/** 首次买单 **/
	public static final int FIRST_PAY = 0;
	/** 重新买单 **/
	public static final int OTHER_PAY = 1;
	/**
	 * Holds FIRST_PAY or OTHER_PAY from the "type" extra; Bundle.getInt returns 0 for a missing
	 * key, so a missing extra means FIRST_PAY. payWay uses it to decide whether to cancel sjid
	 * first.
	 */
	private int type;
	private Dy_tc tc;
	private List<ListViewSelected> listSelected;

	/**
	 * Read from the extras only for OTHER_PAY, so it stays null on a first payment.
	 */
	private String sjid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_make_order_main);
		initView();
		initData();
		initPay();
		initListener();

	}

	private void initView() {
		btnPay = (Button) findViewById(R.id.btn_pay_order);
		tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
		lvPayWay = (ListView) findViewById(R.id.lv_pay_way);
		btnBack = (Button) findViewById(R.id.btn_back);
	}

	private void initData() {
		// The extras must carry "money", a ListViewSelected under "tc" whose Dy_tc is kept, and
		// "type".
		Bundle bundle = getIntent().getExtras();
		String totalMoney = bundle.getString("money");
		tvPayMoney.setText("￥" + totalMoney + "元");
		ListViewSelected seleted = (ListViewSelected) bundle.getSerializable("tc");
		tc = seleted.getDytc();
		type = bundle.getInt("type");
		if (type == OTHER_PAY) { // 重新买单
			sjid = bundle.getString("sjid");
		}

		listSelected = new ArrayList<ListViewSelected>();

		// 目前应用支持的支付方式
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("icon", "zfb");
		maps.put("title", "支付宝支付");
		maps.put("info", "推荐已安装支付宝钱包的用户使用");
		listData.add(maps);

		Map<String, Object> maps1 = new HashMap<String, Object>();
		maps1.put("icon", "wx");
		maps1.put("title", "微信支付");
		maps1.put("info", "推荐已安装微信客户端的用户使用");
		listData.add(maps1);

		// Only the first row (Alipay) starts selected, so exactly one row is selected when the
		// screen opens.
		for (int i = 0; i < listData.size(); i++) {
			ListViewSelected lvSelected = new ListViewSelected();
			if (i == 0) {
				lvSelected.setSelected(true);
			} else {
				lvSelected.setSelected(false);
			}
			lvSelected.setPayOrderway(listData.get(i));
			listSelected.add(lvSelected);
		}

		adapter = new PayOrderAdapter(PayOrderActivity.this, listSelected);
		lvPayWay.setAdapter(adapter);
	}

	private void initPay() {
		ProgressExecutor<List<Map<String, Object>>> getNotifyUrl = new ProgressExecutor<List<Map<String, Object>>>(null) {

			@Override
			public List<Map<String, Object>> execute() throws Exception {
				// Runs off the UI thread; doResult then receives the returned rows.
				List<Map<String, Object>> listProvider = ClientFactory.createService(OrderService.class)
						.getPayProvider((short) 2);
				return listProvider;
			}

			@Override
			public void doResult(List<Map<String, Object>> t) {
				// 按提供商编号区分支付宝(4)与微信(5)的配置
				for (int i = 0; i < t.size(); i++) {
					Map<String, Object> map = t.get(i);
					// tgsbh is turned into a string and then parsed as an int; rows with other
					// numbers are ignored, and a later row with the same number replaces an
					// earlier one.
					if (Integer.parseInt(map.get("tgsbh").toString()) == 4) {
						zfyMap = map;
					} else if (Integer.parseInt(map.get("tgsbh").toString()) == 5) {
						wxMap = map;
					}

				}
			}
		};
		getNotifyUrl.start();
	}

	private void initListener() {
		lvPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Single choice: the tapped row becomes selected and every other row is cleared.
				for (int i = 0; i < listSelected.size(); i++) {
					ListViewSelected seleted = listSelected.get(i);
					if (i == position) {
						seleted.setSelected(true);
					} else {
						seleted.setSelected(false);
					}
				}

				// Redraws the rows so each checkbox matches the updated flags.
				adapter.notifyDataSetChanged();
			}
		});

		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获取当前的支付方式，通过不同的支付方式调用不同的SDK
				for (ListViewSelected selected : listSelected) {
					if (selected.isSelected()) {
						String payWay = selected.getPayOrderway().get("icon").toString();
						// Example: the user picks WeChat before initPay has returned, so wxMap is
						// null; a toast is shown, the load is started again, and no order is
						// created.
						if ((payWay.equals("wx") && wxMap == null) || (payWay.equals("zfb") && zfyMap == null)) {
							Toast.makeText(PayOrderActivity.this, "支付信息加载中，请稍后再试", Toast.LENGTH_SHORT).show();
							initPay();
							return;
						}
						if (payWay.equals("wx")) {
							// Provider code 5 means WeChat and 4 means Alipay, the same numbers
							// that initPay matched; memo is empty and sjid is null on a first
							// payment.
							payWay(MyLoginUser.getUserid(), (short) 5, "", sjid);
						} else if (payWay.equals("zfb")) {
							payWay(MyLoginUser.getUserid(), (short) 4, "", sjid);
						}
					}
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void payWay(final String ksh, final short zffs, final String memo, final String sjid) {
		ProgressExecutor<String> payWay = new ProgressExecutor<String>(PayOrderActivity.this) {

			@Override
			public String execute() throws Exception {
				String result = "";

				OrderService orderService = ClientFactory.createService(OrderService.class);
				if (type == FIRST_PAY) {
					// 总的订单流水号
					result = orderService.createOrder(tc, ksh, zffs, memo);
				} else if (type == OTHER_PAY) {
					// On a repeat payment the earlier order sjid is cancelled first; a new order
					// is created only if cancelOrder returns a positive count, otherwise the empty
					// result becomes a failure in doResult.
					int t = orderService.cancelOrder(sjid);
					if (t > 0) {
						result = orderService.createOrder(tc, ksh, zffs, memo);
					} else {
						return result;
					}
				}

				Log.e("TEXT", "sjid:" + result);

				return result;
			}

			@Override
			public void doResult(String t) {
				// An empty order number shows the failure toast and keeps the screen open so the
				// user can try again.
				if (Utils.isEmpty(t)) {
					Toast.makeText(PayOrderActivity.this, "支付失败，重新支付一次", Toast.LENGTH_SHORT).show();
				} else {
					// 发起支付(通过不同的支付接口)
					if (zffs == 5) {
						WxPay wxPay = new WxPay(PayOrderActivity.this, tc, wxMap, t);
						wxPay.BookingWxZf();
					} else if (zffs == 4) {
						ZfbPay zfbPay = new ZfbPay(PayOrderActivity.this, tc, zfyMap, t);
						zfbPay.BookingZfbzf();
					}

					// The screen closes right after the payment is handed off.
					PayOrderActivity.this.finish();
				}
			}
		};

		payWay.start();
	}
}
