package server.ts;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Data;

/**
 * Stand-in for WeChat Pay's gateway (the real one cannot be reached here), served by the school
 * server stand-in at the address that provider 5's url names. unifiedOrder answers the merchant's
 * unified order (XML signed with the merchant's key, the key of zf_tgs for its appid and mch_id)
 * with a prepay id, kept in table wx_prepay. Nothing is paid unless {@link #pay(Map)} is called:
 * only tests call it, as the user paying in WeChat; it then posts WeChat Pay's notification to the
 * merchant's notify_url.
 */
public final class WxPayGateway {

	static final String UNIFIED_ORDER = "/pay/unifiedorder";

	private WxPayGateway() {
	}

	/** the unified order: XML in, XML out (return_code, result_code, prepay_id) */
	static String unifiedOrder(String body) throws Exception {
		Map<String, String> p = fromXml(body);
		Map<String, String> answer = new LinkedHashMap<String, String>();
		Map<String, Object> merchant = Data.first("zf_tgs", "tgsbh", 5, "appid", p.get("appid"), "zh", p.get("mch_id"));
		if (merchant == null || !sign(p, Data.str(merchant, "my")).equals(p.get("sign"))) {
			answer.put("return_code", "FAIL");
			answer.put("return_msg", "签名错误");
			return toXml(answer);
		}
		String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
		Data.insert("wx_prepay", "prepay_id", prepayId, "appid", p.get("appid"), "mch_id", p.get("mch_id"),
				"out_trade_no", p.get("out_trade_no"), "total_fee", p.get("total_fee"), "notify_url", p.get("notify_url"));
		answer.put("return_code", "SUCCESS");
		answer.put("return_msg", "OK");
		answer.put("appid", p.get("appid"));
		answer.put("mch_id", p.get("mch_id"));
		answer.put("nonce_str", nonce());
		answer.put("result_code", "SUCCESS");
		answer.put("prepay_id", prepayId);
		answer.put("trade_type", "APP");
		answer.put("sign", sign(answer, Data.str(merchant, "my")));
		return toXml(answer);
	}

	/**
	 * The user pays in WeChat (tests only) what the app's payment request asks (its fields appid,
	 * partnerid, prepayid, noncestr, timestamp, package and sign): when the request is signed with
	 * the merchant's key and names a prepaid order, WeChat Pay notifies the merchant.
	 * @return whether the order is paid (the merchant took the notification: return_code SUCCESS)
	 */
	public static boolean pay(Map<String, String> req) throws Exception {
		Map<String, Object> pre = Data.first("wx_prepay", "prepay_id", req.get("prepayid"), "appid", req.get("appid"),
				"mch_id", req.get("partnerid"));
		Map<String, Object> merchant = pre == null ? null : Data.first("zf_tgs", "tgsbh", 5, "appid", pre.get("appid"));
		if (merchant == null || !sign(req, Data.str(merchant, "my")).equals(req.get("sign"))) {
			return false;
		}
		Map<String, String> n = new TreeMap<String, String>();
		n.put("appid", Data.str(pre, "appid"));
		n.put("mch_id", Data.str(pre, "mch_id"));
		n.put("nonce_str", nonce());
		n.put("out_trade_no", Data.str(pre, "out_trade_no"));
		n.put("result_code", "SUCCESS");
		n.put("return_code", "SUCCESS");
		n.put("total_fee", Data.str(pre, "total_fee"));
		n.put("trade_type", "APP");
		n.put("transaction_id", UUID.randomUUID().toString().replace("-", ""));
		n.put("sign", sign(n, Data.str(merchant, "my")));
		HttpURLConnection c = (HttpURLConnection) new URL(Data.str(pre, "notify_url")).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(toXml(n).getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return "SUCCESS".equals(fromXml(answer).get("return_code"));
	}

	/** WeChat Pay's signature: MD5 (upper case) of the non-empty parameters but sign, sorted, k=v joined by &amp;, then &amp;key= */
	static String sign(Map<String, String> params, String key) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() != null && !e.getValue().isEmpty() && !"sign".equals(e.getKey())) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(key);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	static String toXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
					.append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL);

	/** the elements of a flat &lt;xml&gt; document */
	static Map<String, String> fromXml(String xml) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		Matcher mt = ELEMENT.matcher(xml);
		while (mt.find()) {
			m.put(mt.group(1), mt.group(2) != null ? mt.group(2) : mt.group(3));
		}
		return m;
	}

	private static String nonce() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
