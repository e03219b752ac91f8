/*
 * Builds an Alipay order string for a Dy_tc package, signs it with the key stored in zfbMap, and
 * runs PayTask.pay on a background thread. The raw result comes back through mHandler on the
 * thread that created this object. The handler shows a toast chosen by status and then replaces
 * the paying activity with MyOrderActivity. Callers construct it with the activity, the package, a
 * map holding "zh", "my" and "notify_url", and the order number, then call BookingZfbzf.
 */
package com.dortavo.znpc.android.zf.zfbzf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.znpc.android.zf.main.MyOrderActivity;
import com.dortavo.znpc.android.zf.main.PayOrderActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ZfbPay {
		private  Dy_tc tc;
		private Map<String,Object> zfbMap;
		private String orderId;
		private PayOrderActivity PayOrderActivity;
		public ZfbPay(PayOrderActivity PayOrderActivity,Dy_tc tc, Map<String, Object> zfbMap,
				String orderId) {
			super();
			this.PayOrderActivity=PayOrderActivity;
			this.tc = tc;
			this.zfbMap = zfbMap;
			this.orderId = orderId;
		}

		private static final int SDK_PAY_FLAG = 1;
		public void BookingZfbzf() {
			String totalMoney;
			if(tc.getTczk()!=null){
				// With a discount the price is rate times base price, e.g. 0.8 × 120.0 = 96.0,
				// which m2 turns into "96.0".
				double jg=tc.getTczk().getZkl()*tc.getJg();
				totalMoney=m2(jg);
			}else{
				totalMoney=m2(tc.getJg());
			}
			// 订单
			String orderInfo = getOrderInfo(tc.getMc(), tc.getMs(),totalMoney);
			// 对订单做RSA 签名
			String sign = sign(orderInfo);
			try {
				// 仅需对sign 做URL编码  
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 完整的符合支付宝参数规范的订单信息
			final String info = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PayOrderActivity);
					// 调用支付接口
					String result = alipay.pay(info);

					// The result travels in a map under "result", the key handleMessage reads
					// back.
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					Map<String, String> map = new HashMap<String, String>();
					map.put("result", result);
					msg.obj = map;
					mHandler.sendMessage(msg);
				}
			};

			// 在子线程中调用支付接口
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}

		/**
		 * The no-argument Handler binds to the creating thread's Looper, so ZfbPay must be built
		 * on the UI thread for the toasts and the activity switch to run there.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					Map<String,String> map=(Map<String, String>) msg.obj;
					PayResult payResult = new PayResult(map.get("result").toString());
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为”9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(PayOrderActivity, "支付成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(PayOrderActivity, "支付结果确认中",
									Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(PayOrderActivity, "支付失败",
									Toast.LENGTH_SHORT).show();

						}
					}
					// Every status, failure included, ends by opening the order list and finishing
					// the paying activity.
					Intent i=new Intent();
					i.setClass(PayOrderActivity, MyOrderActivity.class);
					PayOrderActivity.startActivity(i);
					PayOrderActivity.finish();
					break;
				}
				default:
					break;
				}
			};
		};

		/**
		 * create the order info. 创建订单信息
		 * 
		 */
		public  String getOrderInfo(String subject, String body, String price) {
			// 签约合作者身份ID
			String orderInfo = "partner=" + "\""+zfbMap.get("zh").toString()+ "\"";

			// 签约卖家支付宝账号
			orderInfo += "&seller_id=" + "\"" + ZfbConstants.SELLER + "\"";

			// 商户网站唯一订单号
			orderInfo += "&out_trade_no=" + "\"" +orderId+ "\"";
			

			// 商品名称
			orderInfo += "&subject=" + "\"" + subject + "\"";
			

			// 商品详情
			orderInfo += "&body=" + "\"" + body + "\"";

			// 商品金额
			orderInfo += "&total_fee=" + "\"" + price + "\"";

			// 服务器异步通知页面路径
			orderInfo += "&notify_url=" + "\"" +zfbMap.get("notify_url").toString()+ "\"";

			// 服务接口名称，固定值
			orderInfo += "&service=\"mobile.securitypay.pay\"";

			// 支付类型，固定值
			orderInfo += "&payment_type=\"1\"";

			// 参数编码，固定值
			orderInfo += "&_input_charset=\"utf-8\"";

			// 设置未付款交易的超时时间
			orderInfo += "&it_b_pay=\"30m\"";

			// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
			orderInfo += "&return_url=\"m.alipay.com\"";

			// The orderId given to the constructor is used as out_trade_no; field order and
			// quoting stay fixed because the signature covers this exact text.
			return orderInfo;
		}

		/**
		 * get the out_trade_no for an order. 获取外部订单号
		 * 
		 */
		public  String getOutTradeNo() {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
					Locale.getDefault());
			Date date = new Date();
			String key = format.format(date);

			Random r = new Random();
			key = key + r.nextInt();
			// Ten date digits plus the random int are cut to 15 characters, e.g. "0315143022" +
			// "-1234567890" gives "0315143022-1234".
			key = key.substring(0, 15);
			return key;
		}

		/**
		 * sign the order info. 对订单信息进行签名
		 * 
		 * @param content
		 *            待签名订单信息
		 */
		public  String sign(String content) {
				// The private key comes from the "my" entry of zfbMap; a missing entry throws on
				// toString.
				return SignUtils.sign(content,zfbMap.get("my").toString());		
		}

		/**
		 * get the sign type we use. 获取签名方式
		 * 
		 */
		public  String getSignType() {
			return "sign_type=\"RSA\"";
		}
	
		public  String m2(Double f){
			// BigDecimal.valueOf uses the double's shortest decimal text, so 12.345 rounds half-up
			// to 12.35; the value goes back to a double, so 80 prints as "80.0".
			BigDecimal etwo = BigDecimal.valueOf(f);
			double eTotal_money2 = etwo.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			return String.valueOf(eTotal_money2);
		}

}
