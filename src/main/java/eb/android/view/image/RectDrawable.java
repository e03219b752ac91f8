/*
 * Draws a tinted, outlined rectangle in image coordinates. It can be selected by its area, moved,
 * and, when resizeable, resized from a bottom-right handle that never shrinks it below MIN_SIZE.
 */
package eb.android.view.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 矩形(如裁切区域)
 */
public class RectDrawable extends AndroidDrawable {

	private static final float MIN_SIZE = 20;
	/**
	 * Side of the square handle in image units; it is drawn and hit-tested only when resizeable.
	 */
	private static final float HANDLE = 24;

	private final RectF rect;
	private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fill = new Paint();

	public RectDrawable(float left, float top, float right, float bottom) {
		rect = new RectF(left, top, right, bottom);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(3);
		stroke.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		fill.setColor(Color.argb(0x30, 0x1e, 0x88, 0xe5));
	}

	/**
	 * 矩形(图片坐标)
	 */
	public RectF getRect() {
		// Returns the live rect, so reads see the latest move or resize.
		return rect;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(rect, fill);
		canvas.drawRect(rect, stroke);
		if (isResizeable()) {
			canvas.drawRect(rect.right - HANDLE, rect.bottom - HANDLE, rect.right, rect.bottom, stroke);
		}
	}

	@Override
	public boolean contains(float x, float y) {
		return rect.contains(x, y);
	}

	@Override
	public boolean isResizeHandle(float x, float y, float tolerance) {
		// Each axis may be off the bottom-right corner by HANDLE plus tolerance, so the zone
		// reaches outside the rectangle as well.
		return isResizeable() && Math.abs(x - rect.right) <= HANDLE + tolerance
				&& Math.abs(y - rect.bottom) <= HANDLE + tolerance;
	}

	@Override
	public void move(float dx, float dy) {
		rect.offset(dx, dy);
	}

	@Override
	public void resize(float dx, float dy) {
		// Only the right and bottom edges move; with left 0 and right 50, a dx of -40 stops at
		// right 20.
		rect.right = Math.max(rect.left + MIN_SIZE, rect.right + dx);
		rect.bottom = Math.max(rect.top + MIN_SIZE, rect.bottom + dy);
	}
}
