/*
 * An integer x,y point written as (x,y). Parsing trims spaces and treats the parentheses as
 * optional.
 */
package eb.image.sign;

/**
 * 点, 批注字符串为 "(x,y)"
 */
public class Point implements SignSerialize {

	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public String toSignString() {
		return "(" + x + "," + y + ")";
	}

	@Override
	public void initFromString(String str) {
		String s = str.trim();
		if (s.startsWith("(")) {
			s = s.substring(1);
		}
		if (s.endsWith(")")) {
			s = s.substring(0, s.length() - 1);
		}
		// For example, " (12, 34) " gives x 12 and y 34. Without a comma, indexOf returns -1 and
		// substring throws.
		int idx = s.indexOf(',');
		x = Integer.parseInt(s.substring(0, idx).trim());
		y = Integer.parseInt(s.substring(idx + 1).trim());
	}
}
