/*
 * Keeps a list of Shape objects and converts it to and from s{shape|shape...}. Parts whose type is
 * Shape.TUYA are built as Tuya.
 */
package eb.image.sign;

import java.util.ArrayList;
import java.util.List;

/**
 * 批注的图形列表, 批注字符串为 "s{图形|图形...}"
 */
public class Shapes implements SignSerialize {

	/**
	 * Stays null until a shape is added, so getvShape can return null.
	 */
	private List<Shape> vShape;

	public static boolean isShapes(String str) {
		return str != null && str.startsWith("s{");
	}

	public void addShape(Shape shape) {
		if (vShape == null) {
			vShape = new ArrayList<Shape>();
		}
		vShape.add(shape);
	}

	public List<Shape> getvShape() {
		return vShape;
	}

	/**
	 * 至少有一个有效图形
	 */
	public boolean isValidate() {
		if (vShape != null) {
			for (Shape s : vShape) {
				if (s.isValidate()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toSignString() {
		StringBuilder sb = new StringBuilder("s{");
		boolean has = false;
		if (vShape != null) {
			for (Shape s : vShape) {
				String ss = s.toSignString();
				// Shapes whose string is null are skipped, and the bar goes only between written
				// parts.
				if (ss != null) {
					if (has) {
						sb.append('|');
					}
					sb.append(ss);
					has = true;
				}
			}
		}
		return sb.append('}').toString();
	}

	@Override
	public void initFromString(String str) {
		// The list is reset so parsing replaces earlier shapes, and "s{}" leaves it null. Parts
		// are split at every "|", so a shape string cannot contain one.
		vShape = null;
		String s = str.substring(2, str.length() - 1);
		if (s.length() == 0) {
			return;
		}
		for (String part : s.split("[|]")) {
			Shape shape = Shape.getType(part) == Shape.TUYA ? new Tuya() : new Shape(Shape.getType(part));
			shape.initFromString(part);
			addShape(shape);
		}
	}
}
