/*
 * Wraps one anti-aliased text Paint that starts at size 24; getPaint hands out that same instance,
 * so later font, size or color changes reach every drawable sharing this object.
 */
package eb.android.view.image;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 文字画笔: 字体, 字号, 颜色
 */
public class AndroidPaint {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AndroidPaint() {
		paint.setTextSize(24);
	}

	public void setFontName(String fontName) {
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
	}

	public void setFontSize(float fontSize) {
		paint.setTextSize(fontSize);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public Paint getPaint() {
		return paint;
	}
}
