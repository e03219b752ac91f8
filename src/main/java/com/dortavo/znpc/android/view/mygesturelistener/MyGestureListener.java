/*
 * Turns horizontal flings into next or last calls for a subclass, and rejects swipes that are
 * short, slow or mostly vertical.
 */
package com.dortavo.znpc.android.view.mygesturelistener;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 左右滑动切换：向左滑调用 next()(下一个)，向右滑调用 last()(上一个)。
 * 水平距离须超过 FLING_MIN_DISTANCE、水平速度超过 FLING_MIN_VELOCITY，且水平距离大于竖直距离。
 */
public abstract class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both events no distance can be measured, so the fling is not consumed.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// For example, dx = -150, dy = 40 and velocityX = -800 pass all three checks and, with dx
		// negative, call next(); dx = 90 fails the distance check.
		if (Math.abs(dx) < FLING_MIN_DISTANCE || Math.abs(velocityX) < FLING_MIN_VELOCITY
				|| Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (dx < 0) {
			next();
		} else {
			last();
		}
		return true;
	}

	/** 下一个 */
	protected abstract void next();

	/** 上一个 */
	protected abstract void last();
}
