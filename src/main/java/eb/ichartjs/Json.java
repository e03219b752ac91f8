/*
 * Static helpers that turn strings, string arrays and numbers into JSON literals, with null
 * written as the JSON null, for the chart classes to build their descriptions.
 */
package eb.ichartjs;

/**
 * 生成图表描述(JSON)用的工具
 */
class Json {

	static String str(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	static String strs(String[] ss) {
		if (ss == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < ss.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(str(ss[i]));
		}
		return sb.append(']').toString();
	}

	static String num(Number n) {
		if (n == null) {
			return "null";
		}
		double d = n.doubleValue();
		// NaN and infinities have no JSON form, so they are written as null.
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return "null";
		}
		// Double and Float are printed through the double value. Other types such as Integer use
		// their own toString, e.g. 5 gives "5".
		return n instanceof Double || n instanceof Float ? String.valueOf(d) : String.valueOf(n);
	}
}
