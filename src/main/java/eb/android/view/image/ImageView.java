/*
 * Builds a horizontal layout with a left toolbar of draw-type and action buttons and an
 * ImageShowView taking the remaining width, and forwards image, zoom and annotation calls to that
 * view. Draw-type buttons call setDrawType, which sets the mode on the view and marks the button
 * whose Short tag matches. Annotations go out through getImageSignData, which records every
 * bitmap's region and the current shapes, and come back through setImageSignData, which loads only
 * the shapes.
 */
package eb.android.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import eb.image.sign.ImageSign;
import eb.image.sign.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看与批注: 左侧工具栏(绘制方式按钮与操作按钮) + 图片显示(ImageShowView).
 * 绘制方式: DRAW_VIEW 浏览(拖动滚动), DRAW_TUYA 涂鸦, DRAW_GOU 打勾, DRAW_CHA 打叉,
 * DRAW_SELECT 选择(拖动元素, 拖右下角改变可调整元素的大小)
 */
public class ImageView extends LinearLayout {

	/**
	 * Values that ImageShowView compares against to decide what a touch does; the view starts in
	 * DRAW_VIEW.
	 */
	public static final short DRAW_VIEW = 0;
	public static final short DRAW_TUYA = 1;
	public static final short DRAW_GOU = 2;
	public static final short DRAW_CHA = 3;
	public static final short DRAW_SELECT = 8;

	/**
	 * Passed to ImageSign.setVersion for every exported annotation.
	 */
	private static final int SIGN_SOURCE = 1;
	private static final int SIGN_VER = 1;

	private final LinearLayout leftToolBar;
	private final LinearLayout drawTypeButtons;
	private final LinearLayout opButtons;
	private final ImageShowView showView;

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		leftToolBar = new LinearLayout(context);
		leftToolBar.setOrientation(VERTICAL);
		drawTypeButtons = new LinearLayout(context);
		drawTypeButtons.setOrientation(VERTICAL);
		addDrawTypeButton("浏览", DRAW_VIEW);
		addDrawTypeButton("涂鸦", DRAW_TUYA);
		addDrawTypeButton("打勾", DRAW_GOU);
		addDrawTypeButton("打叉", DRAW_CHA);
		addDrawTypeButton("选择", DRAW_SELECT);
		leftToolBar.addView(drawTypeButtons);
		opButtons = new LinearLayout(context);
		opButtons.setOrientation(VERTICAL);
		// The Runnables read showView only when clicked, and by then the constructor has assigned
		// it.
		addOpButton("撤销", new Runnable() {
			public void run() {
				showView.undo();
			}
		});
		addOpButton("删除", new Runnable() {
			public void run() {
				showView.deleteSelected();
			}
		});
		addOpButton("放大", new Runnable() {
			public void run() {
				// Each press multiplies or divides the scale by 1.25 and leaves fit-width mode.
				showView.zoom(showView.getScale() * 1.25f);
			}
		});
		addOpButton("缩小", new Runnable() {
			public void run() {
				showView.zoom(showView.getScale() / 1.25f);
			}
		});
		leftToolBar.addView(opButtons);
		addView(leftToolBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		showView = new ImageShowView(context);
		// Width 0 with weight 1 gives the view all the width the toolbar does not use.
		addView(showView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	private void addDrawTypeButton(String text, final short drawType) {
		Button bt = new Button(getContext());
		bt.setText(text);
		bt.setTag(Short.valueOf(drawType));
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDrawType(drawType);
			}
		});
		drawTypeButtons.addView(bt);
	}

	private void addOpButton(String text, final Runnable op) {
		Button bt = new Button(getContext());
		bt.setText(text);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				op.run();
			}
		});
		opButtons.addView(bt);
	}

	public ImageShowView getImageView() {
		return showView;
	}

	public void setLeftToolBarVisibility(int visibility) {
		leftToolBar.setVisibility(visibility);
	}

	public void setDrawTypeButtonVisibility(int visibility) {
		drawTypeButtons.setVisibility(visibility);
	}

	public void setOpButtonVisibility(int visibility) {
		opButtons.setVisibility(visibility);
	}

	/**
	 * No button is marked until the first call, though the view already starts in DRAW_VIEW.
	 */
	public void setDrawType(short drawType) {
		showView.setDrawType(drawType);
		for (int i = 0; i < drawTypeButtons.getChildCount(); i++) {
			View v = drawTypeButtons.getChildAt(i);
			// Short.valueOf boxes the value so equals matches the Short stored in each tag.
			v.setSelected(Short.valueOf(drawType).equals(v.getTag()));
		}
	}

	public List<Bitmap> getImage() {
		return showView.getImages();
	}

	public void setImage(List<Bitmap> images) {
		showView.setImages(images);
	}

	public void setImage(Bitmap image) {
		List<Bitmap> v = new ArrayList<Bitmap>();
		// A null bitmap gives an empty list, which clears the display.
		if (image != null) {
			v.add(image);
		}
		showView.setImages(v);
	}

	/**
	 * 显示图片数据(JPEG/PNG 等), 无法解码时清空
	 */
	public void setImageWithByte(byte[] datas) {
		// BitmapFactory returns null for data it cannot decode, which ends in the same empty
		// display.
		setImage(datas == null ? null : BitmapFactory.decodeByteArray(datas, 0, datas.length));
	}

	/**
	 * 裁切图片区域(图片坐标)
	 */
	public Bitmap cropImage(Rect rect) {
		return showView.cropImage(rect);
	}

	public void zoom(float scale) {
		showView.zoom(scale);
	}

	public void zoomFitWidth() {
		showView.zoomFitWidth();
	}

	/**
	 * 当前的批注(用户画的图形及各图片的区域)
	 */
	public ImageSignData getImageSignData() {
		ImageSign sign = new ImageSign();
		sign.setVersion(SIGN_SOURCE, SIGN_VER);
		List<Bitmap> images = showView.getImages();
		if (!images.isEmpty()) {
			eb.image.sign.ImageInfo info = new eb.image.sign.ImageInfo();
			int y = 0;
			for (Bitmap b : images) {
				// Regions follow the stacked layout: bitmaps 600 and 400 high give (0,0,w1,600)
				// and (0,600,w2,1000).
				info.addImage(0, y, b.getWidth(), y + b.getHeight());
				y += b.getHeight();
			}
			sign.setInfo(info);
		}
		for (Shape s : showView.getShapes()) {
			// Shapes are added by reference, so the sign shares the objects shown in the view.
			sign.addShape(s);
		}
		ImageSignData sd = new ImageSignData();
		sd.setImageSign(sign);
		return sd;
	}

	/**
	 * 显示批注
	 */
	public void setImageSignData(ImageSignData sd) {
		ImageSign sign = sd == null ? null : sd.getImageSign();
		// A null data object, sign or shape list clears the shapes; image regions are not applied.
		List<Shape> v = sign == null || sign.getShapes() == null ? null : sign.getShapes().getvShape();
		showView.setShapes(v);
	}
}
