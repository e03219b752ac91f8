package eb.image.sign;

/**
 * 批注坐标的平移: split 减去偏移(切分到子图), merge 加上偏移(合并回原图)
 */
public interface SignSplit {

	public void split(int x, int y);

	public void merge(int x, int y);
}
