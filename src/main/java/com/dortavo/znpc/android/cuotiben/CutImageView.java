/*
 * Custom view that outlines a rectangle at the stored coordinates with a translucent red 10px
 * stroke, unless `sign` is set. `setSeat` and `setSign` only store values and do not invalidate,
 * so changes appear on the next redraw.
 */
package com.dortavo.znpc.android.cuotiben;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class CutImageView extends View {
	private int x, y, right, bottom;
	private boolean sign;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public CutImageView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sign) {
			// With `sign` set, only the colour changes and no rectangle is drawn.
			paint.setColor(Color.TRANSPARENT);
		} else {
			paint.setColor(Color.RED);
			paint.setAlpha(100);

			canvas.drawRect(new Rect(x, y, right, bottom), paint);
		}
		super.onDraw(canvas);
	}

	public void setSeat(int x, int y, int right, int bottom) {
		this.x = x;
		this.y = y;
		this.right = right;
		this.bottom = bottom;
	}

	public int[] getSeat() {
		return new int[] { x, y, right, bottom };
	}

	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}
}
