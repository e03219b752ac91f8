package server;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data of the school server stand-in: named tables of rows (column -> value), loaded from the
 * seed files *.json of the data folder (-Dserver.data, default stubs/server/data), each a JSON
 * object {"table": [{row}, ...], ...}; a table named in several files gets the rows of all of them.
 * Service implementations query the rows and change them with insert/delete or by setting values
 * of a row; load() starts again from the seed files.
 * Values keep their JSON types (String, Integer, Long, Double, Boolean, List, Map, null); a match
 * compares numbers by value and anything else by its text, so a short from the app finds an int.
 */
public final class Data {

	private static final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();

	private Data() {
	}

	/** (re)loads every table from the seed files */
	public static synchronized void load() throws Exception {
		tables.clear();
		File[] files = new File(System.getProperty("server.data", "stubs/server/data")).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String table = it.next();
				JSONArray rows = o.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					rows(table).add(map(rows.getJSONObject(i)));
				}
			}
		}
	}

	/** the rows of a table (a new table is empty); the list is live and synchronized */
	public static List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> rows = tables.get(table);
		if (rows == null) {
			synchronized (tables) {
				rows = tables.get(table);
				if (rows == null) {
					rows = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
					tables.put(table, rows);
				}
			}
		}
		return rows;
	}

	/** the rows whose columns hold the given values: where("xs", "bjh", 1, "njh", 7) */
	public static List<Map<String, Object>> where(String table, Object... columnValues) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> rows = rows(table);
		synchronized (rows) {
			for (Map<String, Object> row : rows) {
				if (matches(row, columnValues)) {
					found.add(row);
				}
			}
		}
		return found;
	}

	/** the first row that where() finds, or null */
	public static Map<String, Object> first(String table, Object... columnValues) {
		List<Map<String, Object>> found = where(table, columnValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** adds a row given as column, value, column, value... and returns it */
	public static Map<String, Object> insert(String table, Object... columnValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < columnValues.length; i += 2) {
			row.put((String) columnValues[i], columnValues[i + 1]);
		}
		rows(table).add(row);
		return row;
	}

	/** removes the rows that where() finds; returns how many */
	public static int delete(String table, Object... columnValues) {
		List<Map<String, Object>> found = where(table, columnValues);
		rows(table).removeAll(found);
		return found.size();
	}

	public static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
		}
		return a.toString().equals(b.toString());
	}

	private static boolean matches(Map<String, Object> row, Object[] columnValues) {
		for (int i = 0; i + 1 < columnValues.length; i += 2) {
			if (!same(row.get((String) columnValues[i]), columnValues[i + 1])) {
				return false;
			}
		}
		return true;
	}

	public static String str(Map<String, Object> row, String column) {
		Object v = row.get(column);
		return v == null ? null : v.toString();
	}

	public static int integer(Map<String, Object> row, String column) {
		Object v = row.get(column);
		return v == null ? 0 : ((Number) v).intValue();
	}

	public static short shortv(Map<String, Object> row, String column) {
		return (short) integer(row, column);
	}

	public static double dbl(Map<String, Object> row, String column) {
		Object v = row.get(column);
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	/** a time column written "yyyy-MM-dd HH:mm:ss" (or a millisecond count) */
	public static Timestamp time(Map<String, Object> row, String column) {
		Object v = row.get(column);
		if (v == null) {
			return null;
		}
		return v instanceof Number ? new Timestamp(((Number) v).longValue()) : Timestamp.valueOf(v.toString());
	}

	private static Map<String, Object> map(JSONObject o) throws Exception {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			row.put(k, value(o.get(k)));
		}
		return row;
	}

	private static Object value(Object v) throws Exception {
		if (v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof JSONObject) {
			return map((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				list.add(value(a.get(i)));
			}
			return list;
		}
		return v;
	}
}
