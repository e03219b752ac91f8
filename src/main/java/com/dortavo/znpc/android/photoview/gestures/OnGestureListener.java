package com.dortavo.znpc.android.photoview.gestures;

/**
 * Receives scale, drag and fling callbacks. dx and dy are per-event changes, not positions.
 */
public interface OnGestureListener
{
	/**
	 * @param scaleFactor 缩小或放大的比例
	 * @param focusX 手指按屏幕中心点X坐标
	 * @param focusY 手指按屏幕中心点Y坐标
	 */
	void onScale(float scaleFactor, float focusX, float focusY);

	/**
	 * @param dx 手指移动变化的X坐标
	 * @param dy 手指移动变化的Y坐标
	 */
	void onDrag(float dx, float dy);

	/**
	 * 速度传递
	 * 
	 * @param startX
	 * @param startY
	 * @param velocityX X轴移动速度
	 * @param velocityY Y轴移动速度
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);
}
