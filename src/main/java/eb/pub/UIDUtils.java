/*
 * Random UUIDs with their four hyphens removed, leaving 32 hex digits.
 */
package eb.pub;

import java.util.UUID;

public class UIDUtils {

	/**
	 * 生成32位不含分隔符的唯一标识
	 */
	public static String genUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
