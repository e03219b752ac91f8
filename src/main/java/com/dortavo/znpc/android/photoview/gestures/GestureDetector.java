package com.dortavo.znpc.android.photoview.gestures;

import android.view.MotionEvent;

/**
 * Detects multi-touch gestures and forwards the results to the listener set on it.
 */
public interface GestureDetector
{
	/**
	 * @return true表示多点触控事件发生时，双指距离超出touchslop
	 */
	boolean isScaling();

	/**
	 * 多点触控事件传递
	 * 
	 * @param event
	 */
	boolean onTouchEvent(MotionEvent event);

	/**
	 * 设置手势监听器接口
	 * 
	 * @param listener
	 */
	void setOnGestureListener(OnGestureListener listener);
}
