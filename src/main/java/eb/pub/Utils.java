/*
 * Static helpers for null-tolerant list and string checks, adding and removing a single-sign-on
 * marker in URLs, padding strings to a fixed width, and wrapping an HTML fragment in a full page.
 */
package eb.pub;

import java.util.List;

public class Utils {

	public static <T> T getFirstValue(List<T> v) {
		return isEmpty(v) ? null : v.get(0);
	}

	public static boolean isEmpty(List<?> v) {
		return v == null || v.isEmpty();
	}

	public static boolean isEmpty(String str) {
		return str == null || "".equals(str.trim());
	}

	public static String trimString(String str) {
		return str != null ? str.trim() : str;
	}

	/**
	 * Inserts ".ssoeb?ebtoken=" and the token before the query string, else before the fragment,
	 * else at the end; e.g. "a/x.html?p=1" becomes "a/x.html.ssoeb?ebtoken=T&p=1". A '?' or '#' at
	 * index 0 counts as absent.
	 */
	public static String genSsoUrl(String url, String token) {
		int idx = url.indexOf("?");
		if (idx > 0) {
			return url.replace("?", ".ssoeb?ebtoken=" + token + "&");
		} else {
			idx = url.indexOf("#");
			if (idx > 0) {
				return url.replace("#", ".ssoeb?ebtoken=" + token + "#");
			} else {
				return url + ".ssoeb?ebtoken=" + token;
			}
		}
	}

	/**
	 * Strips every ".ssoeb" marker and leaves the ebtoken parameter in place.
	 */
	public static String hfSsoUrl(String url, String token) {
		return url.replace(".ssoeb", "");
	}

	/**
	 * 前后填充字符串
	 * 
	 * @param str
	 * @param fixStr
	 * @param len
	 * @param isLeft
	 *            true为向右填充
	 * @return
	 */
	public static String fixString(String str, String fixStr, int len, boolean isLeft) {
		if (str == null) {
			return str;
		}
		int len0 = str.length();
		// Pads only when str is shorter than len; e.g. str "7", fixStr "0", len 3, isLeft false
		// yields "007", with the repeated fixStr cut to the exact gap by setLength.
		if (len0 < len) {
			StringBuilder sb = new StringBuilder();
			int len2 = len - len0;
			int len3 = fixStr.length();
			for (int i = 0; i < len2; i = i + len3) {
				sb.append(fixStr);
			}
			sb.setLength(len2);
			if (isLeft) {
				str = str + sb.toString();
			} else {
				sb.append(str);
				str = sb.toString();
			}
		}
		return str;
	}

	public static void main(String[] args) {
		String url = "http://demo.example:8001/gxt3demo/index.html";
		String token = "1234567";

		String url2 = genSsoUrl(url, token);
		String url3 = hfSsoUrl(url, token);

		System.out.println(url + "\r\n" + url2 + "\r\n" + url3);
	}

	public static String getHtmlData(String bodyHTML) {
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
}
