/*
 * Replaces the base strip's thin indicator bar with a drawable stretched over the whole active
 * tab. Positioning and sliding come unchanged from the base onDraw through the drawIndicator hook.
 */
package com.dortavo.znpc.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dortavo.znpc.android.R;

/**
 * 用图片标出选中页签的页签条：选中的页签整块衬以图片(翻页时随之移动)，其余同 PagerSlidingTabStrip。
 */
public class PagerSlidingTabStripimg extends PagerSlidingTabStrip {
	private Drawable indicatorImage;

	public PagerSlidingTabStripimg(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStripimg(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStripimg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		indicatorImage = getResources().getDrawable(R.drawable.view_tab_strip_img);
	}

	@Override
	protected void drawIndicator(Canvas canvas, float left, float right, int height) {
		// The float edges are truncated to int, and the image fills the full height. The base
		// onDraw paints the underline and dividers afterwards, so they appear on top of the image.
		indicatorImage.setBounds((int) left, 0, (int) right, height);
		indicatorImage.draw(canvas);
	}
}
