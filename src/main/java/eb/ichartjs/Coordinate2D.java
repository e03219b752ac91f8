/*
 * Holds the axis scales of a 2D chart and renders them as {"scale":[...]}, in the order they were
 * passed to setScale.
 */
package eb.ichartjs;

/**
 * 二维坐标系, 由各位置的刻度组成
 */
public class Coordinate2D {

	private Scale[] scales;

	public void setScale(Scale... scales) {
		this.scales = scales;
	}

	/**
	 * Before setScale is called, or with no scales, the output is {"scale":[]}.
	 */
	String toJson() {
		StringBuilder sb = new StringBuilder("{\"scale\":[");
		if (scales != null) {
			for (int i = 0; i < scales.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(scales[i].toJson());
			}
		}
		return sb.append("]}").toString();
	}
}
