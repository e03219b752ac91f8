/*
 * Carries column names and rows for transport, and converts them to a BaseRowSet cursor or to a
 * list of maps.
 */
package eb.dao;

import eb.io.Serializable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 传输用的查询结果: 列名与各行的值; 可转为行集或按列名取值的行列表
 */
public class ResultSetData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String[] colNames;
	private List<Object[]> vRow;

	public ResultSetData(String[] colNames, List<Object[]> vRow) {
		this.colNames = colNames;
		this.vRow = vRow;
	}

	public BaseRowSet toBaseRowSet() {
		// The rowset gets these same array and list references.
		return new BaseRowSet(colNames, vRow);
	}

	/**
	 * 每行一个 Map(列名 -> 值), 按行的顺序
	 */
	public List<Map<String, Object>> toList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (vRow != null) {
			for (Object[] r : vRow) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				// LinkedHashMap keeps the column order. Short rows map missing columns to null,
				// and a duplicate column name keeps the later value.
				for (int i = 0; i < colNames.length; i++) {
					map.put(colNames[i], i < r.length ? r[i] : null);
				}
				list.add(map);
			}
		}
		return list;
	}
}
