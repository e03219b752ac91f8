package com.dortavo.znpc.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像剪切区域：可缩放、拖动的图片上叠一个正方形剪切框，clip() 取框内的图片。
 */
public class ClipImageLayout extends RelativeLayout {
	/** 剪切框距左右边的距离(dp) */
	private static final int HORIZONTAL_PADDING_DP = 20;

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mZoomImageView, lp);
		addView(mClipImageView, new LayoutParams(lp));

		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
		mZoomImageView.setHorizontalPadding(padding);
		mClipImageView.setHorizontalPadding(padding);
	}

	/**
	 * 剪切框内的图片
	 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}

	/**
	 * 可缩放的图片控件
	 */
	public ImageView getmZoomImageView() {
		return mZoomImageView;
	}

	/**
	 * 设置要剪切的图片
	 */
	public void setBg(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
