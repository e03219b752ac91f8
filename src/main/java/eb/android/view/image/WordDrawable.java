/*
 * Draws one string at a baseline point in image coordinates; it can be selected by its text bounds
 * and moved, while resize stays the base no-op.
 */
package eb.android.view.image;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 文字
 */
public class WordDrawable extends AndroidDrawable {

	private AndroidPaint androidPaint = new AndroidPaint();
	private float x;
	private float y;
	private String value;

	public void setAndroidPaint(AndroidPaint androidPaint) {
		// The paint object is shared, not copied, so later changes to it show here too.
		this.androidPaint = androidPaint;
	}

	/**
	 * 文字及其位置(图片坐标, y 为基线)
	 */
	public void setValue(float x, float y, String value) {
		this.x = x;
		this.y = y;
		this.value = value;
	}

	@Override
	public void draw(Canvas canvas) {
		if (value != null) {
			canvas.drawText(value, x, y, androidPaint.getPaint());
		}
	}

	@Override
	public boolean contains(float px, float py) {
		if (value == null) {
			return false;
		}
		Paint p = androidPaint.getPaint();
		Rect b = new Rect();
		p.getTextBounds(value, 0, value.length(), b);
		// Bounds are relative to the baseline origin, with top negative above it, so they are
		// shifted by x and y.
		return px >= x + b.left && px <= x + b.right && py >= y + b.top && py <= y + b.bottom;
	}

	@Override
	public void move(float dx, float dy) {
		x += dx;
		y += dy;
	}
}
