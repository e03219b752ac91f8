package server.xsjz;

import eb.dao.BaseRowSet;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Data;

/**
 * Stand-in for the school server: what the student/parent centre's services share. The
 * conditions of a query (FindSqlParamGener, each "[alias.]column op ?" with its value) are
 * applied to the rows of server.Data; a page of rows becomes a PagingRowSet with the asked columns.
 */
final class Rows {

	private static final Pattern CONDITION = Pattern.compile("\\s*(?:\\w+\\.)?(\\w+)\\s*(<=|>=|<>|!=|=|<|>)\\s*\\?\\s*");

	private Rows() {
	}

	/** the rows of a table that meet every condition of the gener (all rows when it is null) */
	static List<Map<String, Object>> where(String table, FindSqlParamGener gener) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Data.where(table)) {
			if (matches(row, gener)) {
				found.add(row);
			}
		}
		return found;
	}

	static boolean matches(Map<String, Object> row, FindSqlParamGener gener) {
		if (gener == null) {
			return true;
		}
		for (FindSqlParam p : gener.getParams()) {
			Matcher m = CONDITION.matcher(p.getSql());
			if (!m.matches()) {
				throw new IllegalArgumentException("不支持的查询条件: " + p.getSql());
			}
			if (!holds(row.get(m.group(1).toLowerCase()), m.group(2), p.getValue())) {
				return false;
			}
		}
		return true;
	}

	private static boolean holds(Object v, String op, Object value) {
		if (v == null || value == null) {
			return ("=".equals(op) && v == value) || (("<>".equals(op) || "!=".equals(op)) && v != value);
		}
		int c;
		if (v instanceof Number && value instanceof Number) {
			c = new BigDecimal(v.toString()).compareTo(new BigDecimal(value.toString()));
		} else {
			c = v.toString().compareTo(value.toString());
		}
		switch (op) {
		case "=":
			return c == 0;
		case "<>":
		case "!=":
			return c != 0;
		case "<":
			return c < 0;
		case "<=":
			return c <= 0;
		case ">":
			return c > 0;
		default:
			return c >= 0;
		}
	}

	/** the page (offset, limit) of the rows, as a row set of the given columns; values from values() */
	static PagingRowSet page(List<Map<String, Object>> rows, PagingQueryParam param, String[] cols) {
		int from = param == null ? 0 : Math.min(Math.max(param.getOffset(), 0), rows.size());
		int to = param == null || param.getLimit() <= 0 ? rows.size() : Math.min(from + param.getLimit(), rows.size());
		PagingRowSet prs = new PagingRowSet();
		prs.setData(rowSet(rows.subList(from, to), cols));
		prs.setTotalCount(rows.size());
		return prs;
	}

	/** a row set of the given columns; a column missing from a row is null */
	static BaseRowSet rowSet(List<Map<String, Object>> rows, String[] cols) {
		List<Object[]> data = new ArrayList<Object[]>();
		for (Map<String, Object> row : rows) {
			Object[] r = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				r[i] = row.get(cols[i]);
			}
			data.add(r);
		}
		return new BaseRowSet(cols, data);
	}

	/** newest first by a time column (rows without one last) */
	static Comparator<Map<String, Object>> newestFirst(final String column) {
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Timestamp ta = Data.time(a, column), tb = Data.time(b, column);
				if (ta == null || tb == null) {
					return ta == tb ? 0 : (ta == null ? 1 : -1);
				}
				return tb.compareTo(ta);
			}
		};
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** a score as the app shows it: 8 rather than 8.0 */
	static String score(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
