/*
 * Collects line series in the order they are added and renders them as a JSON array of each
 * LineData's JSON. With no lines added the result is "[]".
 */
package eb.ichartjs;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表的全部数据
 */
public class ChartData {

	private List<LineData> lines = new ArrayList<LineData>();

	public void addData(LineData data) {
		lines.add(data);
	}

	String toJson() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(lines.get(i).toJson());
		}
		return sb.append(']').toString();
	}
}
