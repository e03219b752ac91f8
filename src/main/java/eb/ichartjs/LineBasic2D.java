/*
 * Collects the size, title, axis labels, line data, coordinate system and style of a 2D line
 * chart, and turns them into one script line, drawLineChart({...});. Its argument is a JSON object
 * built with Json, ChartData.toJson and Coordinate2D.toJson. The setters only store values, and
 * nothing is checked or rendered until drawJavaScript runs, so the setters can be called in any
 * order before it.
 */
package eb.ichartjs;

/**
 * 二维折线图. drawJavaScript 调用页面 ichart/ichart.html 的 drawLineChart(图表描述)
 */
public class LineBasic2D implements IChartJS {

	/**
	 * These are the values used when setSize is never called.
	 */
	private int width = 300;
	private int height = 200;
	private String title;
	private String[] labels;
	private ChartData chartData;
	private Coordinate2D coordinate;
	private String background;
	private String titleColor;
	/**
	 * Stays 0, and is written as 0, unless setDefault is called. In the same way, pointRadius
	 * stays 0 and showPoint stays false without setDefaultLineSegment.
	 */
	private int titleFontSize;
	private boolean showPoint;
	private int pointRadius;

	@Override
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 默认样式: 白底, 深灰色标题
	 */
	public void setDefault() {
		background = "#ffffff";
		titleColor = "#333333";
		titleFontSize = 16;
	}

	/**
	 * 默认的线段样式: 每个数据点画空心圆点
	 */
	public void setDefaultLineSegment() {
		showPoint = true;
		pointRadius = 3;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 横轴标签
	 */
	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public void setChartData(ChartData chartData) {
		this.chartData = chartData;
	}

	public void setCoordinate(Coordinate2D coordinate) {
		this.coordinate = coordinate;
	}

	@Override
	public String drawJavaScript() {
		StringBuilder sb = new StringBuilder("drawLineChart({");
		sb.append("\"width\":").append(width).append(",\"height\":").append(height);
		sb.append(",\"title\":").append(Json.str(title));
		sb.append(",\"titleColor\":").append(Json.str(titleColor));
		sb.append(",\"titleFontSize\":").append(titleFontSize);
		sb.append(",\"background\":").append(Json.str(background));
		sb.append(",\"labels\":").append(Json.strs(labels));
		// Missing chart data gives an empty series array, whereas missing labels or a missing
		// coordinate are written as null.
		sb.append(",\"data\":").append(chartData == null ? "[]" : chartData.toJson());
		sb.append(",\"coordinate\":").append(coordinate == null ? "null" : coordinate.toJson());
		sb.append(",\"segment\":{\"point\":").append(showPoint).append(",\"pointRadius\":").append(pointRadius);
		sb.append("}});");
		return sb.toString();
	}
}
