package eb.pub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 对称加解密
 */
public class Secret {

	private static final String DESEDE = "DESede";
	private static final String DESEDE_CIPHER = "DESede/ECB/PKCS5Padding";

	private final SecretKey key;
	private final String transformation;

	private Secret(SecretKey key, String transformation) {
		this.key = key;
		this.transformation = transformation;
	}

	/**
	 * 3DES 加解密, 密钥取字符串的 UTF-8 字节, 不足24字节补0, 超出截断
	 */
	public static Secret getDESedeSecret(String keyStr) {
		try {
			byte[] kb = Arrays.copyOf(keyStr.getBytes(StandardCharsets.UTF_8), 24);
			SecretKey key = SecretKeyFactory.getInstance(DESEDE).generateSecret(new DESedeKeySpec(kb));
			return new Secret(key, DESEDE_CIPHER);
		} catch (Exception e) {
			throw new IllegalArgumentException("无法生成3DES密钥:" + e.getMessage(), e);
		}
	}

	public byte[] encode(byte[] datas) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.ENCRYPT_MODE, key);
		return c.doFinal(datas);
	}

	public byte[] decode(byte[] datas) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.DECRYPT_MODE, key);
		return c.doFinal(datas);
	}
}
