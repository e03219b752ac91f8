/*
 * Small hand-written JSON writer and reader for flat string maps. Encoding walks each map and
 * escapes quotes, backslashes and control characters. Decoding uses a cursor over one string: each
 * instance holds the text and a position that peek, next and expect advance. parseObject and
 * parseArray both finish with end, so any non-space text after the value is rejected. Every syntax
 * problem surfaces as an IllegalArgumentException that carries the current position.
 */
package com.dortavo.jsxx.imc.msg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息文本的 JSON 编码: 消息体(MsgParse)、推送体(PushMsg)和进程间消息(IMMsg)共用.
 * 只处理字符串值的平铺对象({"k":"v",...})和由这种对象组成的数组; 读入时数字、true/false
 * 按原文取成字符串, null 视为没有该键, 嵌套的对象或数组按原文(JSON 文本)取成字符串.
 */
public final class MsgJson {

	/**
	 * The text being parsed and the index of the next unread character; each parse call builds its
	 * own instance.
	 */
	private final String s;
	private int pos;

	private MsgJson(String s) {
		this.s = s;
	}

	/**
	 * 平铺对象编码, 值为 null 的键不写出.
	 */
	public static String toJson(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		appendObject(sb, map);
		return sb.toString();
	}

	/**
	 * Objects are joined with commas in list order, so two maps give [{...},{...}] and an empty
	 * list gives [].
	 */
	public static String toJsonArray(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			appendObject(sb, list.get(i));
		}
		return sb.append(']').toString();
	}

	/**
	 * @throws IllegalArgumentException 文本不是一个 JSON 对象
	 */
	public static Map<String, String> parseObject(String text) {
		MsgJson p = new MsgJson(text);
		p.skipWs();
		Map<String, String> map = p.readObject();
		p.end();
		return map;
	}

	/**
	 * @throws IllegalArgumentException 文本不是由 JSON 对象组成的数组
	 */
	public static List<Map<String, String>> parseArray(String text) {
		MsgJson p = new MsgJson(text);
		p.skipWs();
		p.expect('[');
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		p.skipWs();
		// An empty array, with any whitespace inside the brackets, is accepted directly.
		if (p.peek() == ']') {
			p.pos++;
		} else {
			while (true) {
				p.skipWs();
				list.add(p.readObject());
				p.skipWs();
				// After each object the next non-space character must close the array or separate
				// another object; a trailing comma such as [{},] fails in readObject when it
				// expects {.
				char c = p.next();
				if (c == ']') {
					break;
				}
				if (c != ',') {
					throw p.error("应为 , 或 ]");
				}
			}
		}
		p.end();
		return list;
	}

	private static void appendObject(StringBuilder sb, Map<String, String> map) {
		sb.append('{');
		boolean first = true;
		for (Map.Entry<String, String> e : map.entrySet()) {
			// Null values are skipped, and first is cleared only once a pair is written, so no
			// leading comma appears.
			if (e.getValue() == null) {
				continue;
			}
			if (!first) {
				sb.append(',');
			}
			first = false;
			appendString(sb, e.getKey());
			sb.append(':');
			appendString(sb, e.getValue());
		}
		sb.append('}');
	}

	private static void appendString(StringBuilder sb, String v) {
		sb.append('"');
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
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
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	private Map<String, String> readObject() {
		expect('{');
		Map<String, String> map = new LinkedHashMap<String, String>();
		skipWs();
		// An empty object returns at once; otherwise every member needs a quoted key, a colon and
		// a value.
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipWs();
			String key = readString();
			skipWs();
			expect(':');
			skipWs();
			String value = readValue();
			// A literal null drops the key, so {"a":null} parses to an empty map. A repeated key
			// keeps the last value at the key's first position.
			if (value != null) {
				map.put(key, value);
			}
			skipWs();
			char c = next();
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("应为 , 或 }");
			}
		}
	}

	private String readValue() {
		char c = peek();
		if (c == '"') {
			return readString();
		}
		// Nested objects and arrays are not parsed into maps; their raw text, such as {"x":1},
		// becomes the value.
		if (c == '{' || c == '[') {
			int start = pos;
			skipNested();
			return s.substring(start, pos);
		}
		int start = pos;
		// A bare word runs until a delimiter or whitespace, so 12, true and false come back as the
		// strings "12", "true" and "false"; nothing checks that they are valid literals.
		while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) {
			pos++;
		}
		String word = s.substring(start, pos);
		if (word.isEmpty()) {
			throw error("缺少值");
		}
		return "null".equals(word) ? null : word;
	}

	/**
	 * Called on an opening bracket, this counts bracket depth until it is back to zero. Quoted
	 * strings are consumed through readString, so brackets inside them are not counted.
	 */
	private void skipNested() {
		int depth = 0;
		do {
			char c = peek();
			if (c == '"') {
				readString();
				continue;
			}
			pos++;
			if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				depth--;
			}
		} while (depth > 0);
	}

	private String readString() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			// After a backslash, n, r, t, b and f are mapped. A quote, backslash, slash or any
			// other character falls to default and is appended as itself.
			c = next();
			switch (c) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				if (pos + 4 > s.length()) {
					throw error("\\u 转义不完整");
				}
				try {
					sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
				} catch (NumberFormatException e) {
					throw error("\\u 转义有误");
				}
				pos += 4;
				break;
			default:
				sb.append(c);
			}
		}
	}

	private void skipWs() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
			pos++;
		}
	}

	/**
	 * Every character read goes through peek, so running past the end reports the end-of-text
	 * error instead of an index exception.
	 */
	private char peek() {
		if (pos >= s.length()) {
			throw error("文本意外结束");
		}
		return s.charAt(pos);
	}

	private char next() {
		char c = peek();
		pos++;
		return c;
	}

	private void expect(char c) {
		if (next() != c) {
			throw error("应为 " + c);
		}
	}

	/**
	 * Only trailing whitespace may follow the parsed value.
	 */
	private void end() {
		skipWs();
		if (pos < s.length()) {
			throw error("多余的内容");
		}
	}

	/**
	 * This returns the exception rather than throwing it, so callers write throw error(...) and
	 * the compiler sees that the branch ends.
	 */
	private IllegalArgumentException error(String msg) {
		return new IllegalArgumentException("JSON 格式错误(位置 " + pos + "): " + msg);
	}
}
