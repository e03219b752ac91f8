/*
 * Turns each character of a string into a lowercase pinyin initial, using the character's GB2312
 * code.
 */
package eb.pub;

/**
 * 汉字拼音首字母(按 GB2312 一级汉字的拼音排序区位)
 */
public class ChineseWord {

	/** 各首字母在 GB2312 中的起始区位码, 最后一个为一级汉字的结束 */
	private static final int[] SEC_POS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
			3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * 取每个汉字的拼音首字母(小写), 如"数学"为"sx"; 字母转为小写, 其它字符原样保留
	 */
	public static String getFirstPinYin(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			sb.append(getFirstLetter(str.charAt(i)));
		}
		return sb.toString();
	}

	private static char getFirstLetter(char ch) {
		// ASCII characters skip the table and are only lowercased.
		if (ch < 0x80) {
			return Character.toLowerCase(ch);
		}
		try {
			byte[] bs = String.valueOf(ch).getBytes("GB2312");
			if (bs.length == 2) {
				// Each byte minus 160 gives the region and the position. Bytes 0xB0,0xA1 give
				// 16*100+1 = 1601, which falls in the 'a' range.
				int secPos = ((bs[0] & 0xff) - 160) * 100 + ((bs[1] & 0xff) - 160);
				for (int i = 0; i < LETTERS.length; i++) {
					// SEC_POS has one extra end bound, so i+1 stays in range. Any character that
					// is unmatched keeps its original value.
					if (secPos >= SEC_POS[i] && secPos < SEC_POS[i + 1]) {
						return LETTERS[i];
					}
				}
			}
		} catch (Exception e) {
		}
		return ch;
	}
}
