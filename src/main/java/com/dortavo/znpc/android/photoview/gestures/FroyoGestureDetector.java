/*
 * Turns a raw touch stream into drag, fling and pinch-scale callbacks for one listener. Each event
 * goes first to a ScaleGestureDetector, whose onScale forwards only finite scale factors. The code
 * then updates which pointer is active, then runs the drag and fling logic on that pointer's
 * coordinates. The last position, the dragging flag and a VelocityTracker persist between events.
 * The tracker is obtained on ACTION_DOWN and recycled on ACTION_UP or ACTION_CANCEL, so a fling
 * can only be measured in a stream that began with a down event.
 */
package com.dortavo.znpc.android.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 识别单指拖动、松手时的快速滑动(fling)和两指缩放，结果交给 OnGestureListener。
 * 按 PhotoView (Chris Banes, Apache License 2.0) 的 Cupcake/Eclair/FroyoGestureDetector 合写：
 * 多指时跟踪当前有效的那根手指。
 */
public class FroyoGestureDetector implements GestureDetector {
	private static final int INVALID_POINTER_ID = -1;

	private OnGestureListener mListener;
	private final ScaleGestureDetector mDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;

	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	private float mLastTouchX;
	private float mLastTouchY;
	private int mActivePointerId = INVALID_POINTER_ID;
	/**
	 * Index of the active pointer in the current event. It is recomputed on every event because
	 * indices shift as fingers go down or up, while mActivePointerId stays stable.
	 */
	private int mActivePointerIndex = 0;

	public FroyoGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();
		mDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scaleFactor = detector.getScaleFactor();
						// NaN or infinite factors never reach the listener, and the event is
						// reported as not handled.
						if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
							return false;
						}
						if (mListener != null) {
							mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
						}
						return true;
					}
				});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return mDetector.isInProgress();
	}

	/**
	 * Falls back to the first pointer's X when the active index is not valid for this event.
	 */
	private float getActiveX(MotionEvent ev) {
		try {
			return ev.getX(mActivePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	private float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(mActivePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mActivePointerId = INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起的是有效手指时改用另一根手指
			final int pointerIndex = ev.getActionIndex();
			if (ev.getPointerId(pointerIndex) == mActivePointerId) {
				// Picks the other of the first two pointers: lifting index 0 makes index 1 active,
				// and lifting any other index makes index 0 active. The last position is moved to
				// the new finger so the next move does not jump.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mActivePointerId = ev.getPointerId(newPointerIndex);
				mLastTouchX = ev.getX(newPointerIndex);
				mLastTouchY = ev.getY(newPointerIndex);
			}
			break;
		}
		// Uses pointer id 0 when no pointer is active. If the id is not in this event,
		// findPointerIndex returns -1 and the index is clamped to 0.
		mActivePointerIndex = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID
				? mActivePointerId : 0);
		if (mActivePointerIndex < 0) {
			mActivePointerIndex = 0;
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = getActiveX(ev);
			mLastTouchY = getActiveY(ev);
			mIsDragging = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			final float x = getActiveX(ev);
			final float y = getActiveY(ev);
			final float dx = x - mLastTouchX, dy = y - mLastTouchY;
			if (!mIsDragging) {
				// Dragging starts only once the finger is at least the touch slop away from the
				// last stored point. For example, dx 3 and dy 4 give a distance of 5, which starts
				// dragging when the slop is 5 or less. Until then the stored point stays at the
				// down position, so small moves add up.
				mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
			}
			if (mIsDragging) {
				if (mListener != null) {
					mListener.onDrag(dx, dy);
				}
				mLastTouchX = x;
				mLastTouchY = y;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null) {
				mLastTouchX = getActiveX(ev);
				mLastTouchY = getActiveY(ev);
				mVelocityTracker.addMovement(ev);
				// Velocity is computed in pixels per second. A fling fires only if the larger axis
				// speed reaches the system minimum, and both velocities are negated before they
				// are passed on.
				mVelocityTracker.computeCurrentVelocity(1000);
				final float vX = mVelocityTracker.getXVelocity();
				final float vY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
					mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
				}
			}
			// Recycled whether or not a fling fired, so the next down event gets a fresh tracker.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		return true;
	}
}
