package eb.image.sign;

/**
 * 图片批注的字符串序列化
 */
public interface SignSerialize {

	/**
	 * 转为批注字符串, 没有有效内容时为 null
	 */
	public String toSignString();

	/**
	 * 从批注字符串还原
	 */
	public void initFromString(String str);
}
