/*
 * Keeps image rectangles as {startX, startY, endX, endY} arrays and converts them to and from
 * i{x1,y1,x2,y2|...}.
 */
package eb.image.sign;

import java.util.ArrayList;
import java.util.List;

/**
 * 批注所在的图片区域(可多张), 批注字符串为 "i{起x,起y,止x,止y|...}"
 */
public class ImageInfo implements SignSerialize {

	private List<int[]> vImage = new ArrayList<int[]>();

	public static boolean isImageInfo(String str) {
		return str != null && str.startsWith("i{");
	}

	public void addImage(int startX, int startY, int endX, int endY) {
		vImage.add(new int[] { startX, startY, endX, endY });
	}

	/**
	 * 各图片的区域 {起x,起y,止x,止y}
	 */
	public List<int[]> getImages() {
		// Returns the live list held in the field.
		return vImage;
	}

	@Override
	public String toSignString() {
		StringBuilder sb = new StringBuilder("i{");
		for (int i = 0; i < vImage.size(); i++) {
			int[] r = vImage.get(i);
			if (i > 0) {
				sb.append('|');
			}
			sb.append(r[0]).append(',').append(r[1]).append(',').append(r[2]).append(',').append(r[3]);
		}
		return sb.append('}').toString();
	}

	@Override
	public void initFromString(String str) {
		vImage = new ArrayList<int[]>();
		// Strips the prefix and the closing brace without checking them. "i{}" yields an empty
		// list.
		String s = str.substring(2, str.length() - 1);
		if (s.length() == 0) {
			return;
		}
		// The bar sits in a character class because a bare "|" is a regex alternation. Each part
		// needs four integers, or parsing throws.
		for (String part : s.split("[|]")) {
			String[] ss = part.split(",");
			addImage(Integer.parseInt(ss[0].trim()), Integer.parseInt(ss[1].trim()), Integer.parseInt(ss[2].trim()),
					Integer.parseInt(ss[3].trim()));
		}
	}
}
