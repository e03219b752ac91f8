/*
 * Presents column names and row arrays as a forward cursor. row starts at -1 and is moved by next
 * and move. Every typed getter goes through getValue, which requires a current row and matches the
 * column name without regard to case.
 */
package eb.dao;

import eb.io.Serializable;

import java.sql.Timestamp;
import java.util.List;

/**
 * 查询结果的行集: 列名与各行的值(按列名顺序的 Object[]).
 * 游标开始在第一行之前, next() 移到下一行, move(i) 移到第 i 行(从 0 起); 各 get 方法按列名(不分大小写)读当前行.
 */
public class BaseRowSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private String[] colNames;
	private List<Object[]> vRow;
	/**
	 * -1 means before the first row; getRowCount() means past the last.
	 */
	private int row = -1;

	public BaseRowSet(String[] colNames, List<Object[]> vRow) {
		this.colNames = colNames;
		this.vRow = vRow;
	}

	public List<Object[]> getvRow() {
		return vRow;
	}

	public int getRowCount() {
		return vRow == null ? 0 : vRow.size();
	}

	/**
	 * 移到下一行
	 * 
	 * @return 没有下一行时返回 false
	 */
	public boolean next() {
		if (row + 1 < getRowCount()) {
			row++;
			return true;
		}
		// Parks the cursor past the end so later getters throw instead of rereading the last row.
		row = getRowCount();
		return false;
	}

	/**
	 * 移到第 i 行(从 0 起)
	 * 
	 * @return 没有这一行时返回 false
	 */
	public boolean move(int i) {
		// On failure the cursor stays where it was.
		if (i < 0 || i >= getRowCount()) {
			return false;
		}
		row = i;
		return true;
	}

	public String getString(String col) {
		Object o = getValue(col);
		return o == null ? null : o.toString();
	}

	/**
	 * 时间列返回毫秒数; 空值返回 0
	 */
	public long getLong(String col) {
		Object o = getValue(col);
		if (o == null) {
			return 0;
		}
		if (o instanceof java.util.Date) {
			return ((java.util.Date) o).getTime();
		}
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		// Other types are parsed from trimmed text; non-numeric text throws NumberFormatException.
		return Long.parseLong(o.toString().trim());
	}

	/**
	 * 空值返回 0
	 */
	public short getShort(String col) {
		Object o = getValue(col);
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).shortValue();
		}
		return Short.parseShort(o.toString().trim());
	}

	public Timestamp getTimestamp(String col) {
		Object o = getValue(col);
		// null and Timestamp values come back as they are; a string must be in the form
		// Timestamp.valueOf accepts.
		if (o == null || o instanceof Timestamp) {
			return (Timestamp) o;
		}
		if (o instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) o).getTime());
		}
		if (o instanceof Number) {
			return new Timestamp(((Number) o).longValue());
		}
		return Timestamp.valueOf(o.toString().trim());
	}

	private Object getValue(String col) {
		if (row < 0 || row >= getRowCount()) {
			throw new IllegalStateException("没有当前行");
		}
		for (int i = 0; colNames != null && i < colNames.length; i++) {
			if (colNames[i].equalsIgnoreCase(col)) {
				Object[] r = vRow.get(row);
				// A row shorter than the column list reads as null for the missing columns.
				return i < r.length ? r[i] : null;
			}
		}
		// Also reached when colNames is null.
		throw new IllegalArgumentException("没有列 " + col);
	}
}
