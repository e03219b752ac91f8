/*
 * Rounds doubles to decimal strings.
 */
package eb.pub;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormat {

	/**
	 * 四舍五入保留最多 scale 位小数, 去掉末尾的0, 如 format(85.3449,2)="85.34", format(85.0,2)="85"
	 */
	public static String format(double value, int scale) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		// Double.toString avoids the binary expansion, so 2.005 rounds to 2.01.
		BigDecimal bd = new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP);
		bd = bd.stripTrailingZeros();
		// Stripping turns 100 into 1E+2, and scale 0 then prints "100".
		if (bd.scale() < 0) {
			bd = bd.setScale(0);
		}
		return bd.toPlainString();
	}
}
