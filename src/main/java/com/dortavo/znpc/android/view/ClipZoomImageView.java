package com.dortavo.znpc.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ClipImageLayout 中可缩放、拖动的图片。图片初始缩放到正好盖满剪切框并居中；
 * 两指缩放(最小为盖满剪切框，最大为其4倍)、单指拖动，图片始终盖满剪切框。
 */
class ClipZoomImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
	private static final float MAX_SCALE_TIMES = 4.0f;

	private final Matrix mScaleMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final ScaleGestureDetector mScaleGestureDetector;

	private int mHorizontalPadding;
	private float mInitScale = 1.0f;
	private boolean mNeedInit = true;

	private float mLastX;
	private float mLastY;
	private int mLastPointerCount;

	ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		setOnTouchListener(this);
	}

	void setHorizontalPadding(int horizontalPadding) {
		this.mHorizontalPadding = horizontalPadding;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mNeedInit = true;
		initMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mNeedInit = true;
		}
		initMatrix();
	}

	/** 剪切框边长 */
	private int getClipSize() {
		return getWidth() - 2 * mHorizontalPadding;
	}

	private int getVerticalPadding() {
		return (getHeight() - getClipSize()) / 2;
	}

	/**
	 * 图片较短的一边缩放到剪切框边长，图片居中
	 */
	private void initMatrix() {
		Drawable d = getDrawable();
		if (!mNeedInit || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		int size = getClipSize();
		mInitScale = Math.max(size * 1.0f / dw, size * 1.0f / dh);
		mScaleMatrix.reset();
		mScaleMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
		mScaleMatrix.postScale(mInitScale, mInitScale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(mScaleMatrix);
		mNeedInit = false;
	}

	private float getScale() {
		mScaleMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private RectF getMatrixRectF() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mScaleMatrix.mapRect(rect);
		}
		return rect;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		float maxScale = mInitScale * MAX_SCALE_TIMES;
		if ((scale < maxScale && factor > 1.0f) || (scale > mInitScale && factor < 1.0f)) {
			if (factor * scale < mInitScale) {
				factor = mInitScale / scale;
			}
			if (factor * scale > maxScale) {
				factor = maxScale / scale;
			}
			mScaleMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			checkBorder();
			setImageMatrix(mScaleMatrix);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);

		// 多指时取各指的中心
		float x = 0, y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		if (pointerCount != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
		}
		mLastPointerCount = pointerCount;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				mScaleMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBorder();
				setImageMatrix(mScaleMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	/**
	 * 移回使图片盖满剪切框
	 */
	private void checkBorder() {
		RectF rect = getMatrixRectF();
		float left = mHorizontalPadding;
		float right = getWidth() - mHorizontalPadding;
		float top = getVerticalPadding();
		float bottom = top + getClipSize();
		float dx = 0, dy = 0;
		if (rect.left > left) {
			dx = left - rect.left;
		} else if (rect.right < right) {
			dx = right - rect.right;
		}
		if (rect.top > top) {
			dy = top - rect.top;
		} else if (rect.bottom < bottom) {
			dy = bottom - rect.bottom;
		}
		mScaleMatrix.postTranslate(dx, dy);
	}

	/**
	 * 剪切框内的图片
	 */
	Bitmap clip() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		Bitmap clipped = Bitmap.createBitmap(bitmap, mHorizontalPadding,
				getVerticalPadding(), getClipSize(), getClipSize());
		if (clipped != bitmap) {
			bitmap.recycle();
		}
		return clipped;
	}
}
