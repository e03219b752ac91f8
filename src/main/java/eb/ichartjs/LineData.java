/*
 * Holds one series' name, color, line width and values, and renders them as a JSON object for
 * ChartData.toJson.
 */
package eb.ichartjs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一条折线的数据与样式
 */
public class LineData {

	private String name;
	private String color = "#1f7e92";
	private int lineWidth = 2;
	private List<Number> values = new ArrayList<Number>();

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 线的颜色, 如 "#1f7e92"
	 */
	public void setColor(String color) {
		this.color = color;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * 追加数据点(null 为缺少的点)
	 */
	public void addData(Number[] datas) {
		// A null array adds nothing. Null entries inside it are kept and later written as JSON
		// null, and so are NaN and infinite values.
		if (datas != null) {
			// Values are appended after those already added, so repeated calls extend the series.
			values.addAll(Arrays.asList(datas));
		}
	}

	String toJson() {
		StringBuilder sb = new StringBuilder("{\"name\":").append(Json.str(name));
		sb.append(",\"color\":").append(Json.str(color));
		sb.append(",\"lineWidth\":").append(lineWidth).append(",\"values\":[");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(Json.num(values.get(i)));
		}
		return sb.append("]}").toString();
	}
}
