/*
 * Describes one axis scale: a position plus an optional numeric range and labels, rendered as one
 * JSON object.
 */
package eb.ichartjs;

/**
 * 坐标轴刻度. 无参构造的刻度只有标签(如横轴); Scale(起, 止, 间隔)为数值刻度(如纵轴)
 */
public class Scale {

	private String position = "left";
	/**
	 * start, end and space stay null with the no-arg constructor, so they are written as null,
	 * e.g. {"position":"left","start":null,"end":null,"space":null,"labels":null}.
	 */
	private Double start;
	private Double end;
	private Double space;
	private String[] labels;

	public Scale() {
	}

	public Scale(double start, double end, double space) {
		this.start = start;
		this.end = end;
		this.space = space;
	}

	/**
	 * 刻度的位置: left(默认), right, top, bottom
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	String toJson() {
		return "{\"position\":" + Json.str(position) + ",\"start\":" + Json.num(start) + ",\"end\":"
				+ Json.num(end) + ",\"space\":" + Json.num(space) + ",\"labels\":" + Json.strs(labels) + "}";
	}
}
