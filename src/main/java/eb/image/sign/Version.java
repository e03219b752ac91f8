/*
 * Holds two integers, source and version, and converts them to and from v{source,ver}.
 */
package eb.image.sign;

/**
 * 批注的来源与版本, 批注字符串为 "v{来源,版本}"
 */
public class Version implements SignSerialize {

	private int source;
	private int ver;

	public static boolean isVersion(String str) {
		return str != null && str.startsWith("v{");
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	@Override
	public String toSignString() {
		return "v{" + source + "," + ver + "}";
	}

	@Override
	public void initFromString(String str) {
		String[] ss = str.substring(2, str.length() - 1).split(",");
		source = Integer.parseInt(ss[0].trim());
		// A missing second number, as in "v{3}", sets ver to 0 rather than keeping the old value.
		ver = ss.length > 1 ? Integer.parseInt(ss[1].trim()) : 0;
	}
}
