/*
 * Base for elements drawn over the images in image coordinates. ImageShowView draws them in list
 * order and, in select mode, hit-tests them and passes drag deltas to move or resize. The defaults
 * here are not hit-testable, do not move and can be deleted.
 */
package eb.android.view.image;

import android.graphics.Canvas;

/**
 * 画在图片上的元素(坐标为图片坐标). 在"选择"方式下可拖动, 可调整大小的还可拖右下角改变大小
 */
public abstract class AndroidDrawable {

	/**
	 * Off by default; subclasses check it before drawing or reporting a resize handle.
	 */
	private boolean resizeable;

	/**
	 * 在图片坐标的画布上绘制
	 */
	public abstract void draw(Canvas canvas);

	/**
	 * 点(图片坐标)是否在元素上
	 */
	public boolean contains(float x, float y) {
		return false;
	}

	/**
	 * 点是否在改变大小的把手上
	 * 
	 * @param tolerance 允许的偏差(图片坐标)
	 */
	public boolean isResizeHandle(float x, float y, float tolerance) {
		return false;
	}

	public void move(float dx, float dy) {
	}

	public void resize(float dx, float dy) {
	}

	/**
	 * 是否允许用户删除
	 */
	public boolean canDelete() {
		return true;
	}

	public boolean isResizeable() {
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}
}
