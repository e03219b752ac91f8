/*
 * Signs a string with an RSA private key given as Base64 PKCS#8 text. The signature uses SHA-1
 * with RSA over the UTF-8 bytes of the content and is returned as single-line Base64.
 */
package com.dortavo.znpc.android.zf.zfbzf;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息的 RSA 签名
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 用商户私钥(PKCS8, Base64)对 content 签名, 返回 Base64 的签名; 私钥不可用时返回 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key text is Base64-decoded into PKCS#8 bytes before KeyFactory builds the
			// private key from them.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();
			// NO_WRAP keeps the Base64 signature on one line with no inserted line breaks.
			return Base64.encodeToString(signed, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a malformed key or an unsupported algorithm, is only printed,
			// and the method then returns null, so callers must check for null.
			e.printStackTrace();
		}
		return null;
	}
}
