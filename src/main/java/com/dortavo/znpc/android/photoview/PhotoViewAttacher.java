/*
 * Adds zoom, pan and fling to an ImageView by switching it to matrix scale type and setting its
 * image matrix. The matrix shown is mBaseMatrix, which fits the drawable centred in the padded
 * view, followed by mSuppMatrix, which holds the user's scale and movement. onTouch feeds events
 * to a scale-and-drag detector and a double-tap detector; their callbacks edit mSuppMatrix
 * directly or post runnables that animate it frame by frame. A new layout or drawable rebuilds
 * mBaseMatrix and resets mSuppMatrix through updateBaseMatrix. The view is held weakly, and the
 * callbacks return early once it is gone.
 */
package com.dortavo.znpc.android.photoview;

import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.photoview.gestures.FroyoGestureDetector;
import com.dortavo.znpc.android.photoview.gestures.GestureDetector;
import com.dortavo.znpc.android.photoview.gestures.OnGestureListener;

import java.lang.ref.WeakReference;

/**
 * 给 ImageView 加上图片浏览手势：两指缩放、拖动、快速滑动、双击放大(1倍→1.75倍→3倍→1倍)。
 * 图片先按 FIT_CENTER 放进控件，缩放、拖动叠加在其上，图片不会被拖出控件。
 * <p>
 * 按 PhotoView (Chris Banes, Apache License 2.0) 的 PhotoViewAttacher 写成，只含本应用用到的部分。
 * 同一个 ImageView 再次创建 PhotoViewAttacher 时，新的取代旧的。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	private static final float DEFAULT_MAX_SCALE = 3.0f;
	private static final float DEFAULT_MID_SCALE = 1.75f;
	private static final float DEFAULT_MIN_SCALE = 1.0f;
	private static final int ZOOM_DURATION = 200;

	/**
	 * Which horizontal edge of the image is at the view edge; set by checkMatrixBounds and read by
	 * onDrag to decide when the parent may take over a drag.
	 */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	private final float mMinScale = DEFAULT_MIN_SCALE;
	private final float mMidScale = DEFAULT_MID_SCALE;
	private final float mMaxScale = DEFAULT_MAX_SCALE;

	private WeakReference<ImageView> mImageView;
	private ViewTreeObserver mViewTreeObserver;

	private android.view.GestureDetector mGestureDetector;
	private GestureDetector mScaleDragDetector;

	/** 图片放进控件(FIT_CENTER)的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Reused for base followed by supp, so drawing does not allocate a new matrix each frame.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/** 用户的缩放、拖动 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused by getDisplayRect, so the rectangle it returns is overwritten by the next call.
	 */
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	/**
	 * Last seen view bounds, compared in onGlobalLayout to detect a size or position change.
	 */
	private int mIvTop, mIvRight, mIvBottom, mIvLeft;
	/**
	 * Drawable the base matrix was built for; a different drawable triggers updateBaseMatrix in
	 * onGlobalLayout and onTouch.
	 */
	private Drawable mLastDrawable;
	private FlingRunnable mCurrentFlingRunnable;
	/**
	 * Starts at EDGE_BOTH, so a drag before any bounds check lets the parent intercept.
	 */
	private int mScrollEdge = EDGE_BOTH;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = new WeakReference<ImageView>(imageView);

		// The old attacher's layout listener and fling are stopped and its view reference is
		// cleared, so only this one reacts to the view.
		Object old = imageView.getTag(R.id.photoview_attacher);
		if (old instanceof PhotoViewAttacher) {
			((PhotoViewAttacher) old).cleanup();
		}
		imageView.setTag(R.id.photoview_attacher, this);

		imageView.setOnTouchListener(this);
		mViewTreeObserver = imageView.getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(this);
		// The image matrix set later takes effect only in MATRIX mode.
		imageView.setScaleType(ScaleType.MATRIX);

		mScaleDragDetector = new FroyoGestureDetector(imageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);

		// The base gesture listener does nothing; only the double-tap listener set below acts.
		mGestureDetector = new android.view.GestureDetector(imageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener());
		mGestureDetector.setOnDoubleTapListener(new android.view.GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent ev) {
				// Steps by the current scale: below 1.75 goes to 1.75, below 3 goes to 3,
				// otherwise back to 1; at 2.0 a double tap zooms to 3.0 around the tap point.
				float scale = getScale();
				float x = ev.getX();
				float y = ev.getY();
				if (scale < mMidScale) {
					zoomTo(mMidScale, x, y);
				} else if (scale < mMaxScale) {
					zoomTo(mMaxScale, x, y);
				} else {
					zoomTo(mMinScale, x, y);
				}
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});

		// If the view has no size yet, the base matrix stays identity and onGlobalLayout rebuilds
		// it once the bounds change.
		updateBaseMatrix(imageView.getDrawable());
	}

	/**
	 * 脱离 ImageView(被同一控件上新的 PhotoViewAttacher 取代时)
	 */
	private void cleanup() {
		// A ViewTreeObserver that is no longer alive cannot be used, hence the check before
		// removing the listener.
		if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
			mViewTreeObserver.removeOnGlobalLayoutListener(this);
		}
		mViewTreeObserver = null;
		cancelFling();
		// An empty reference makes every later callback of this instance return early.
		mImageView = new WeakReference<ImageView>(null);
	}

	private ImageView getImageView() {
		return mImageView.get();
	}

	private float getScale() {
		// Scale of the user matrix alone, from its first column: sqrt(scaleX² + skewY²); with no
		// rotation this is scaleX, e.g. 1.75 after one double tap from 1.
		mSuppMatrix.getValues(mMatrixValues);
		return (float) Math.sqrt(Math.pow(mMatrixValues[Matrix.MSCALE_X], 2)
				+ Math.pow(mMatrixValues[Matrix.MSKEW_Y], 2));
	}

	@Override
	public void onGlobalLayout() {
		ImageView imageView = getImageView();
		if (imageView == null) {
			return;
		}
		final int top = imageView.getTop();
		final int right = imageView.getRight();
		final int bottom = imageView.getBottom();
		final int left = imageView.getLeft();
		Drawable d = imageView.getDrawable();
		// 控件大小、位置或图片变了时重新放置图片
		if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight
				|| d != mLastDrawable) {
			updateBaseMatrix(d);
			mIvTop = top;
			mIvRight = right;
			mIvBottom = bottom;
			mIvLeft = left;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ImageView imageView = getImageView();
		if (imageView == null || imageView.getDrawable() == null) {
			return false;
		}
		// A drawable swapped since it was last seen resets the zoom before the event is handled.
		if (imageView.getDrawable() != mLastDrawable) {
			updateBaseMatrix(imageView.getDrawable());
		}
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先由图片处理拖动，拖到边上时再交还上层(见 onDrag)
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			cancelFling();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release, a pinch that left the scale below 1 animates back to 1 around the
			// image's centre.
			if (getScale() < mMinScale) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					zoomTo(mMinScale, rect.centerX(), rect.centerY());
				}
			}
			break;
		}
		// Both detectors see every event that reaches here; it counts as handled if either one
		// consumed it.
		boolean handled = mScaleDragDetector.onTouchEvent(ev);
		if (mGestureDetector.onTouchEvent(ev)) {
			handled = true;
		}
		return handled;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// While a pinch is in progress, the scale detector owns the movement and drag deltas are
		// ignored.
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		ImageView imageView = getImageView();
		if (imageView == null) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();

		// 图片已到左右边缘还往外拖时，交给上层(如翻页)处理
		ViewParent parent = imageView.getParent();
		if (parent != null && !mScaleDragDetector.isScaling()) {
			// dx >= 1 at EDGE_LEFT means dragging right while the left edge already shows; an
			// image that fits the width (EDGE_BOTH) lets the parent take over on any drag.
			if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
					|| (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		ImageView imageView = getImageView();
		if (imageView == null) {
			return;
		}
		// The fling uses the padded view size; the runnable is posted once and then reposts itself
		// each frame.
		mCurrentFlingRunnable = new FlingRunnable(imageView);
		mCurrentFlingRunnable.fling(getImageViewWidth(imageView), getImageViewHeight(imageView),
				(int) velocityX, (int) velocityY);
		imageView.post(mCurrentFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// Zooming in stops once the scale reaches 3; zooming out is applied regardless, and a
		// scale below 1 is corrected on release.
		if (getScale() < mMaxScale || scaleFactor < 1f) {
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private void zoomTo(float scale, float focalX, float focalY) {
		ImageView imageView = getImageView();
		if (imageView != null) {
			// The animation starts from the current scale and is posted so it runs on the view's
			// thread.
			imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
		}
	}

	private void cancelFling() {
		if (mCurrentFlingRunnable != null) {
			mCurrentFlingRunnable.cancelFling();
			mCurrentFlingRunnable = null;
		}
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		// The bounds correction is applied to mSuppMatrix first, so the rectangle shows the
		// corrected position even though the view matrix is not updated here.
		checkMatrixBounds();
		return getDisplayRect(getDrawMatrix());
	}

	private RectF getDisplayRect(Matrix matrix) {
		ImageView imageView = getImageView();
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			if (d != null) {
				// Maps the drawable's intrinsic rectangle through the matrix to where it is drawn
				// in view coordinates; null when there is no view or no drawable.
				mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				matrix.mapRect(mDisplayRect);
				return mDisplayRect;
			}
		}
		return null;
	}

	private void checkAndDisplayMatrix() {
		if (checkMatrixBounds()) {
			setImageViewMatrix(getDrawMatrix());
		}
	}

	/**
	 * 限制图片位置：比控件小的一边居中，比控件大的一边不留空
	 */
	private boolean checkMatrixBounds() {
		ImageView imageView = getImageView();
		if (imageView == null) {
			return false;
		}
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return false;
		}
		final float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;

		final int viewHeight = getImageViewHeight(imageView);
		// For example, a view 800 tall with an image 600 tall at top 50 gives deltaY (800 - 600) /
		// 2 - 50 = 50, which centres it; an image taller than the view moves only to close a gap
		// at the top or bottom.
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		final int viewWidth = getImageViewWidth(imageView);
		// The horizontal check works the same way and also records mScrollEdge: EDGE_BOTH when the
		// image fits, LEFT or RIGHT when that edge is reached, NONE when both sides overflow.
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left > 0) {
			mScrollEdge = EDGE_LEFT;
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}

		// Returns true whenever a view and a drawable exist, even when no shift was needed, and
		// the caller then redraws.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		return true;
	}

	private void setImageViewMatrix(Matrix matrix) {
		ImageView imageView = getImageView();
		if (imageView != null) {
			// The scale type is forced back to MATRIX if it was changed, because the image matrix
			// is used only in that mode.
			if (imageView.getScaleType() != ScaleType.MATRIX) {
				imageView.setScaleType(ScaleType.MATRIX);
			}
			imageView.setImageMatrix(matrix);
		}
	}

	/**
	 * 按 FIT_CENTER 把图片放进控件，并清除用户的缩放、拖动
	 */
	private void updateBaseMatrix(Drawable d) {
		// Recorded even when null or when the view is gone, so onTouch and onGlobalLayout do not
		// rebuild again for the same drawable.
		mLastDrawable = d;
		ImageView imageView = getImageView();
		if (imageView == null || d == null) {
			return;
		}
		final float viewWidth = getImageViewWidth(imageView);
		final float viewHeight = getImageViewHeight(imageView);
		final int drawableWidth = d.getIntrinsicWidth();
		final int drawableHeight = d.getIntrinsicHeight();

		mBaseMatrix.reset();
		// With a zero view or drawable size the base stays identity, as happens before the first
		// layout.
		if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER scales uniformly so the whole drawable fits, then centres it: a 400x200
			// drawable in an 800x800 view is scaled by 2 to 800x400, with 200 pixels above and
			// below.
			mBaseMatrix.setRectToRect(src, dst, ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		setImageViewMatrix(getDrawMatrix());
		// After the reset a fitted image shifts by about zero here, but the call also sets
		// mScrollEdge to EDGE_BOTH.
		checkMatrixBounds();
		setImageViewMatrix(getDrawMatrix());
	}

	private static int getImageViewWidth(ImageView imageView) {
		// Width inside the padding, the area the image matrix maps into.
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private static int getImageViewHeight(ImageView imageView) {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	/**
	 * 双击缩放的动画
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX, mFocalY;
		private final long mStartTime;
		private final float mZoomStart, mZoomEnd;

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mStartTime = System.currentTimeMillis();
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			ImageView imageView = getImageView();
			if (imageView == null) {
				return;
			}
			// Progress runs from 0 to 1 over 200 ms and is then eased by the interpolator; at 100
			// ms t is 0.5 before easing.
			float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) * 1f / ZOOM_DURATION);
			t = mInterpolator.getInterpolation(t);
			float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
			// postScale multiplies, so each step is the target over the current scale: from 1.0
			// toward 1.75, a frame aiming at 1.3 scales by 1.3, and the next frame scales by its
			// own target over 1.3.
			float deltaScale = scale / getScale();
			mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
			checkAndDisplayMatrix();
			// Reposts each frame until the last run, where t is 1 and the scale reaches mZoomEnd.
			if (t < 1f) {
				imageView.postOnAnimation(this);
			}
		}
	}

	/**
	 * 松手后按速度继续滑动
	 */
	private class FlingRunnable implements Runnable {
		private final OverScroller mScroller;
		private int mCurrentX, mCurrentY;

		FlingRunnable(ImageView imageView) {
			mScroller = new OverScroller(imageView.getContext());
		}

		void cancelFling() {
			mScroller.forceFinished(true);
		}

		void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			final RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			// Scroller coordinates are the view's offset into the image: an image drawn at left
			// -300 starts at 300, within a range of 0 to the image width minus the view width.
			final int startX = Math.round(-rect.left);
			final int minX, maxX, minY, maxY;
			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			} else {
				// When the image fits along an axis, that axis's range collapses to its start, so
				// it does not move.
				minX = maxX = startX;
			}
			final int startY = Math.round(-rect.top);
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			} else {
				minY = maxY = startY;
			}
			mCurrentX = startX;
			mCurrentY = startY;
			// No fling starts when both axes are already at their maximum.
			if (startX != maxX || startY != maxY) {
				mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		@Override
		public void run() {
			if (mScroller.isFinished()) {
				return;
			}
			ImageView imageView = getImageView();
			if (imageView != null && mScroller.computeScrollOffset()) {
				final int newX = mScroller.getCurrX();
				final int newY = mScroller.getCurrY();
				// The scroller moves the offset, so the image moves the opposite way: an offset
				// going from 300 to 320 translates the image by -20.
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				setImageViewMatrix(getDrawMatrix());
				mCurrentX = newX;
				mCurrentY = newY;
				// Reposts until computeScrollOffset reports the fling is over or the view is gone.
				imageView.postOnAnimation(this);
			}
		}
	}
}
