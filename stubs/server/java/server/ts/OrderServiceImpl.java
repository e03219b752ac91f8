package server.ts;

import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.model.Dy_tczk;
import com.dortavo.yxx.dy.service.OrderService;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import server.Data;
import server.SchoolServer;
import server.login.AndroidLoginServiceImpl;

/**
 * Stand-in for the school server: packages, orders and the payment providers (the merchant's side).
 * Tables (stubs/server/data/ts.json): dy_tc packages (id, lx 0 subscription / 1 learning package,
 * mc, ms, jg price, qx months, zkl discount rate or none), dy_order orders (id = the out_trade_no,
 * userid, tcid, zffs provider, zt 0 unpaid / 1 paid / 2 cancelled, je amount, cjsj, jssj valid
 * until, zfsj paid at, memo) and zf_tgs providers (tgsbh 4 Alipay / 5 WeChat Pay, lx, mc, appid,
 * zh partner or merchant number, my the merchant's key, gy Alipay's copy of its public key, notify and
 * url: paths on this server).
 * <p>
 * An order is paid only by the provider's notification, as with the real providers: Alipay posts
 * a form to .../app/alipayNotify.do, WeChat Pay (server.ts.WxPayGateway) posts XML to
 * .../app/wxpayNotify.do; a notification whose order, provider and amount match marks the order
 * paid, valid for the package's months from then. Alipay's key pair (my and gy of provider 4) was
 * made for the stand-in; WeChat Pay's key is empty.
 */
public class OrderServiceImpl implements OrderService {

	static final String ALIPAY_NOTIFY = "/app/alipayNotify.do";
	static final String WXPAY_NOTIFY = "/app/wxpayNotify.do";
	private static final AtomicInteger seq = new AtomicInteger();

	public OrderServiceImpl() {
		SchoolServer.registerPost(ALIPAY_NOTIFY, this::alipayNotify);
		SchoolServer.registerPost(WXPAY_NOTIFY, this::wxpayNotify);
		// WeChat Pay's gateway, which provider 5's url names
		SchoolServer.registerPost(WxPayGateway.UNIFIED_ORDER, WxPayGateway::unifiedOrder);
	}

	/** the packages of type lx (0 subscriptions, 1 learning packages), by id */
	@Override
	public List<Dy_tc> getTcs(int lx) throws Exception {
		List<Map<String, Object>> rows = Data.where("dy_tc", "lx", lx);
		rows.sort(Comparator.comparingInt(r -> Data.integer(r, "id")));
		List<Dy_tc> tcs = new ArrayList<Dy_tc>();
		for (Map<String, Object> r : rows) {
			tcs.add(tc(r));
		}
		return tcs;
	}

	/** the orders of the logged-in user (userid must be that user), newest first */
	@Override
	public List<Dy_order> getOrders(String userid) throws Exception {
		checkUser(userid);
		List<Map<String, Object>> rows = Data.where("dy_order", "userid", userid);
		rows.sort(Comparator.comparing((Map<String, Object> r) -> Data.time(r, "cjsj")).reversed());
		List<Dy_order> orders = new ArrayList<Dy_order>();
		for (Map<String, Object> r : rows) {
			Dy_order o = new Dy_order();
			o.setId(Data.str(r, "id"));
			o.setZt(Data.shortv(r, "zt"));
			o.setTc(tc(Data.first("dy_tc", "id", r.get("tcid"))));
			o.setCjsj(Data.time(r, "cjsj"));
			o.setJssj(Data.time(r, "jssj"));
			orders.add(o);
		}
		return orders;
	}

	/**
	 * An unpaid order of the package named tc.getMc() for the logged-in user ksh, to be paid through
	 * provider zffs; its amount is the server's price of the package. Returns the order number, ""
	 * when there is no such package or provider.
	 */
	@Override
	public String createOrder(Dy_tc tc, String ksh, short zffs, String memo) throws Exception {
		checkUser(ksh);
		Map<String, Object> tcRow = tc == null ? null : Data.first("dy_tc", "mc", tc.getMc());
		if (tcRow == null || Data.first("zf_tgs", "tgsbh", zffs) == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", seq.incrementAndGet() % 10000);
		Data.insert("dy_order", "id", id, "userid", ksh, "tcid", tcRow.get("id"), "zffs", (int) zffs, "zt", 0,
				"je", price(tcRow), "cjsj", now, "jssj", addMonths(now, Data.integer(tcRow, "qx")), "memo", memo);
		return id;
	}

	/** cancels an unpaid order of the logged-in user: 1, or 0 when there is none */
	@Override
	public int cancelOrder(String id) throws Exception {
		Map<String, Object> row = Data.first("dy_order", "id", id, "userid", AndroidLoginServiceImpl.getLoginUserid());
		if (row == null || Data.integer(row, "zt") != 0) {
			return 0;
		}
		row.put("zt", 2);
		return 1;
	}

	/**
	 * The providers of type lx, each a map of its columns with notify_url (and url) as addresses of
	 * this server.
	 */
	@Override
	public List<Map<String, Object>> getPayProvider(short lx) throws Exception {
		AndroidLoginServiceImpl.getLoginUserid();
		List<Map<String, Object>> providers = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : Data.where("zf_tgs", "lx", lx)) {
			HashMap<String, Object> m = new HashMap<String, Object>(r);
			m.remove("notify");
			m.put("notify_url", SchoolServer.getUrl() + "/yxx" + r.get("notify"));
			if (r.get("url") != null) {
				m.put("url", SchoolServer.getUrl() + "/yxx" + r.get("url"));
			}
			providers.add(m);
		}
		return providers;
	}

	/** Alipay's notification (a form): "success" once the order is paid, else "fail" */
	String alipayNotify(String body) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			String[] a = kv.split("=", 2);
			p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
		}
		// the stand-in has no Alipay key pair, so the notification's signature is not checked
		String status = p.get("trade_status");
		boolean ok = ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
				&& paid(p.get("out_trade_no"), 4, p.get("total_fee"));
		return ok ? "success" : "fail";
	}

	/** WeChat Pay's notification (XML signed with the merchant's key) */
	String wxpayNotify(String body) throws Exception {
		Map<String, String> p = WxPayGateway.fromXml(body);
		Map<String, Object> provider = Data.first("zf_tgs", "tgsbh", 5);
		boolean ok = provider != null && WxPayGateway.sign(p, Data.str(provider, "my")).equals(p.get("sign"))
				&& "SUCCESS".equals(p.get("return_code")) && "SUCCESS".equals(p.get("result_code"))
				&& paid(p.get("out_trade_no"), 5, new BigDecimal(p.get("total_fee")).movePointLeft(2).toString());
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("return_code", ok ? "SUCCESS" : "FAIL");
		answer.put("return_msg", ok ? "OK" : "订单不符");
		return WxPayGateway.toXml(answer);
	}

	/** marks the order paid when it is unpaid, of provider zffs and amount je; true when it is paid now */
	private static boolean paid(String id, int zffs, String je) {
		Map<String, Object> row = Data.first("dy_order", "id", id, "zffs", zffs);
		if (row == null || je == null || new BigDecimal(je).compareTo(new BigDecimal(row.get("je").toString())) != 0) {
			return false;
		}
		synchronized (row) {
			if (Data.integer(row, "zt") == 0) {
				long now = System.currentTimeMillis();
				Map<String, Object> tcRow = Data.first("dy_tc", "id", row.get("tcid"));
				row.put("zt", 1);
				row.put("zfsj", now);
				row.put("jssj", addMonths(now, Data.integer(tcRow, "qx")));
			}
			return Data.integer(row, "zt") == 1;
		}
	}

	private static void checkUser(String userid) {
		if (!AndroidLoginServiceImpl.getLoginUserid().equals(userid)) {
			throw new IllegalStateException("只能查看和订阅自己的套餐");
		}
	}

	private static Dy_tc tc(Map<String, Object> r) {
		Dy_tc tc = new Dy_tc();
		tc.setMc(Data.str(r, "mc"));
		tc.setMs(Data.str(r, "ms"));
		tc.setJg(Data.dbl(r, "jg"));
		tc.setQx(Data.integer(r, "qx"));
		if (r.get("zkl") != null) {
			Dy_tczk zk = new Dy_tczk();
			zk.setZkl(Data.dbl(r, "zkl"));
			tc.setTczk(zk);
		}
		return tc;
	}

	/** the price of a package: the discount rate times the list price, to the cent */
	private static double price(Map<String, Object> tcRow) {
		double jg = Data.dbl(tcRow, "jg");
		if (tcRow.get("zkl") != null) {
			jg = Data.dbl(tcRow, "zkl") * jg;
		}
		return BigDecimal.valueOf(jg).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long addMonths(long time, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}
}
