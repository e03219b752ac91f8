/*
 * Holds an ImageSign and converts it to and from the UTF-8 bytes of its sign string; serialize
 * gives null when that string is null.
 */
package eb.android.view.image;

import eb.image.sign.ImageSign;

import java.io.IOException;

/**
 * 图片批注数据, 序列化为批注字符串(ImageSign)的 UTF-8 字节
 */
public class ImageSignData {

	private ImageSign imageSign = new ImageSign();

	public ImageSign getImageSign() {
		return imageSign;
	}

	public void setImageSign(ImageSign imageSign) {
		this.imageSign = imageSign;
	}

	/**
	 * @return 没有批注时为 null
	 */
	public byte[] serialize() throws IOException {
		String s = imageSign.toSignString();
		return s == null ? null : s.getBytes("UTF-8");
	}

	public void deserialize(byte[] datas) throws IOException {
		// A new ImageSign replaces the old one even when datas is null.
		imageSign = new ImageSign();
		imageSign.initFromString(datas == null ? null : new String(datas, "UTF-8"));
	}
}
