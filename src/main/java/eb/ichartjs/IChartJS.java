package eb.ichartjs;

/**
 * 由 ChartView 在页面 ichart/ichart.html 中绘制的图表
 */
public interface IChartJS {

	/**
	 * 图表大小(页面像素)
	 */
	public void setSize(int width, int height);

	/**
	 * 绘制图表的脚本
	 */
	public String drawJavaScript();
}
