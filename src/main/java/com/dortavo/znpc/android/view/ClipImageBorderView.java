package com.dortavo.znpc.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.TypedValue;
import android.view.View;

/**
 * ClipImageLayout 的剪切框：正方形框外为半透明遮罩，框为白色边线。
 * 框宽为控件宽减去左右边距，竖直居中。
 */
class ClipImageBorderView extends View {
	private int mHorizontalPadding;
	private int mBorderWidth = 1;
	private final Paint mPaint = new Paint();

	public ClipImageBorderView(Context context) {
		super(context);
		mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				mBorderWidth, getResources().getDisplayMetrics());
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - 2 * mHorizontalPadding;
		int top = (getHeight() - width) / 2;

		mPaint.setColor(Color.parseColor("#AA000000"));
		mPaint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, mHorizontalPadding, getHeight(), mPaint);
		canvas.drawRect(getWidth() - mHorizontalPadding, 0, getWidth(), getHeight(), mPaint);
		canvas.drawRect(mHorizontalPadding, 0, getWidth() - mHorizontalPadding, top, mPaint);
		canvas.drawRect(mHorizontalPadding, top + width, getWidth() - mHorizontalPadding, getHeight(), mPaint);

		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setStyle(Style.STROKE);
		canvas.drawRect(mHorizontalPadding, top, getWidth() - mHorizontalPadding, top + width, mPaint);
	}

	void setHorizontalPadding(int horizontalPadding) {
		this.mHorizontalPadding = horizontalPadding;
	}
}
