/*
 * Encodes and decodes bytes with android.util.Base64 in its URL-safe, unwrapped form. Padding is
 * kept, and null maps to null.
 */
package eb.pub;

/**
 * URL 安全的 Base64 编码(字母表用 '-' 和 '_', 不换行)
 */
public class Base64 {

	private static final int FLAGS = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP;

	public static String encodeURL(byte[] datas) {
		return datas == null ? null : android.util.Base64.encodeToString(datas, FLAGS);
	}

	public static byte[] decodeURL(String str) {
		return str == null ? null : android.util.Base64.decode(str, FLAGS);
	}
}
