/*
 * Holds a line color string and width, defaulting to FF0000 and 3, and converts them to and from
 * l{color,width}.
 */
package eb.image.sign;

/**
 * 线型: 颜色(RRGGBB, 见 ImageSign.toColor)与线宽, 批注字符串为 "l{颜色,线宽}"
 */
public class LineStyle implements SignSerialize {

	private String color = "FF0000";
	private int width = 3;

	public LineStyle() {
	}

	public LineStyle(String color, int width) {
		this.color = color;
		this.width = width;
	}

	public static boolean isLineStyle(String str) {
		return str != null && str.startsWith("l{");
	}

	public String getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public String toSignString() {
		return "l{" + color + "," + width + "}";
	}

	@Override
	public void initFromString(String str) {
		String[] ss = str.substring(2, str.length() - 1).split(",");
		color = ss[0].trim();
		// With only a color, as in "l{00FF00}", the width keeps its current value. "l{00FF00,5}"
		// sets it to 5.
		if (ss.length > 1) {
			width = Integer.parseInt(ss[1].trim());
		}
	}
}
