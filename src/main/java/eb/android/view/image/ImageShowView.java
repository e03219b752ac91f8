/*
 * Shows a list of bitmaps stacked top to bottom as one image space, as wide as the widest bitmap
 * and as high as all heights together, and draws user shapes and AndroidDrawable elements over it.
 * onDraw shifts the canvas by the offset in screen pixels and then scales it, so shapes and
 * elements are stored in image coordinates. onTouchEvent maps each touch back to image
 * coordinates, and the draw type picks the action: collect a scribble, drop a tick or cross, move
 * or resize the selected element, or pan. Changes to scale, offset or size go through clampOffset
 * before redraw.
 */
package eb.android.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import eb.image.sign.LineStyle;
import eb.image.sign.Point;
import eb.image.sign.Shape;
import eb.image.sign.Tuya;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示与批注: 多张图片上下相接显示, 可缩放和滚动; 其上画用户的批注图形(涂鸦, 勾, 叉)
 * 与程序加入的元素(AndroidDrawable). 触摸的作用由 ImageView 的绘制方式决定
 */
public class ImageShowView extends View {

	private final List<Bitmap> images = new ArrayList<Bitmap>();
	/**
	 * Drawn in list order, so the last one is on top; selection searches from the end to match.
	 */
	private final List<AndroidDrawable> drawables = new ArrayList<AndroidDrawable>();
	private final List<Shape> shapes = new ArrayList<Shape>();
	/**
	 * Shared by all shapes; drawShape resets its color and width for each one.
	 */
	private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int imageWidth;
	private int imageHeight;
	private float scale = 1f;
	private boolean fitWidth;
	/**
	 * Scroll offset in screen pixels, kept between 0 and the scaled image size minus the view
	 * size.
	 */
	private float offX;
	private float offY;
	private short drawType = ImageView.DRAW_VIEW;
	/**
	 * Style given to new user shapes and used for shapes that carry none.
	 */
	private LineStyle lineStyle = new LineStyle("FF0000", 4);

	/**
	 * Screen position of the previous touch event, used for move deltas.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Scribble in progress; it joins shapes only when the finger lifts.
	 */
	private Tuya drawing;
	/**
	 * Selected element, also the one deleteSelected removes.
	 */
	private AndroidDrawable touched;
	private boolean resizing;

	public ImageShowView(Context context) {
		this(context, null);
	}

	public ImageShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shapePaint.setStyle(Paint.Style.STROKE);
		shapePaint.setStrokeCap(Paint.Cap.ROUND);
		shapePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setImages(List<Bitmap> v) {
		images.clear();
		if (v != null) {
			for (Bitmap b : v) {
				// Null entries are skipped. For bitmaps 800x600 and 600x400 the image space
				// becomes 800 wide and 1000 high.
				if (b != null) {
					images.add(b);
				}
			}
		}
		imageWidth = 0;
		imageHeight = 0;
		for (Bitmap b : images) {
			imageWidth = Math.max(imageWidth, b.getWidth());
			imageHeight += b.getHeight();
		}
		updateScale();
	}

	public List<Bitmap> getImages() {
		// Returns a copy, unlike getDrawable and getShapes, which return the live lists; changes
		// made through those are not redrawn until invalidate is called.
		return new ArrayList<Bitmap>(images);
	}

	/**
	 * 全部图片合起来的宽度, 没有图片为0
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public List<AndroidDrawable> getDrawable() {
		return drawables;
	}

	public void addDrawable(AndroidDrawable d) {
		drawables.add(d);
		invalidate();
	}

	public void clearDrawable() {
		drawables.clear();
		touched = null;
		invalidate();
	}

	/**
	 * 删除选中的元素(不允许删除的除外)
	 */
	public boolean deleteSelected() {
		if (touched != null && touched.canDelete()) {
			drawables.remove(touched);
			touched = null;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * 用户的批注图形
	 */
	public List<Shape> getShapes() {
		return shapes;
	}

	public void setShapes(List<Shape> v) {
		shapes.clear();
		if (v != null) {
			shapes.addAll(v);
		}
		invalidate();
	}

	/**
	 * 撤销最后一个批注图形
	 */
	public void undo() {
		if (!shapes.isEmpty()) {
			shapes.remove(shapes.size() - 1);
			invalidate();
		}
	}

	/**
	 * 清除图片, 批注与元素
	 */
	public void clear() {
		// Emptying the images sets the width to 0, which also makes onTouchEvent ignore touches.
		setImages(null);
		shapes.clear();
		clearDrawable();
	}

	public void setDrawType(short drawType) {
		this.drawType = drawType;
	}

	public short getDrawType() {
		return drawType;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * 按比例显示(1为原大小)
	 */
	public void zoom(float s) {
		// A non-positive factor leaves the scale unchanged but still turns off fit-width.
		fitWidth = false;
		if (s > 0) {
			scale = s;
		}
		clampOffset();
		invalidate();
	}

	/**
	 * 按视图宽度缩放, 此后图片改变时仍保持
	 */
	public void zoomFitWidth() {
		fitWidth = true;
		updateScale();
	}

	/**
	 * 上下滚动视图高度的若干比例(负数向上)
	 */
	public void scrollPercent(float percent) {
		// The offset is in screen pixels: 0.5 on a view 1000 high scrolls 500 pixels.
		offY += percent * getHeight();
		clampOffset();
		invalidate();
	}

	/**
	 * 裁切图片区域(图片坐标)
	 */
	public Bitmap cropImage(Rect rect) {
		// Works on a copy so the caller's rect is untouched; intersect returns false, and null is
		// returned, when the rect lies wholly outside the image space.
		Rect r = new Rect(rect);
		if (!r.intersect(0, 0, imageWidth, imageHeight)) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		// White fills where narrower bitmaps leave the right side empty.
		c.drawColor(Color.WHITE);
		int y = 0;
		for (Bitmap b : images) {
			// Each bitmap is drawn at its stacked top minus the crop origin: cropping from top 500
			// with a first bitmap 600 high puts the second one at y 100.
			c.drawBitmap(b, -r.left, y - r.top, null);
			y += b.getHeight();
		}
		return out;
	}

	private void updateScale() {
		// Only in fit-width mode and once the view has a width; before layout getWidth is 0 and
		// onSizeChanged recomputes later. A 400-wide view over an 800-wide image gives 0.5.
		if (fitWidth && imageWidth > 0 && getWidth() > 0) {
			scale = (float) getWidth() / imageWidth;
		}
		clampOffset();
		invalidate();
	}

	private void clampOffset() {
		// With image height 1000, scale 0.5 and view height 300, offY may range from 0 to 200;
		// when the scaled image fits, the offset is pinned to 0.
		float maxX = Math.max(0, imageWidth * scale - getWidth());
		float maxY = Math.max(0, imageHeight * scale - getHeight());
		offX = Math.max(0, Math.min(offX, maxX));
		offY = Math.max(0, Math.min(offY, maxY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateScale();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		canvas.save();
		canvas.translate(-offX, -offY);
		// Translate first, then scale, so offsets stay in screen pixels while everything drawn
		// after is in image coordinates.
		canvas.scale(scale, scale);
		int y = 0;
		for (Bitmap b : images) {
			canvas.drawBitmap(b, 0, y, null);
			y += b.getHeight();
		}
		// Saved shapes, then the scribble in progress, then elements, so elements stay on top.
		for (Shape s : shapes) {
			drawShape(canvas, s);
		}
		if (drawing != null) {
			drawShape(canvas, drawing);
		}
		for (AndroidDrawable d : drawables) {
			d.draw(canvas);
		}
		canvas.restore();
	}

	private void drawShape(Canvas canvas, Shape s) {
		Point p = s.getPoint();
		// Shapes without an anchor point are skipped; scribbles get one at touch down.
		if (p == null) {
			return;
		}
		LineStyle style = s.getStyle() != null ? s.getStyle() : lineStyle;
		try {
			// Colors are stored as hex digits without '#'; a value that cannot be parsed draws
			// red.
			shapePaint.setColor(Color.parseColor("#" + style.getColor()));
		} catch (IllegalArgumentException e) {
			shapePaint.setColor(Color.RED);
		}
		shapePaint.setStrokeWidth(style.getWidth());
		if (s instanceof Tuya) {
			List<Point> v = ((Tuya) s).getPoints();
			// A scribble needs at least two points to form a path.
			if (v != null && v.size() > 1) {
				Path path = new Path();
				path.moveTo(v.get(0).x, v.get(0).y);
				for (int i = 1; i < v.size(); i++) {
					path.lineTo(v.get(i).x, v.get(i).y);
				}
				canvas.drawPath(path, shapePaint);
			}
		} else if (s.getTy() == Shape.GOU) {
			Path path = new Path();
			// Tick and cross use fixed offsets in image units around the point, so they grow and
			// shrink with zoom; any other type draws a circle of radius 12.
			path.moveTo(p.x - 18, p.y);
			path.lineTo(p.x - 6, p.y + 14);
			path.lineTo(p.x + 20, p.y - 18);
			canvas.drawPath(path, shapePaint);
		} else if (s.getTy() == Shape.CHA) {
			canvas.drawLine(p.x - 14, p.y - 14, p.x + 14, p.y + 14, shapePaint);
			canvas.drawLine(p.x - 14, p.y + 14, p.x + 14, p.y - 14, shapePaint);
		} else {
			canvas.drawCircle(p.x, p.y, 12, shapePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (imageWidth == 0) {
			// With no images there is nothing to touch, and returning false lets the event go to
			// other views.
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		// Undoes the translate and the scale: with offX 100 and scale 2, a touch at x 50 maps to
		// image x 75.
		int ix = (int) ((x + offX) / scale);
		int iy = (int) ((y + offY) / scale);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			touchDown(ix, iy);
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are passed in image units, for elements, and in screen pixels, for panning.
			touchMove(ix, iy, (x - lastX) / scale, (y - lastY) / scale, x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (drawing != null) {
				List<Point> v = drawing.getPoints();
				// A tap leaves only the first point, so the scribble is dropped.
				if (v != null && v.size() > 1) {
					shapes.add(drawing);
				}
				drawing = null;
			}
			resizing = false;
			break;
		}
		invalidate();
		return true;
	}

	private void touchDown(int ix, int iy) {
		if (drawType == ImageView.DRAW_TUYA) {
			drawing = new Tuya();
			drawing.setStyle(lineStyle);
			drawing.setPoint(ix, iy);
			drawing.addPoint(ix, iy);
		} else if (drawType == ImageView.DRAW_GOU || drawType == ImageView.DRAW_CHA) {
			Shape s = new Shape(drawType == ImageView.DRAW_GOU ? Shape.GOU : Shape.CHA);
			s.setStyle(lineStyle);
			s.setPoint(ix, iy);
			shapes.add(s);
		} else if (drawType == ImageView.DRAW_SELECT) {
			touched = null;
			resizing = false;
			// About 12 screen pixels at any zoom: at scale 2 it is 6 image units.
			float tolerance = 12 / scale;
			// Searches from the end so the topmost element wins; for each element the resize
			// handle is checked before the body.
			for (int i = drawables.size() - 1; i >= 0; i--) {
				AndroidDrawable d = drawables.get(i);
				if (d.isResizeHandle(ix, iy, tolerance)) {
					touched = d;
					resizing = true;
					break;
				}
				if (d.contains(ix, iy)) {
					touched = d;
					break;
				}
			}
		}
	}

	private void touchMove(int ix, int iy, float idx, float idy, float dx, float dy) {
		if (drawing != null) {
			drawing.addPoint(ix, iy);
		} else if (drawType == ImageView.DRAW_SELECT && touched != null) {
			if (resizing) {
				touched.resize(idx, idy);
			} else {
				touched.move(idx, idy);
			}
		} else if (drawType == ImageView.DRAW_VIEW || drawType == ImageView.DRAW_SELECT) {
			offX -= dx;
			offY -= dy;
			clampOffset();
		}
	}
}
