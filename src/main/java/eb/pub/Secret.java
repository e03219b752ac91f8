/*
 * 3DES-CBC encryption of byte arrays with a key derived from a string. Each ciphertext starts with
 * its IV.
 */
package eb.pub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 对称加解密
 */
public class Secret {

	private static final String DESEDE = "DESede";
	private static final String DESEDE_CIPHER = "DESede/CBC/PKCS5Padding";

	private final SecretKey key;
	private final String transformation;

	private Secret(SecretKey key, String transformation) {
		this.key = key;
		this.transformation = transformation;
	}

	/**
	 * 3DES(CBC) 加解密, 密钥取字符串的 UTF-8 字节, 不足24字节补0, 超出截断; 密文前8字节为随机的 IV
	 */
	public static Secret getDESedeSecret(String keyStr) {
		try {
			// copyOf pads or truncates to the 24 bytes that DESedeKeySpec needs.
			byte[] kb = Arrays.copyOf(keyStr.getBytes(StandardCharsets.UTF_8), 24);
			SecretKey key = SecretKeyFactory.getInstance(DESEDE).generateSecret(new DESedeKeySpec(kb));
			return new Secret(key, DESEDE_CIPHER);
		} catch (Exception e) {
			throw new IllegalArgumentException("无法生成3DES密钥:" + e.getMessage(), e);
		}
	}

	public byte[] encode(byte[] datas) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		// No IV is passed, so the cipher generates a random one, which getIV reads back.
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] iv = c.getIV();
		byte[] out = Arrays.copyOf(iv, iv.length + c.getOutputSize(datas.length));
		// doFinal writes after the IV and returns the length it wrote, which is used to trim the
		// buffer. For example, 10 input bytes pad to 16, giving 8+16 = 24 bytes in all.
		return Arrays.copyOf(out, iv.length + c.doFinal(datas, 0, datas.length, out, iv.length));
	}

	public byte[] decode(byte[] datas) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		// The first 8 bytes, one DESede block, are the IV.
		c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(datas, 0, 8));
		return c.doFinal(datas, 8, datas.length - 8);
	}
}
